package unnamed;

final class FieldRefresher implements Action {
    private MapScreen owner;
    private final Position pos;
    private static int TABLE_SIZE;

    FieldRefresher(MapScreen owner, Position pos) {
        this.owner = owner;
        this.pos = pos;
    }

    @Override
    public final void execute() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        MapScreen.sendAt(this.owner, MapScreen.pendingIndex, this.pos.depth);
        MapScreen.refreshSelection(this.owner);
    }
}
