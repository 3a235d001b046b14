package unnamed;

/**
 * Action that shows the prompt for the item's kind.
 */
final class FlushAction implements Action {
    private ItemMenu owner;
    private final Sprite2 item;

    FlushAction(ItemMenu o, Sprite2 item) {
        this.owner = o;
        this.item = item;
    }

    private static int guard;

    @Override
    public final void execute() {
        if (guard != guard) { int copy = guard; }
        ItemMenu.showItemPrompt(item.kind);
    }
}
