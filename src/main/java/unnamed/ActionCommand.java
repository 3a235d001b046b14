/*
 * Reports a chosen action to the server with the current list selection, highlights that entry,
 * then resumes the game.
 */
package unnamed;

final class ActionCommand implements Action {

    private final byte mode;
    private final int slot;

    /**
     * Only slot and mode are kept.
     */
    ActionCommand(Context context, int slot, byte mode) {
        this.slot = slot;
        this.mode = mode;
    }

    @Override
    public final void execute() {
        Commands.getInstance().sendAction(this.slot, this.mode, GameState.currentList.getSelectedIndex());
        Renderer.markSelected(GameState.currentList.getSelectedIndex());
        GameState.resumeGame();
    }
}
