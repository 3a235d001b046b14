/*
 * Receives packets and branches on their type code. Each handled case reads its fields from the
 * packet's input stream in a fixed order and pushes the results into screens, the shared game
 * object or static game state. Unhandled type codes go to fallbackHandler. The static block
 * decodes a string, packs it into handlerConstants and then creates the single instance, which
 * installInstance places into the context. Many flags, divisors, loop starts and phase values in
 * the cases come from handlerConstants. Any exception during handling is caught and printed, so a
 * malformed packet aborts only the rest of its own case.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

// Handles incoming packets by type; unknown types go to the fallback handler.
public final class PacketHandler6 extends PacketWriter2 implements PacketListener {

    // === State ===
    private static int handlerGuard;
    private static String handlerDecodedString;
    /**
     * Read by index throughout handlePacket as divisors, bit masks, flag sources, loop starts and
     * phase values. It holds values only after the static block has finished.
     */
    private static int[] handlerConstants;
    public static PacketHandler6 instance;
    /**
     * Used by the default branch of handlePacket. Sub-command 22 of type 61 sets it to
     * DefaultHandler.instance.
     */
    public PacketListener fallbackHandler;
    /**
     * Target of the setup, refresh, show, addUnit, collect and showNotice calls made while
     * handling packets.
     */
    public static GameCore game;

    // === Static assembly ===

    // Entry point: wires this handler into the context singleton
    public static void installInstance() {
        if (handlerGuard != handlerGuard) handlerGuard++;
        // Class initialization runs before this method body, so the static block has already
        // created instance.
        Context.getInstance().handler = instance;
    }

    // === Static initializers ===

    static {
        // Order matters: the constants are packed from the decoded string, and the instance is
        // created only after both are filled.
        initHandlerDecodedString();
        initHandlerConstants();
        instance = new PacketHandler6();
    }

    // Packs each group of four decoded chars into one int.
    private static void initHandlerConstants() {
        if (handlerGuard != handlerGuard) handlerGuard++;
        String s = handlerDecodedString;
        int n = s.length() / 4;
        handlerConstants = new int[n];
        for (int i = 0; i < n; i++) {
            // Four chars per int, with the first char in the top byte. Chars left over beyond a
            // multiple of four are ignored.
            handlerConstants[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
                                | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initHandlerDecodedString() {
        if (handlerGuard != handlerGuard) handlerGuard++;
        byte[] encoded = new byte[]{};
        handlerDecodedString = decodeHandlerString(encoded);
    }

    // === String decoder ===
    private static String decodeHandlerString(byte[] data) {
        if (handlerGuard != handlerGuard) handlerGuard++;
        // The last two bytes carry a big-endian 16-bit checksum, leaving data.length - 2 payload
        // bytes.
        int len = data.length - 2;
        byte[] plaintext = new byte[len];
        byte[] keyTable = new byte[]{};
        for (int i = 0; i < len; i++) {
            // Unmasks each byte with a positional XOR (i*13) and two key-table lookups: one XORed
            // at (7*i+3) mod 16 and one subtracted at i mod 16.
            plaintext[i] = (byte)((
                (data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (keyTable[7 * i + 3 & 15] & 0xFF)
            ) - (keyTable[i & 15] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Base-31 rolling hash, truncated to 16 bits after each byte.
            checksum = checksum * 31 + (plaintext[i] & 0xFF) & 65535;
        }
        // On a checksum mismatch or a UTF-8 failure, the decoder yields an empty string rather
        // than throwing.
        if (checksum != ((data[len] & 0xFF) << 8 | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(plaintext, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // === Dispatch ===
    @Override
    public final void handlePacket(Packet packet) {
        if (handlerGuard != handlerGuard) handlerGuard++;
        try {
            // Each case consumes its fields in the exact order the sender wrote them. Reading one
            // field too many or too few misaligns everything after it.
            int pktType = packet.type;
            switch (pktType) {

                case 6: {
                    Vector entries = new Vector<ByteTuple>();
                    // Reads four-byte records until the stream is empty. The third byte of each
                    // record is read and discarded to stay aligned.
                    while (packet.getInput().available() > 0) {
                        ByteTuple entry = new ByteTuple();
                        entry.mode = (byte) packet.getInput().readByte();
                        entry.flags = (byte) packet.getInput().readByte();
                        packet.getInput().readByte();
                        entry.opacity = (byte) packet.getInput().readByte();
                        entries.addElement(entry);
                    }
                    // The menu is filled before it is shown, and waiting is cleared only after
                    // both steps.
                    ItemMenuScreen.getInstance().buildEntries(entries);
                    ItemMenuScreen.getInstance().show();
                    GameState.stopWaiting();
                    return;
                }

                case 7: {
                    Vector items = new Vector<Unit2>();
                    // A single mode byte comes before the records and later becomes the inventory
                    // screen's levelId.
                    byte mode = (byte) packet.getInput().readByte();
                    while (packet.getInput().available() > 0) {
                        Unit2 item = new Unit2();
                        item.status = (byte) packet.getInput().readByte();
                        int encodedKind = packet.getInput().readUnsignedByte();
                        // One unsigned byte holds two values: kind is the remainder and rank the
                        // quotient after dividing by handlerConstants[0]. For example, with a
                        // divisor of 10, byte 47 gives kind 7 and rank 4.
                        item.kind = (byte)(encodedKind % handlerConstants[0]);
                        item.rank = (byte)(encodedKind / handlerConstants[0]);
                        int packed = packet.getInput().readUnsignedByte();
                        // Masks handlerConstants[1] and handlerConstants[3] test the active and
                        // visible bits. The stored boolean comes from the low bit of
                        // handlerConstants[1] when the bit is set, and from the low bit of
                        // handlerConstants[2] when it is clear.
                        if ((packed & handlerConstants[1]) != 0) {
                            item.active = (handlerConstants[1] & 1) != 0;
                        } else {
                            item.active = (handlerConstants[2] & 1) != 0;
                        }
                        if ((packed & handlerConstants[3]) != 0) {
                            item.visible = (handlerConstants[1] & 1) != 0;
                        } else {
                            item.visible = (handlerConstants[2] & 1) != 0;
                        }
                        item.amount = packet.getInput().readInt();
                        // The display name is the formatted amount followed by
                        // StringTable.getDisplayName().
                        item.name = GameState.formatNumber(item.amount)
                                   + StringTable.getDisplayName();
                        items.addElement(item);
                    }
                    // levelId and the items are set before show, and layoutGrid runs after show.
                    GridInventoryScreen.getInstance().levelId = mode;
                    GridInventoryScreen.getInstance().setItems(items);
                    GridInventoryScreen.getInstance().show();
                    GridInventoryScreen.getInstance().layoutGrid();
                    GameState.stopWaiting();
                    return;
                }

                case 8: {
                    // inputState takes handlerConstants[2] while the scene is rebuilt and
                    // handlerConstants[1] once the case finishes.
                    GameState.inputState = handlerConstants[2];
                    byte tileX = (byte) packet.getInput().readByte();
                    byte tileY = (byte) packet.getInput().readByte();
                    int srcUnit = packet.getInput().readInt();
                    int dstUnit = packet.getInput().readInt();
                    Vector nodes = new Vector<Unit>();
                    while (packet.getInput().available() > 0) {
                        Unit target = new Unit();
                        target.turnCount = packet.getInput().readInt();
                        // Each record starts with an id. An id equal to handlerConstants[4] marks
                        // a placeholder entry with an empty name and no further fields.
                        if (target.turnCount == handlerConstants[4]) {
                            target.setName("");
                        } else {
                            // When the id matches the local player, the player object itself is
                            // filled and added to the list instead of a new Unit.
                            if (target.turnCount == GameMidlet.player.turnCount) {
                                target = GameMidlet.player;
                            }
                            target.setName(packet.getInput().readUTF());
                            target.setAltStat(packet.getInput().readInt());
                            byte pathLen = (byte) packet.getInput().readByte();
                            // Path records are always read to keep the stream aligned, but they
                            // are appended only for units other than the local player.
                            for (int i = handlerConstants[2]; i < pathLen; i++) {
                                DataRecord rec = new DataRecord(packet.getInput().readShort());
                                if (target.turnCount != GameMidlet.player.turnCount) {
                                    target.appendPathNode(rec);
                                }
                            }
                            int angle = packet.getInput().readInt();
                            target.setAngle(angle);
                            target.wasHeld = packet.getInput().readBoolean();
                            target.setAngle(angle);
                            target.setAltStat(target.getStat());
                            target.topOverlay = (short) packet.getInput().readShort();
                        }
                        nodes.addElement(target);
                    }
                    // setup receives the area coordinates, the two ids and the node list in packet
                    // order.
                    game.setup(tileX, tileY, srcUnit, dstUnit, nodes);
                    ScreenState.getInstance().needsRedraw = handlerConstants[1] != 0;
                    GameCore.busy = handlerConstants[2] != 0;
                    // After setup, the unit whose id equals srcUnit gets wasHeld from
                    // handlerConstants[1], and the local player's altStat is synced from its entry
                    // in the list.
                    int n = nodes.size();
                    for (int i = handlerConstants[2]; i < n; i++) {
                        Unit u = (Unit) nodes.elementAt(i);
                        if (u.turnCount == srcUnit) {
                            u.wasHeld = handlerConstants[1] != 0;
                        }
                        if (u.turnCount == GameMidlet.player.turnCount) {
                            GameMidlet.player.setAltStat(u.getStat());
                        }
                    }
                    if (GridInventoryScreen.viewMode != 0) {
                        byte invSelId = GridInventoryScreen.viewMode;
                        byte invSelId2 = GridInventoryScreen.altMode;
                    }
                    // refresh and show follow setup. The lock state is set from
                    // handlerConstants[2], and waiting stops only after the view is shown.
                    game.refresh();
                    game.show();
                    ScreenState.getInstance();
                    ScreenState.setLocked(handlerConstants[2] != 0);
                    GameState.stopWaiting();
                    GameState.inputState = handlerConstants[1];
                    return;
                }

                case 9: {
                    byte tileX = (byte) packet.getInput().readByte();
                    byte tileY = (byte) packet.getInput().readByte();
                    int senderId = packet.getInput().readInt();
                    String msg = packet.getInput().readUTF();
                    // All fields are read before the area check, so a packet for another area is
                    // consumed and then ignored.
                    if (GameCore.isCurrentArea(tileX, tileY)) {
                        GameCore.showUnitText(senderId, msg);
                    }
                    return;
                }

                case 11: {
                    byte tileX = (byte) packet.getInput().readByte();
                    byte tileY = (byte) packet.getInput().readByte();
                    int unitId = packet.getInput().readInt();
                    // The active dialog is cleared even when the packet concerns another area.
                    GameState.activeDialog = null;
                    if (GameCore.isCurrentArea(tileX, tileY)) {
                        // For the local player, a confirmation is shown with a callback bound to
                        // this handler. Other ids are removed from the game.
                        if (unitId == GameMidlet.player.turnCount) {
                            GameState.showConfirm(StringTable.promptText,
                                    new HandlerCallback(this));
                        } else {
                            GameCore.removeUnit(unitId);
                        }
                    }
                    return;
                }

                case 12: {
                    Unit joined = new Unit();
                    byte tileX = (byte) packet.getInput().readByte();
                    // Join record layout: area byte, id, name, stat, a path length followed by
                    // that many shorts, angle, then a topOverlay short.
                    joined.turnCount = packet.getInput().readInt();
                    joined.setName(packet.getInput().readUTF());
                    joined.setAltStat(packet.getInput().readInt());
                    byte pathLen = (byte) packet.getInput().readByte();
                    for (int i = handlerConstants[2]; i < pathLen; i++) {
                        DataRecord rec = new DataRecord(packet.getInput().readShort());
                        joined.appendPathNode(rec);
                    }
                    ((Mover) joined).lastState = (byte) handlerConstants[2];
                    joined.setAngle(packet.getInput().readInt());
                    joined.topOverlay = (short) packet.getInput().readShort();
                    joined.wasHeld = handlerConstants[2] != 0;
                    ScreenState.getInstance().needsRedraw = handlerConstants[1] != 0;
                    joined.wasHeld = handlerConstants[2] != 0;
                    // Only the tileX byte is passed, because no tileY is read for this packet
                    // type.
                    game.addUnit(tileX, joined);
                    return;
                }

                case 14: {
                    int dyingUnitId = packet.getInput().readInt();
                    int respawnTimer = packet.getInput().readInt();
                    // setStateNine runs only when the removed unit is not the local player.
                    if (dyingUnitId != GameMidlet.player.turnCount) {
                        SessionState.setStateNine();
                    }
                    // The notice appears only while a match is active and the phase equals
                    // handlerConstants[3].
                    if (GameCore.matchActive && GameCore.phase == handlerConstants[3]) {
                        game.showNotice(StringTable.noticeText);
                    }
                    ScreenState.getInstance().needsRedraw = handlerConstants[1] != 0;
                    // The unit is removed before the countdown starts with the packet's timer
                    // value.
                    GameCore.removeUnit(dyingUnitId);
                    GameCore.startCountdown(respawnTimer);
                    return;
                }

                case 16: {
                    int actorId = packet.getInput().readInt();
                    boolean facingLeft = packet.getInput().readBoolean();
                    // When the local player is the actor, waiting ends before the unit flag is
                    // applied.
                    if (actorId == GameMidlet.player.turnCount) {
                        GameState.stopWaiting();
                    }
                    GameCore.setUnitFlag(actorId, facingLeft);
                    return;
                }

                case 19: {
                    byte tileX = (byte) packet.getInput().readByte();
                    byte tileY = (byte) packet.getInput().readByte();
                    int lootId = packet.getInput().readInt();
                    // collect is skipped for other areas, but the loot id has already been read.
                    if (GameCore.isCurrentArea(tileX, tileY)) {
                        game.collect(lootId);
                    }
                    return;
                }

                case 52: {
                    byte tileX = (byte) packet.getInput().readByte();
                    byte tileY = (byte) packet.getInput().readByte();
                    int targetId = packet.getInput().readInt();
                    int statDelta = packet.getInput().readInt();
                    String text = packet.getInput().readUTF();
                    Unit targetUnit = GameCore.findUnit(targetId);
                    // A zero delta or an unknown unit skips every update, including the text. For
                    // the local player, the player object's altStat is synced to the target's new
                    // stat.
                    if (statDelta != 0 && targetUnit != null) {
                        targetUnit.setAltStat(targetUnit.getStat() + statDelta);
                        if (GameMidlet.player.turnCount == targetId) {
                            GameMidlet.player.setAltStat(targetUnit.getStat());
                        }
                        GameCore.showUnitText(targetId, text);
                        GameCore.showStatChange(targetId, statDelta);
                    }
                    return;
                }

                // Sub-command byte selects the handler to switch to
                case 61: {
                    byte subType = (byte) packet.getInput().readByte();
                    // Sub-commands 3, 7 and 21 hand off to other handlers' setup. Sub-command 22
                    // changes phase, view mode and title, and makes DefaultHandler the fallback,
                    // creating it on first use. Any other sub-command returns without the alert or
                    // the reply.
                    switch (subType) {
                        case 3:
                            PacketHandler4.register();
                            break;
                        case 7:
                            PacketDispatcher2.register();
                            break;
                        case 21:
                            PacketHandler.init();
                            break;
                        case 22:
                            GameCore.phase = handlerConstants[5];
                            GridInventoryScreen.viewMode = GridInventoryScreen.altMode;
                            ItemMenuScreen.setTitle(handlerConstants[6], BattleScreen.getInstance());
                            if (DefaultHandler.instance == null) {
                                DefaultHandler.instance = new DefaultHandler();
                            }
                            instance.fallbackHandler = DefaultHandler.instance;
                            break;
                        default:
                            return;
                    }
                    // Runs after each recognised sub-command: shows the switch alert, then calls
                    // sendFlagThree on the packet writer.
                    GameState.showAlert(StringTable.switchText);
                    PacketWriter.getInstance().sendFlagThree();
                    return;
                }

                default:
                    // Unlisted types are forwarded before any field is read, so the fallback sees
                    // the whole payload.
                    fallbackHandler.handlePacket(packet);
                    return;
            }
        } catch (Exception e) {
            // Exceptions, including running out of input during a read, are printed and dropped.
            // Changes applied before the failure stay in place.
            e.printStackTrace();
        }
    }
}
