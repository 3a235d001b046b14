/*
 * Builds the login part of the main menu and carries out what each entry does. show and
 * addLoginItems wrap each label in a MenuItem. Three items get a MainMenu2 built with an index
 * from the number table, and one unlabelled item runs a TaskRunner4. When an item is chosen,
 * execute switches on that stored index to open settings, to log out or restart the session, or to
 * send a count message. All labels and numbers are static and are decoded once when the class
 * loads.
 */
package unnamed;

import java.util.Vector;

public final class MainMenu2 implements Action {
    private static String loggedOutLabel;
    private static String countSuffix;
    /**
     * Selects which branch execute takes; it is fixed when the menu item is built.
     */
    private final int index;
    private static String logoutMessage;
    private static String countPrefix;
    private static String loggedInLabel;
    private static int[] numbers;
    private static String statsLabel;
    private static String settingsLabel;
    /**
     * Packed source for the numbers table, four chars per int.
     */
    private static String numberData;

    static {
        initStrings();
        initNumbers();
    }

    private MainMenu2(int index2) {
        this.index = index2;
    }

    private static String decodeText(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        // Unscramble each byte using its position and the key
        for (int i = 0; i < length; i++) {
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

    private static void initStrings() {
        byte[] bt = new byte[26];
        bt[0] = 89;
        bt[1] = 69;
        bt[2] = 102;
        bt[3] = 66;
        bt[4] = 77;
        bt[5] = -20;
        bt[6] = -39;
        bt[7] = -59;
        bt[8] = -97;
        bt[9] = 59;
        bt[10] = -22;
        bt[12] = -95;
        bt[13] = 76;
        bt[14] = -81;
        bt[15] = 107;
        bt[16] = 113;
        bt[17] = 81;
        bt[18] = 101;
        bt[19] = 43;
        bt[20] = -93;
        bt[21] = -39;
        bt[22] = -25;
        bt[23] = -15;
        bt[24] = 125;
        bt[25] = 108;
        // The 26-byte array gives 24 text bytes plus the two trailing checksum bytes. A mismatch
        // leaves the label as an empty string rather than throwing.
        settingsLabel = decodeText(bt);
        loggedInLabel = decodeText(new byte[0]);
        loggedOutLabel = decodeText(new byte[0]);
        statsLabel = decodeText(new byte[0]);
        logoutMessage = decodeText(new byte[0]);
        countPrefix = decodeText(new byte[0]);
        countSuffix = decodeText(new byte[0]);
        // numberData is decoded last, and the static block then unpacks it in initNumbers.
        numberData = decodeText(new byte[0]);
    }

    private static void initNumbers() {
        String data = numberData;
        int count = data.length() / 4;
        numbers = new int[count];
        // Each number is packed from four chars, high byte first
        for (int i = 0; i < count; i++) {
            // The four chars are ORed without masking, so a char above 255 would spill into the
            // next higher byte. With chars 0, 0, 1, 2 the result is 258.
            numbers[i] = (((data.charAt(i * 4) << 24) | (data.charAt((i * 4) + 1) << 16)) | (data.charAt((i * 4) + 2) << 8)) | data.charAt((i * 4) + 3);
        }
    }

    public static void show() {
        Vector v = new Vector();
        addLoginItems(v);
        // The table entry passed with the list goes to ScrollMenu2, which decides how it is used.
        ScrollMenu2.getInstance().setItemsList(v, numbers[0]);
    }

    public static void addLoginItems(Vector v) {
        v.addElement(new MenuItem(settingsLabel, new MainMenu2(numbers[0])));
        // The label is chosen from session state when the menu is built. execute checks the
        // session again, so a stale label still triggers the right branch.
        v.addElement(new MenuItem(SessionState.getSession() != null ? loggedInLabel : loggedOutLabel, new MainMenu2(numbers[1])));
        v.addElement(new MenuItem(statsLabel, new MainMenu2(numbers[2])));
        // This entry has an empty label and hands its work to a TaskRunner4 instead of a MainMenu2
        // index.
        v.addElement(new MenuItem("", new TaskRunner4()));
    }

    @Override
    public final void execute() {
        switch (this.index) {
            case 0:
                SettingsForm.show();
                return;
            case 1:
                if (SessionState.getSession() != null) {
                    // Running TaskRunner2 tasks are stopped before the session is cleared, and
                    // only after that is the logout message shown.
                    TaskRunner2.stopAll();
                    SessionState.clearSession();
                    MessageHelper.showMessage(logoutMessage);
                    return;
                }
                // With no session present, the same entry starts a new session instead.
                SessionState.restart();
                return;
            case 2:
                // The message is the prefix, then whatever DailyValueStore returns after removing
                // the entries keyed by the current player name, then the suffix.
                MessageHelper.sendRequest(new StringBuilder(countPrefix).append(DailyValueStore.removeByPrefix(GameFacade5.INSTANCE.getPlayerName())).append(countSuffix).toString());
                return;
            default:
                return;
        }
    }
}
