/*
 * The array needs at least three editors. Their texts are sent in index order 0, 1, 2, and
 * clearing activeMenu afterwards closes the form.
 */
package unnamed;

// Sends the map editor's three-field form.
final class EditAction implements Action {
    private final TextEditor[] editors;

    EditAction(MapEditor editor, TextEditor[] editors) {
        this.editors = editors;
    }

    @Override
    public final void execute() {
        ActionSender.getInstance().sendStrings(this.editors[0].getText(), this.editors[1].getText(), this.editors[2].getText());
        GameState.activeMenu = null;
    }
}
