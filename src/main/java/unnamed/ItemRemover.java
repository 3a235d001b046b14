package unnamed;

final class ItemRemover implements Action {
    private MapScreen owner;
    private final ConstructionSprite sprite;
    private static int TABLE_SIZE;

    ItemRemover(MapScreen owner, ConstructionSprite sprite) {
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
