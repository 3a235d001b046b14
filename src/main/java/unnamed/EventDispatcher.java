/*
 * Two shared CounterMonitor objects, both created when the class loads.
 */
package unnamed;

public final class EventDispatcher {

    public static final CounterMonitor instance = new CounterMonitor();
    public static final CounterMonitor secondary = new CounterMonitor();
}
