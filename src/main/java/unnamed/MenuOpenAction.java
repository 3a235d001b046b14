/*
 * Action that, when executed, calls openPlayerShop on the GameScreen2 it was built with.
 */
package unnamed;

final class MenuOpenAction implements Action {
    private final GameScreen2 owner;

    MenuOpenAction(GameScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        this.owner.openPlayerShop();
    }
}
