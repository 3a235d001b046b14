/*
 * Builds the entries of the scroll menu and hands them to ScrollMenu2, pairing each label with an
 * action that either selects a host through ScreenRegion or switches on a small code. The static
 * initializer fills all labels and the int table codes once. initStrings decodes the texts first,
 * then initIntTable packs one of them into ints. Both menu builders read codes to pick action
 * codes, the first host index and the menu state. A SwitchAction holding code 2 calls
 * buildSettingsMenu, which replaces the current list.
 */
package unnamed;

import java.util.Vector;

public final class MenuBuilder3 {

    private static String labelFirst;
    private static String labelSecond;
    private static String labelThird;
    private static String labelFlagged;
    private static String labelOnA;
    private static String labelOff;
    private static String prefixOn;
    private static String prefixOff;
    private static String intTableText;

    private static int[] codes;

    static {
        // initStrings must run first, because initIntTable reads intTableText, which stays null
        // until initStrings assigns it.
        initStrings();
        initIntTable();
    }

    private static int opaqueGuard;

    public static void buildSettingsMenu() {
        // An int field always equals itself, so this check never throws; the same check opens each
        // method below.
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        Vector items = new Vector();
        // The host entry reads labelOnA while ScreenRegion reports codes[4] as the selected host
        // and labelOff otherwise; choosing it selects that same host.
        MenuItem hostItem = new MenuItem( ScreenRegion.selectedHost() == codes[4]
                                                                ? labelOnA : labelOff,
                                           new IndexAction(codes[4]));
        items.addElement(hostItem);
        MenuItem firstItem = new MenuItem(labelFirst,
                                                new SwitchAction(codes[5]));
        items.addElement(firstItem);

        // codes[0] also serves as the menu state passed with the list, the same value buildMenu
        // passes.
        final int menuLeftState = codes[0];
        ScrollMenu2.getInstance().setItemsList(items, menuLeftState);
    }

    public static void buildMenu() {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        Vector items = new Vector();
        MenuItem firstItem = new MenuItem(labelFirst,
                                           new SwitchAction(codes[0]));
        items.addElement(firstItem);

        MenuItem secondItem = new MenuItem(labelSecond,
                                                new SwitchAction(codes[1]));
        items.addElement(secondItem);

        MenuItem thirdItem = new MenuItem(labelThird,
                                                new IndexAction(codes[2]));
        items.addElement(thirdItem);
        items.addElement(new MenuItem(ItemListScreen3.title, new ItemListScreen3()));
        items.addElement(new MenuItem(EntryEditor.listTitle, new EntryEditor()));
        // Codes 4 and 5 are literal here and reach the SwitchAction cases that open a
        // TextInputForm with false and with true.
        items.addElement(new MenuItem(TextInputForm.defaultTitle, new SwitchAction(4)));
        items.addElement(new MenuItem(TextInputForm.altTitle, new SwitchAction(5)));
        // Host entries start at index codes[0] of ScreenRegion.HOSTS, and an index whose
        // HOST_NAMES entry is empty gets no entry, so the menu can hold fewer hosts than the
        // array; each item stores the host id from HOSTS, not the loop index.
        for (int i = codes[0]; i < ScreenRegion.HOSTS.length; i++) {
            int webId = ScreenRegion.HOSTS[i];
            if (ScreenRegion.HOST_NAMES[i].length() > 0) {
                MenuItem hostItem = new MenuItem(
                        labelFor(webId),
                        new IndexAction(webId));
                items.addElement(hostItem);
            }
        }
        // The flagged entry is appended last, and only when DebugLog.DEBUG is set.
        if (DebugLog.DEBUG) {
            MenuItem flaggedItem = new MenuItem(labelFlagged,
                                               new SwitchAction(codes[3]));
            items.addElement(flaggedItem);
        }
        final int menuLeftState = codes[0];
        ScrollMenu2.getInstance().setItemsList(items, menuLeftState);
    }

    /**
     * The label starts with prefixOn when host i is the selected one and with prefixOff otherwise,
     * so the mark reflects the selection at the moment the label is built.
     */
    public static String labelFor(int i) {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        return (ScreenRegion.selectedHost() == i ? prefixOn : prefixOff)
                        + ScreenRegion.hostLabel(i);
    }

