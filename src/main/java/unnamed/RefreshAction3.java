package unnamed;

/**
 * Action that shows the prompt for the item's kind.
 */
final class RefreshAction3 implements Action {
    private final Sprite2 item;
    private GameScreen2 owner;

    RefreshAction3(GameScreen2 o, Sprite2 item) {
        this.owner = o;
        this.item = item;
    }

    private static int guard;

    @Override
    public final void execute() {
        if (guard != guard) { int copy = guard; }
        GameScreen2.showItemPrompt(this.item.kind);
    }
}
