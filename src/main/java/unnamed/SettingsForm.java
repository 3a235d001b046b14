/*
 * Shows an editable form for the current player's GameSettings and writes the edits back on save.
 * The constructor first loads the stored settings for the player name, then fills three text
 * fields with the numeric limits. It adds a two-entry choice group for the two flags and a choice
 * group over GameSettings.levelNames for the level. commandAction checks the three text entries
 * with GameSettings.validate. An error is sent as a message and nothing is stored, while valid
 * input is parsed, copied into the static GameSettings fields and saved for the player. Every
 * command ends on the main screen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
    private final ChoiceGroup modeGroup;
    private static String backLabel;
    private static String formTitle;
    private static String resultSuffix;
    private static String optionsLabel;
    /**
     * Built once in the static block and shared by every form instance.
     */
    private static String[] options;
    private static String firstLabel;
    private static String thirdLabel;
    private final TextField firstField;
    private static String secondLabel;
    private static int[] numbers;
    private static String optionTwo;
    private final ChoiceGroup optionGroup;
    private static String modeLabel;
    private final TextField thirdField;
    private final Command saveCommand;
    private static String numberData;
    private static String optionOne;
    private static String saveLabel;
    private final TextField secondField;

    static {
        initStrings();
        initNumbers();
        // The array is sized from the table, and the two labels go to the slots named by
        // numbers[2] and numbers[1]. The constructor and commandAction use those same indexes, so
        // all three places must agree.
        String[] options2 = new String[numbers[0]];
        options2[numbers[2]] = optionOne;
        options2[numbers[1]] = optionTwo;
        options = options2;
    }

    public SettingsForm() {
        super(formTitle);
        // Loading must come before the fields are built, because their starting text is read from
        // the GameSettings statics.
        GameSettings.load(GameFacade5.INSTANCE.getPlayerName());
        // The TextField maximum size and input constraints both come from the table. The second
        // field takes a different size entry.
        TextField textField = new TextField(firstLabel, String.valueOf(GameSettings.primaryLimit), numbers[0], numbers[0]);
        this.firstField = textField;
        append(textField);
        TextField textField2 = new TextField(secondLabel, String.valueOf(GameSettings.secondaryLimit), numbers[1], numbers[0]);
        this.secondField = textField2;
        append(textField2);
        TextField textField3 = new TextField(thirdLabel, String.valueOf(GameSettings.tertiaryLimit), numbers[0], numbers[0]);
        this.thirdField = textField3;
        append(textField3);
        // The choice type comes from numbers[0], and each option's checked state is set just below
        // from the stored flags.
        ChoiceGroup choiceGroup = new ChoiceGroup(optionsLabel, numbers[0], options, null);
        this.optionGroup = choiceGroup;
        append(choiceGroup);
        ChoiceGroup choiceGroup2 = new ChoiceGroup(modeLabel, numbers[1], GameSettings.levelNames, null);
        this.modeGroup = choiceGroup2;
        append(choiceGroup2);
        this.optionGroup.setSelectedIndex(numbers[2], GameSettings.firstFlag);
        this.optionGroup.setSelectedIndex(numbers[1], GameSettings.secondFlag);
        // The level choice is selected when the table entry is non-zero.
        this.modeGroup.setSelectedIndex(GameSettings.levelIndex, numbers[1] != 0);
        Command command = new Command(saveLabel, numbers[3], numbers[1]);
        this.saveCommand = command;
        addCommand(command);
        // No reference is kept to this command, so commandAction treats it like any command other
        // than save: it returns without storing anything.
        addCommand(new Command(backLabel, numbers[0], numbers[0]));
        setCommandListener(this);
    }

    public static void show() {
        DisplayManager.showScreen(new SettingsForm());
    }

    private static void initStrings() {
        formTitle = decodeText(new byte[0]);
        firstLabel = decodeText(new byte[0]);
        // A 46-byte array gives 44 text bytes; the last two are the checksum that decodeText
        // checks.
        secondLabel = decodeText(new byte[]{-42, -122, 8, 98, 41, 74, 21, -7, 0, 116, 64, 125, -119, 6, -49, -80, -58, 86, 18, -78, 25, 12, 12, 125, -25, -78, 82, 24, -110, 59, 73, 96, -65, -25, 48, -58, 36, 67, -91, -103, 16, -90, 123, -112, -26, -122});
        thirdLabel = decodeText(new byte[0]);
        optionsLabel = decodeText(new byte[]{-42, -122, 8, 98, 41, 110, 21, -15, 0, 117, 78, 125, -50, 114, 120, 106, -119, -105, 96, -16, -90, -16, 69, -119, -78, 106, 86, -37, 39, -38, 85, 39, -28, 93, 66, 67, -114, -70, 46, 18, 100, 65});
        modeLabel = decodeText(new byte[0]);
        saveLabel = decodeText(new byte[0]);
        backLabel = decodeText(new byte[0]);
        resultSuffix = decodeText(new byte[0]);
        optionOne = decodeText(new byte[0]);
        optionTwo = decodeText(new byte[0]);
        numberData = decodeText(new byte[0]);
    }

    private static void initNumbers() {
        String data = numberData;
        int count = data.length() / 4;
        numbers = new int[count];
        // Each number is packed from four chars, high byte first
        for (int i = 0; i < count; i++) {
            numbers[i] = (((data.charAt(i * 4) << 24) | (data.charAt((i * 4) + 1) << 16)) | (data.charAt((i * 4) + 2) << 8)) | data.charAt((i * 4) + 3);
        }
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        String error;
        // Because of the && order, validate runs only for the save command. A non-null result is
        // taken as the error text.
        if (c == this.saveCommand && (error = GameSettings.validate(this.firstField.getString(), this.secondField.getString(), this.thirdField.getString())) != null) {
            DisplayManager.showMainScreen();
            // The error is joined with the decoded suffix and sent after the main screen is shown
            // again.
            MessageHelper.sendRequest(String.valueOf(error) + resultSuffix);
            return;
        } else {
            if (c == this.saveCommand) {
                // Each field is parsed with parseIntOrDefault, so text that validate let through
                // is still turned into an int without throwing here.
                GameSettings.primaryLimit = GameSettings.parseIntOrDefault(this.firstField.getString());
                GameSettings.secondaryLimit = GameSettings.parseIntOrDefault(this.secondField.getString());
                GameSettings.tertiaryLimit = GameSettings.parseIntOrDefault(this.thirdField.getString());
                GameSettings.firstFlag = this.optionGroup.isSelected(numbers[2]);
                GameSettings.secondFlag = this.optionGroup.isSelected(numbers[1]);
                GameSettings.levelIndex = this.modeGroup.getSelectedIndex();
                // Settings are saved under the same player name that was used to load them in the
                // constructor.
                GameSettings.saveConfig(GameFacade5.INSTANCE.getPlayerName());
            }
            DisplayManager.showMainScreen();
            return;
        }
    }

    private static String decodeText(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        // Unscramble each byte using its position and the key
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with (13*i)&255 and a key byte at (7*i+3)&15, and then reduced by
            // the key byte at i&15. All of this is done modulo 256.
            decoded[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = ((decoded[i] & 255) + (checksum * 31)) & 65535;
        }
        // The last two bytes hold the expected checksum
        if (checksum != ((data[length] & 255) << 8) + (data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
