/*
 * Carries out one confirmed unit command: execute picks a Commands call from the stored action
 * code, sends it with the target record's value, then closes the open dialog. ActionHandler builds
 * the instances, passing its slot as the action and its progress as the amount. The static tables
 * are filled once at class load, and execute only compares against them.
 */
package unnamed;

final class ActionDispatcher implements Action {
    private final DataRecord target;
    private final int amount;
    private final int action;

    ActionDispatcher(final ActionHandler actionHandler, final int action, final int amount, final DataRecord target) {
        super();
        this.action = action;
        this.amount = amount;
        this.target = target;
    }

    @Override
    public final void execute() {
        // The action codes in numberTable[0] and [2] go out as sendAmount with a command taken
        // from the table and the stored amount. Any other code is narrowed to a byte for
        // sendAction, so values outside -128..127 wrap.
        if (this.action == ActionDispatcher.numberTable[0]) {
            Commands.getInstance().sendAmount(ActionDispatcher.numberTable[1], this.amount, this.target.value);
        } else if (this.action == ActionDispatcher.numberTable[2]) {
            Commands.getInstance().sendAmount(ActionDispatcher.numberTable[3], this.amount, this.target.value);
        } else {
            Commands.getInstance().sendAction(this.target.value, (byte) this.action);
        }
        // Runs after every branch, so the dialog closes whichever command was sent.
        GameState.closeDialog();
    }

    static {
        // initStrings must come first: initNumbers reads encodedString and would throw
        // NullPointerException on value.length() while it is still null.
        initStrings();
        initNumbers();
    }

    // Unpacks the decoded string into ints, four chars per value.
    private static void initNumbers() {
        final String value = ActionDispatcher.encodedString;
        ActionDispatcher.numberTable = new int[value.length() / 4];
        for (int i = 0; i < ActionDispatcher.numberTable.length; ++i) {
            final int[] numberTable = ActionDispatcher.numberTable;
            final int n = i;
            final int n2 = value.charAt(i * 4) << 24;
            final char char1 = value.charAt(i * 4 + 1);
            final int n3 = 16;
            final int n4 = n2 | char1 << n3;
            final int n5 = i * 4 + 2;
            final int n6 = 8;
            final char char2 = value.charAt(n5);
            final int n7 = 0;
            numberTable[n] = (n4 | char2 << n6) | value.charAt(i * 4 + 3 + n7);
        }
    }

    /**
     * These are declared below the static block without initializers, so they keep the values the
     * block assigned. Adding "= null" here would erase them.
     */
    private static String encodedString;
    private static int[] numberTable;

    private static void initStrings() {
        ActionDispatcher.encodedString = decodeString(new byte[]{});
    }

    // Decodes the bytes and checks the trailing 16-bit checksum.
    private static String decodeString(final byte[] array) {
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        final byte[] array3 = new byte[16];
        final byte[] array4 = array3;
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte)(((((array[i] & 0xFF) ^ i * 13 & 0xFF) ^ (array4[i * 7 + 3 & 0xF] & 0xFF)) - (array4[i & 0xF] & 0xFF)) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        final int n3 = (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
        if (n2 != n3) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
}
