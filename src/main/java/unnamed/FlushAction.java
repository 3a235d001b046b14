package unnamed;

/**
 * Action that shows the prompt for the item's kind.
 */
final class FlushAction implements Action {
    private GameScreen2 owner;
    private final Sprite2 item;

    FlushAction(GameScreen2 o, Sprite2 item) {
        this.owner = o;
        this.item = item;
    }

    private static int guard;

    @Override
    public final void execute() {
        if (guard != guard) { int copy = guard; }
        GameScreen2.showItemPrompt(item.kind);
    }
}
