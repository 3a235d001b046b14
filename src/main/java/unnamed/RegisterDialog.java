/*
 * Action that closes the current dialog, then shows the shared ScrollableMenuScreen instance.
 */
package unnamed;

final class RegisterDialog implements Action {
    private final LoginScreen screen;

    RegisterDialog(LoginScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void execute() {
        GameState.closeDialog();
        ScrollableMenuScreen.getInstance().show();
    }
}
