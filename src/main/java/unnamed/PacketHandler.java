/*
 * Applies game-state packets from the network to units and the board scene. Each packet starts
 * with two bytes that must name the current area, or it is ignored. The packet type then selects a
 * fixed field layout that is read in order and handed to GameScene. The class static block decodes
 * the constant text, builds the nums table and creates the single instance. init() then registers
 * that instance as the fallback handler of PacketHandler6's instance. Any exception during parsing
 * stops handling at that point and is printed, leaving whatever was already applied in place.
 */
package unnamed;

import java.util.Vector;

public final class PacketHandler extends PacketWriter2 implements PacketListener {

    private static PacketHandler instance;
    private static String plusText;
    private static String encodedNums;
    private static int[] nums;
    private static int guard;

    @Override
    public final void handlePacket(Packet p) {
        if (guard != guard) {
            int value = guard;
        }
        try {
            // Both area bytes are consumed before the type switch, so every case reads its fields
            // from the third byte onward.
            if (!GameCore.isCurrentArea(p.getInput().readByte(), p.getInput().readByte())) {
                return;
            }
            // Reads within each case must follow the sender's field order exactly; one skipped or
            // extra read shifts every later field.
            switch (p.type) {
            case 20: {
                    byte op = p.getInput().readByte();
                    int seed = p.getInput().readInt();
                    // The square board is read row by row, nums[2] by nums[2] bytes, with indices
                    // starting at nums[1].
                    byte[][] tiles = new byte[nums[2]][nums[2]];
                    for (int y = nums[1]; y < nums[2]; y++) {
                        for (int x = nums[1]; x < nums[2]; x++) {
                            tiles[y][x] = p.getInput().readByte();
                        }
                    }
                    // One record per unit, nums[0] records in all. If findUnit returns null, the
                    // field write throws and the catch below ends the packet with earlier units
                    // already changed.
                    for (int i = nums[1]; i < nums[0]; i++) {
                        Unit t = GameCore.findUnit(p.getInput().readInt());
                        t.ammo = (short) p.getInput().readShort();
                        int initialOffset = nums[1];
                        // Start of a match clears both offsets. Type 64 later stores anchor and
                        // rangeBonus relative to spriteWidth and range, which this case sets.
                        t.anchor = (short) initialOffset;
                        t.rangeBonus = (short) initialOffset;
                        t.spriteWidth = (short) p.getInput().readShort();
                        t.baseSpeed = t.spriteWidth;
                        t.range = (short) p.getInput().readShort();
                        t.rangeLimit = (short) p.getInput().readShort();
                        t.scale <<= nums[3];
                        t.setFrame(nums[4]);
                    }
                    GameScene.getInstance().startMatch(seed, op, tiles);
                    return;
                }
            case 49: {
                    int id = p.getInput().readInt();
                    GameScene.getInstance().startTurn(id);
                    return;
                }
            case 21: {
                    int uid = p.getInput().readInt();
                    byte map_row = p.getInput().readByte();
                    byte map_col = p.getInput().readByte();
                    GameScene.getInstance().applyRemoteSwap(uid, map_row, map_col);
                    return;
                }
            case 71: {
                    // Rows are allocated one by one here, but the result has the same shape as the
                    // boards in types 20 and 24.
                    byte[][] tiles = new byte[nums[2]][];
                    for (int y = nums[1]; y < nums[2]; y++) {
                        tiles[y] = new byte[nums[2]];
                    }
                    for (int y = nums[1]; y < nums[2]; y++) {
                        for (int x = nums[1]; x < nums[2]; x++) {
                            tiles[y][x] = p.getInput().readByte();
                        }
                    }
                    GameScene.getInstance().restoreBoard(tiles);
                    // break and return have the same effect here, since nothing follows the
                    // switch.
                    break;
                }
            case 64: {
                    // The leading byte gives the number of effect/path entries; each entry is
                    // three bytes: effect, depth, shortX.
                    byte[] effects = new byte[p.getInput().readByte()];
                    Position[] path = new Position[effects.length];
                    for (int i = nums[1]; i < effects.length; i++) {
                        path[i] = new Position();
                        effects[i] = p.getInput().readByte();
                        path[i].depth = p.getInput().readByte();
                        path[i].shortX = p.getInput().readByte();
                    }
                    byte targetIdx = p.getInput().readByte();
                    byte drops = p.getInput().readByte();
                    Vector dropsList = new Vector();
                    for (int i = nums[1]; i < drops; i++) {
                        // Drop names arrive as modified-UTF strings, one per count in the
                        // preceding byte.
                        dropsList.addElement(p.getInput().readUTF());
                    }
                    for (int i = nums[1]; i < nums[0]; i++) {
                        Unit t = GameCore.findUnit(p.getInput().readInt());
                        t.side = p.getInput().readByte();
                        t.ammo = (short) p.getInput().readShort();
                        // Sent as absolute values and stored as differences. For example, an
                        // absolute 120 with spriteWidth 100 is stored as 20.
                        t.anchor = (short) ((short) p.getInput().readShort() - t.spriteWidth);
                        t.rangeBonus = (short) ((short) p.getInput().readShort() - t.range);
                        t.selected = p.getInput().readBoolean();
                        if (t.selected) {
                            // Any one selected unit is enough to turn comboActive on; the loop
                            // never turns it off.
                            GameScene.getInstance().comboActive = nums[3] != 0;
                        }
                    }
                    GameScene.getInstance().applyMatchResult(effects, path, targetIdx, dropsList);
                    return;
                }
            case 24: {
                    int playerId = p.getInput().readInt();
                    byte[][] tiles = new byte[nums[2]][nums[2]];
                    for (int y = nums[1]; y < nums[2]; y++) {
                        for (int x = nums[1]; x < nums[2]; x++) {
                            tiles[y][x] = p.getInput().readByte();
                        }
                    }
                    GameScene.getInstance().loadBoard(playerId, tiles);
                    return;
                }
            case 51: {
                    Vector effects = new Vector();
                    // Each unit record is an id followed by a signed stat change.
                    for (int i = nums[1]; i < nums[0]; i++) {
                        int uid = p.getInput().readInt();
                        int hpDelta = p.getInput().readInt();
                        Unit t = GameCore.findUnit(uid);
                        t.scale /= nums[0];
                        t.state = (byte) nums[1];
                        // The new stat is the current value plus the delta, so a delta of -7 on a
                        // stat of 30 gives 23.
                        t.setAltStat(t.getStat() + hpDelta);
                        if (hpDelta != 0) {
                            GameState.showStatChange(hpDelta, t.posX, t.posY, nums[5], nums[6]);
                            String str = t.label + ": ";
                            if (hpDelta > 0) {
                                // Only gains change turnPhase, to the actor of the last gaining
                                // unit in the packet.
                                GameScene.getInstance().turnPhase = t.actorId;
                                str = str + StringTable.timestampFormat + plusText + hpDelta + StringTable.defaultName;
                            } else {
                                str = str + StringTable.decreaseFormat + "  " + hpDelta + StringTable.defaultName;
                            }
                            // Each nonzero change adds two entries, a blank spacer then the text.
                            // With deltas 5, 0 and -3, showResult gets four entries.
                            effects.addElement("  ");
                            effects.addElement(str);
                        }
                    }
                    GameScene.getInstance().showResult(effects);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initStrings() {
        if (guard != guard) {
            int value = guard;
        }
        // Must run before initNumbers, which parses encodedNums.
        PacketHandler.plusText = decode(new byte[]{});
        PacketHandler.encodedNums = decode(new byte[]{});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decode(byte[] obf) {
        if (guard != guard) {
            int value = guard;
        }
        // N excludes the two trailing checksum bytes. Each output byte is the input XORed with a
        // mask from i*13 and a key byte, minus a second key byte, modulo 256.
        int N = obf.length - 2;
        byte[] buf = new byte[N];
        byte[] key = {};
        for (int i = 0; i < N; i++) {
            // Both key indexes are masked with 0xF, so they stay in 0..15.
            int mask = ((i * 13) & 0xFF) ^ ((key[(i * 7 + 3) & 0xF]) & 0xFF);
            int kb = ((key[i & 0xF]) & 0xFF);
            buf[i] = (byte) (((((int) (obf[i] & 0xFF)) ^ mask & 0xFF) - (kb & 0xFF)) & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < N; i++) {
            // A 16-bit rolling hash: for bytes {1, 2}, cs goes 1, then 1*31+2 = 33.
            cs = (cs * 31 + (int) (buf[i] & 0xFF)) & 0xFFFF;
        }
        // The checksum is stored big-endian: high byte first.
        int stored = ((((int) (obf[N] & 0xFF)) << 8) | ((int) (obf[N + 1] & 0xFF)));
        if (cs != stored) {
            return "";
        }
        try {
            return new String(buf, 0, N, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void init() {
        if (guard != guard) {
            int value = guard;
        }
        // Calling this static method first runs the static block, so instance is already built
        // when it is registered below.
        GameCore.phase = nums[0];
        GridInventoryScreen.viewMode = (byte) nums[1];
        ItemMenuScreen.setTitle(nums[0], GameScene.getInstance());
        PacketHandler6.instance.fallbackHandler = instance;
    }

    // Packs every four characters of the decoded text into one int.
    private static void initNumbers() {
        if (guard != guard) {
            int value = guard;
        }
        String ep = PacketHandler.encodedNums;
        int cnt = ep.length() / 4;
        PacketHandler.nums = new int[cnt];
        for (int i = 0; i < cnt; i++) {
            PacketHandler.nums[i] = (ep.charAt(i * 4) << 24) | (ep.charAt(i * 4 + 1) << 16) | (ep.charAt(i * 4 + 2) << 8) | ep.charAt(i * 4 + 3);
        }
    }

    static {
        initStrings();
        initNumbers();
        instance = new PacketHandler();
    }
}
