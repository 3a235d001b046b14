/*
 * Closes the tab screen, then opens the spin-wheel scene with the stored item id, starting from
 * whatever screen is current after handleBack; reversing the two calls would pass the tab screen
 * instead.
 */
package unnamed;

final class WorldAction
implements Action {
    private short itemId;
    private static int guard;

    public WorldAction(GameScreen2 worldScreen, short itemId) {
        this.itemId = itemId;
    }

    @Override
    public final void execute() {
        if (guard != guard) {
            int n = WorldAction.guard;
        }
        TabScreen.getInstance().handleBack();
        SpinWheelScene.getInstance().enterFrom(GameState.currentScreen, this.itemId);
    }
}
