/*
 * Builds a form that shows SessionState's five switches and two numbers, and hands the edited
 * values to SessionState.applySettings when saved. Each showing builds a fresh form from the
 * current SessionState fields, so edits not saved are lost on leaving. Both commands end on the
 * main screen.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The settings form of the session: its five switches, its search level and its interval in minutes.
 * The program's texts are hidden, so its labels are empty.
 */
public final class GameForm4 extends Form implements CommandListener {
    private final ChoiceGroup switches;
    private final TextField levelField;
    private final TextField intervalField;
    private final Command saveCommand;

    private GameForm4() {
        super("");
        // The switch order must match the argument order of applySettings: enabled, timer,
        // primary, secondary, adaptive.
        this.switches = new ChoiceGroup("", Choice.MULTIPLE, new String[] {"", "", "", "", ""}, null);
        this.switches.setSelectedIndex(0, SessionState.enabled);
        this.switches.setSelectedIndex(1, SessionState.timerEnabled);
        this.switches.setSelectedIndex(2, SessionState.primaryEnabled);
        this.switches.setSelectedIndex(3, SessionState.secondaryEnabled);
        this.switches.setSelectedIndex(4, SessionState.adaptive);
        append(this.switches);
        // The level takes at most 3 digits and the interval at most 5.
        this.levelField = new TextField("", String.valueOf(SessionState.soundLevel), 3, TextField.NUMERIC);
        append(this.levelField);
        this.intervalField = new TextField("", String.valueOf(SessionState.intervalMinutes), 5, TextField.NUMERIC);
        append(this.intervalField);
        this.saveCommand = new Command("", Command.OK, 1);
        addCommand(this.saveCommand);
        addCommand(new Command("", Command.BACK, 2));
        setCommandListener(this);
    }

    public static void showSettings() {
        DisplayManager.showScreen(new GameForm4());
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            int level = SessionState.soundLevel;
            // An empty or unparsable level keeps the current soundLevel; the interval goes on as
            // raw text for applySettings to read.
            try {
                level = Integer.parseInt(this.levelField.getString().trim());
            } catch (NumberFormatException e) {
            }
            SessionState.applySettings(this.switches.isSelected(0), this.switches.isSelected(1),
                    this.switches.isSelected(2), this.switches.isSelected(3), this.switches.isSelected(4),
                    level, this.intervalField.getString());
        }
        // Reached after save and after back alike.
        DisplayManager.showMainScreen();
    }
}
