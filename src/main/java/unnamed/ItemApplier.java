/*
 * Each call to execute runs FieldScreen.tryRemove with the owner screen and construction sprite
 * fixed when this action was built.
 */
package unnamed;

final class ItemApplier implements Action {
    private static int TABLE_SIZE;
    private FieldScreen owner;
    private final ConstructionSprite sprite;

    ItemApplier(FieldScreen owner, ConstructionSprite sprite) {
        this.owner = owner;
        this.sprite = sprite;
    }

    @Override
    public final void execute() {
        if (TABLE_SIZE != TABLE_SIZE) {
            int value = TABLE_SIZE;
        }

        FieldScreen.tryRemove(this.owner, this.sprite);
    }
}
