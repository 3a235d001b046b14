/*
 * Turns each incoming packet into a call on the battle scene, the game screen, the game state or
 * the context, chosen by the packet's type. Each branch reads the packet's fields in a fixed order
 * and forwards them. The static initializer fills logPrefix and the constants table before any
 * packet is handled, and branches use constants for loop starts, defaults and a comparison.
 * registerInstance installs the shared dispatcher as the context's handler. Any exception while
 * reading or forwarding is printed and the packet is dropped, so dispatching goes on with the next
 * packet.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

public final class PacketDispatcher extends PacketWriter2 implements PacketListener {

    /**
     * Printed ahead of the count of unread bytes in type 58 packets.
     */
    private static String logPrefix;

    /**
     * Decoded at class load: index 0 is compared with a message kind, index 1 starts the read
     * loops and is a default value, and index 2 is the base that offsetX is computed from.
     */
    private static int[] constants;

    public static PacketDispatcher instance;

    /**
     * Creates the dispatcher on first use only, but sets it as the context handler on every call,
     * so repeated calls re-register the same object.
     */
    public static void registerInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        Context.getInstance().handler = instance;
    }

    static {
        // Must run before initIntTable, which builds the table from intTableSource set here.
        initStrings();
        initIntTable();
    }

    /**
     * Fields must be read in exactly the order and widths the server wrote them, because reading
     * one too many or too few shifts every later field. A type with no case falls through with
     * nothing read. A read past the end throws and is caught below.
     */
    @Override
    public final void handlePacket(Packet packet) {
        try {
            switch(packet.type) {
                case 85:
                    {
                        int actorId = packet.getInput().readInt();
                        BattleScene.getInstance().resetFor(actorId);
                        break;
                    }
                case 86:
                    {
                        // The failure text is present only when success is false; on success the
                        // message stays empty.
                        boolean success = packet.getInput().readBoolean();
                        String message = "";
                        if (!success) {
                            message = packet.getInput().readUTF();
                        }

                        BattleScene.getInstance().onResult(success, message);
                        // The scene gets the result first, then the session restarts, and only on
                        // success.
                        if (success) {
                            GameSession.restartSession();
                        }
                        break;
                    }
                case 88:
                    {
                        int targetId = packet.getInput().readInt();
                        byte action = packet.getInput().readByte();
                        // The slot arrives as a signed byte and is narrowed back to byte for
                        // openMenu, so the value is unchanged.
                        short slot = (short) packet.getInput().readByte();
                        int value = packet.getInput().readInt();
                        short amount = packet.getInput().readShort();
                        BattleScene.getInstance().openMenu(targetId, action, (byte) slot, value, amount);
                        break;
                    }
                case 91:
                    {
                        int replayId = packet.getInput().readInt();
                        short firstValue = packet.getInput().readShort();
                        short secondValue = packet.getInput().readShort();
                        // Each frame is a short length followed by that many bytes.
                        byte frameCount = packet.getInput().readByte();
                        byte[][] frames = new byte[frameCount][];

                        for (int frame = constants[1]; frame < frameCount; ++frame) {
                            int frameLength = packet.getInput().readShort();
                            frames[frame] = new byte[frameLength];
                            packet.getInput().read(frames[frame]);
                        }

                        BattleScene.getInstance().startReplay(replayId, firstValue, secondValue, frames);
                        break;
                    }
                case 87:
                    {
                        int actorId = packet.getInput().readInt();
                        byte action = packet.getInput().readByte();
                        // The returned instance is discarded; startActionFor is static.
                        BattleScene.getInstance();
                        BattleScene.startActionFor(actorId, action);
                        break;
                    }
                case 82:
                    {
                        int actorId = packet.getInput().readInt();
                        BattleScene.getInstance().addActor(actorId);
                        break;
                    }
                case 53:
                    {
                        int unitId = packet.getInput().readInt();
                        GameScreen2.getInstance();
                        GameScreen2.removeUnitEffect(unitId);
                        break;
                    }
                case 93:
                    {
                        int firstId = packet.getInput().readInt();
                        int secondId = packet.getInput().readInt();
                        GameScreen2.getInstance().startBattle(firstId, secondId);
                        break;
                    }
                case 58:
                    {
                        int unitId = packet.getInput().readInt();
                        int ownerId = packet.getInput().readInt();
                        short kind = packet.getInput().readShort();
                        String name = "";
                        // A name string is sent only for this one kind; otherwise name stays
                        // empty.
                        if (kind == constants[0]) {
                            name = packet.getInput().readUTF();
                        }

                        int firstValue = packet.getInput().readInt();
                        // This byte is read only to step past it, so the following ints stay
                        // aligned.
                        packet.getInput().readByte();
                        // Logs how many bytes are still unread at this point.
                        System.out.println(logPrefix + packet.getInput().available());
                        int secondValue = packet.getInput().readInt();
                        int thirdValue = packet.getInput().readInt();
                        int fourthValue = packet.getInput().readInt();
                        GameScreen2.getInstance().sendMessageWithArgs(unitId, ownerId, kind, name, firstValue, secondValue, thirdValue, fourthValue);
                        break;
                    }
                case 59:
                    {
                        int unitId = packet.getInput().readInt();
                        int ownerId = packet.getInput().readInt();
                        short kind = packet.getInput().readShort();
                        String name = "";
                        // When a name is sent instead, value keeps this table default rather than
                        // a read short.
                        int value = constants[1];
                        if (kind == constants[0]) {
                            name = packet.getInput().readUTF();
                        } else {
                            value = packet.getInput().readShort();
                        }

                        // If the renderer handles the message locally, it is not forwarded to the
                        // game screen.
                        if (Renderer.tryLocalAction(unitId, ownerId, kind, name)) {
                            break;
                        }

                        GameScreen2.getInstance().sendMessage(unitId, ownerId, kind, name, value);
                        break;
                    }
                case 51:
                    {
                        Unit unit = readRecord(packet);
                        GameScreen2.getInstance().replaceRoom(unit);
                        break;
                    }
                case 57:
                    {
                        int unitId = packet.getInput().readInt();
                        byte move = packet.getInput().readByte();
                        GameScreen2.getInstance();
                        GameScreen2.setUnitMove(unitId, move);
                        break;
                    }
                case 60:
                    {
                        // Both the count and each item are signed bytes, so a received 0xFF
                        // becomes -1 in items.
                        int count = packet.getInput().readByte();
                        int[] items = new int[count];

                        for (int index = constants[1]; index < count; ++index) {
                            items[index] = packet.getInput().readByte();
                        }

                        // The items are stored, then passed to the screen, then the state is
                        // refreshed, in that order.
                        GameState.setItems(items);
                        GameScreen2.getInstance().handleTouch(items);
                        GameState.refresh();
                        break;
                    }
                case 78:
                    {
                        // Type 78 is accepted without reading any of its fields.
                        break;
                    }
                case 54:
                    Context.handleConfigA(packet);
                    break;
                case 55:
                    Context.handleConfigB(packet);
                    break;
                case 84:
                    {
                        int actorId = packet.getInput().readInt();
                        short value = packet.getInput().readShort();
                        BattleScene.getInstance().finishActionFor(actorId, value);
                        break;
                    }
                case 92:
                    // The replay turn follows only when input is paused.
                    GameScreen2.pauseInput = packet.getInput().readBoolean();
                    if (GameScreen2.pauseInput) {
                        GameMidlet.player.replayTurn = packet.getInput().readShort();
                    }
                    break;
                case -69:
                    // Queues a reset task for this dispatcher behind a confirmation text.
                    GameState.setTask(Texts.resetConfirm, new ResetTask(this));
                    break;
                case -68:
                    {
                        byte kind = packet.getInput().readByte();
                        int value = packet.getInput().readInt();
                        GameScreen2.getInstance().onUnitAction(kind, value);
                        break;
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh Unit in wire order: turn count, name, a byte count of short path nodes, start
     * position, icon, offset, overlay and left icon. It throws IOException to the caller instead
     * of catching it.
     */
    public static Unit readRecord(Packet packet) throws IOException {
        Unit unit;
        (unit = new Unit()).turnCount = packet.getInput().readInt();
        unit.setName(packet.getInput().readUTF());
        byte nodeCount = packet.getInput().readByte();

        for (int index = constants[1]; index < nodeCount; ++index) {
            unit.appendPathNode(new DataRecord(packet.getInput().readShort()));
        }

        // The received x becomes both current and start position; y does the same below.
        unit.posX = unit.startX = packet.getInput().readShort();
        ((Sprite) unit).posY = unit.startY = packet.getInput().readShort();
        unit.iconIndex = packet.getInput().readByte();
        // The difference is cast to byte, so it wraps into -128..127 before widening; a difference
        // of 200 becomes -56.
        unit.offsetX = (short) (byte) (constants[2] - packet.getInput().readByte());
        unit.topOverlay = packet.getInput().readShort();
        unit.leftIcon = packet.getInput().readShort();
        return unit;
    }

    // ===== XOR decode =====

    private static String decodeString(final byte[] enc) {
        // Each byte is XORed with (i*13)&0xFF and a key byte, then a second key byte is
        // subtracted. Because keyLen is 16, masking with keyLen-1 is the same as taking the index
        // modulo 16.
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
        // A 16-bit rolling checksum of the decoded bytes: check = check*31 + byte, kept to its low
        // 16 bits.
        int check = 0;
        for (i = 0; i < len; i++) {
            check = (check * 31 + (chars[i] & 0xFF)) & 0xFFFF;
        }
        // The last two input bytes hold the expected checksum, high byte first; a mismatch yields
        // an empty string.
        final int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (check != expected) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8, and an encoding failure also yields an empty
            // string.
            return new String(chars, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ===== Init =====

    private static void initStrings() {
        logPrefix = decodeString(new byte[] {});
        intTableSource = decodeString(new byte[] {});
    }

    private static String intTableSource;

    // Each four chars of the decoded table form one big-endian int.
    private static void initIntTable() {
        // Integer division drops 1 to 3 trailing chars; for example, chars 0, 0, 1, 2 give 1<<8 |
        // 2 = 258.
        final String s = intTableSource;
        final int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] =
                (s.charAt(i * 4)     << 24) |
                (s.charAt(i * 4 + 1) << 16) |
                (s.charAt(i * 4 + 2) <<  8) |
                 s.charAt(i * 4 + 3);
        }
    }

}
