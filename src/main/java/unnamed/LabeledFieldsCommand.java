/*
 * Checks two text fields picked by a decoded index table and, when both hold text, sends them with
 * a fixed label, then runs the owner screen's exit command and closes the form. An empty field
 * shows its own prompt and stops the command. The indices table is built at class load from the
 * decoded message string, so initMessage runs before initIntTable.
 */
package unnamed;

final class LabeledFieldsCommand implements Action {

    private ItemListScreen owner;
    private final String label;
    private final TextEditor[] fields;

    private static int[] indices;
    private static String message;

    static {
        initMessage();
        initIntTable();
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
            // Key positions are taken mod 16, and the subtraction can go negative; the byte cast
            // keeps the low eight bits, so -3 is stored as 0xFD.
            int d = (b ^ mix ^ kidx) - (k[i & 15] & 0xFF);
            out[i] = (byte) d;
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits, e.g. bytes 1 then 2 give 1, then 1*31+2 = 33, which
            // trailing bytes 0x00 0x21 would match.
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

    private static void initMessage() {
        // Ten bytes: decodeString decodes the first eight and compares the last two against its
        // checksum.
        byte[] encoded = new byte[] {(byte) 0x63, (byte) 0xc6, (byte) 0xf4, (byte) 0x81, (byte) 0xd2, (byte) 0xd3,
                (byte) 0xcc, (byte) 0xb1, (byte) 0x0, (byte) 0x1};
        message = decodeString(encoded);
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        String encoded = message;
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

    LabeledFieldsCommand(ItemListScreen owner, String label, TextEditor[] fields) {
        this.owner = owner;
        this.label = label;
        this.fields = fields;
    }

    @Override
    public final void execute() {
        ItemListScreen owner = this.owner;
        String text1 = this.label;
        String text2 = this.fields[indices[0]].getText();
        String text3 = this.fields[indices[1]].getText();
        // The first field is tested first, so when both are empty only its prompt appears, and
        // nothing is sent while the form stays open.
        if (text2.equals("")) {
            GameState.showAlert(StringTable.fieldPrompts[indices[0]]);
            return;
        }
        if (text3.equals("")) {
            GameState.showAlert(StringTable.fieldPrompts[indices[1]]);
            return;
        }
        Commands.getInstance().sendFields(text1, text2, text3);
        // Runs only after sendFields, reusing the owner's exit command kind and argument before
        // the form closes.
        owner.onCommand(owner.exitCommand.kind, owner.exitCommand.argument);
        GameState.closeForm();
    }

}
