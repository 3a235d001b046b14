package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class Context implements UiListener {

    public static Context instance = new Context();
    public static int counterValue;
    public PacketListener handler;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public final void onPacket(Packet packet) {
        PacketListener current = this.handler;
        if (current != null) {
            current.handlePacket(packet);
        }
        packet.close();
    }

    @Override
    public final void onOpen() {
        this.handler = null;
    }

    @Override
    public final void onClosed() {
        this.showLost();
    }

    @Override
    public final void onTimeout() {
        this.showLost();
    }

    @Override
    public final void connectionFailed() {
        this.showLost();
    }

    @Override
    public final void onConnectionTimeout() {
        this.showLost();
    }

    private void showLost() {
        new MessageHandler().showMessage(StringTable.notConnectedText, true);
    }

    public static Vector readRecords(Packet packet) throws IOException {
        Vector records = new Vector();
        short count = packet.getInput().readShort();
        for (int i = 0; i < count; i++) {
            records.addElement(PacketDispatcher.readRecord(packet));
        }
        return records;
    }

    public static void handleConfigA(Packet packet) {
        PacketHandler5.instance.handlePacket(packet);
    }

    public static void handleConfigB(Packet packet) {
        PacketHandler5.instance.handlePacket(packet);
    }

    public static void applyUpdate(Packet packet) {
        PacketHandler5.instance.handlePacket(packet);
    }

    public static void applyReset(Packet packet) {
        MessageHandler.resetGame();
    }
}
