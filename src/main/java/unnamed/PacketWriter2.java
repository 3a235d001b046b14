package unnamed;

import java.io.IOException;

public class PacketWriter2 {

    protected Packet stream;
    private SocketConnection2 sender = SocketConnection2.getInstance();

    public final void open(byte commandId) {
        // Create the packet object
        stream = new Packet(commandId);
    }

    public final void writeString(String value) {
        try {
            this.stream.getOutput().writeUTF(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void writeByte(int value) {
        try {
            this.stream.getOutput().writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void writeInt(int value) {
        try {
            this.stream.getOutput().writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void writeShort(int value) {
        try {
            this.stream.getOutput().writeShort(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void finish() {
        // The game's first packet opens the connection, as Session.tryConnect does; while the thread that
        // connect started runs (it sets connecting only once it runs), the next ones open no second one
        if (!sender.isConnected() && !sender.connecting && (sender.connectThread == null || !sender.connectThread.isAlive())) {
            sender.setListener(Context.getInstance());
            sender.connect(SocketConnection2.serverAddress);
        }
        // Send the packet
        sender.send(this.stream);
        this.stream.close();
    }
}
