/*
 * Builds a settings screen with four text fields and a four-entry choice group, prefilled from
 * static values held in AutoPlay, and passes the edited values to AutoPlay.applySettings when the
 * OK command fires. Every label comes from a byte array decoded once in the static initializer.
 * Every numeric argument is read from intTable: field sizes, constraints, command types,
 * priorities and choice indexes. intTable is itself unpacked from one of those decoded strings, so
 * the static setup must finish before any instance is built. show() is the entry point that builds
 * a fresh form and puts it on screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm8 extends Form implements CommandListener {

    private static int opaqueInt;
    private final ChoiceGroup optionGroup;
    private static String fourthFieldLabel;
    private final TextField thirdField;
    private static String nextScreenKey;
    private static String optionFourLabel;
    private static String thirdFieldLabel;
    private static String alertMessage;
    private static String alertTitle;
    private static String secondFieldLabel;
    private final TextField secondField;
    private static String okCommandLabel;
    private final TextField firstField;
    private static String intTableKey;
    /**
     * Filled by initIntTable. The constructor and commandAction both index it by fixed positions,
     * so those positions must stay in step.
     */
    private static int[] intTable;
    private static String optionGroupLabel;
    private static String firstFieldLabel;
    private final Command okCommand;
    private static String optionTwoLabel;
    private final TextField fourthField;
    private static String optionOneLabel;
    private static String optionThreeLabel;
    private static String cancelCommandLabel;
    private static String formTitle;

    static {
        // initStrings must run first because initIntTable reads intTableKey, which would still be
        // null otherwise, and the constructor depends on intTable already existing.
        initStrings();
        initIntTable();
    }

    public SettingsForm8() {
        super(formTitle);
        // Each field starts with the current AutoPlay value as its text. intTable[0], [2] or [3]
        // set the maximum sizes, and intTable[1] is the constraints value all four share.
        append(firstField = new TextField(firstFieldLabel, String.valueOf(AutoPlay.limitMinutes), intTable[0], intTable[1]));
        append(secondField = new TextField(secondFieldLabel, String.valueOf(AutoPlay.delayMillis), intTable[2], intTable[1]));
        append(thirdField = new TextField(thirdFieldLabel, String.valueOf(AutoPlay.retryCount), intTable[3], intTable[1]));
        append(fourthField = new TextField(fourthFieldLabel, String.valueOf(AutoPlay.cycleCount), intTable[3], intTable[1]));
        String groupLabel = optionGroupLabel;
        int choiceType = intTable[1];
        // The option array is sized by intTable[0] and filled at four intTable indexes. The same
        // four indexes are used by setSelectedIndex here and by isSelected in commandAction, so
        // changing one mapping means changing all three.
        String optionLabels[] = new String[intTable[0]];
        optionLabels[intTable[4]] = optionOneLabel;
        optionLabels[intTable[5]] = optionTwoLabel;
        optionLabels[intTable[1]] = optionThreeLabel;
        optionLabels[intTable[3]] = optionFourLabel;
        append(optionGroup = new ChoiceGroup(groupLabel, choiceType, optionLabels, null));
        // Only the OK command is kept in a field so commandAction can compare against it. The
        // second command is handled by the fall-through path.
        addCommand(okCommand = new Command(okCommandLabel, intTable[0], intTable[4]));
        addCommand(new Command(cancelCommandLabel, intTable[6], intTable[4]));
        setCommandListener(this);
        // Selections are applied after the group exists, copying the four AutoPlay flags onto the
        // indexes that are read back on OK.
        optionGroup.setSelectedIndex(intTable[4], AutoPlay.autoRepeat);
        optionGroup.setSelectedIndex(intTable[5], AutoPlay.vibrateEnabled);
        optionGroup.setSelectedIndex(intTable[1], AutoPlay.soundEnabled);
        optionGroup.setSelectedIndex(intTable[3], AutoPlay.bonusEnabled);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (SettingsForm8.opaqueInt != SettingsForm8.opaqueInt) { int i = opaqueInt; }
        // On OK, the four raw strings and four flags go to applySettings. A false result shows an
        // error alert and returns before showMainScreen is reached. On success, a request keyed by
        // nextScreenKey is sent, then control falls through. Any other command goes straight to
        // the main screen without applying anything.
        if (command == okCommand) {
            if (!AutoPlay.applySettings(firstField.getString(), secondField.getString(), thirdField.getString(), fourthField.getString(), optionGroup.isSelected(intTable[4]), optionGroup.isSelected(intTable[5]), optionGroup.isSelected(intTable[1]), optionGroup.isSelected(intTable[3]))) {
                DisplayManager.showScreen(new Alert(alertTitle, alertMessage, null, AlertType.ERROR));
                return;
            }
            MessageHelper.sendRequest(nextScreenKey);
        }
        DisplayManager.showMainScreen();
    }

    public static void show() {
        if (SettingsForm8.opaqueInt != SettingsForm8.opaqueInt) { int i = opaqueInt; }
        // Each call builds a new form, so the fields reflect AutoPlay's values at that moment.
        DisplayManager.showScreen(new SettingsForm8());
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] encrypted) {
        if (SettingsForm8.opaqueInt != SettingsForm8.opaqueInt) { int i = opaqueInt; }
        // The final two bytes are the expected checksum in big-endian order, so len counts only
        // the payload bytes.
        int len = encrypted.length - 2;
        byte[] data = new byte[len];
        byte[] pad = new byte[]{};
        for (int i = 0; i < len; i++) {
            data[i] = (byte) ((((encrypted[i] & 255) ^ ((i * 13) & 255) ^ (pad[(i * 7 + 3) & 15] & 255)) - (pad[i & 15] & 255)) & 255);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept within 16 bits. For example, payload bytes 1 and 2 give 0*31+1 =
            // 1, then 1*31+2 = 33, which must equal the trailer bytes 0 and 33.
            chk = (chk * 31 + (data[i] & 255)) & 65535;
        }
        int exp = ((encrypted[len] & 255) << 8) | (encrypted[len + 1] & 255);
        if (chk != exp) return "";
        try {
            // The payload is read as UTF-8. Any exception here returns an empty string, the same
            // result as a checksum mismatch.
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (SettingsForm8.opaqueInt != SettingsForm8.opaqueInt) { int i = opaqueInt; }
        formTitle = decodeString(new byte[]{});
        firstFieldLabel = decodeString(new byte[]{});
        secondFieldLabel = decodeString(new byte[]{});
        thirdFieldLabel = decodeString(new byte[]{});
        fourthFieldLabel = decodeString(new byte[]{});
        optionGroupLabel = decodeString(new byte[]{});
        optionOneLabel = decodeString(new byte[]{69, -77, 0, -1, -73, 124, -31, 86, -111, 82, -8, -44, -25, 64, 50, 35, 4, 63, -19, 100, -73, 97, 5, 3, 36, -115, -22, 67});
        optionTwoLabel = decodeString(new byte[]{69, -77, 0, -1, -73, 124, -31, 86, -111, 82, -8, -44, -25, 64, 50, 35, 4, 63, -19, 100, -73, 97, 5, 4, 47, 119, -34, 123});
        optionThreeLabel = decodeString(new byte[]{});
        optionFourLabel = decodeString(new byte[]{});
        okCommandLabel = decodeString(new byte[]{});
        cancelCommandLabel = decodeString(new byte[]{});
        alertTitle = decodeString(new byte[]{});
        alertMessage = decodeString(new byte[]{});
        nextScreenKey = decodeString(new byte[]{});
        intTableKey = decodeString(new byte[]{});
    }

    // Packs each group of four chars of the key string into one int.
    private static void initIntTable() {
        if (SettingsForm8.opaqueInt != SettingsForm8.opaqueInt) { int i = opaqueInt; }
        String encoded = intTableKey;
        // Integer division drops any trailing one to three characters that do not fill a whole
        // group.
        int n = encoded.length() / 4;
        intTable = new int[n];
        for (int i = 0; i < n; i++) {
            // The first char of each group lands in the top byte. For example, chars with codes 0,
            // 0, 1, 2 give (1 << 8) | 2 = 258.
            intTable[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt(i * 4 + 1) << 16) | (encoded.charAt(i * 4 + 2) << 8) | encoded.charAt(i * 4 + 3);
        }
    }
}