    private static void initIntTable() {
        /* Packs every four chars of the decoded text into one int constant */
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        String decoded = intTableText;
        int count = decoded.length() / 4;
        codes = new int[count];
        for (int i = 0; i < count; i++) {
            // Each char is taken as one byte, most significant first: chars with values 0, 0, 1, 2
            // give 1 << 8 | 2 = 258. A char above 255 overlaps the next higher byte instead of
            // being cut, and chars past the last full group of four are dropped.
            codes[i] = (int) decoded.charAt(i * 4) << 24
                       | (int) decoded.charAt(i * 4 + 1) << 16
                       | (int) decoded.charAt(i * 4 + 2) << 8
                       | (int) decoded.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        /* Constants decoded from encoded byte[] arrays */
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        byte[] firstLabelData = new byte[13];
        firstLabelData[1] = -68;
        firstLabelData[2] = -51;
        firstLabelData[3] = -47;
        firstLabelData[4] = 49;
        firstLabelData[5] = 105;
        firstLabelData[6] = -54;
        firstLabelData[7] = -67;
        firstLabelData[8] = -26;
        firstLabelData[9] = 37;
        firstLabelData[10] = -28;
        firstLabelData[11] = 101;
        firstLabelData[12] = 122;
        // Each label comes from decodeText, which returns an empty string whenever the checksum in
        // the last two bytes does not match.
        labelFirst = decodeText(firstLabelData);
        labelSecond = decodeText(new byte[]{});
        labelThird = decodeText(new byte[]{});
        labelFlagged = decodeText(new byte[]{});
        labelOnA = decodeText(new byte[]{});
        labelOff = decodeText(new byte[]{});
        prefixOn = decodeText(new byte[]{});
        prefixOff = decodeText(new byte[]{});
        intTableText = decodeText(new byte[]{});
    }

    private static String decodeText(byte[] data) {
        if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
        // The last two input bytes are a checksum, so only the length minus two bytes are decoded.
        int n = data.length - 2;
        byte[] b = new byte[n];
        byte[] k = {};
        for (int i = 0; i < n; i++) {
            // Each byte is XORed with the low byte of i * 13 and with the key byte at (i * 7 + 3)
            // mod 16, then the key byte at i mod 16 is subtracted, wrapping modulo 256.
            b[i] = (byte) (((data[i] & 0xff) ^ (i * 13 & 0xff)
                                           ^ (k[i * 7 + 3 & 0xf] & 0xff))
                                           - (k[i & 0xf] & 0xff) & 0xff);
        }
        int ck = 0;
        for (int i = 0; i < n; i++) {
            // The rolling hash is kept to 16 bits: decoded bytes 1 and 2 give 1, then 31 + 2 = 33.
            ck = ck * 31 + (b[i] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian, high byte first, so a hash of 33 needs the trailer 0
        // and 33; any mismatch yields an empty string.
        if (ck != ((data[n] & 0xff) << 8 | (data[n + 1] & 0xff))) {
            return "";
        }
        try {
            // Bytes that pass the checksum are read as UTF-8, and a failure here also yields an
            // empty string.
            return new String(b, 0, n, "UTF-8");
        } catch (Exception ie) {
            return "";
        }
    }

    /**
     * Menu action that makes its stored host id the selected host in ScreenRegion.
     */
    static final class IndexAction implements Action {

        private final int index;
        private static int opaqueGuard;

        IndexAction(int i) {
            this.index = i;
        }

        @Override
        public final void execute() {
            if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
            ScreenRegion.selectHost(this.index);
        }
    }

    /**
     * Menu action that dispatches on a fixed code: 0 and 1 open the compact and full settings
     * forms, 2 rebuilds the list as the settings menu, 3 toggles the cycle scheduler, 4 and 5 open
     * a TextInputForm, and any other code does nothing.
     */
    static final class SwitchAction implements Action {

        private final int code;
        private static int opaqueGuard;

        SwitchAction(int code) {
            this.code = code;
        }

        @Override
        public final void execute() {
            if (opaqueGuard != opaqueGuard) { throw new RuntimeException(); }
            switch (this.code) {
                case 0: {
                    SettingsForm6.openCompactForm();
                    return;
                }
                case 1: {
                    SettingsForm6.openFullForm();
                    return;
                }
                case 2: {
                    MenuBuilder3.buildSettingsMenu();
                    return;
                }
                case 3: {
                    CycleScheduler.getInstance().toggle();
                    break;
                }
                // The import's and the export's numbers are unknown: no case took 4 or 5.
                case 4: {
                    new TextInputForm(false).show();
                    return;
                }
                case 5: {
                    new TextInputForm(true).show();
                    return;
                }
                default:
                    break;
            }
        }
    }

}
