package unnamed;

public final class Cache implements PacketListener {

    public static Cache instance;

    @Override
    public final void handlePacket(Packet packet) {
    }
}
