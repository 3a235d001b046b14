/*
 * Base class for TaskRunner2's jobs. Subclasses implement update() and may override the hooks,
 * whose defaults do nothing or return false, 0, true or an empty name. markStarted sets the start
 * time and the activity time together. lastActivity is volatile, so a touch from one thread is
 * visible to isIdleFor on another.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A job run by the TaskRunner2 stack: the top task's update() is called by the runner's thread
 * every tickInterval milliseconds while it is on top of the stack.
 */
public abstract class Task {
    public long startTime;
    protected long tickInterval = 100L;
    protected Action pendingCallback;
    private volatile long lastActivity;
    Task parent;

    protected abstract void update() throws Exception;

    public void markStarted() {
        startTime = System.currentTimeMillis();
        touch();
    }

    public final void touch() {
        lastActivity = System.currentTimeMillis();
    }

    /**
     * True once more than millis have passed since the last touch. With millis = 5000 and a touch
     * 6000 ms ago, it returns true.
     */
    public final boolean isIdleFor(long millis) {
        return System.currentTimeMillis() - lastActivity > millis;
    }

    public final Task getParent() {
        return parent;
    }

    public final boolean isActive() {
        return TaskRunner2.peek() == this;
    }

    /**
     * Touches first, so the idle timer restarts before the reset and the pause.
     */
    protected void onIdleTimeout() {
        touch();
        GameResetter.resetIfNotInGame();
        SleepTimer.resume(16000L);
    }

    protected void reportError() {
        DebugLog.log(toString());
        TaskRunner2.stopAll();
        MessageHelper.showMessage(toString());
    }

    protected void takePending() {
        Action callback = pendingCallback;
        // The field is cleared before the callback runs, so a callback that sets a new pending
        // action keeps it for the next call.
        pendingCallback = null;
        if (callback != null) {
            callback.execute();
        }
    }

    public int getCount() {
        return 0;
    }

    public boolean isReady() {
        return false;
    }

    protected boolean isEnabled() {
        return true;
    }

    protected boolean handleCommand(String command) {
        return false;
    }

    protected boolean onRequest(int source, int target, int code, String text) {
        return false;
    }

    protected void onStatus(int id, String text) {
    }

    protected void onEvent(String type, String text) {
    }

    protected void paintTask(Graphics graphics, int y) {
    }

    protected void onStop() {
    }

    public String toString() {
        return "";
    }
}
