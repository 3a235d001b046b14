package unnamed;

final class ViewUpdateTask implements Action {
    private final Record view;
    private static int guardValue;

    ViewUpdateTask(GameScreen2 screen, Record view) {
        this.view = view;
    }

    @Override
    public final void execute() {
        if (guardValue != guardValue) {
            int unused = guardValue;
        }
        PacketSender.getInstance().sendShort(view.code);
        GameState.endTurn();
    }
}
