/*
 * Runs a fresh ScoreResetAction built on itself and ignores its owner argument.
 */
package unnamed;

final class Callback implements Action {
    Callback(BroadcastAction owner) {
    }

    @Override
    public final void execute() {
        new ScoreResetAction(this).execute();
    }
}
