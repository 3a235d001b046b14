/*
 * On execute, passes the stored owner screen and construction sprite to FieldScreen.tryRemove;
 * both are set once by the constructor.
 */
package unnamed;

final class ItemRemover implements Action {
    private FieldScreen owner;
    private final ConstructionSprite sprite;
    private static int TABLE_SIZE;

    ItemRemover(FieldScreen owner, ConstructionSprite sprite) {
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
