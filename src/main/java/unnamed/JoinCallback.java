/*
 * When executed, resets the game through MessageHandler.resetGame.
 */
package unnamed;

final class JoinCallback implements Action {
    JoinCallback(MessageHandler handler) {
    }

    @Override
    public final void execute() {
        MessageHandler.resetGame();
    }
}
