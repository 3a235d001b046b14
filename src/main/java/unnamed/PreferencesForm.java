/*
 * Edits the static settings held in ScriptedBot: a server text, two integers, a mode choice, a
 * step text, a four-item options group, a three-item flags group and a footer line. The
 * constructor copies the current ScriptedBot values into the widgets, and the save command copies
 * them back, calls ScriptedBot.saveSettings, returns to the main screen and sends a success
 * message. Labels and the int table come from the static initializer, which decodes the strings
 * first because the table is built from the last decoded string. A bad number shows an error alert
 * instead of saving.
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

public final class PreferencesForm extends Form implements CommandListener {
    private final TextField serverField;
    private final TextField firstNumberField;
    private final TextField secondNumberField;
    private final ChoiceGroup modeChoice;
    private final TextField textField;
    private final ChoiceGroup optionsChoice;
    private final ChoiceGroup flagsChoice;
    private final Command saveCommand;
    private static int marker;

    private static int[] constants;
    private static String title;
    private static String serverLabel;
    private static String firstNumberLabel;
    private static String secondNumberLabel;
    private static String modeLabel;
    private static String modeOption1Text;
    private static String modeOption2Text;
    private static String textLabel;
    private static String optionsLabel;
    private static String option1Text;
    private static String option2Text;
    private static String option3Text;
    private static String option4Text;
    private static String flagsLabel;
    private static String flag1Text;
    private static String flag2Text;
    private static String flag3Text;
    private static String saveLabel;
    private static String cancelLabel;
    private static String footerText;
    private static String successMessage;
    private static String errorTitle;
    private static String errorMessage;
    private static String constantsData;

    /**
     * constantsData is assigned last here, and initConstants reads it, so this method must run
     * first.
     */
    private static void initStrings() {
        if (marker != marker) {
            int m = marker;
        }

        title = decodeString(new byte[] {});
        serverLabel = decodeString(new byte[] {});
        firstNumberLabel = decodeString(new byte[] {});
        secondNumberLabel = decodeString(new byte[] {});
        modeLabel = decodeString(new byte[] {});
        modeOption1Text = decodeString(new byte[] {});
        modeOption2Text = decodeString(new byte[] {});
        textLabel = decodeString(new byte[] {});
        optionsLabel = decodeString(new byte[] {});
        option1Text = decodeString(new byte[] {});
        option2Text = decodeString(new byte[] { 101, 40, 97, 34, -121, -113, 113, -12, 14, -22, -91, 66, 67, 71, -31, 15, -87, -71, 79, -4, 52, 59, -13, -21, 0, -70 });
        option3Text = decodeString(new byte[] {});
        option4Text = decodeString(new byte[] {});
        flagsLabel = decodeString(new byte[] {});
        flag1Text = decodeString(new byte[] {});
        flag2Text = decodeString(new byte[] {});
        flag3Text = decodeString(new byte[] {});
        saveLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        footerText = decodeString(new byte[] {});
        successMessage = decodeString(new byte[] {});
        errorTitle = decodeString(new byte[] {});
        errorMessage = decodeString(new byte[] { 20, -58, 105, -77, -45, -86, 91, -38, -122, 117, -102, -50, -27, 4, -55, -7, -105, 120, 28, 99, -113, -36, 19, -108, 31, 29, 87, -110, -77, -97, 81, 3, 22, 0, 94, -108, -40, 75, 41, -19, 67, -92, -93, 87, 122, -105, 65, 115, 58 });
        constantsData = decodeString(new byte[] {});
    }

    // Packs every four chars of the decoded data into one int.
    private static void initConstants() {
        if (marker != marker) {
            int m = marker;
        }

        // Four chars make one int, high char first; a trailing group shorter than four is ignored.
        String s = constantsData;
        int count = s.length() / 4;
        constants = new int[count];

        for (int i = 0; i < count; i++) {
            constants[i] = (s.charAt(i * 4) << 24)
                | (s.charAt(i * 4 + 1) << 16)
                | (s.charAt(i * 4 + 2) << 8)
                | (s.charAt(i * 4 + 3));
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] data) {
        if (marker != marker) {
            int m = marker;
        }

        // The last two bytes are the big-endian checksum and are not part of the payload.
        int len = data.length - 2;
        byte[] dec = new byte[len];

        byte[] key = new byte[] {};

        // The XOR with (i*13)&0xFF and one key byte, followed by subtracting a second key byte
        // modulo 256, is applied per position; key indexes wrap at 16.
        for (int i = 0; i < len; i++) {
            int v1 = data[i] & 0xFF;
            int v2 = (i * 13) & 0xFF;
            int v3 = key[(i * 7 + 3) & 0xF] & 0xFF;
            int tmp = (v1 ^ v2 ^ v3) & 0xFF;
            dec[i] = (byte) ((tmp - (key[i & 0xF] & 0xFF)) & 0xFF);
        }

        // Sum is kept to 16 bits, so for bytes 1, 2 it goes 1, then 33.
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        }

        // Returning "" on a mismatch means a label simply shows empty instead of throwing.
        int check = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != check) {
            return "";
        }

        try {
            return new String(dec, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    static {
        initStrings();
        initConstants();
    }

    public PreferencesForm() {
        super(title);

        // The server and step fields share size constants[0] and constraints constants[1]; the two
        // number fields share constants[2] and constants[3].
        serverField = new TextField(serverLabel, ScriptedBot.baseUrl, constants[0], constants[1]);
        firstNumberField = new TextField(firstNumberLabel, String.valueOf(ScriptedBot.startLevel), constants[2], constants[3]);
        secondNumberField = new TextField(secondNumberLabel, String.valueOf(ScriptedBot.targetLevel), constants[2], constants[3]);

        // The same table entries act as array sizes, slot indexes, group types and command values,
        // so changing one entry shifts several widgets at once.
        String[] modeItems = new String[constants[3]];
        modeItems[constants[1]] = modeOption1Text;
        modeItems[constants[4]] = modeOption2Text;
        modeChoice = new ChoiceGroup(modeLabel, constants[4], modeItems, null);
        textField = new TextField(textLabel, ScriptedBot.stepSpec, constants[0], constants[1]);

        // Slots are filled in the order constants[1], [4], [3], [2]; restoring and saving use that
        // same order, so each checkbox maps to the same ScriptedBot flag both ways.
        String[] optionItems = new String[constants[5]];
        optionItems[constants[1]] = option1Text;
        optionItems[constants[4]] = option2Text;
        optionItems[constants[3]] = option3Text;
        optionItems[constants[2]] = option4Text;
        optionsChoice = new ChoiceGroup(optionsLabel, constants[3], optionItems, null);

        String[] flagItems = new String[constants[2]];
        flagItems[constants[1]] = flag1Text;
        flagItems[constants[4]] = flag2Text;
        flagItems[constants[3]] = flag3Text;
        flagsChoice = new ChoiceGroup(flagsLabel, constants[4], flagItems, null);

        saveCommand = new Command(saveLabel, constants[5], constants[1]);

        append(serverField);
        append(firstNumberField);
        append(secondNumberField);
        append(modeChoice);
        append(textField);
        append(optionsChoice);
        append(flagsChoice);
        // The footer string is appended after every field, so it always shows last.
        append(footerText);

        addCommand(saveCommand);
        // Only the save command is kept; commandAction sends every other command to the main
        // screen.
        addCommand(new Command(cancelLabel, constants[6], constants[1]));
        setCommandListener(this);

        optionsChoice.setSelectedIndex(constants[1], ScriptedBot.logEnabled);
        optionsChoice.setSelectedIndex(constants[4], ScriptedBot.autoRepeat);
        optionsChoice.setSelectedIndex(constants[3], ScriptedBot.fastMode);
        optionsChoice.setSelectedIndex(constants[2], ScriptedBot.autoHandleMatch);

        // handlerKind and stepMode are used directly as item indexes, so a stored value outside
        // the item range makes setSelectedIndex throw while the form is built.
        flagsChoice.setSelectedIndex(ScriptedBot.handlerKind, constants[4] != 0);
        modeChoice.setSelectedIndex(ScriptedBot.stepMode, constants[4] != 0);
    }

    public static void open() {
        if (marker != marker) {
            int m = marker;
        }

        DisplayManager.showScreen(new PreferencesForm());
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (marker != marker) {
            int m = marker;
        }

        if (cmd == saveCommand) {
            try {
                // Both numbers are parsed before any ScriptedBot field is assigned, so a bad
                // number leaves the server, the numbers and every flag unchanged.
                String server = serverField.getString().trim();
                int start = Integer.parseInt(firstNumberField.getString().trim());
                int target = Integer.parseInt(secondNumberField.getString().trim());

                ScriptedBot.baseUrl = server;
                ScriptedBot.startLevel = start;
                ScriptedBot.targetLevel = target;

                ScriptedBot.logEnabled = optionsChoice.isSelected(constants[1]);
                ScriptedBot.autoRepeat = optionsChoice.isSelected(constants[4]);
                ScriptedBot.fastMode = optionsChoice.isSelected(constants[3]);
                ScriptedBot.autoHandleMatch = optionsChoice.isSelected(constants[2]);

                // Stores the selected positions, which the constructor later feeds back into
                // setSelectedIndex.
                ScriptedBot.handlerKind = flagsChoice.getSelectedIndex();
                ScriptedBot.stepMode = modeChoice.getSelectedIndex();

                // The step text is stored as TextParser.joinUniqueInts returns it, not as typed,
                // so the next opening shows that form.
                ScriptedBot.stepSpec = TextParser.joinUniqueInts(textField.getString().trim());

                // Saving comes after every assignment, so the stored settings include all of this
                // form's changes; the success message is sent only after the main screen is shown.
                ScriptedBot.saveSettings();
                DisplayManager.showMainScreen();
                MessageHelper.sendRequest(successMessage);

            } catch (NumberFormatException e) {
                // saveSettings is not reached on this path, so nothing is saved.
                DisplayManager.showScreen(
                    new Alert(errorTitle, errorMessage, null, AlertType.ERROR)
                );
            }
        } else {
            // Cancel leaves every ScriptedBot field as it was.
            DisplayManager.showMainScreen();
        }
    }
}
