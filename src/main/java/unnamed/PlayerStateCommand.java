/*
 * Moves the map selection in response to the first of four held keys, using one decoded int table
 * for both key codes and selection values. Class load decodes a string into source and packs it
 * into table, so initSource must run first. execute reads the current selection from MapScreen2,
 * maps it through an if-chain for the pressed key and writes it back only when needsRedraw ends up
 * true.
 */
package unnamed;

final class PlayerStateCommand implements Action {

    private static int[] table;
    private static String source;

    static {
        initSource();
        initIntTable();
    }

    private static void initSource() {
        source = decodeString(new byte[]{});
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        String encoded = source;
        int bytes = encoded.length();
        // table needs at least nine entries, since index 8 is read, so source must hold at least
        // 36 chars.
        int n = bytes / 4;
        table = new int[n];

        for (int i = 0; i < n; i++) {
            int a = encoded.charAt(i * 4);
            int b = encoded.charAt(i * 4 + 1);
            int c = encoded.charAt(i * 4 + 2);
            int d = encoded.charAt(i * 4 + 3);

            int value = (a << 24) | (b << 16) | (c << 8) | d;

            table[i] = value;
        }
    }

    PlayerStateCommand(GameScreen2 screen) {

    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] k = new byte[]{};
        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            int mix = (i * 13) & 0xFF;
            int kidx = k[(i * 7 + 3) & 15] & 0xFF;
            int d = (b ^ mix ^ kidx) - (k[i & 15] & 0xFF);
            out[i] = (byte) d;
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }

        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void execute() {
        int player = MapScreen2.getInstance().selectedIndex;
        // Keys are tested in the order table[0], table[6], table[5], table[3]; the else-if chain
        // means only the first held key is handled.
        if (GameState.isKeyPressed(table[0])) {
            // Within a branch the first matching test wins and an unmatched selection stays as it
            // was; the first and third branches compare against the literal 0, not a table entry.
            if (player == 0) {
                player = table[1];
            } else if (player == table[2]) {
                player = table[3];
            } else if (player == table[4]) {
                player = table[5];
            } else if (player == table[6]) {
                player = table[7];
            } else if (player == table[3]) {
                player = table[7];
            }
            // Every branch sets the flag from the same entry, table[2], so the outcome does not
            // depend on which key was pressed.
            MapScreen2.getInstance().needsRedraw = table[2] != 0;
        } else if (GameState.isKeyPressed(table[6])) {
            // E.g. with the second key held and the selection equal to table[7], the selection
            // becomes table[3].
            if (player == table[3]) {
                player = table[2];
            } else if (player == table[1]) {
                player = table[8];
            } else if (player == table[5]) {
                player = table[4];
            } else if (player == table[7]) {
                player = table[3];
            } else if (player == table[4]) {
                player = table[8];
            }
            MapScreen2.getInstance().needsRedraw = table[2] != 0;
        } else if (GameState.isKeyPressed(table[5])) {
            if (player == 0) {
                player = table[4];
            } else if (player == table[2]) {
                player = table[6];
            } else if (player == table[4]) {
                player = table[3];
            } else if (player == table[3]) {
                player = table[6];
            } else if (player == table[5]) {
                player = table[7];
            } else if (player == table[1]) {
                player = table[4];
            }
            MapScreen2.getInstance().needsRedraw = table[2] != 0;
        } else if (GameState.isKeyPressed(table[3])) {
            if (player == table[2]) {
                player = table[4];
            } else if (player == table[6]) {
                player = table[2];
            } else if (player == table[4]) {
                player = table[8];
            } else if (player == table[5]) {
                player = table[1];
            } else if (player == table[7]) {
                player = table[5];
            } else if (player == table[3]) {
                player = table[4];
            }
            MapScreen2.getInstance().needsRedraw = table[2] != 0;
        }
        // With no key held the flag keeps its earlier value, and if that is true the unchanged
        // selection is written back.
        if (MapScreen2.getInstance().needsRedraw) {
            MapScreen2.getInstance().selectedIndex = player;
        }
    }
}
