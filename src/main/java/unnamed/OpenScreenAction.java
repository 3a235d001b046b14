/*
 * Action that closes the current dialog, clears the login list and extra-field flags, puts
 * backItem into secondaryItem, then lays the screen out again.
 */
package unnamed;

final class OpenScreenAction implements Action {
    private final LoginScreen screen;

    OpenScreenAction(LoginScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void execute() {
        GameState.closeDialog();
        LoginScreen.listOpen = false;
        this.screen.hasExtraFields = false;
        this.screen.secondaryItem = this.screen.backItem;
        GameState.boardRenderer.layout(this.screen);
    }
}
