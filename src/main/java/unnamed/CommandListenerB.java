/*
 * Runs a fresh StartupTask built on itself and ignores its screen argument.
 */
package unnamed;

final class CommandListenerB implements Action {
    CommandListenerB(MapScreen screen) {
    }

    @Override
    public final void execute() {
        new StartupTask(this).execute();
    }
}
