/*
 * Callback type for objects that take a packet to handle.
 */
package unnamed;

public interface PacketListener {
    void handlePacket(Packet packet);
}
