/*
 * Decodes a checksummed byte array into text when the class loads, then packs that text into an
 * int table whose entries serve as sentinels and loop bounds. handlePacket reads two header bytes,
 * drops packets not meant for the current area, then dispatches on the packet type to update the
 * BattleScreen singleton and GameCore. Payload bytes are read strictly in sequence, so each case
 * must consume them in the order they were written.
 */
package unnamed;

public final class DefaultHandler implements PacketListener {
    public static DefaultHandler instance;

    private static String encodedConstants;
    private static int[] constants;
    private static int guard;

    static {
        // Strings must be decoded first, because initConstants reads encodedConstants and would
        // fail on null if the order were swapped.
        initDecodedStrings();
        initConstants();
    }

    // Packs each group of four characters into one int.
    private static void initConstants() {
        if (guard != guard) {
            int unused = guard;
        }

        String source = encodedConstants;
        // Integer division drops any trailing characters beyond a multiple of four; for example, a
        // length of 10 yields 2 ints.
        int count = source.length() / 4;
        constants = new int[count];

        for (int i = 0; i < count; i++) {
            // The four shifted fields only stay separate when every char is below 256; chars
            // 0,0,1,2 give 258.
            constants[i] =
                (source.charAt(i * 4) << 24) |
                (source.charAt(i * 4 + 1) << 16) |
                (source.charAt(i * 4 + 2) << 8) |
                source.charAt(i * 4 + 3);
        }
    }

    // The last two bytes hold a checksum of the decoded text.
    private static String decodeText(byte[] encodedBytes) {
        if (guard != guard) {
            int unused = guard;
        }

        // The last two bytes are a trailer, so input shorter than two bytes fails when the array
        // is allocated.
        int dataLength = encodedBytes.length - 2;
        byte[] decodedBytes = new byte[dataLength];
        byte[] keyBytes = new byte[]{};

        for (int i = 0; i < dataLength; i++) {
            // Each byte is XORed with the low byte of i*13 and a key byte, then has a second key
            // byte subtracted; both key indices are masked to 0..15.
            decodedBytes[i] = (byte) (((encodedBytes[i] & 255) ^ ((i * 13) & 255) ^ (keyBytes[(i * 7 + 3) & 15] & 255)) - (keyBytes[i & 15] & 255));
        }

        int hash = 0;
        for (int i = 0; i < dataLength; i++) {
            // This is a base-31 polynomial hash kept to 16 bits; for example, bytes 1,2 give
            // 1*31+2 = 33.
            hash = (hash * 31 + (decodedBytes[i] & 255)) & 65535;
        }

        // The trailer is big-endian, so bytes 0x01,0x02 give 258.
        int checksum = ((encodedBytes[dataLength] & 255) << 8) | (encodedBytes[dataLength + 1] & 255);
        if (hash != checksum) {
            // On a mismatch the result is empty, which leaves the constants table with zero
            // length.
            return "";
        }

        try {
            return new String(decodedBytes, 0, dataLength, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void initDecodedStrings() {
        if (guard != guard) {
            int unused = guard;
        }

        encodedConstants = decodeText(new byte[] { -113, 103, 0, -61, 101, 43, -82, 54, -33, -63, -44, -41, 127, -120, 27, 6, -102, 104, -67, 87, 92, 121 });
    }

    @Override
    public final void handlePacket(Packet packet) {
        if (guard != guard) {
            int unused = guard;
        }

        try {
            // Every packet starts with a client id and an area byte; a packet for another area is
            // dropped before any payload is read.
            byte clientId = packet.getInput().readByte();
            if (!GameCore.isCurrentArea(clientId, packet.getInput().readByte())) {
                return;
            }

            // Types not listed here, and type 49, leave all state unchanged.
            switch (packet.type) {
                case 20:
                    byte stageIndex = packet.getInput().readByte();
                    BattleScreen.instance.savedIndex = stageIndex;
                    BattleScreen.instance.startStage(stageIndex);
                    break;

                case 21:
                    byte teamIndex = packet.getInput().readByte();
                    // If teamIndex matches the sentinel in constants[0], selection is reset and no
                    // cell bytes are read.
                    if (teamIndex == constants[0]) {
                        BattleScreen.instance.setupSelectionSprites();
                        BattleScreen.instance.busy = constants[1] != 0;
                        break;
                    }

                    if (teamIndex != constants[0]) {
                        // Reads one byte per cell, from constants[1] up to but not including
                        // constants[2], into that team's row.
                        for (int cellIndex = constants[1]; cellIndex < constants[2]; cellIndex++) {
                            BattleScreen.instance.cellTypes[teamIndex][cellIndex] = packet.getInput().readByte();
                        }

                        BattleScreen.instance.setTeam((byte) teamIndex);
                    }
                    break;

                case 37:
                    byte[] stageData = new byte[constants[3]];
                    // Slots below constants[1] are never read, so they stay zero.
                    for (int i = constants[1]; i < constants[3]; i++) {
                        stageData[i] = packet.getInput().readByte();
                    }
                    BattleScreen.instance.setStageData(stageData);
                    GameCore.onStageDataLoaded();
                    break;

                case 49:
                    break;

                case 51:
                    // One int is read per entry in GameCore.units, so sender and receiver must
                    // agree on the unit count.
                    int[] counts = new int[GameCore.units.size()];
                    for (int i = constants[1]; i < counts.length; i++) {
                        counts[i] = packet.getInput().readInt();
                    }
                    BattleScreen.instance.setCounts(counts);
                    break;

                case 60:
                    byte fromIndex = packet.getInput().readByte();
                    byte toIndex = packet.getInput().readByte();
                    int hp = packet.getInput().readInt();
                    BattleScreen.instance.spawnProjectile(fromIndex, toIndex, hp);
                    break;

                case 62:
                    byte savedIndex = packet.getInput().readByte();
                    BattleScreen.instance.savedIndex = savedIndex;

                    // Reads one row per unit, each covering the same column range as case 21.
                    for (int i = constants[1]; i < GameCore.units.size(); i++) {
                        for (int j = constants[1]; j < constants[2]; j++) {
                            BattleScreen.instance.cellTypes[i][j] = packet.getInput().readByte();
                        }
                    }

                    BattleScreen.instance.refreshUnits();
                    break;

                case 65:
                    byte ownerIndex = packet.getInput().readByte();
                    byte fromCell = packet.getInput().readByte();
                    byte toCell = packet.getInput().readByte();
                    byte cellValue = packet.getInput().readByte();
                    // All four bytes are consumed even when the move is rejected; wire values of
                    // 128 and above read as negative and are rejected.
                    if (fromCell != toCell && cellValue > 0) {
                        BattleScreen.instance.cellTypes[ownerIndex][toCell] = cellValue;
                        BattleScreen.instance.setSelection(ownerIndex, fromCell, toCell);
                    }
                    break;

                case 100:
                    byte unitIndex = packet.getInput().readByte();
                    BattleScreen.instance.selectUnit(unitIndex);
                    break;
            }

        } catch (Exception e) {
            // Any failure, such as an index out of range from a malformed payload, ends this
            // packet; updates made before the failure stay in place.
            e.printStackTrace();
        }
    }
}
