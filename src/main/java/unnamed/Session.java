/*
 * Connects through the shared SocketConnection2, blocking and polling every 100 ms. Returns null
 * once connected (or already connected) and the not-connected text on failure.
 */
package unnamed;

public final class Session {

    public static String tryConnect() {
        SocketConnection2 connection = SocketConnection2.getInstance();
        if (connection.isConnected() && !connection.connecting) {
            return null;
        }
        connection.setListener(Context.getInstance());
        connection.connect(SocketConnection2.serverAddress);
        // Failure comes after 20 s without connecting ever being seen. Once it has been seen,
        // there is no limit, but dropping to not connected fails at once.
        long deadline = System.currentTimeMillis() + 20000L;
        boolean started = false;
        while (!connection.isConnected() || connection.connecting) {
            if (connection.connecting) {
                started = true;
            } else if (started || System.currentTimeMillis() >= deadline) {
                return StringTable.notConnectedText;
            }
            CounterMonitor.pause(100L);
        }
        return null;
    }
}
