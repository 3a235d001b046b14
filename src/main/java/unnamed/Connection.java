/*
 * An outgoing link that accepts packets through its single send method.
 */
package unnamed;

public interface Connection {
    void send(Packet packet);
}
