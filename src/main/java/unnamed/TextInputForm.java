/*
 * Shows a form with a path field prefilled from FileUtil.getStorageRoot(). On submit it either
 * writes KeyValueStore text to that path or reads the file into the store, and reports the outcome
 * through MessageHelper.sendRequest. Labels and the int table are decoded in the static
 * initializer with the same scheme FileUtil uses. Any command first returns the display to the
 * main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form that asks for a file path.
 *
 * Two modes:
 * - import mode (secondMode=false): reloads the store and imports the file's content
 * - export mode (secondMode=true):  writes the store's text to the given file
 */
public final class TextInputForm implements CommandListener {

    private final Form form;
    private final TextField inputField;
    private final Command submitCommand;
    private final Command backCommand;
    /**
     * Fixed at construction; it picks the title, the submit label and the action that
     * commandAction takes.
     */
    private final boolean secondMode;

    // Encoded string fields
    private static String backLabel;
    /**
     * Package-visible, unlike the other labels.
     */
    static String altTitle;
    static String defaultTitle;
    private static String fieldLabel;
    private static String confirmLabel;
    private static String defaultLabel;
    private static String successPrefix;
    private static String errorMessage;
    private static String savedMessage;
    private static String failureMessage;

    // Encoded numeric constants (each int packed from four chars)
    private static int[] numbers;
    private static String numberData;

    private static int opaqueValue;

    static {
        // initNumbers reads numberData, so it must run after initStrings.
        initStrings();
        initNumbers();
    }

    private static void initStrings() {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        backLabel = decodeString(new byte[]{});
        altTitle = decodeString(new byte[]{});
        defaultTitle = decodeString(new byte[]{});
        fieldLabel = decodeString(new byte[]{});
        confirmLabel = decodeString(new byte[]{});
        defaultLabel = decodeString(new byte[]{});
        successPrefix = decodeString(new byte[]{(byte) 40, (byte) 94, (byte) 102, (byte) 221, (byte) 100, (byte) 230, (byte) 57, (byte) 191, (byte) 139, (byte) 156, (byte) 192, (byte) 57, (byte) 213, (byte) 173, (byte) 220, (byte) 254, (byte) 203, (byte) 142, (byte) 213, (byte) 71, (byte) 23, (byte) 103, (byte) 233, (byte) 49, (byte) 82, (byte) 73, (byte) 92, (byte) 74, (byte) 221, (byte) 64, (byte) 22, (byte) 84, (byte) 80, (byte) 169, (byte) 78, (byte) 111, (byte) 196, (byte) 242, (byte) 61, (byte) 204, (byte) 0, (byte) 233, (byte) 174, (byte) 2, (byte) 190, (byte) 75, (byte) 125, (byte) 17, (byte) 42, (byte) 211, (byte) 66, (byte) 243, (byte) 163, (byte) 225, (byte) 87, (byte) 236, (byte) 179, (byte) 131, (byte) 63, (byte) 93, (byte) 35});
        errorMessage = decodeString(new byte[]{});
        savedMessage = decodeString(new byte[]{});
        failureMessage = decodeString(new byte[]{});
        numberData = decodeString(new byte[]{});
    }

    private static void initNumbers() {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        String data = numberData;    // numeric constants encoded as chars
        int length = data.length() / 4;
        numbers = new int[length];

        for (int i = 0; i < length; ++i) {
            numbers[i] = data.charAt(i * 4) << 24
                    | data.charAt(i * 4 + 1) << 16
                    | data.charAt(i * 4 + 2) << 8
                    | data.charAt(i * 4 + 3);
        }
    }

    /**
     * A checksum mismatch returns "", so the matching label or message is shown blank rather than
     * failing.
     */
    private static String decodeString(byte[] encoded) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        int length = encoded.length - 2;          // last 2 bytes are checksum
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};           // decoding key

        for (int i = 0; i < length; ++i) {
            int encodedByte = encoded[i] & 255;
            int indexMask = i * 13 & 255;
            int keyByte = key[i * 7 + 3 & 15] & 255;
            int value = (encodedByte ^ indexMask ^ keyByte) - (key[i & 15] & 255);
            decoded[i] = (byte) (value & 255);
        }

        // checksum validation
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
        }

        int expected = ((encoded[length] & 255) << 8) | (encoded[length + 1] & 255);
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * numbers[2] and numbers[1] are passed as the TextField's maximum size and constraints;
     * numbers[3] and numbers[0] are the two command types, each with priority numbers[1].
     */
    public TextInputForm(boolean mode) {
        secondMode = mode;
        form = new Form(mode ? altTitle : defaultTitle);
        String initialValue = FileUtil.getStorageRoot();
        inputField = new TextField(fieldLabel, initialValue, numbers[2], numbers[1]);
        submitCommand = new Command(mode ? confirmLabel : defaultLabel, numbers[3], numbers[1]);
        backCommand = new Command(backLabel, numbers[0], numbers[1]);

        form.append(inputField);
        form.addCommand(submitCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    /**
     * showMainScreen runs before the command is checked, so both Back and submit leave this form.
     * The path is trimmed before use.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if (opaqueValue != opaqueValue) {
            int opaque = opaqueValue;
        }

        DisplayManager.showMainScreen();
        if (cmd == submitCommand) {
            String inputPath = inputField.getString().trim();
            if (secondMode) {
                String content = KeyValueStore.toText();
                if (FileUtil.writeText(inputPath, content)) {
                    // On success the message includes the target path.
                    MessageHelper.sendRequest(successPrefix + inputPath);
                } else {
                    MessageHelper.sendRequest(errorMessage);
                }
            } else {
                // The store is loaded before the file is read, so the load happens even when the
                // read then fails.
                KeyValueStore.load();
                String content;
                if ((content = FileUtil.readFile(inputPath)) != null) {
                    // Import only happens when readFile returned text; null covers a missing file
                    // and any read error alike.
                    KeyValueStore.importLines(content);
                    MessageHelper.sendRequest(savedMessage);
                } else {
                    MessageHelper.sendRequest(failureMessage);
                }
            }
        }
    }

    /**
     * Only hands the prebuilt form to DisplayManager; the field keeps the root read at
     * construction time.
     */
    public final void show() {
        if (opaqueValue != opaqueValue) {
            int opaque = opaqueValue;
        }
        DisplayManager.showScreen(form);
    }
}
