package unnamed;

public final class EventBus extends PacketWriter2 {

    private static EventBus instance;

    // hidden like the other senders' opcode tables
    private static final int[] opcodes = new int[0];

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public final void requestEnter(int targetId) {
        this.open((byte) opcodes[0]);
        this.writeInt2(targetId);
        this.finish();
    }

    public final void requestList(int kind) {
        this.open((byte) opcodes[1]);
        this.writeInt2(kind);
        this.finish();
    }

    public final void requestVisit(int unitId) {
        this.open((byte) opcodes[2]);
        this.writeInt2(unitId);
        this.finish();
    }

    public final void sendInput(String text, int first, int second) {
        this.open((byte) opcodes[3]);
        this.writeString(text);
        this.writeInt2(first);
        this.writeInt2(second);
        this.finish();
    }

    public final void sendObjectMove(short spriteId, int fromX, int fromY, int toX, int toY, byte transform) {
        this.open((byte) opcodes[4]);
        this.writeShort2(spriteId);
        this.writeInt2(fromX);
        this.writeInt2(fromY);
        this.writeInt2(toX);
        this.writeInt2(toY);
        this.writeByte2(transform);
        this.finish();
    }

    public final void sendTiles(short[] tiles, int mode) {
        this.open((byte) opcodes[5]);
        this.writeShort2(tiles.length);
        for (int i = 0; i < tiles.length; i++) {
            this.writeShort2(tiles[i]);
        }
        this.writeInt2(mode);
        this.finish();
    }

    public final void sendObjectRemove(short spriteId, int x, int y) {
        this.open((byte) opcodes[6]);
        this.writeShort2(spriteId);
        this.writeByte2(x);
        this.writeByte2(y);
        this.finish();
    }
}
