package unnamed;

final class RegisterDialog implements Action {
    private final LoginScreen screen;

    RegisterDialog(LoginScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void execute() {
        GameState.closeDialog();
        LoginScreen.listOpen = false;
        this.screen.hasExtraFields = true;
        GameState.boardRenderer.layout(this.screen);
    }
}
