/*
 * Applies level packets for the current area to the World singleton. Class loading decodes the
 * strings, then the constants, then builds the one handler. register sets the phase from
 * constants[0], resets the inventory view mode and the item menu title, and installs that handler
 * as PacketHandler6's fallback. handlePacket reads a two-byte area id first and drops packets for
 * other areas, then reads each type's fields in a fixed order and hands them to World. Any
 * exception thrown while reading or applying a packet is caught and printed, so a short or
 * malformed packet aborts only itself.
 */
package unnamed;

import java.util.Vector;

// Handles level packets and registers itself as the fallback handler.
public final class PacketHandler4 extends PacketWriter2 implements PacketListener {

    /**
     * Created once during class loading, and passed to PacketHandler6 by register.
     */
    private static PacketHandler4 instance;
    private static int[] constants;
    private static String logPrefix;
    private static String encodedConstants;
    private static int opaque;

    static {
        // The order matters: initConstants reads encodedConstants, and constants must exist before
        // the handler is registered.
        initStrings();
        initConstants();
        instance = new PacketHandler4();
    }

    public static void register() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        GameCore.phase = constants[0];
        GridInventoryScreen.viewMode = GridInventoryScreen.defaultMode;
        ItemMenuScreen.setTitle(constants[1], World.getInstance());
        PacketHandler6.instance.fallbackHandler = instance;
    }

    // Unpacks four chars per int from the encoded constant string.
    private static void initConstants() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        String source = encodedConstants;
        int count = source.length() / 4;
        constants = new int[count];
        for (int index = 0; index < count; index++) {
            constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16
                    | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
        }
    }

    @Override
    public final void handlePacket(Packet pPacket) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        try {
            // The two leading bytes go to isCurrentArea before any type-specific field is read.
            if (!GameCore.isCurrentArea(
                    pPacket.getInput().readByte(), pPacket.getInput().readByte())) {
                return;
            }
            System.out.println(logPrefix + pPacket.type);
            int length;
            byte[] data;
            // A packet type without a case is logged and otherwise ignored.
            switch (pPacket.type) {
                case 20:
                    // Fields are read in this order: a current byte, then constants[2] -
                    // constants[1] token bytes, then the target int.
                    byte current = pPacket.getInput().readByte();
                    Vector arrows = new Vector();
                    for (int index = constants[1]; index < constants[2]; index++) {
                        arrows.addElement(new Token(pPacket.getInput().readByte()));
                    }
                    int target = pPacket.getInput().readInt();
                    // Game and core state are reset before the new level is loaded.
                    GameState.resetState();
                    GameCore.reset();
                    World.getInstance().loadLevel(target, current, arrows);
                    PacketWriter writer = PacketWriter.getInstance();

                    // The reply header uses type constants[3]. An exception while writing it is
                    // ignored, and finish still runs.
                    try {
                        writer.writeHeader((byte) constants[3]);
                    }
                    catch (Exception failure) {
                    }

                    writer.finish();
                    break;
                case 21:
                    // Fields are read in this order: the level id, a length byte followed by that
                    // many data bytes, then the score int.
                    int levelId = pPacket.getInput().readInt();
                    data = new byte[length = pPacket.getInput().readByte()];
                    for (int index = constants[1]; index < length; index++) {
                        data[index] = pPacket.getInput().readByte();
                    }
                    int score = pPacket.getInput().readInt();
                    // soundEnabled is set from constants[4] before the level data is applied.
                    GameState.soundEnabled = constants[4] != 0;
                    World.getInstance().loadLevelData(levelId, data, score);
                    World.getInstance().refresh();
                    break;
                case 0x31:
                    int property = pPacket.getInput().readInt();
                    int previous = pPacket.getInput().readInt();
                    boolean visible = pPacket.getInput().readBoolean();
                    World.getInstance().setValue(property, previous, visible);
                    break;
                case 0x32:
                    // paused is set from constants[1] and the world is cleared before any optional
                    // payload is applied.
                    World.getInstance().paused = constants[1] != 0;
                    World.getInstance().clear();
                    // The item id and its data are present only when bytes remain. Without them,
                    // the packet only clears the world.
                    if (pPacket.getInput().available() > 0) {
                        int itemId = pPacket.getInput().readInt();
                        data = new byte[length = pPacket.getInput().readByte()];
                        for (int index = constants[1]; index < length; index++) {
                            data[index] = pPacket.getInput().readByte();
                        }
                        World.getInstance().setData(itemId, data);
                    }
                    break;
                case 0x33:
                    // Fields are read in this order: slot int, value byte, active int, timer int.
                    int slot = pPacket.getInput().readInt();
                    byte value = pPacket.getInput().readByte();
                    int active = pPacket.getInput().readInt();
                    int timer = pPacket.getInput().readInt();
                    World.getInstance().addEntry(slot, value, active, timer);
                    break;
                case 0x35:
                    int errorCode = pPacket.getInput().readInt();
                    // The error block is a fixed constants[2] bytes long. If reading it fails, the
                    // array is dropped, but the reset and the message below still happen.
                    byte[] errorData = new byte[constants[2]];
                    try {
                        for (int index = constants[1]; index < constants[2]; index++) {
                            errorData[index] = pPacket.getInput().readByte();
                        }
                    }
                    catch (Exception failure) {
                        errorData = null;
                    }
                    GameState.resetState();
                    World.getInstance().clear();
                    // The block is stored only when it was read in full.
                    if (errorData != null) {
                        World.getInstance().setData(errorCode, errorData);
                    }
                    GameState.showMessage(errorCode, StringTable.loadError);
                    break;
                case 0x36:
                    String message = pPacket.getInput().readUTF();
                    World.getInstance().showMessage(message);
                    break;
            }
        }
        catch (Exception failure) {
            failure.printStackTrace();
        }
    }

    // Decodes an obfuscated string and verifies its trailing 16-bit checksum.
    private static String decode(byte[] pBlob) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        // Each payload byte is XORed with i * 13 and a key byte, then reduced by another key byte.
        // The last two bytes must match a 16-bit rolling checksum of the result, or the empty
        // string is returned.
        int payloadLen = pBlob.length - 2;
        byte[] buf = new byte[payloadLen];
        byte[] key = {};
        for (int i = 0; i < payloadLen; i++) {
            buf[i] = (byte) ((pBlob[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLen; i++) {
            checksum = checksum * 31 + (buf[i] & 0xff) & 0xffff;
        }
        if (checksum != ((pBlob[payloadLen] & 0xff) << 8 | pBlob[payloadLen + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(buf, 0, payloadLen, "UTF-8");
        } catch (Exception failure) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        logPrefix = decode(new byte[]{});
        encodedConstants = decode(new byte[]{});
    }
}
