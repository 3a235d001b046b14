package unnamed;

/**
 * Action that passes its stored target to GameState.navigate with a Listener.
 */
final class LinkAction implements Action {
    private String target;
    byte level;
    short slot;

    public LinkAction(MapEditor owner, byte level, short slot, String target) {
        this.level = level;
        this.slot = slot;
        this.target = target;
    }

    private static int guard;

    @Override
    public final void execute() {
        if (guard != guard) { int copy = guard; }
        GameState.navigate(target, new Listener(this));
    }
}
