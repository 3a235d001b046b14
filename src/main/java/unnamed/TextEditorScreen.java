/*
 * Opens a full-screen TextBox for editing one TextEditor's text. openEditor logs the item's
 * position, input mode and pointer coordinates, builds an instance and makes its box current. The
 * constructor fills the box from the item and registers this object as listener for its OK and
 * cancel commands. commandAction copies the box text into the item only for OK, then returns to
 * the main game screen. Labels, log text and the command and constraint numbers come from static
 * tables that the static block decodes before first use.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Full-screen {@link TextBox} for editing the text of one {@link TextEditor}.
 */
public final class TextEditorScreen implements CommandListener {
    /**
     * Translates the editor's input mode into a TextBox constraint.
     */
    public static int inputConstraint(int inputMode) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Only the mode equal to entry 2 maps to constraint entry 3; every other mode, including
        // unknown ones, falls back to entry 4.
        if (inputMode == configTable[2]) {
            return configTable[3];
        }
        return configTable[4];
    }

    /**
     * Logs the editor details and shows a text box for it; failures are logged.
     */
    public static void openEditor(TextEditor item) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Logging comes before the box is built, so the details are written even when construction
        // fails.
        DebugLog.log(logPrefix + item.y + logSeparatorOne
                + item.anchorY + logSeparatorTwo
                + item.getInputMode()
                + logSeparatorThree
                + GameState.pointerX + "," + GameState.pointerY);
        // Throwable is caught, so any error from building or showing the box is logged and not
        // thrown, and the previous screen stays current.
        try {
            TextEditorScreen screen = new TextEditorScreen(item);
            DisplayManager.showScreen(screen.textBox);
        } catch (Throwable t) {
            DebugLog.logError(errorLogTag, t);
        }
    }

    private final Command cancelCommand;

    /**
     * This has an empty label; commandAction tells OK apart by this reference, not by label or
     * type.
     */
    private final Command okCommand = new Command("", configTable[0], configTable[1]);

    /**
     * Builds the text box with the item's current text, length and input mode.
     */
    private TextEditorScreen(TextEditor item) {
        // Entry 2 serves as both the command type and the priority.
        cancelCommand = new Command(cancelLabel, configTable[2], configTable[2]);
        this.item = item;
        // A null text becomes empty, so the TextBox always gets a string.
        String source = item.getText() == null ? "" : item.getText();
        // The size is at least the current text length, so text longer than the editor's limit
        // still fits: a limit of 10 and a 14-char text give 14.
        textBox = new TextBox(textBoxTitle, source,
                Math.max(item.getMaxLength(), source.length()), inputConstraint(item.getInputMode()));
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
    }

    /**
     * Writes the edited value back for OK, then returns to the main screen.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Cancel, or any other command, leaves the item unchanged.
        if (command == okCommand) {
            // Only OK writes the edited text back to the item.
            item.setText(textBox.getString());
        }
        DisplayManager.showMainScreen();
    }

    private final TextEditor item;

    private final TextBox textBox;

    private static String cancelLabel;
    private static String textBoxTitle;
    private static String logPrefix;
    private static String logSeparatorOne;
    private static String logSeparatorTwo;
    private static String logSeparatorThree;
    private static String errorLogTag;

    /** Decoded int constants. */
    private static int[] configTable;
    private static int guardValue;

    private static void initEncodedStrings() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        cancelLabel = decodeString(new byte[] {});
        textBoxTitle = decodeString(new byte[] {});
        logPrefix = decodeString(new byte[] {});
        logSeparatorOne = decodeString(new byte[] {});
        logSeparatorTwo = decodeString(new byte[] {});
        logSeparatorThree = decodeString(new byte[] {});
        errorLogTag = decodeString(new byte[] {});
        encodedConfig = decodeString(new byte[] {});
    }

    private static void initConfigTable() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Four chars make one int; an empty config gives an empty table, and then building
        // okCommand fails on its index 0 read.
        configTable = new int[encodedConfig.length() / 4];
        for (int i = 0; i < configTable.length; i++) {
            // The first char lands in the top byte: chars 0, 0, 1, 2 pack to 258.
            configTable[i] = (encodedConfig.charAt(i * 4) << 24) |
                             (encodedConfig.charAt(i * 4 + 1) << 16) |
                             (encodedConfig.charAt(i * 4 + 2) << 8) |
                             encodedConfig.charAt(i * 4 + 3);
        }
    }

    /**
     * Decodes an encoded string; returns an empty string if the trailing checksum does not match.
     */
    private static String decodeString(byte[] d) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // The final two bytes are the stored checksum, read big-endian further down.
        int len = d.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            // mix changes with position: 39 at i = 3 and 260 & 0xFF = 4 at i = 20.
            int mix = (i * 0x0D) & 0xFF;
            result[i] = (byte) ((((d[i] & 0xFF) ^ mix ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                                 - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // The checksum is kept to 16 bits: bytes 65 then 66 give 65*31 + 66 = 2081.
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int storedCRC = ((d[len] & 0xFF) << 8) | (d[len+1] & 0xFF);
        if (checksum != storedCRC) return "";
        try { return new String(result, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    private static String encodedConfig;

    static {
        // The strings come first because initConfigTable reads encodedConfig.
        initEncodedStrings();
        initConfigTable();
    }
}
