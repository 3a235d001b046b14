package unnamed;

// Purchase dialog cancelled: leaves placing mode.
final class EndTurnAction implements Action {
    private final MapEditor editor;

    EndTurnAction(MapEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void execute() {
        // The reset goes through the static helper, using this action's own editor.
        MapEditor.resetEditorOf(this.editor);
    }
}
