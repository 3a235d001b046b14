/*
 * Builds a settings screen whose items depend on a compact flag, fills its widgets from the static
 * fields of SettingsManager, and writes edited values back when the save command fires. The static
 * initializer decodes every label text first, then unpacks an integer table from one decoded
 * string, then assembles the option arrays. Every later index, size and widget argument comes from
 * that table, so initStrings must run before initConstants. The constructor loads the current
 * player's settings before reading them; commandAction copies selections and parsed numbers back,
 * calls verifyCode, and then returns to the main screen whichever command fired.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The form is its own CommandListener, so commandAction receives both commands added in the
 * constructor.
 */
public final class SettingsForm6 extends Form
        implements CommandListener {

    /**
     * Unpacked by initConstants and used for array sizes, indices, loop starts, widget types and
     * command arguments, so changing any entry shifts the layout of the whole form.
     */
    private static int[] numericConstants;
    /**
     * Packed source for numericConstants, four characters per integer.
     */
    private static String constantsData;
    private static int opaqueValue;

    /**
     * Parallel to SettingsManager.enabledMasks: entry i is shown from, and saved to,
     * enabledMasks[i].
     */
    private static String[] flagOptions;
    private static String titleText;
    private static String flagsLabelText;
    private static String urlLabelText;
    private static String userLabelText;
    private static String passwordLabelText;
    private static String ljLimitLabelText;
    private static String flagOptionOneText;
    private static String flagOptionTwoText;
    private static String flagOptionThreeText;
    private static String flagOptionFourText;
    private static String flagOptionFiveText;
    private static String flagOptionSixText;
    private static String flagOptionSevenText;
    private static String[] modeOptions;
    private static String modeLabelText;
    private static String modeOptionOneText;
    private static String modeOptionTwoText;
    private static String modeOptionThreeText;
    /**
     * Holds only the first two mode texts and replaces modeOptions in compact mode, so that form
     * reads and writes only the leading entries of enabledAlt.
     */
    private static String[] compactModeOptions;
    private static String compactModeOneText;
    private static String compactModeTwoText;
    private static String maxCountLabelText;
    private static String keepCountLabelText;
    private static String layoutLabelText;
    private static String layoutOptionOneText;
    private static String layoutOptionTwoText;
    private static String layoutOptionThreeText;
    private static String layoutOptionFourText;
    private static String themeLabelText;
    private static String themeOptionOneText;
    private static String saveCommandText;
    private static String cancelCommandText;
    /**
     * Fixed at construction; it decides which text fields exist, and commandAction reads it to
     * know which of them are non-null.
     */
    private final boolean compactMode;

    private final ChoiceGroup flagsGroup;
    /**
     * Null in compact mode, and commandAction dereferences it only when compactMode is false.
     */
    private final TextField urlField;
    private final TextField userField;
    private final TextField passwordField;
    private final TextField ljLimitField;
    private final ChoiceGroup modesGroup;
    private final TextField maxCountField;
    private final TextField keepCountField;
    private final ChoiceGroup layoutGroup;
    private final ChoiceGroup themeGroup;
    private final ChoiceGroup periodGroup;
    /**
     * Exists only in compact mode, the reverse of urlField, maxCountField and keepCountField.
     */
    private final TextField jwLimitField;
    private final Command saveCommand;

    /**
     * Filled from compactModeOneText and compactModeTwoText, and read back through
     * SettingsManager.modeFlag.
     */
    private static String[] periodOptions;
    private static String periodLabelText;
    private static String jwLimitLabelText;
    private static String themeOptionTwoText;
    private static String[] layoutOptions;
    private static String[] themeOptions;

    static {
        initStrings();
        initConstants();

        // The slots are table entries rather than literal positions, so the order of these
        // assignments says nothing about display order.
        String[] flags = new String[numericConstants[7]];
        flags[numericConstants[0]] = flagOptionOneText;
        flags[numericConstants[1]] = flagOptionTwoText;
        flags[numericConstants[2]] = flagOptionThreeText;
        flags[numericConstants[5]] = flagOptionFourText;
        flags[numericConstants[6]] = flagOptionFiveText;
        flags[numericConstants[4]] = flagOptionSixText;
        flags[numericConstants[8]] = flagOptionSevenText;
        flagOptions = flags;

        String[] modes = new String[numericConstants[5]];
        modes[numericConstants[0]] = modeOptionOneText;
        modes[numericConstants[1]] = modeOptionTwoText;
        modes[numericConstants[2]] = modeOptionThreeText;
        modeOptions = modes;

        // Reuses the first two mode texts, so a compact form's selection i maps to the same
        // enabledAlt[i] as the full form.
        String[] compactModes = new String[numericConstants[2]];
        compactModes[numericConstants[0]] = modeOptionOneText;
        compactModes[numericConstants[1]] = modeOptionTwoText;
        compactModeOptions = compactModes;

        String[] periods = new String[numericConstants[2]];
        periods[numericConstants[0]] = compactModeOneText;
        periods[numericConstants[1]] = compactModeTwoText;
        periodOptions = periods;

        String[] layouts = new String[numericConstants[6]];
        layouts[numericConstants[0]] = layoutOptionOneText;
        layouts[numericConstants[1]] = layoutOptionTwoText;
        layouts[numericConstants[2]] = layoutOptionThreeText;
        layouts[numericConstants[5]] = layoutOptionFourText;
        layoutOptions = layouts;

        String[] themes = new String[numericConstants[2]];
        themes[numericConstants[0]] = themeOptionOneText;
        themes[numericConstants[1]] = themeOptionTwoText;
        themeOptions = themes;
    }

    /**
     * Every widget takes its initial value from SettingsManager, so fetchSettings has to run
     * before any field is read.
     */
    public SettingsForm6(boolean compactMode) {
        super(titleText);
        SettingsManager.fetchSettings(GameFacade5.INSTANCE.getPlayerName());
        this.compactMode = compactMode;

        flagsGroup = new ChoiceGroup(flagsLabelText, numericConstants[2], flagOptions, null);
        append(flagsGroup);

        // The option list depends on the flag, so modesGroup.size() later differs between the two
        // modes.
        modesGroup = new ChoiceGroup(modeLabelText, numericConstants[2], compactMode ? compactModeOptions : modeOptions, null);
        append(modesGroup);

        periodGroup = new ChoiceGroup(periodLabelText, numericConstants[1], periodOptions, null);
        append(periodGroup);

        // Final fields must be assigned on both branches, which is why the unused ones are set to
        // null explicitly.
        if (!compactMode) {
            urlField = new TextField(
                    urlLabelText,
                    SettingsManager.primaryCode,
                    numericConstants[3],
                    numericConstants[0]);
            append(urlField);
        } else {
            urlField = null;
        }

        // The user and password fields appear in both modes, seeded from profileName and
        // secondaryCode.
        userField = new TextField(
                userLabelText,
                SettingsManager.profileName,
                numericConstants[3],
                numericConstants[0]);
        append(userField);

        passwordField = new TextField(
                passwordLabelText,
                SettingsManager.secondaryCode,
                numericConstants[3],
                numericConstants[0]);
        append(passwordField);

        // The count fields appear only in full mode; their integer settings are shown as text
        // through String.valueOf.
        if (!compactMode) {
            maxCountField = new TextField(
                    maxCountLabelText,
                    String.valueOf(SettingsManager.levelC),
                    numericConstants[4],
                    numericConstants[2]);
            append(maxCountField);

            keepCountField = new TextField(
                    keepCountLabelText,
                    String.valueOf(SettingsManager.levelB),
                    numericConstants[4],
                    numericConstants[2]);
            append(keepCountField);
        } else {
            maxCountField = null;
            keepCountField = null;
        }

        layoutGroup = new ChoiceGroup(layoutLabelText, numericConstants[1], layoutOptions, null);
        append(layoutGroup);

        themeGroup = new ChoiceGroup(themeLabelText, numericConstants[1], themeOptions, null);
        append(themeGroup);

        if (compactMode) {
            jwLimitField = new TextField(
                    jwLimitLabelText,
                    String.valueOf(SettingsManager.levelE),
                    numericConstants[5],
                    numericConstants[2]);
            append(jwLimitField);
        } else {
            jwLimitField = null;
        }

        // Shown in both modes and always saved through parseIntOr.
        ljLimitField = new TextField(
                ljLimitLabelText,
                String.valueOf(SettingsManager.levelD),
                numericConstants[4],
                numericConstants[2]);
        append(ljLimitField);

        // Kept in a field because commandAction tests identity against it; the cancel command
        // stays local because any other command simply leaves the form.
        saveCommand = new Command(saveCommandText, numericConstants[6], numericConstants[1]);
        addCommand(saveCommand);
        Command cancelCommand = new Command(cancelCommandText, numericConstants[2], numericConstants[2]);
        addCommand(cancelCommand);
        setCommandListener(this);

        // Restores the check states; enabledMasks must hold at least flagOptions.length entries or
        // this loop throws.
        for (int i = numericConstants[0]; i < flagOptions.length; i++) {
            flagsGroup.setSelectedIndex(i, SettingsManager.enabledMasks[i]);
        }

        for (int i = numericConstants[0]; i < modesGroup.size(); i++) {
            modesGroup.setSelectedIndex(i, SettingsManager.enabledAlt[i]);
        }

        // Stored indices may be out of range for the current lists, so clampIndex replaces them
        // with numericConstants[0]. For example, a stored 5 against a size of 3 gives the
        // fallback, while 2 stays 2.
        periodGroup.setSelectedIndex(clampIndex(SettingsManager.modeFlag, periodOptions.length), numericConstants[1] != 0);
        layoutGroup.setSelectedIndex(clampIndex(SettingsManager.levelA, layoutOptions.length), numericConstants[1] != 0);
        themeGroup.setSelectedIndex(clampIndex(SettingsManager.levelF, themeOptions.length), numericConstants[1] != 0);
    }

    /**
     * Decodes every label, option and command text, and constantsData last; initConstants reads
     * that string, so it depends on this running first.
     */
    private static void initStrings() {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        titleText = decodeString(new byte[]{});
        flagsLabelText = decodeString(new byte[]{});
        modeLabelText = decodeString(new byte[]{});
        periodLabelText = decodeString(new byte[]{});
        urlLabelText = decodeString(new byte[]{});
        userLabelText = decodeString(new byte[]{});
        passwordLabelText = decodeString(new byte[]{});
        maxCountLabelText = decodeString(new byte[]{});
        keepCountLabelText = decodeString(new byte[]{});
        layoutLabelText = decodeString(new byte[]{});
        themeLabelText = decodeString(new byte[]{});
        jwLimitLabelText = decodeString(new byte[]{});
        ljLimitLabelText = decodeString(new byte[]{});
        saveCommandText = decodeString(new byte[]{});
        cancelCommandText = decodeString(new byte[]{});
        flagOptionOneText = decodeString(new byte[]{});
        flagOptionTwoText = decodeString(new byte[]{});
        flagOptionThreeText = decodeString(new byte[]{});
        flagOptionFourText = decodeString(new byte[]{-83, 13, 67, 93, -119, 15, 106, 0, 17, 71, -72, -56, -101});
        flagOptionFiveText = decodeString(new byte[]{});
        flagOptionSixText = decodeString(new byte[]{});
        flagOptionSevenText = decodeString(new byte[]{});
        modeOptionOneText = decodeString(new byte[]{});
        modeOptionTwoText = decodeString(new byte[]{});
        modeOptionThreeText = decodeString(new byte[]{29, 72, 6, 84, -119, 16, 106, 0, 23, 49, -66, 4, 92, -109, -125, -98, 18, -120, -117, 93, -118, 45, 113, -26, -73, -85, -84, -63, -73, 67, -92, 48, 38, 60, -122, 114});
        compactModeOneText = decodeString(new byte[]{});
        compactModeTwoText = decodeString(new byte[]{});
        layoutOptionOneText = decodeString(new byte[]{15, 58, 69, 88, -119, 0, -116, 58, -53, 52});
        layoutOptionTwoText = decodeString(new byte[]{});
        layoutOptionThreeText = decodeString(new byte[]{});
        layoutOptionFourText = decodeString(new byte[]{32, 95, -122, 23, 0, 11, 41, 105, -63, -79, -74, -112, -92});
        themeOptionOneText = decodeString(new byte[]{23, 95, 114, -115, 125, 15, 106, 0, 23, 71, -72, -57, -29, 98, 22, 105, 35, -104, 55, -119, 114, -16, -13, 7, -99, 92});
        themeOptionTwoText = decodeString(new byte[]{});
        constantsData = decodeString(new byte[]{});
    }

    /**
     * Shows a form whose compact flag is whether numericConstants[1] is non-zero.
     */
    public static void openCompactForm() {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        DisplayManager.showScreen(new SettingsForm6(numericConstants[1] != 0));
    }

    /**
     * Keeps the old value when the field is absent in this mode or its text is not an integer. For
     * example, " 12 " becomes 12 after trim, while "12a" returns the fallback.
     */
    static int parseIntOr(TextField field, int fallback) {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        if (field == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(field.getString().trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Each payload byte is XORed with (i*13)&0xFF and with the key byte at (i*7+3)&0x0F, then has
     * the key byte at i&0x0F subtracted, and is cut to 8 bits. The last two input bytes hold a
     * big-endian 16-bit checksum of the result.
     */
    private static String decodeString(byte[] encoded) {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        // The final two bytes are the checksum, not payload.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int i = 0; i < length; i++) {
            int value = encoded[i] & 0xFF;
            int mixed = value ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
            mixed -= key[i & 0x0F] & 0xFF;
            decoded[i] = (byte) (mixed & 0xFF);
        }
        // Rolling hash kept to 16 bits after each step. For decoded bytes 0x41, 0x42: 65, then
        // 65*31+66 = 2081 = 0x0821, which matches trailing bytes 0x08, 0x21.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xFF);
            checksum &= 0xFFFF;
        }
        int expected = ((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF);
        // A mismatch returns an empty string instead of throwing, so callers always receive a
        // String.
        if (checksum != expected) {
            return "";
        }
        try {
            // An encoding failure also gives an empty string rather than an exception.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows a form whose compact flag is whether numericConstants[0] is non-zero.
     */
    public static void openFullForm() {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        DisplayManager.showScreen(new SettingsForm6(numericConstants[0] != 0));
    }

    /**
     * Returns value unchanged when 0 <= value < size; otherwise it returns numericConstants[0] as
     * the fallback index.
     */
    static int clampIndex(int value, int size) {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        if (value < 0 || value >= size) {
            return numericConstants[0];
        }
        return value;
    }

    /**
     * Only the save command writes settings back; every command, save included, ends on the main
     * screen.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        if (command == saveCommand) {
            for (int i = numericConstants[0]; i < flagOptions.length; i++) {
                SettingsManager.enabledMasks[i] = flagsGroup.isSelected(i);
            }
            for (int i = numericConstants[0]; i < modesGroup.size(); i++) {
                SettingsManager.enabledAlt[i] = modesGroup.isSelected(i);
            }

            // Stores the chosen index; the constructor clamps it on the next load if the list has
            // shrunk.
            SettingsManager.modeFlag = periodGroup.getSelectedIndex();

            // The guard is required because urlField is null in compact mode; the number fields go
            // through parseIntOr, which also tolerates null.
            if (!compactMode) {
                SettingsManager.primaryCode = urlField.getString().trim();
                SettingsManager.levelC = parseIntOr(maxCountField, SettingsManager.levelC);
                SettingsManager.levelB = parseIntOr(keepCountField, SettingsManager.levelB);
            } else {
                SettingsManager.levelE = parseIntOr(jwLimitField, SettingsManager.levelE);
            }

            // Text is trimmed before storing, so surrounding whitespace is never saved.
            SettingsManager.profileName = userField.getString().trim();
            SettingsManager.secondaryCode = passwordField.getString().trim();
            SettingsManager.levelA = layoutGroup.getSelectedIndex();
            SettingsManager.levelF = themeGroup.getSelectedIndex();
            SettingsManager.levelD = parseIntOr(ljLimitField, SettingsManager.levelD);

            // Runs only after every setting has been written, with the same player name the
            // constructor used for fetchSettings.
            SettingsManager.verifyCode(GameFacade5.INSTANCE.getPlayerName());
        }
        DisplayManager.showMainScreen();
    }

    /**
     * Each integer packs four characters from high to low: the character at 4i is shifted 24 bits,
     * then 16, 8 and 0. For example, characters 0,0,1,2 give 258. Leftover characters beyond a
     * multiple of four are ignored because count rounds down.
     */
    private static void initConstants() {
        if (opaqueValue != opaqueValue) {
            opaqueValue = opaqueValue;
        }
        String s = constantsData;
        int count = s.length() / 4;
        numericConstants = new int[count];
        for (int i = 0; i < count; i++) {
            numericConstants[i] =
                    (s.charAt(i * 4) << 24) |
                            (s.charAt(i * 4 + 1) << 16) |
                            (s.charAt(i * 4 + 2) << 8) |
                            s.charAt(i * 4 + 3);
        }
    }
}
