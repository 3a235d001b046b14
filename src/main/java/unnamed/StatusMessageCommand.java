/*
 * Sends a code chosen by the map selection and shows a status line built from a prefix, a
 * per-selection message and a decoded suffix. Class load decodes suffix and codeSource, then packs
 * codeSource into codes, so initStrings must run before initIntTable.
 */
package unnamed;

final class StatusMessageCommand implements Action {

    StatusMessageCommand(GameScreen2 gameScreen2) {
        
    }

    @Override
    public final void execute() {
        String string = StringTable.statusPrefix;
        // Selection 0 sends codes[0], 1 through 6 share codes[1], 7 sends codes[2]; any other
        // value sends nothing but still reaches the status line.
        switch (MapScreen2.getInstance().selectedIndex) {
            case 0: {
                Commands.getInstance().sendCode(codes[0]);
                break;
            }
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: {
                Commands.getInstance().sendCode(codes[1]);
                break;
            }
            case 7: {
                Commands.getInstance().sendCode(codes[2]);
                break;
            }
        }
        // Runs for every selection, so selectedIndex must be a valid index into errorMessages;
        // e.g. selection 4 sends codes[1] and shows errorMessages[4].
        GameState.showStatus(string + StringTable.errorMessages[MapScreen2.getInstance().selectedIndex] + StatusMessageCommand.suffix);
    }
    
    
    /**
     * Filled at class load, so it is ready before any execute call even though it is declared
     * below it.
     */
    private static int[] codes;
    private static String codeSource;
    private static String suffix;

    static {
        initStrings();
        initIntTable();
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

    private static void initStrings() {
        suffix = decodeString(new byte[]{});
        codeSource = decodeString(new byte[]{});
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        String encoded = codeSource;
        int bytes = encoded.length();
        int n = bytes / 4;
        // Case 7 reads codes[2], so that path needs three packed ints, twelve chars of codeSource.
        codes = new int[n];

        for (int i = 0; i < n; i++) {
            int a = encoded.charAt(i * 4);
            int b = encoded.charAt(i * 4 + 1);
            int c = encoded.charAt(i * 4 + 2);
            int d = encoded.charAt(i * 4 + 3);

            int value = (a << 24) | (b << 16) | (c << 8) | d;

            codes[i] = value;
        }
    }

}
