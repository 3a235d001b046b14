/*
 * Reads framed messages from a SocketConnection2 on its own thread until the connection drops.
 * Each frame is a type byte, a two-byte length and that many body bytes. Once the connection is
 * marked encrypted, each of these bytes passes through SocketConnection2.encryptByteOf in stream
 * order. Frames of type constants[7] install a new cipher key table, and all others are wrapped in
 * a Packet for the connection's listener. When reading stops, the listener hears onTimeout or
 * onClosed and the socket is closed.
 */
package unnamed;

import java.io.IOException;

final class MessageReader implements Runnable {
    private SocketConnection2 connection;
    private static int opaqueCheck;
    private static int[] constants;
    private static String encodedStrings;

    static {
        initEncodedStrings();
        initConstantTable();
    }

    MessageReader(SocketConnection2 connection) {
        this.connection = connection;
    }

    private void readTable(Packet packet)
            throws IOException {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        // Reads a signed length byte, then that many key bytes into connection.cipherKey.
        byte tableLength = packet.getInput().readByte();
        this.connection.cipherKey = new byte[tableLength];

        int i = constants[2];
        for (i = constants[2]; i < tableLength; i++) {
            this.connection.cipherKey[i] = packet.getInput().readByte();
        }

        // Chains the key upward: entry i+s is XORed with the already-chained entry i, for step s =
        // constants[8]; with s = 1, [a, b, c] becomes [a, a^b, a^b^c].
        for (i = constants[2]; i < this.connection.cipherKey.length - constants[8]; i++) {
            this.connection.cipherKey[i + constants[8]] ^= this.connection.cipherKey[i];
        }

        // The flag changes how every later frame is read.
        this.connection.encrypted = (constants[8] != 0);
    }

    @Override
    public final void run() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }

        try {
            // Exits when isConnected is false or a read throws; both paths reach the shutdown code
            // after the outer catch.
            while (this.connection.isConnected()) {
                MessageReader reader = this;
                byte messageSequence = reader.connection.input.readByte();

                // The type byte is decoded before the length bytes, matching their order on the
                // stream.
                if (reader.connection.encrypted)
                    messageSequence = SocketConnection2.encryptByteOf(reader.connection, messageSequence);

                int messageLength = 0;

                if (reader.connection.encrypted) {
                    byte byte1 = reader.connection.input.readByte();
                    byte byte2 = reader.connection.input.readByte();
                    // Length is the first decoded byte masked and shifted by constants[1], ORed
                    // with the masked second byte.
                    messageLength = (SocketConnection2.encryptByteOf(reader.connection, byte1) & constants[0]) << constants[1]
                            | SocketConnection2.encryptByteOf(reader.connection, byte2) & constants[0];
                } else {
                    messageLength = reader.connection.input.readUnsignedShort();
                }

                byte[] messageBuffer = new byte[messageLength];
                int currentRead = constants[2];
                int receivedTotal = constants[2];

                // Reads until the whole body has arrived or read returns constants[3]; a body cut
                // short leaves the rest of the buffer as zeros.
                while (currentRead != constants[3]) {
                    if (receivedTotal >= messageLength) {
                        break;
                    }

                    currentRead = reader.connection.input.read(messageBuffer, receivedTotal, messageLength - receivedTotal);
                    if (currentRead > 0) {
                        receivedTotal += currentRead;
                        // Traffic counter grows by receivedTotal plus constants[4] after each
                        // partial read.
                        reader.connection.pending += receivedTotal + constants[4];

                        int bytesTotal = SocketConnection2.getInstance().pending +
                                SocketConnection2.getInstance().bytesSent;
                        // The received plus sent total is shown as whole units of constants[5] and
                        // a fraction in units of constants[6].
                        int fullMB = bytesTotal / constants[5];
                        int decimalPart = (bytesTotal % constants[5]) / constants[6];

                        reader.connection.lastMessage = fullMB + "." + decimalPart + "";
                    }
                }

                // Body bytes are decoded in place once the read loop ends.
                if (reader.connection.encrypted) {
                    for (int k = constants[2]; k < messageBuffer.length; k++) {
                        messageBuffer[k] = SocketConnection2.encryptByteOf(reader.connection, messageBuffer[k]);
                    }
                }

                Packet receivedPacket = new Packet(messageSequence, messageBuffer);

                try {
                    // Key-table frames are handled here and never reach the listener; exceptions
                    // from handling any frame are printed and the loop continues.
                    if (receivedPacket.type == constants[7]) {
                        readTable(receivedPacket);
                        continue;
                    }
                    this.connection.listener.onPacket(receivedPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        // Only a connection still flagged connected reports its end: more than 500 ms since
        // connection.timestamp counts as a timeout, otherwise as a close.
        if (this.connection.connected) {
            if (this.connection.listener != null) {
                if (System.currentTimeMillis() - this.connection.timestamp > 500L) {
                    this.connection.listener.onTimeout();
                } else {
                    this.connection.listener.onClosed();
                }
            }

            // Closes the socket when one is still attached.
            if (SocketConnection2.getSocketOf(this.connection) != null)
                SocketConnection2.closeVia(this.connection);
        }
    }


    /**
     * Decodes the string that initConstantTable unpacks.
     */
    private static void initEncodedStrings() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        encodedStrings = decodeString(new byte[]{
        });
    }

    /**
     * Packs each four characters into one int, first character shifted highest; leftover
     * characters are dropped.
     */
    private static void initConstantTable() {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        String chars = encodedStrings;
        constants = new int[chars.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            constants[i] = (chars.charAt(i * 4) << 24) | (chars.charAt(i * 4 + 1) << 16) |
                    (chars.charAt(i * 4 + 2) << 8) | chars.charAt(i * 4 + 3);
        }
    }

    /**
     * Same scheme as in MenuScreen: per-byte XOR with (i*13)&0xFF and a mask entry, minus another
     * mask entry, checked against the trailing two-byte checksum; a mismatch yields an empty
     * string.
     */
    private static String decodeString(byte[] encoded) {
        if (opaqueCheck != opaqueCheck) {
            int check = opaqueCheck;
        }
        int count = encoded.length - 2;
        byte[] decoded = new byte[count];

        byte[] xorMask = {};

        for (int i = 0; i < count; i++) {
            int rollingXor = (i * 13) & 0xFF;
            decoded[i] = (byte) ((encoded[i] & 0xFF ^ rollingXor ^ (xorMask[((i * 7 + 3) & 0xF)] & 0xFF))
                    - (xorMask[i & 0xF] & 0xFF) & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < count; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        int inputChecksum = ((encoded[count] & 0xFF) << 8) | (encoded[count + 1] & 0xFF);
        return checksum == inputChecksum ? decodeUtf8(decoded, count) : "";
    }

    private static String decodeUtf8(byte[] b, int len) {
        try {
            return new String(b, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
