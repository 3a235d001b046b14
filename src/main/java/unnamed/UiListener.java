/*
 * Callbacks for incoming packets and for connection open, close, timeout and failure events.
 */
package unnamed;

public interface UiListener {
    void onPacket(Packet packet);

    void onOpen();

    void onClosed();

    void onTimeout();

    void connectionFailed();

    void onConnectionTimeout();
}
