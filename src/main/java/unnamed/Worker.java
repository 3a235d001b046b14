/*
 * Runs one Action on a fresh thread for each request, so the caller returns at once.
 */
package unnamed;

final class Worker implements Runnable {
    private final Action action;

    private Worker(Action action) {
        this.action = action;
    }

    static void scheduleRequest(int id, Action action) {
        new Thread(new Worker(action)).start();
    }

    @Override
    public final void run() {
        this.action.execute();
    }
}
