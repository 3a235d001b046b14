/*
 * Writes the map editor's and the visits' requests to the server. Each method opens a packet with
 * its own entry from the opcode table, writes its fields in a fixed order and finishes the packet,
 * so the order of the write calls is the wire format.
 */
package unnamed;

public final class EventBus extends PacketWriter2 {

    /**
     * Created lazily on the first getInstance call, without synchronisation.
     */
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
        this.writeInt(targetId);
        this.finish();
    }

    public final void requestList(int kind) {
        this.open((byte) opcodes[1]);
        this.writeInt(kind);
        this.finish();
    }

    public final void requestVisit(int unitId) {
        this.open((byte) opcodes[2]);
        this.writeInt(unitId);
        this.finish();
    }

    public final void sendInput(String text, int first, int second) {
        this.open((byte) opcodes[3]);
        this.writeString(text);
        this.writeInt(first);
        this.writeInt(second);
        this.finish();
    }

    /**
     * Coordinates go out as four ints, source before destination, followed by one transform byte.
     */
    public final void sendObjectMove(short spriteId, int fromX, int fromY, int toX, int toY, byte transform) {
        this.open((byte) opcodes[4]);
        this.writeShort(spriteId);
        this.writeInt(fromX);
        this.writeInt(fromY);
        this.writeInt(toX);
        this.writeInt(toY);
        this.writeByte(transform);
        this.finish();
    }

    /**
     * A short length comes first, then each tile as a short, then the mode as an int.
     */
    public final void sendTiles(short[] tiles, int mode) {
        this.open((byte) opcodes[5]);
        this.writeShort(tiles.length);
        for (int i = 0; i < tiles.length; i++) {
            this.writeShort(tiles[i]);
        }
        this.writeInt(mode);
        this.finish();
    }

    /**
     * Unlike sendObjectMove, the cell coordinates here are written with writeByte rather than as
     * ints.
     */
    public final void sendObjectRemove(short spriteId, int x, int y) {
        this.open((byte) opcodes[6]);
        this.writeShort(spriteId);
        this.writeByte(x);
        this.writeByte(y);
        this.finish();
    }
}
