/*
 * Action that sends its GameScreen2 back through that screen's onBack.
 */
package unnamed;

final class SettingsAction implements Action {
    private final GameScreen2 owner;

    SettingsAction(GameScreen2 owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        this.owner.onBack();
    }
}
