package unnamed;

import java.util.Vector;

/**
 * What the tasks wait for from the game: a map change (flushSignal), a started action (startSignal),
 * a received list (stopSignal with queue), a received value list (valuesSignal with values), and a
 * count of screen changes.
 */
public final class Signals {
    public static final Signals instance = new Signals();
    public static final CounterMonitor flushSignal = new CounterMonitor();
    public static final CounterMonitor startSignal = new CounterMonitor();
    public static final CounterMonitor stopSignal = new CounterMonitor();
    public static final CounterMonitor valuesSignal = new CounterMonitor();
    public static volatile Vector queue;
    public static volatile boolean queueBusy;
    public static volatile int[] values;
    public static volatile boolean valuesBusy;
    private int screenChanges;

    private Signals() {
    }

    /**
     * Values are taken only while a requester has set valuesBusy. Otherwise it returns false and
     * keeps nothing.
     */
    public static boolean handleTouch(int[] received) {
        if (!valuesBusy) {
            return false;
        }
        // values is stored before the busy flag clears and the signal counts, so a woken waiter
        // finds the new values.
        values = received;
        valuesBusy = false;
        valuesSignal.increment();
        return true;
    }

    /**
     * The same handshake for lists, using queueBusy and stopSignal.
     */
    public static boolean handleList(Vector received) {
        if (!queueBusy) {
            return false;
        }
        queue = received;
        queueBusy = false;
        stopSignal.increment();
        return true;
    }

    /**
     * Synchronized, so increments from several threads are not lost.
     */
    public synchronized void onScreenChanged() {
        screenChanges++;
    }

    public synchronized int getCount() {
        return screenChanges;
    }

    public void flush() {
        flushSignal.increment();
    }
}
