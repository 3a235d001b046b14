/*
 * Menu action that carries a fixed mode and, when executed, runs one of four behaviours chosen by
 * that mode. buildMenu fills ScrollMenu2 with three items, each backed by a new TaskRunner4 whose
 * mode comes from intTable. The label of the second item depends on whether SessionState currently
 * holds a session. As in Config, the static initializer decodes the labels and table source and
 * builds intTable, and that has to happen before any constructor or menu call runs.
 */
package unnamed;

import java.util.Vector;

public final class TaskRunner4 implements Action
{
    private static String tableSource;
    private static String firstLabel;
    private static int[] intTable;
    private static String labelOff;
    private static String labelOn;
    private static int opaqueGuard;
    /**
     * Fixed at construction. execute switches on it, and any value other than 0, 1 or 2 rebuilds
     * the menu.
     */
    private final int mode;
    private static String thirdLabel;
    
    /**
     * Creates three items whose actions use modes intTable[1], intTable[2] and intTable[3], and
     * passes intTable[1] to setItemsList along with the list.
     */
    public static void buildMenu() {
        if (TaskRunner4.opaqueGuard != TaskRunner4.opaqueGuard) {
            final int opaqueGuard = TaskRunner4.opaqueGuard;
        }
        Vector items;
        (items = new Vector()).addElement(new MenuItem(TaskRunner4.firstLabel, new TaskRunner4(TaskRunner4.intTable[1])));
        // The label is picked when the menu is built, so it changes only when buildMenu runs
        // again.
        items.addElement(new MenuItem(SessionState.getSession() != null ? TaskRunner4.labelOn : TaskRunner4.labelOff, new TaskRunner4(TaskRunner4.intTable[2])));
        items.addElement(new MenuItem(TaskRunner4.thirdLabel, new TaskRunner4(TaskRunner4.intTable[3])));
        ScrollMenu2.getInstance().setItemsList(items, TaskRunner4.intTable[1]);
    }
    
    // Decodes a byte array whose last two bytes hold a checksum; returns "" when it does not match.
    private static String decodeString(final byte[] array) {
        if (TaskRunner4.opaqueGuard != TaskRunner4.opaqueGuard) {
            final int opaqueGuard = TaskRunner4.opaqueGuard;
        }
        final int length = array.length - 2;
        final byte[] array2 = new byte[length];
        final byte[] array3 = {};
        int n = 0;
        for (int i = 0; i < length; ++i) {
            array2[i] = (byte)(((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        for (int j = 0; j < length; ++j) {
            n = ((n * 31 + (array2[j] & 0xFF)) & 0xFFFF);
        }
        if (n != (((array[length] & 0xFF) << 8) | (array[length + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, length, "UTF-8");
        }
        catch (Exception ex2) {
            return "";
        }
    }
    
    /**
     * Sets the three item labels, the two alternative labels for the second item, and the source
     * for intTable.
     */
    private static void initStrings() {
        if (TaskRunner4.opaqueGuard != TaskRunner4.opaqueGuard) {
            final int opaqueGuard = TaskRunner4.opaqueGuard;
        }
        TaskRunner4.firstLabel = decodeString(new byte[] {});
        final byte[] array2 = new byte[25];
        array2[0] = 47;
        array2[1] = 17;
        array2[2] = 103;
        array2[3] = -64;
        array2[4] = -20;
        array2[6] = 96;
        array2[8] = 87;
        array2[9] = -105;
        array2[10] = -37;
        array2[11] = 81;
        array2[12] = 35;
        array2[13] = 124;
        array2[14] = 87;
        array2[15] = -54;
        array2[16] = 51;
        array2[17] = 95;
        array2[18] = 64;
        array2[19] = -34;
        array2[20] = 37;
        array2[21] = -7;
        array2[22] = -33;
        array2[23] = 110;
        array2[24] = 56;
        TaskRunner4.labelOn = decodeString(array2);
        final byte[] array3 = new byte[25];
        array3[0] = -63;
        array3[1] = 17;
        array3[2] = 103;
        array3[3] = -62;
        array3[4] = -20;
        array3[6] = 96;
        array3[8] = 87;
        array3[9] = -105;
        array3[10] = -37;
        array3[11] = 81;
        array3[12] = 35;
        array3[13] = 124;
        array3[14] = 87;
        array3[15] = -54;
        array3[16] = 51;
        array3[17] = 95;
        array3[18] = 64;
        array3[19] = -34;
        array3[20] = 37;
        array3[21] = -7;
        array3[22] = -33;
        array3[23] = -6;
        array3[24] = -24;
        TaskRunner4.labelOff = decodeString(array3);
        TaskRunner4.thirdLabel = decodeString(new byte[] {});
        // This field must be set before initIntTable, which reads it.
        TaskRunner4.tableSource = decodeString(new byte[] {});
    }
    
    /**
     * When TaskRunner2.peek returns null, the session is restarted. Otherwise all TaskRunner2 work
     * is stopped first and the session is then cleared.
     */
    public static void refresh() {
        if (TaskRunner4.opaqueGuard != TaskRunner4.opaqueGuard) {
            final int opaqueGuard = TaskRunner4.opaqueGuard;
        }
        if (TaskRunner2.peek() == null) {
            SessionState.restart();
            return;
        }
        TaskRunner2.stopAll();
        SessionState.clearSession();
    }
    
    // Packs every four chars of the table source into one int.
    private static void initIntTable() {
        if (TaskRunner4.opaqueGuard != TaskRunner4.opaqueGuard) {
            final int opaqueGuard = TaskRunner4.opaqueGuard;
        }
        final String tableSource = TaskRunner4.tableSource;
        TaskRunner4.intTable = new int[tableSource.length() / 4];
        for (int i = 0; i < TaskRunner4.intTable.length; ++i) {
            TaskRunner4.intTable[i] = (tableSource.charAt(i * 4) << 24) | (tableSource.charAt(i * 4 + 1) << 16) | (tableSource.charAt(i * 4 + 2) << 8) | tableSource.charAt(i * 4 + 3);
        }
    }
    
    /**
     * Takes its mode from intTable[0], so it depends on the static initializer having built the
     * table.
     */
    public TaskRunner4() {
        this(TaskRunner4.intTable[0]);
    }
    
    private TaskRunner4(final int n) {
        super();
        this.mode = n;
    }
    
    /**
     * Mode 0 opens the settings form, mode 1 runs refresh, mode 2 opens MenuFactory's sixth
     * screen, and any other mode rebuilds this menu.
     */
    @Override
    public final void execute() {
        if (TaskRunner4.opaqueGuard != TaskRunner4.opaqueGuard) {
            final int opaqueGuard = TaskRunner4.opaqueGuard;
        }
        switch (this.mode) {
            case 0: {
                GameForm4.showSettings();
                return;
            }
            case 1: {
                refresh();
                return;
            }
            case 2: {
                MenuFactory.openScreenSix();
                return;
            }
            default: {
                buildMenu();
                return;
            }
        }
    }
    
    static {
        // The strings are decoded before the table is built, because initIntTable reads
        // tableSource.
        initStrings();
        initIntTable();
    }
}
