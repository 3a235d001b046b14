package unnamed;

public final class PacketHandler5 implements PacketListener {

    static final PacketHandler5 instance = new PacketHandler5();

    public static void register() {
        Context.getInstance().handler = instance;
    }

    @Override
    public final void handlePacket(Packet packet) {
        // the cases of the world packets are not in the decompiled source
    }
}
