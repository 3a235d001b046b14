package unnamed;

final class PurchaseListener implements Action {
    PurchaseListener(GridInventoryScreen screen) {
    }

    @Override
    public final void execute() {
        GameState.closeDialog();
    }
}
