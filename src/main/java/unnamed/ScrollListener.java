/*
 * Activation callback that opens the item list of the MapEditor it was built with.
 */
package unnamed;

final class ScrollListener implements ActivationListener {
    private final MapEditor editor;

    ScrollListener(MapEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void activate() {
        MapEditor.openItemListOf(this.editor);
    }
}
