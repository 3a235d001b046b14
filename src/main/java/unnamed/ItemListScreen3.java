/*
 * Shows the keys held in KeyValueStore as a selectable list and, when one is chosen, passes that
 * key and its value to DisplayManager. execute builds the list: it refreshes GameState, loads the
 * store, and reports emptyMessage through MessageHelper if nothing is stored. Otherwise it adds
 * every key with one shared optional icon and preselects the entry that matches the login name.
 * The screen registers itself as the command listener, so commandAction runs afterwards, looks the
 * chosen text up again by key, and then returns to the main screen. Static initialisation runs
 * initStrings before initConstants because initConstants reads encodedConstants.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ItemListScreen3 implements Action, CommandListener {

    /**
     * Recreated on each execute call and read by commandAction, so a command only makes sense
     * after execute has built and shown the list.
     */
    private List list;
    /**
     * Instance field initialisers run after the static block, so selectLabel, backLabel and
     * constants are already set when these commands are built.
     */
    private final Command selectCommand = new Command(selectLabel,
            constants[0], constants[1]);
    private final Command backCommand = new Command(backLabel, constants[2],
            constants[1]);
    private static int opaqueSeed;
    private static String backLabel;
    private static String imageSuffix;
    private static String emptyMessage;
    private static String selectLabel;
    static String title;
    public final void commandAction(final Command command, final Displayable d)
    {
        // List.SELECT_COMMAND is the device's own select action, so activating an item directly
        // behaves like choosing selectCommand.
        if (command == selectCommand || command == List.SELECT_COMMAND) {
            int index;
            // The entry is matched by its text, not its position; if the key is no longer in the
            // store, indexOfKey gives a negative result and the display step is skipped.
            if ((index = KeyValueStore.indexOfKey(list.getString(list.getSelectedIndex()))) >= 0) {
                DisplayManager.setHeaderAndBody(KeyValueStore.getKey(index),
                        KeyValueStore.getValue(index));
            }
        }
        // Reached for every command, including back, so the main screen returns whether or not a
        // value was shown.
        DisplayManager.showMainScreen();
    }
    private static String encodedConstants;
    @Override
    public final void execute()
    {
        GameState.refresh();
        KeyValueStore.load();
        final int count;
        // An empty store ends execute here, before any list is created or shown.
        if((count = KeyValueStore.size()) == 0) {
            MessageHelper.sendRequest(emptyMessage);
            return;
        }
        Image image = null;
        try {
            // A failed image load is swallowed and image stays null, so the entries are appended
            // without an icon.
            image = Image.createImage(StringTable.lookupEntry() + imageSuffix);
        } catch (Exception ex) {
        }
        list = new List(title, constants[3]);
        // Trimmed and lowercased so the match in the loop ignores case and surrounding spaces.
        final String current = LoginScreen.getInstance().nameField.getText().trim()
                .toLowerCase();
        int selected = constants[1];
        // If several keys match, the last one wins because selected is overwritten on each match;
        // if none match, selected keeps its starting value constants[1].
        for (int k = constants[1]; k < count; k++) {
            final String item = KeyValueStore.getKey(k);
            list.append(item, image);
            if (item.trim().toLowerCase().equals(current)) {
                selected = k;
            }
        }
        list.addCommand(selectCommand);
        list.addCommand(backCommand);
        list.setSelectedIndex(selected, constants[4] != 0);
        list.setCommandListener(this);
        DisplayManager.showScreen(list);
        GameState.refresh();
    }
    private static int[] constants;
    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(final byte[] bs)
    {
        // The last two bytes hold a big-endian checksum of the decoded text, so only the first
        // bs.length - 2 bytes carry characters.
        final int len = bs.length - 2;
        final byte[] decoded = new byte[len];
        final byte[] key = new byte[]{};
        for(int k = 0; k < len; k++) {
            decoded[k] = (byte)(((bs[k] & 0xFF) ^ ((k * 0xD) & 0xFF) ^ (key[(k * 0x7 + 0x3) & 0x0F] & 0xFF)) - (key[k & 0x0F] & 0xFF) & 0xFF);
        }
        int sum = 0;
        for(int j = 0; j < len; j++) {
            // Rolling hash kept to 16 bits, e.g. decoded bytes 1 then 2 give 0*31+1 = 1, then
            // 1*31+2 = 33, compared against the trailing two bytes.
            sum = sum * 0x1F + (decoded[j] & 0xFF) & 0xFFFF;
        }
        if(sum != (((bs[len] & 0xFF) << 8) | (bs[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch(final Exception ex) {
            return "";
        }
    }
    // Packs every four characters of the encoded string into one int.
    private static void initConstants()
    {
        final String s = encodedConstants;
        final int n = s.length() / 4;
        constants = new int[n];
        for(int k = 0; k < n; k++) {
            // Each character fills one byte of the int, highest first; e.g. characters with codes
            // 0,0,0,5 give 5, and a trailing group shorter than four characters is dropped by the
            // integer division.
            constants[k] = (s.charAt(k * 4) << 24) | (s.charAt(k * 4 + 1) << 16) | (s.charAt(k * 4 + 2) << 8) | s.charAt(k * 4 + 3);
        }
    }
    private static void initStrings()
    {
        byte[] data = new byte[8];
data[0] = -1;
data[1] = -51;
data[2] = 116;
data[3] = -37;
data[4] = -20;
data[5] = -85;
data[6] = 85;
        selectLabel = decodeString(data);
        backLabel = decodeString(new byte[]{});
        emptyMessage = decodeString(new byte[]{});
        imageSuffix = decodeString(new byte[]{});
        data = new byte[23];
data[0] = -1;
data[1] = -51;
data[2] = -64;
data[3] = 29;
data[4] = 88;
data[5] = 120;
data[6] = 118;
data[7] = 80;
data[8] = 11;
data[9] = -64;
data[10] = 121;
data[11] = -25;
data[12] = -40;
data[13] = 66;
data[14] = -111;
data[15] = 2;
data[16] = 123;
data[17] = -102;
data[18] = 111;
data[19] = 35;
data[20] = -5;
data[21] = -30;
        title = decodeString(data);
        encodedConstants = decodeString(new byte[]{});
    }
    static {
        // Must run first: initConstants reads encodedConstants, which initStrings assigns.
        initStrings();
        initConstants();
    }
}
