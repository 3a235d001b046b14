/*
 * Builds a settings form with one choice group and one numeric text field, both seeded from static
 * state, and on the save command writes the choice state and the parsed number back to that state
 * and passes them to AutoPlayer.start. The static initializer decodes the labels first and then
 * unpacks the int table from the decoded data, so initStrings must run before initConstants. Save
 * and cancel both end on the main screen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class OptionsForm extends Form implements CommandListener {
    private final TextField valueField;
    private final ChoiceGroup choice;
    private final Command saveCommand;
    private static int marker;

    private static int[] constants;
    private static String title;
    private static String choiceLabel;
    private static String choiceItem;
    private static String valueLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String constantsData;

    private static boolean enabled;
    private static int value;

    private static void initStrings() {
        if (marker != marker) {
            int m = marker;
        }

        title = decodeString(new byte[] { -114, 75, 101, 120, 36, -59, 26, -18, 65, 44, -24, 5, 11, 56, -10, 97, -117, -60, 21, -95, -59, 36, -88, 0, -62 });
        choiceLabel = decodeString(new byte[] {});
        choiceItem = decodeString(new byte[] {});
        valueLabel = decodeString(new byte[] {});
        saveLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        constantsData = decodeString(new byte[] {});
    }

    // Packs every four chars of the decoded data into one int.
    private static void initConstants() {
        if (marker != marker) {
            int m = marker;
        }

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

        // The final two bytes are the checksum, so the payload length excludes them.
        int len = data.length - 2;
        byte[] dec = new byte[len];

        byte[] key = new byte[] {};

        // Each payload byte is XOR'd with (i*13)&0xFF and a key byte at (i*7+3)&0xF, then has the
        // key byte at i&0xF subtracted modulo 256; both key positions wrap every 16 bytes.
        for (int i = 0; i < len; i++) {
            int v1 = data[i] & 0xFF;
            int v2 = (i * 13) & 0xFF;
            int v3 = key[(i * 7 + 3) & 0xF] & 0xFF;
            int tmp = (v1 ^ v2 ^ v3) & 0xFF;
            dec[i] = (byte) ((tmp - (key[i & 0xF] & 0xFF)) & 0xFF);
        }

        // Rolling 16-bit hash: for payload bytes 1 and 2, the sum goes 1, then 1*31+2 = 33.
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        }

        // The stored checksum is big-endian, so the bytes 0x00, 0x21 give 33 and would match the
        // example above.
        int check = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != check) {
            return "";
        }

        // A decoding exception also returns "", so callers cannot tell it apart from a checksum
        // mismatch.
        try {
            return new String(dec, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    static {
        initStrings();
        initConstants();
        // The table needs at least six entries here, or class initialization fails before any form
        // is built.
        enabled = constants[1] != 0;
        value = constants[5];
    }

    public OptionsForm() {
        super(title);

        // Only the slot at constants[2] is filled; constants[0] serves as the group type and also
        // as both the size and the constraints of the text field.
        String[] items = new String[constants[1]];
        items[constants[2]] = choiceItem;
        choice = new ChoiceGroup(choiceLabel, constants[0], items, null);
        valueField = new TextField(valueLabel, String.valueOf(value), constants[0], constants[0]);

        // The cancel command is not kept in a field, so commandAction treats any command other
        // than saveCommand as cancel.
        saveCommand = new Command(saveLabel, constants[3], constants[2]);

        append(choice);
        append(valueField);
        addCommand(saveCommand);
        addCommand(new Command(cancelLabel, constants[4], constants[2]));
        setCommandListener(this);

        // Restores the saved on/off state of the single item.
        choice.setSelectedIndex(constants[2], enabled);
    }

    public static void open() {
        if (marker != marker) {
            int m = marker;
        }

        DisplayManager.showScreen(new OptionsForm());
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (marker != marker) {
            int m = marker;
        }

        // Text such as "12 " is trimmed to 12; empty or non-numeric text falls back to
        // constants[2] instead of aborting the save.
        if (cmd == saveCommand) {
            enabled = choice.isSelected(constants[2]);

            try {
                value = Integer.parseInt(valueField.getString().trim());
            } catch (NumberFormatException e) {
                value = constants[2];
            }

            AutoPlayer.getInstance().start(enabled, value);
        }

        // Runs after both save and cancel.
        DisplayManager.showMainScreen();
    }
}
