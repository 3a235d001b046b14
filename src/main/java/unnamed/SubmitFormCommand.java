/*
 * Validates a four-field form, with fields picked through a decoded index table, and submits it
 * when the checks pass. Field indices[0] must be non-empty; fields indices[1] and indices[2] must
 * both be non-empty and equal. On success the active menu is cleared, and indices[0] and
 * indices[1] are sent lowercased with indices[3] unchanged. Class load decodes three alert
 * messages and the index source, then packs the source.
 */
package unnamed;

final class SubmitFormCommand implements Action {

    private final TextEditor[] fields;

    private static int[] indices;
    private static String source;
    private static String msgEmpty;
    private static String msgMissing;
    private static String msgMismatch;

    static {
        // initIntTable reads source, so the strings must be decoded first.
        initStrings();
        initIntTable();
    }

    private static void initStrings() {
        msgEmpty = decodeString(new byte[] {});
        msgMismatch = decodeString(new byte[] {});
        msgMissing = decodeString(new byte[] {});
        source = decodeString(new byte[] {});
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        String encoded = source;
        int bytes = encoded.length();
        int n = bytes / 4;
        indices = new int[n];

        for (int i = 0; i < n; i++) {
            int a = encoded.charAt(i * 4);
            int b = encoded.charAt(i * 4 + 1);
            int c = encoded.charAt(i * 4 + 2);
            int d = encoded.charAt(i * 4 + 3);

            int value = (a << 24) | (b << 16) | (c << 8) | d;

            indices[i] = value;
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] k = new byte[] {};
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

    SubmitFormCommand(MenuBuilder menu, TextEditor[] fields) {
        this.fields = fields;
    }

    @Override
    public final void execute() {
        // Checks run in order and stop at the first failure, showing one alert and leaving the
        // active menu in place.
        if (this.fields[indices[0]].getText().equals("")) {
            GameState.showAlert(msgEmpty);
            return;
        }
        if ((this.fields[indices[1]].getText().equals(""))
                || (this.fields[indices[2]].getText().equals(""))) {
            GameState.showAlert(msgMissing);
            return;
        }
        // The compare is case-sensitive and runs before lowercasing, so "Abc" against "abc" fails
        // here even though the submitted value is lowercased.
        if (!this.fields[indices[1]].getText()
                .equals(this.fields[indices[2]].getText())) {
            GameState.showAlert(msgMismatch);
            return;
        }
        GameState.activeMenu = null;
        // indices[2] only serves the match check and is not sent; indices[3] is sent as typed and
        // is never checked for emptiness.
        Commands.getInstance().submitForm(this.fields[indices[0]].getText().toLowerCase(),
                this.fields[indices[1]].getText().toLowerCase(),
                this.fields[indices[3]].getText());
    }
}
