/*
 * Sends the puzzle's value at the puzzle's cursor through Commands.sendValue, then clears the
 * game's overlay.
 */
package unnamed;

final class Callback2 implements Action {
    private final GridPuzzle puzzle;

    Callback2(GridPuzzle puzzle) {
        this.puzzle = puzzle;
    }

    @Override
    public final void execute() {
        Commands.getInstance().sendValue(GridPuzzle.getValues(this.puzzle)[GridPuzzle.getCursor(this.puzzle)]);
        GameState.overlay = null;
    }
}
