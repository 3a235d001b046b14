package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The form that edits CycleScheduler's key cycle (config, in the form parseSlots reads) and the key
 * that starts it (selection); saving stores both with CycleScheduler.save().
 */
public final class EntryScreen extends Form implements CommandListener {
    /**
     * Created on the first getInstance call; isOwnScreen is false until then.
     */
    private static EntryScreen instance;
    private final TextField configField;
    private final TextField selectionField;
    private final Command saveCommand;

    private EntryScreen() {
        super(StringTable.titleLabel);
        configField = new TextField(StringTable.inputLeftLabel, "", 256, TextField.ANY);
        // Numeric input of at most six characters, so the saved selection is at most six digits,
        // or a minus sign and five.
        selectionField = new TextField(StringTable.inputRightLabel, "", 6, TextField.NUMERIC);
        saveCommand = new Command(StringTable.okLabel, Command.OK, 1);
        append(configField);
        append(selectionField);
        addCommand(saveCommand);
        addCommand(new Command(StringTable.cancelLabel, Command.BACK, 1));
        setCommandListener(this);
    }

    public static synchronized EntryScreen getInstance() {
        if (instance == null) {
            instance = new EntryScreen();
        }
        return instance;
    }

    /**
     * An identity test against the single form, so a null or any other screen gives false.
     */
    public static boolean isOwnScreen(Displayable d) {
        return d != null && d == instance;
    }

    // Shows the form with the values in force.
    public void refresh() {
        configField.setString(CycleScheduler.config);
        selectionField.setString(String.valueOf(CycleScheduler.selection));
        DisplayManager.showScreen(this);
    }

    /**
     * Any command other than save, including cancel, returns to the main screen without changing
     * anything. On save, both fields are trimmed, and an empty or unparsable selection is stored
     * as 0 before CycleScheduler.save runs.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == saveCommand) {
            CycleScheduler.config = configField.getString().trim();
            try {
                CycleScheduler.selection = Integer.parseInt(selectionField.getString().trim());
            } catch (NumberFormatException e) {
                CycleScheduler.selection = 0;
            }
            CycleScheduler.save();
        }
        DisplayManager.showMainScreen();
    }
}
