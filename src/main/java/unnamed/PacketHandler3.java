/*
 * Reads a server packet's payload in the exact order the fields were written and applies it to
 * GameScreen3, GameState or a new ScrollMenu, choosing the format by packet type. Type 1 either
 * builds a fresh enemy list or refreshes frame timings of the screen's current items, then enters
 * the screen; the other types set info text, update one item's count, open a menu, show a message
 * or prepare a reward panel. Counts, start indexes and flags come from packetValues, which the
 * static block decodes from initSource, so initPacketSource runs first. Types not listed are read
 * no further and ignored.
 */
package unnamed;

public final class PacketHandler3 implements PacketListener {

    /**
     * Publicly assignable holder for a shared handler; nothing here sets it.
     */
    public static PacketHandler3 instance;

    private static String initSource;
    private static int opaqueCheck;
    private static int[] packetValues;
    static {
        initPacketSource();
        initPacketArray();
    }

    @Override
    public final void handlePacket(Packet data) {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        // Any read or array failure, such as a negative count byte reaching new short[n], lands in
        // the catch, leaving whatever fields were already set.
        try {
            switch (data.type) {
                case 1: {
                    // This first byte selects the format: 0 means a new enemy list without frame
                    // tables; any other value is followed by a boolean that picks between updating
                    // existing items (true) and a new list with frame tables (false).
                    if (data.getInput().readByte() == 0) {
                        // packetValues[0] enemies are read, starting at index packetValues[1],
                        // each with kind, layer, sprite index and a speed value.
                        EnemySprite[] enemies = new EnemySprite[packetValues[0]];

                        for(int idx = packetValues[1]; idx < packetValues[0]; idx++) {
                            enemies[idx] = new EnemySprite(this);
                            enemies[idx].hitCount = packetValues[1];
                            enemies[idx].unitKind = data.getInput().readByte();
                            enemies[idx].layer = data.getInput().readByte();
                            enemies[idx].spriteIndex = data.getInput().readShort();
                            enemies[idx].speed4 = data.getInput().readShort();// TWO BYTES WORTH
                        }

                        // The trailing delay short is read only after all enemy records, so it
                        // must come last in this format.
                        short ballDelay = data.getInput().readShort();
                        // The two flags passed to enter come from table entries, not from the
                        // packet.
                        GameScreen3.getInstance().enter(enemies, ballDelay, packetValues[1] != 0, packetValues[2] != 0);
                    } else if(data.getInput().readBoolean()) {
                        // update the frames of the existing items
                        for(int idx = packetValues[1]; idx < packetValues[0]; idx++) {
                            // Signed byte count: each item carries that many (hold, offset) short
                            // pairs, four bytes per pair.
                            byte imageCount = data.getInput().readByte();
                            GameScreen3.getInstance().items[idx].frameHolds = new short[imageCount];
                            GameScreen3.getInstance().items[idx].frameOffsets = new short[imageCount];
                            for(int idx2 = packetValues[1]; idx2 < imageCount; idx2++) {
                                GameScreen3.getInstance().items[idx].frameHolds[idx2] = data.getInput().readShort();
                                GameScreen3.getInstance().items[idx].frameOffsets[idx2] = data.getInput().readShort();
                                GameScreen3.getInstance();
                            }
                        }

                        short ballDelay = data.getInput().readShort();
                        GameScreen3.getInstance().remainingAttempts = data.getInput().readShort();
                        // Stamps the current time so frame timing restarts from this packet.
                        GameScreen3.getInstance().lastFrameMillis = System.currentTimeMillis();
                        // A null list tells enter to keep the existing items whose frames were
                        // just replaced.
                        GameScreen3.getInstance().enter((EnemySprite[]) null, ballDelay, packetValues[2] != 0, packetValues[1] != 0);
                    } else {
                        EnemySprite[] enemies = new EnemySprite[packetValues[0]];

                        // Same record as format 0 without the layer and speed fields, but followed
                        // by a frame-count byte and that many short pairs.
                        for(int idx = packetValues[1]; idx < packetValues[0]; idx++) {
                            enemies[idx] = new EnemySprite(this);
                            enemies[idx].hitCount = packetValues[1];
                            enemies[idx].unitKind = data.getInput().readByte();
                            enemies[idx].spriteIndex = data.getInput().readShort();

                            byte _fc = data.getInput().readByte();
                            enemies[idx].frameHolds = new short[_fc];
                            enemies[idx].frameOffsets = new short[_fc];
                            for(int idx2 = packetValues[1]; idx2 < _fc; idx2++) {
                                enemies[idx].frameHolds[idx2] = data.getInput().readShort();
                                enemies[idx].frameOffsets[idx2] = data.getInput().readShort();
                            }
                        }

                        short ballDelay = data.getInput().readShort();
                        GameScreen3.getInstance().remainingAttempts = data.getInput().readShort();
                        GameScreen3.getInstance().lastFrameMillis = System.currentTimeMillis();
                        // Both flags here come from packetValues[1], unlike the other two calls.
                        GameScreen3.getInstance().enter(enemies, ballDelay, packetValues[1] != 0, packetValues[1] != 0);
                    }
                    break;
                }
                case 2: {
                    // Payload: short image id, UTF string, short x, then three single bytes.
                    short imageId = data.getInput().readShort();
                    String text = data.getInput().readUTF();
                    short frameX = (short) (data.getInput().readShort());
                    byte frameY = data.getInput().readByte();
                    byte frameWidth = data.getInput().readByte();
                    byte frameHeight = data.getInput().readByte();

                    GameScreen3.getInstance().setInfo(imageId, text, (short) frameX, (byte) frameY, (byte) frameWidth, frameHeight);
                    break;
                }
                // Updates the count of the first item whose unitKind matches the owner byte and
                // selects its slot; with no match nothing changes, but waiting still stops.
                case 5: {
                    byte ownerId = data.getInput().readByte();
                    int newCount = data.getInput().readInt();

                    for(int jdx = packetValues[1]; jdx < GameScreen3.getInstance().items.length; jdx++) {
                        if (ownerId == GameScreen3.getInstance().items[jdx].unitKind) {
                            GameScreen3.getInstance().items[jdx].hitCount = newCount;
                            GameScreen3.getInstance().selectedSlot = (byte)jdx;
                            break;
                        }
                    }
                    GameState.stopWaiting();
                    break;
                }
                case 8: {
                    // Count byte, then that many short-id/UTF-label pairs read alternately.
                    short[] iconIds = new short[data.getInput().readByte()];
                    String[] iconLabels = new String[iconIds.length];
                    for(int idx = packetValues[1]; idx < iconIds.length; idx++) {
                        iconIds[idx] = data.getInput().readShort();
                        iconLabels[idx] = data.getInput().readUTF();
                    }

                    // An empty list shows no menu and just releases the wait, so the caller is not
                    // left blocked.
                    if (iconIds.length > 0) {
                        GameState.scrollMenu = new ScrollMenu(this, iconIds, iconLabels);
                    } else {
                        GameState.stopWaiting();
                    }
                    break;
                }
                case 9: {
                    String status = data.getInput().readUTF();
                    GameScreen3.getInstance().showItemMessage(status);
                    break;
                }
                case 10: {
                    // A fresh panel replaces any pending one before its fields are filled; it is
                    // stored only in pendingReward and not shown here.
                    GameScreen3.getInstance().pendingReward = new StatsPanel3();
                    GameScreen3.getInstance().pendingReward.playerSide = data.getInput().readByte();
                    GameScreen3.getInstance().pendingReward.title = data.getInput().readUTF();
                    GameScreen3.getInstance();
                    // One byte between the title and the four ints is read and discarded to stay
                    // aligned with the packet layout.
                    data.getInput().readByte();////SKIP TO NUMBER WE WANT NEXT
                    GameScreen3.getInstance().pendingReward.firstCount = data.getInput().readInt();
                    GameScreen3.getInstance().pendingReward.secondCount = data.getInput().readInt();
                    GameScreen3.getInstance().pendingReward.thirdCount = data.getInput().readInt();
                    GameScreen3.getInstance().pendingReward.fourthCount = data.getInput().readInt();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reverses a per-byte XOR and subtraction using the position and a key, checks a 16-bit
     * multiply-by-31 hash against the two trailing bytes (big-endian), and decodes the rest as
     * UTF-8; a hash mismatch or decoding error yields "".
     */
    private static String decodeString(byte[] _data) {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        int _len = _data.length - 2;
        byte[] _buf = new byte[_len];
        byte[] _key = {};
        for (int _i = 0; _i < _len; _i++) {
            _buf[_i] = (byte) (((_data[_i] & 0xFF)
                ^ ((_i * 13) & 0xFF) ^ (_key[(_i * 7 + 3) & 0x0F] & 0xFF))
                - (_key[_i & 0x0F] & 0xFF) & 0xFF);
        }
        int _cs = 0;
        for (int _i = 0; _i < _len; _i++) {
            _cs = _cs * 31 + (_buf[_i] & 0xFF) & 0xFFFF;
        }
        if (_cs != ((_data[_len] & 0xFF) << 8 | _data[_len + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(_buf, 0, _len, "UTF-8");
        } catch (Exception _ex) {
            return "";
        }
    }
    /**
     * Four chars per int, highest first: chars 0,0,0,5 become 5; a tail shorter than four chars is
     * ignored.
     */
    private static void initPacketArray() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        String _s = initSource;
        int _len = _s.length() / 4;
        packetValues = new int[_len];
        for (int _i = 0; _i < _len; _i++) {
            packetValues[_i] = (_s.charAt(_i * 4) << 24) | (_s.charAt(_i * 4 + 1) << 16)
                            | (_s.charAt(_i * 4 + 2) << 8) | _s.charAt(_i * 4 + 3);
        }
    }
    private static void initPacketSource() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        byte[] _enc;
        _enc = new byte[]{};
        initSource = decodeString(_enc);
    }
}
