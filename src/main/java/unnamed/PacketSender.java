/*
 * Builds outgoing packets from a shared sender. Each send method opens a packet with an opcode
 * taken from the decoded opcodes table, writes its fields in a fixed order and widths, and calls
 * finish. Write errors are caught, mostly silently, before finish, so finish runs even when a
 * write fails. A few methods also log, refresh game state or mark the license guard before
 * opening.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

public final class PacketSender extends PacketWriter2 {

    private static String moveLogPrefix;
    private static String moveLogSeparator;
    private static String recordLogPrefix;
    private static String recordSeparator;
    private static String idLogPrefix;
    private static String pairLogMessage;

    /**
     * Mostly opcodes, but index 13 is written as a boolean, index 14 starts a loop and is written
     * as a byte, and index 2 is compared with the client mode.
     */
    private static int[] opcodes;

    static {
        // initStrings sets opcodeSource, which initIntTable then reads, so this order is required.
        initStrings();
        initIntTable();
    }

    private static String opcodeSource;

    // Each four chars of the decoded table form one big-endian int.
    private static void initIntTable() {
        String source = opcodeSource;
        int count = source.length() / 4;
        opcodes = new int[count];

        // Four chars per int, first char highest; any trailing chars short of four are ignored.
        for (int index = 0; index < count; ++index) {
            opcodes[index] = source.charAt(index * 4) << 24
                          | source.charAt(index * 4 + 1) << 16
                          | source.charAt(index * 4 + 2) << 8
                          | source.charAt(index * 4 + 3);
        }
    }

    private static PacketSender instance;

    /**
     * Created on first call, then the same sender is returned each time.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    // ===== XOR decode =====

    private static String decodeString(final byte[] enc) {
        // Same scheme as the other decoders: XOR with a position term and a key byte, subtract a
        // second key byte, then check a 16-bit checksum stored in the last two bytes.
        final int keyLen = 16;
        final int len = enc.length - 2;
        final byte[] chars = new byte[len];
        final byte[] container1 = {};
        final byte[] container2 = {};
        int i;
        for (i = 0; i < len; i++) {
            int v = (enc[i] & 0xFF)
                ^ (i * 13) & 0xFF
                ^ (container1[(i * 7 + 3) & (keyLen - 1)] & 0xFF);
            v -= container2[i & (keyLen - 1)] & 0xFF;
            chars[i] = (byte) v;
        }
        int check = 0;
        for (i = 0; i < len; i++) {
            check = (check * 31 + (chars[i] & 0xFF)) & 0xFFFF;
        }
        final int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (check != expected) {
            return "";
        }
        try {
            return new String(chars, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ===== Init =====

    private static void initStrings() {
        moveLogPrefix = decodeString(new byte[] {});
        moveLogSeparator = decodeString(new byte[] {});
        recordLogPrefix = decodeString(new byte[] {});
        recordSeparator = decodeString(new byte[] {
            (byte) 0x7b, (byte) 0xf6, (byte) 0xc8, (byte) 0xa4, (byte) 0x08, (byte) 0x00
        });
        idLogPrefix = decodeString(new byte[] {});
        pairLogMessage = decodeString(new byte[] {});
        opcodeSource = decodeString(new byte[] {});
    }

    /**
     * Writes a boolean taken from opcodes[13], then the length as a single byte, then the data
     * bytes starting at index opcodes[14]. writeByte keeps only the low 8 bits, so a length of 300
     * is sent as 44.
     */
    public final void sendBlob(boolean flag, byte[] data) {
        this.open((byte) opcodes[12]);

        try {
            this.stream.getOutput().writeBoolean(opcodes[13] != 0);
            this.stream.getOutput().writeByte(data.length);

            for (int index = opcodes[14]; index < data.length; ++index) {
                this.stream.getOutput().writeByte(data[index]);
            }
        } catch (Exception e) {
        }

        this.finish();
    }

    /**
     * The payload is an int id followed by a one-byte boolean.
     */
    public final void sendFlag(int id, boolean flag) {
        this.open((byte) opcodes[6]);

        try {
            this.stream.getOutput().writeInt(id);
            this.stream.getOutput().writeBoolean(flag);
        } catch (IOException e) {
        }

        this.finish();
    }

    /**
     * first and second are sent as single bytes, keeping only their low 8 bits.
     */
    public final void sendStatus(int id, int first, int second) {
        this.open((byte) opcodes[17]);

        try {
            this.stream.getOutput().writeInt(id);
            this.stream.getOutput().writeByte(first);
            this.stream.getOutput().writeByte(second);
        } catch (Exception e) {
        }

        this.finish();
    }

    public final void sendPair(int first, int second) {
        // Logs before the packet is opened; a write error here is printed, not swallowed.
        System.out.println(pairLogMessage);
        this.open((byte) opcodes[20]);

        try {
            this.stream.getOutput().writeByte(first);
            this.stream.getOutput().writeByte(second);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.finish();
    }

    public final void sendMove(int first, int second) {
        System.out.println(moveLogPrefix + first + moveLogSeparator + second);
        // Game state is refreshed only when the board's last mode is 0, and before the packet is
        // opened.
        if (BoardScreen.lastMode == 0) {
            GameState.refresh();
        }

        this.open((byte) opcodes[0]);

        try {
            this.stream.getOutput().writeByte(first);
            this.stream.getOutput().writeByte(second);
            // The current cursor position from the level map is appended after the two bytes.
            this.stream.getOutput().writeShort(LevelMap.cursorX);
            this.stream.getOutput().writeShort(LevelMap.cursorY);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.finish();
    }

    public final void sendCode(int code) {
        this.open((byte) opcodes[5]);
        // Uses the inherited writeInt helper rather than writing to the stream directly.
        this.writeInt(code);
        this.finish();
    }

    public final void sendSubject(int subjectId) {
        this.open((byte) opcodes[19]);

        try {
            // A leading byte taken from opcodes[14] comes before the subject id.
            this.stream.getOutput().writeByte(opcodes[14]);
            this.stream.getOutput().writeInt(subjectId);
        } catch (Exception e) {
        }

        this.finish();
    }

    public final void sendTriple(int id, int first, int second) {
        this.open((byte) opcodes[18]);

        try {
            this.stream.getOutput().writeInt(id);
            this.stream.getOutput().writeByte(first);
            // The payload is int, byte, short, in that order.
            this.stream.getOutput().writeShort(second);
        } catch (Exception e) {
        }

        this.finish();
    }

    public final void sendQuad(int first, int second, int third, int fourth) {
        // The guard is marked before the packet is opened.
        LicenseGuard.markChecked();
        this.open((byte) opcodes[1]);

        try {
            this.stream.getOutput().writeShort(first);
            this.stream.getOutput().writeShort(second);
            this.stream.getOutput().writeByte(third);
            this.stream.getOutput().writeShort(fourth);
        } catch (IOException e) {
        }

        this.finish();
    }

    public final void sendTarget(int targetId, int value) {
        this.open((byte) opcodes[8]);

        try {
            this.stream.getOutput().writeInt(targetId);
            this.stream.getOutput().writeShort(value);
        } catch (IOException e) {
        }

        this.finish();
    }

    public final void sendName(String name) {
        LicenseGuard.markChecked();
        // The opcode depends on whether the client mode equals opcodes[2].
        if (GameMidlet.clientMode == opcodes[2]) {
            this.open((byte) opcodes[3]);
        } else {
            this.open((byte) opcodes[4]);
        }

        this.writeString(name);
        this.finish();
    }

    public final void sendShort(short value) {
        this.open((byte) opcodes[11]);
        this.writeShort(value);
        this.finish();
    }

    public final void sendByte(byte value) {
        this.open((byte) opcodes[10]);
        this.writeByte(value);
        this.finish();
    }

    public final void sendByteInt(int first, int second) {
        this.open((byte) opcodes[16]);

        try {
            this.stream.getOutput().writeByte(first);
            this.stream.getOutput().writeInt(second);
        } catch (Exception e) {
        }

        this.finish();
    }

    /**
     * The packet carries only its opcode, with no payload.
     */
    public final void sendRequest() {
        this.open((byte) opcodes[15]);
        this.finish();
    }

    public final void sendRecord(int recordId, int first, int second) {
        // Logs the record id together with the local player's turn count.
        System.out.println(recordLogPrefix + recordId + recordSeparator + GameMidlet.player.turnCount);
        this.open((byte) opcodes[7]);

        try {
            this.stream.getOutput().writeInt(recordId);
            this.stream.getOutput().writeShort(first);
            this.stream.getOutput().writeByte(second);
        } catch (IOException e) {
        }

        this.finish();
    }

    public final void sendId(int id) {
        // Logs the id before sending it as an int.
        System.out.println(idLogPrefix + id);
        this.open((byte) opcodes[9]);
        this.writeInt(id);
        this.finish();
    }

}
