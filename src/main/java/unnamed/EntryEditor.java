/*
 * Lets the user browse, pick, add, edit and delete name/value pairs held in KeyValueStore, using
 * an LCDUI list, an edit form and a delete-confirmation alert. execute reloads the store and shows
 * either an empty-state form or a rebuilt list with one row highlighted. commandAction routes each
 * command by which screen raised it, and saveEntry checks the form, writes to the store and then
 * calls execute again. selectedIndex and pendingName carry the chosen row across these screens.
 * The static initializer fills the labels and the numbers table before any constructor runs, and
 * passwordMode is static, so every instance shares it.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class EntryEditor implements Action, CommandListener, ItemStateListener {
    private static int opaqueInt;
    private List entryList;
    private final Command closeCommand;
    private final Command selectCommand;
    private final Command deleteCommand;
    private final Command editCommand;
    private final Command newCommand;
    private final Command saveCommand;
    private final Command cancelCommand;
    private final TextField nameField;
    private final TextField valueField;
    private final ChoiceGroup optionGroup;
    private final Form editForm;
    private final Command confirmDeleteCommand;
    private final Command cancelDeleteCommand;
    private Alert confirmAlert;
    /**
     * Store row that the list, the edit form and the delete alert act on; saveEntry treats an
     * in-range value as an update and any other value as a new entry.
     */
    private int selectedIndex;
    /**
     * Name written by the last save, kept so the next execute can highlight that row; execute
     * clears it after each list rebuild.
     */
    private String pendingName;
    private static String closeLabel;
    private static String selectLabel;
    private static String deleteLabel;
    private static String editLabel;
    private static String newLabel;
    private static String saveLabel;
    private static String cancelLabel;
    private static String confirmDeleteLabel;
    private static String cancelDeleteLabel;
    private static String nameLabel;
    private static String valueLabel;
    private static String choiceLabel;
    private static String newTitle;
    private static String emptyMessage;
    static String listTitle;
    private static String confirmDeleteTitle;
    private static String deleteMessage;
    private static String editTitle;
    private static String alertTitle;
    private static String duplicatePrefix;
    private static String duplicateSuffix;
    private static String emptyFieldsMessage;
    private static String numberTable;
    /**
     * Ints unpacked from numberTable; they supply command types, priorities, field sizes,
     * constraints, indices and the alert timeout used throughout.
     */
    private static int[] numbers;
    /**
     * Static so the masking choice outlives one editor and is applied again by the next
     * constructor.
     */
    private static boolean passwordMode;

    static {
        // initStrings must run first because initNumbers reads the numberTable string it sets.
        initStrings();
        initNumbers();
    }

    public EntryEditor() {
        // Every command type and priority here comes from the numbers table, so this constructor
        // depends on the static initializer having filled it.
        this.selectCommand = new Command(selectLabel, numbers[0], numbers[1]);
        this.closeCommand = new Command(closeLabel, numbers[2], numbers[2]);
        this.deleteCommand = new Command(deleteLabel, numbers[1], numbers[2]);
        this.editCommand = new Command(editLabel, numbers[1], numbers[2]);
        this.newCommand = new Command(newLabel, numbers[1], numbers[2]);
        this.saveCommand = new Command(saveLabel, numbers[0], numbers[1]);
        this.cancelCommand = new Command(cancelLabel, numbers[3], numbers[2]);
        this.confirmDeleteCommand = new Command(confirmDeleteLabel, numbers[0], numbers[1]);
        this.cancelDeleteCommand = new Command(cancelDeleteLabel, numbers[1], numbers[2]);
        this.nameField = new TextField(nameLabel, null, numbers[4], numbers[5]);
        this.valueField = new TextField(valueLabel, null, numbers[4], numbers[6]);
        // Only the slot at numbers[5] is given a label; the ChoiceGroup is built from this array.
        String[] choices = new String[numbers[1]];
        choices[numbers[5]] = choiceLabel;
        this.optionGroup = new ChoiceGroup("", numbers[2], choices, null);
        this.editForm = new Form("");
        this.selectedIndex = numbers[7];
        this.pendingName = "";
        this.editForm.append(this.nameField);
        this.editForm.append(this.valueField);
        this.editForm.append(this.optionGroup);
        this.editForm.addCommand(this.saveCommand);
        this.editForm.addCommand(this.cancelCommand);

        // Reapplies the shared passwordMode so a new form starts with the masking and checkbox
        // state last chosen.
        if (passwordMode) {
            this.valueField.setConstraints(numbers[5]);
            this.optionGroup.setSelectedIndex(numbers[5], numbers[1] != 0);
        }

        // Routing both listeners to this object lets commandAction handle Save/Cancel and
        // itemStateChanged handle the checkbox.
        this.editForm.setCommandListener(this);
        this.editForm.setItemStateListener(this);
    }

    private void saveEntry() {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        // Trimming makes whitespace-only input count as empty, so it is rejected below.
        String name = this.nameField.getString().trim();
        String value = this.valueField.getString().trim();

        if (name.length() == 0 || value.length() == 0) {
            DisplayManager.showScreen(new Alert(alertTitle, emptyFieldsMessage, null, AlertType.WARNING));
            return;
        }

        // Set before the duplicate checks, so it remains set when a check returns early and the
        // next execute uses it.
        this.pendingName = name;
        int existing = KeyValueStore.indexOfKey(name);

        // An in-range index means an edit: renaming to a key held by a different row is refused,
        // while keeping the row's own name (existing equals selectedIndex) is allowed.
        if (this.selectedIndex >= 0 && this.selectedIndex < KeyValueStore.size()) {
            if (existing >= 0 && existing != this.selectedIndex) {
                DisplayManager.showScreen(new Alert(alertTitle, duplicatePrefix + name + duplicateSuffix, null, AlertType.ERROR));
                return;
            }

            KeyValueStore.setEntry(this.selectedIndex, name, value);
        } else if (existing < 0) {
            KeyValueStore.addIfAbsent(name, value);
        } else if (value.equals(KeyValueStore.getValue(existing))) {
            DisplayManager.showScreen(new Alert(alertTitle, duplicatePrefix + name + duplicateSuffix, null, AlertType.ERROR));
            return;
        } else {
            KeyValueStore.setEntry(existing, name, value);
        }

        // Reloads the store and rebuilds the list, which highlights pendingName.
        this.execute();
    }

    /**
     * Decodes every label with decodeString, ending with numberTable, which initNumbers unpacks
     * next.
     */
    private static void initStrings() {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        byte selectBytes[] = new byte[]{};
        selectLabel = decodeString(selectBytes);
        byte closeBytes[] = new byte[]{};
        closeLabel = decodeString(closeBytes);
        byte deleteBytes[] = new byte[]{};
        deleteLabel = decodeString(deleteBytes);
        byte editBytes[] = new byte[]{};
        editLabel = decodeString(editBytes);
        byte newBytes[] = new byte[]{};
        newLabel = decodeString(newBytes);
        byte saveBytes[] = new byte[]{};
        saveLabel = decodeString(saveBytes);
        byte cancelBytes[] = new byte[]{};
        cancelLabel = decodeString(cancelBytes);
        byte confirmDeleteBytes[] = new byte[]{};
        confirmDeleteLabel = decodeString(confirmDeleteBytes);
        byte cancelDeleteBytes[] = new byte[]{};
        cancelDeleteLabel = decodeString(cancelDeleteBytes);
        byte nameBytes[] = new byte[]{};
        nameLabel = decodeString(nameBytes);
        byte valueBytes[] = new byte[]{};
        valueLabel = decodeString(valueBytes);
        byte choiceBytes[] = new byte[]{};
        choiceLabel = decodeString(choiceBytes);
        byte newTitleBytes[] = new byte[]{};
        newTitle = decodeString(newTitleBytes);
        byte emptyMessageBytes[] = new byte[]{};
        emptyMessage = decodeString(emptyMessageBytes);
        byte listTitleBytes[] = new byte[]{};
        listTitle = decodeString(listTitleBytes);
        byte confirmDeleteTitleBytes[] = new byte[]{};
        confirmDeleteTitle = decodeString(confirmDeleteTitleBytes);
        byte deleteMessageBytes[] = new byte[]{};
        deleteMessage = decodeString(deleteMessageBytes);
        byte editTitleBytes[] = new byte[]{};
        editTitle = decodeString(editTitleBytes);
        byte alertTitleBytes[] = new byte[]{};
        alertTitle = decodeString(alertTitleBytes);
        byte duplicatePrefixBytes[] = new byte[]{};
        duplicatePrefix = decodeString(duplicatePrefixBytes);
        byte duplicateSuffixBytes[] = new byte[]{};
        duplicateSuffix = decodeString(duplicateSuffixBytes);
        byte emptyFieldsBytes[] = new byte[]{-37, -94, 3, -45, -109, 66, -59, -23, 1, -91, -2, 2, 0, 66, -47, 104, 116, -29, 25, 52, -34, -110, -17, 81, -20, -35, 32, -111, -92, -33, 82, -126, 65, -112, -118, -54, 58, 33, -88, 76, 74, -33, -110, 126, 110, -89, -72, 49, 35, 10, -42, -29, -96, 102};
        emptyFieldsMessage = decodeString(emptyFieldsBytes);
        byte numberTableBytes[] = new byte[]{};
        numberTable = decodeString(numberTableBytes);
    }

    /**
     * Toggling the checkbox updates the shared passwordMode and swaps the value field's
     * constraints between numbers[5] and numbers[6].
     */
    public final void itemStateChanged(Item item) {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        if (item == this.optionGroup) {
            passwordMode = this.optionGroup.isSelected(numbers[5]);
            this.valueField.setConstraints(passwordMode ? numbers[5] : numbers[6]);
            // Writes the current text back after the constraint change.
            this.valueField.setString(this.valueField.getString());
        }
    }

    /**
     * Unpacks numberTable into ints, four chars per int with the first char in the top byte;
     * leftover chars beyond a multiple of four are ignored, so 10 chars give 2 ints.
     */
    private static void initNumbers() {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        // Every four chars of the decoded table form one int.
        String str = numberTable;
        int count = str.length() / 4;
        numbers = new int[count];

        for (int i = 0; i < count; i++) {
            numbers[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
        }
    }

    /**
     * Shows the entry screen fresh each time: it reloads the store, picks a row and brackets the
     * work with GameState's waiting calls.
     */
    @Override
    public final void execute() {
        int i;

        if (opaqueInt != opaqueInt) {
            i = opaqueInt;
        }

        GameState.startWaiting();
        KeyValueStore.load();
        i = KeyValueStore.size();

        // With no entries only Close and New are offered, and commandAction handles both before it
        // looks at which screen raised them.
        if (i == 0) {
            Form emptyForm = new Form(newTitle);
            emptyForm.append(emptyMessage);
            emptyForm.addCommand(this.closeCommand);
            emptyForm.addCommand(this.newCommand);
            emptyForm.setCommandListener(this);
            DisplayManager.showScreen(emptyForm);
        } else {
            this.entryList = new List(listTitle, numbers[3]);
            // Login name, trimmed and lowercased, so an entry matching it case-insensitively can
            // be preselected.
            String currentName = LoginScreen.getInstance().nameField.getText().trim().toLowerCase();

            for (int j = numbers[5]; j < i; j++) {
                String name = KeyValueStore.getKey(j);
                // Each row's label is j offset by numbers[1], then a period and the key.
                this.entryList.append(j + numbers[1] + ". " + name, null);

                // A just-saved name takes priority; the login-name match is tried only while
                // selectedIndex still holds the numbers[7] value.
                if (this.pendingName.length() > 0) {
                    if (this.pendingName.equals(name)) {
                        this.selectedIndex = j;
                    }
                } else if (this.selectedIndex == numbers[7] && name.trim().toLowerCase().equals(currentName)) {
                    this.selectedIndex = j;
                }
            }

            this.pendingName = "";

            // Clamps the choice into the list: a negative index becomes numbers[5], and one past
            // the end becomes the last row, for example after the store shrank.
            if (this.selectedIndex < 0) {
                this.selectedIndex = numbers[5];
            } else if (this.selectedIndex >= i) {
                this.selectedIndex = i - numbers[1];
            }

            this.entryList.addCommand(this.selectCommand);
            this.entryList.addCommand(this.editCommand);
            this.entryList.addCommand(this.deleteCommand);
            this.entryList.addCommand(this.newCommand);
            this.entryList.addCommand(this.closeCommand);
            // Applied after every row is appended so the index exists in the list.
            this.entryList.setSelectedIndex(this.selectedIndex, numbers[1] != 0);
            this.entryList.setCommandListener(this);
            DisplayManager.showScreen(this.entryList);
        }

        GameState.stopWaiting();
    }

    /**
     * Close and New are checked first because they appear on both the empty-state form and the
     * list; after that the screen that raised the command decides the branch.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (opaqueInt != opaqueInt) {
            int i = opaqueInt;
        }

        if (command == this.closeCommand) {
            DisplayManager.showMainScreen();
            return;
        }

        if (command == this.newCommand) {
            // Resets to the numbers[7] value that execute tests before matching the login name.
            this.selectedIndex = numbers[7];
            this.editForm.setTitle(newTitle);
            this.nameField.setString("");
            this.valueField.setString("");
            DisplayManager.showScreen(this.editForm);
            return;
        }

        if (displayable == this.confirmAlert) {
            // Deletes only when the index is still inside the store; the key is read before the
            // index moves, and removal is by key.
            if (command == this.confirmDeleteCommand && this.selectedIndex >= 0 && this.selectedIndex < KeyValueStore.size()) {
                String key = KeyValueStore.getKey(this.selectedIndex);

                // When the last row of several is deleted, the selection steps back so the rebuilt
                // list highlights the new last row.
                if (this.selectedIndex > 0 && this.selectedIndex == KeyValueStore.size() - numbers[1]) {
                    this.selectedIndex -= numbers[1];
                }

                KeyValueStore.remove(key);
            }

            // Every command on the alert, Cancel included, returns to a rebuilt list.
            this.execute();
            return;
        }

        if (displayable == this.entryList) {
            // The highlighted row is read before any branch, so Select, Delete and Edit all act on
            // it.
            this.selectedIndex = this.entryList.getSelectedIndex();

            if (command == this.selectCommand || command == List.SELECT_COMMAND) {
                // Selecting copies the entry's key and value into DisplayManager's header and body
                // before returning to the main screen.
                DisplayManager.setHeaderAndBody(KeyValueStore.getKey(this.selectedIndex), KeyValueStore.getValue(this.selectedIndex));
                DisplayManager.showMainScreen();
                return;
            }

            if (command == this.deleteCommand) {
                this.confirmAlert = new Alert(confirmDeleteTitle, deleteMessage, null, AlertType.WARNING);
                // Timeout comes from numbers[8]; the alert's two commands route back here through
                // the confirmAlert branch.
                this.confirmAlert.setTimeout(numbers[8]);
                this.confirmAlert.addCommand(this.confirmDeleteCommand);
                this.confirmAlert.addCommand(this.cancelDeleteCommand);
                this.confirmAlert.setCommandListener(this);
                DisplayManager.showScreen(this.confirmAlert);
                return;
            }

            if (command == this.editCommand) {
                // selectedIndex stays at the listed row, so saveEntry treats the result as an
                // update of that row.
                this.editForm.setTitle(editTitle);
                this.nameField.setString(KeyValueStore.getKey(this.selectedIndex));
                this.valueField.setString(KeyValueStore.getValue(this.selectedIndex));
                DisplayManager.showScreen(this.editForm);
                return;
            }
        } else if (displayable == this.editForm) {
            if (command == this.cancelCommand) {
                this.execute();
                return;
            }

            if (command == this.saveCommand) {
                this.saveEntry();
                return;
            }
        } else {
            // Any other screen returns to the main screen.
            DisplayManager.showMainScreen();
            return;
        }
    }

    /**
     * Reverses a per-byte transform (XOR with i*13 and a mask entry, then subtracting another mask
     * entry) and checks a 16-bit checksum; a checksum mismatch or a failed UTF-8 conversion yields
     * an empty string.
     */
    private static String decodeString(byte[] data) {
        if (opaqueInt != opaqueInt) {
            int x = opaqueInt;
        }

        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] mask = new byte[]{};

        for (int i = 0; i < length; i++) {
            int value = data[i] & 255;
            value ^= (i * 13) & 255;
            value ^= mask[(i * 7 + 3) & 15] & 255;
            value -= mask[i & 15] & 255;
            decoded[i] = (byte) (value & 255);
        }

        int checksum = 0;

        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits; for decoded bytes 65 and 66 it gives 65, then 65*31+66
            // = 2081.
            checksum = ((checksum * 31) + (decoded[i] & 255)) & 0xFFFF;
        }

        // The last two bytes hold the checksum of the decoded text.
        int expectedChecksum = ((data[length] & 255) << 8) | (data[length + 1] & 255);

        // For that example the last two data bytes would have to be 0x08 and 0x21, since 2081 is
        // 0x0821.
        if (checksum != expectedChecksum) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
