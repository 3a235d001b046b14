/*
 * Handles a group of menu commands and the numeric prompt that some of them open. handleCommand
 * maps codes 23 to 29 onto static actions, each backed by another screen or form. showPrompt opens
 * the shared message dialog with a new MenuCommand as its action; when execute runs, that
 * instance's level and confirmed flag decide whether to rerun openExit, reopen the prompt, or
 * parse the dialog text into a priority for NetworkSelectItem or ConnectRetryScreen. The static
 * block decodes the strings and then packs the int table.
 */
package unnamed;

public final class MenuCommand implements Action {

    private static String requestText;
    /**
     * Set by showPrompt's caller; execute compares it with constants[2] to choose the target.
     */
    private final int level;
    private static String eventName;
    private static int opaqueCheck;
    private static String constantData;
    private static int[] constants;
    /**
     * Picks between the re-prompt branch and the parse branch in execute.
     */
    private final boolean confirmed;
    private static String dialogTitle;

    static {
        initStrings();
        initConstants();
    }

    private MenuCommand(int level, boolean confirmed) {
        this.level = level;
        this.confirmed = confirmed;
    }

    public static void openHelp() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        Routine.main();
    }

    /**
     * Null or blank text returns constants[0], and text that does not parse returns constants[1];
     * " 42 " is trimmed and gives 42.
     */
    public static int parseIntOrZero(String text) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        if (text == null) {
            return constants[0];
        }
        String trimmed;
        if ((trimmed = text.trim()).length() == 0) {
            return constants[0];
        }
        try {
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException e) {
            return constants[1];
        }
    }

    public static void openOptions() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        OptionsForm.open();
    }

    public static void openSound() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Starts the timer from the current clock time.
        CooldownTimer.start(System.currentTimeMillis());
    }

    // Packs every four chars of the decoded string into one int constant.
    private static void initConstants() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        String s = constantData;
        int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    public static void openExit() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // When the player's coins differ from the table value, opens the prompt at level
        // constants[2], prefilled with NetworkSelectItem's current default priority; otherwise
        // sends the decoded request text.
        if (GameFacade5.INSTANCE.getCoins() != constants[1]) {
            showPrompt(constants[2], String.valueOf(NetworkSelectItem.defaultPriority));
            return;
        }
        MessageHelper.sendRequest(requestText);
    }

    /**
     * Does nothing when there is no message dialog. A null text skips setText.
     */
    static void showPrompt(int level, String text) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        MessageDialog dialog;
        if ((dialog = GameState.messageDialog) != null) {
            dialog.showWithFont(dialogTitle,
                    new MenuCommand(level, constants[0] != 0), constants[2]);
            if (text != null) {
                dialog.setText(text);
            }
        }
    }

    @Override
    public final void execute() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // In the confirmed branch, level constants[2] reruns openExit and any other level reopens
        // the prompt.
        if (confirmed) {
            if (level == constants[2]) {
                openExit();
                return;
            }
            closePrompt();
            return;
        }
        int value;
        // A missing dialog is treated as null text, so parseIntOrZero returns its default. Only
        // non-negative results are stored.
        if ((value = parseIntOrZero(GameState.messageDialog == null ? null
                : GameState.messageDialog.getText())) >= 0) {
            if (level == constants[2]) {
                // The value is stored before the screen starts, so the screen can read it.
                NetworkSelectItem.defaultPriority = value;
                NetworkSelectItem.start();
                return;
            }
            ConnectRetryScreen.defaultPriority = value;
            ConnectRetryScreen.start();
            return;
        }
        // For a negative value, shows the decoded event text with a menu item whose command keeps
        // this level but takes its flag from constants[2].
        if (GameState.defaultScreen != null) {
            GameState.defaultScreen.showLocalized(eventName, new MenuItem("",
                    new MenuCommand(level, constants[2] != 0)), null);
        }
    }

    private static void initStrings() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Four strings are decoded, and constantData must be among them before initConstants runs.
        requestText = decryptString(new byte[]{});
        dialogTitle = decryptString(new byte[]{});
        eventName = decryptString(new byte[]{});
        constantData = decryptString(new byte[]{});
    }

    public static boolean handleCommand(int command) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Codes 23 to 29 each run one action and return a value from constants[2]; any other code
        // returns a value from constants[0].
        switch (command) {
            case 23:
                openSound();
                return constants[2] != 0;
            case 24:
                openOptions();
                return constants[2] != 0;
            case 25:
                closePrompt();
                return constants[2] != 0;
            case 26:
                openScores();
                return constants[2] != 0;
            case 27:
                openExit();
                return constants[2] != 0;
            case 28:
                openHelp();
                return constants[2] != 0;
            case 29:
                openCredits();
                return constants[2] != 0;
            default:
                return constants[0] != 0;
        }
    }

    public static void openCredits() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        SettingsForm8.show();
    }

    // Decodes an obfuscated byte string; the last two bytes hold a checksum, "" on mismatch.
    private static String decryptString(byte[] data) {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int hash = 0;
        for (int j = 0; j < length; j++) {
            hash = hash * 31 + (out[j] & 0xff) & 0xffff;
        }
        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void closePrompt() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        // Reopens the prompt at level constants[0] without setting its text.
        showPrompt(constants[0], null);
    }

    public static void openScores() {
        if (opaqueCheck != opaqueCheck) {
            int opaque = opaqueCheck;
        }
        PreferencesForm.open();
    }
}
