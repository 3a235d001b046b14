/*
 * Sends the shared FieldScreen.pendingIndex with the stored position's depth for the owner screen,
 * then refreshes that screen's selection, in that order.
 */
package unnamed;

final class FieldRefresher implements Action {
    private FieldScreen owner;
    private final Position pos;
    private static int TABLE_SIZE;

    FieldRefresher(FieldScreen owner, Position pos) {
        this.owner = owner;
        this.pos = pos;
    }

    @Override
    public final void execute() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        FieldScreen.sendAt(this.owner, FieldScreen.pendingIndex, this.pos.depth);
        FieldScreen.refreshSelection(this.owner);
    }
}
