/*
 * Sends an action for a grid cell unless the item list screen already holds it cached.
 */
package unnamed;

final class ConditionalSendCommand implements Action {

    public ConditionalSendCommand(MessageHandler handler, int col, int row, byte layer) {
        this.col = col;
        this.row = row;
        this.layer = layer;
    }

    @Override
    public final void execute() {
        // Cache key joins row, layer and column, e.g. row 3, layer 1, col 5 gives "3-1-5".
        if (!ItemListScreen2.getInstance().hasCached(row + "-" + layer + "-" + col)) {
            Commands.getInstance().sendAction(row, layer, col);
        }
    }
    
    private int col;
    private int row;
    private byte layer;
}
