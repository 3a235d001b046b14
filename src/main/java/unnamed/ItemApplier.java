package unnamed;

final class ItemApplier implements Action {
    private static int TABLE_SIZE;
    private MapScreen owner;
    private final ConstructionSprite sprite;

    ItemApplier(MapScreen owner, ConstructionSprite sprite) {
        this.owner = owner;
        this.sprite = sprite;
    }

    @Override
    public final void execute() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        MapScreen.tryRemove(this.owner, this.sprite);
    }
}
