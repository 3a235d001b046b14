/*
 * Holds one protocol message: a type byte plus either a body being written or a body being read.
 * The one-argument constructor prepares a DataOutputStream over a growing buffer whose bytes
 * toBytes returns. The two-argument constructor wraps received data for reading through getInput,
 * and the no-argument one leaves both streams unset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
    private ByteArrayInputStream inputBuffer;
    private ByteArrayOutputStream outputBuffer;
    private DataInputStream input;
    private DataOutputStream output;
    private static int opaqueCheck;

    /**
     * Message type; MessageReader compares it to pick out key-table frames.
     */
    public byte type;

    public Packet() {
        this.output = null;
        this.outputBuffer = null;
        this.inputBuffer = null;
        this.input = null;
    }

    public Packet(byte type) {
        this.output = null;
        this.outputBuffer = null;
        this.inputBuffer = null;
        this.input = null;
        this.type = type;
        this.outputBuffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.outputBuffer);
    }

    public final DataOutputStream getOutput() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        return this.output;
    }

    public Packet(byte type, byte[] data) {
        this.output = null;
        this.outputBuffer = null;
        this.inputBuffer = null;
        this.input = null;
        this.type = type;
        // Reading starts at the first byte of data.
        this.inputBuffer = new ByteArrayInputStream(data);
        this.input = new DataInputStream(this.inputBuffer);
    }


    public final void close() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Closes whichever stream exists and ignores an IOException.
        try {
            if (this.input != null) {
                this.input.close();
            }

            if (this.output == null) {
                return;
            }

            this.output.close();

        } catch (IOException e) {
            return;
        }
    }

    public final DataInputStream getInput() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        return this.input;
    }

    public final byte[] toBytes() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        // Only packets built with the (byte) constructor have an output buffer.
        return this.outputBuffer.toByteArray();
    }
}
