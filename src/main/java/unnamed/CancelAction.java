package unnamed;

// Back on the storage tabs: drops the two item lists and returns to the map.
final class CancelAction implements Action {
    private final MapEditor editor;

    CancelAction(MapEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void execute() {
        // The selection is cleared before the map is shown.
        this.editor.clearSelection();
        this.editor.show();
    }
}
