/*
 * Builds outgoing packets. Each method opens a packet with its own entry of the opcode table,
 * writes its arguments in the order the receiver must read them, and closes the packet with
 * finish. All of them share one lazily created instance. Overloads with the same name use
 * different table entries, so the declared types of the arguments decide which packet goes out and
 * how wide each field is written.
 */
package unnamed;

public final class Commands extends PacketWriter2 {

    /**
     * Created on the first getInstance call and shared by every caller after it.
     */
    private static Commands instance;

    // hidden like the other senders' opcode tables
    private static final int[] opcodes = new int[0];

    public static Commands getInstance() {
        if (instance == null) {
            instance = new Commands();
        }
        return instance;
    }

    /**
     * Sends a packet of the given type with an optional string body; with text null, the packet is
     * opened and finished with nothing written.
     */
    public final void open(byte type, String text) {
        this.open(type);
        if (text != null) {
            this.writeString(text);
        }
        this.finish();
    }

    public final void addCoins(int amount) {
        this.open((byte) opcodes[0]);
        this.writeInt(amount);
        this.finish();
    }

    /**
     * Same int, byte, int layout as sendCommand and sendIntMessage, but under its own entry; the
     * String overload below takes the next entry.
     */
    public final void dispatch(int ownerId, byte type, int value) {
        this.open((byte) opcodes[1]);
        this.writeInt(ownerId);
        this.writeByte(type);
        this.writeInt(value);
        this.finish();
    }

    public final void dispatch(int ownerId, byte type, String text) {
        this.open((byte) opcodes[2]);
        this.writeInt(ownerId);
        this.writeByte(type);
        this.writeString(text);
        this.finish();
    }

    /**
     * Uses the last entry, 52, though it is declared among the first methods; entries follow no
     * declaration order.
     */
    public final void moveItem(short itemId, byte mode, byte target) {
        this.open((byte) opcodes[52]);
        this.writeShort(itemId);
        this.writeByte(mode);
        this.writeByte(target);
        this.finish();
    }

    public final void openScreen(int screenId) {
        this.open((byte) opcodes[3]);
        this.writeInt(screenId);
        this.finish();
    }

    public final void playMusic(int trackId) {
        this.open((byte) opcodes[4]);
        this.writeInt(trackId);
        this.finish();
    }

    public final void removeMail(int mailId) {
        this.open((byte) opcodes[5]);
        this.writeInt(mailId);
        this.finish();
    }

    public final void request(int kind) {
        this.open((byte) opcodes[6]);
        this.writeInt(kind);
        this.finish();
    }

    /**
     * The image id goes out as a short, matching the short ids that Cache reads back with the
     * image bytes.
     */
    public final void requestImage(short imageId) {
        this.open((byte) opcodes[7]);
        this.writeShort(imageId);
        this.finish();
    }

    public final void requestItem(short kind) {
        this.open((byte) opcodes[8]);
        this.writeShort(kind);
        this.finish();
    }

    public final void requestMap(byte mapId) {
        this.open((byte) opcodes[9]);
        this.writeByte(mapId);
        this.finish();
    }

    public final void select(int itemId) {
        this.open((byte) opcodes[10]);
        this.writeInt(itemId);
        this.finish();
    }

    public final void selectItem(short index, int value) {
        this.open((byte) opcodes[11]);
        this.writeShort(index);
        this.writeInt(value);
        this.finish();
    }

    public final void send(byte index) {
        this.open((byte) opcodes[12]);
        this.writeByte(index);
        this.finish();
    }

    /**
     * Overloaded with sendAction(short, byte): the argument types pick entry 13 or 14 and the body
     * layout.
     */
    public final void sendAction(int first, byte mode, int second) {
        this.open((byte) opcodes[13]);
        this.writeInt(first);
        this.writeByte(mode);
        this.writeInt(second);
        this.finish();
    }

    public final void sendAction(short target, byte action) {
        this.open((byte) opcodes[14]);
        this.writeShort(target);
        this.writeByte(action);
        this.finish();
    }

    public final void sendAmount(int kind, int amount, short target) {
        this.open((byte) opcodes[15]);
        this.writeInt(kind);
        this.writeInt(amount);
        this.writeShort(target);
        this.finish();
    }

    /**
     * The channel byte goes before the message string.
     */
    public final void sendChat(byte channel, String message) {
        this.open((byte) opcodes[16]);
        this.writeByte(channel);
        this.writeString(message);
        this.finish();
    }

    public final void sendCode(int code) {
        this.open((byte) opcodes[17]);
        this.writeInt(code);
        this.finish();
    }

    public final void sendCommand(int first, byte type, int second) {
        this.open((byte) opcodes[18]);
        this.writeInt(first);
        this.writeByte(type);
        this.writeInt(second);
        this.finish();
    }

    /**
     * A four-field form of sendCommand with its own entry: int, byte, int, byte.
     */
    public final void sendCommand(int kind, byte flags, int index, byte data) {
        this.open((byte) opcodes[19]);
        this.writeInt(kind);
        this.writeByte(flags);
        this.writeInt(index);
        this.writeByte(data);
        this.finish();
    }

    public final void sendCount(int count) {
        this.open((byte) opcodes[20]);
        this.writeInt(count);
        this.finish();
    }

    public final void sendFields(String first, String second, String third) {
        this.open((byte) opcodes[21]);
        this.writeString(first);
        this.writeString(second);
        this.writeString(third);
        this.finish();
    }

    public final void sendInt(int value) {
        this.open((byte) opcodes[22]);
        this.writeInt(value);
        this.finish();
    }

    /**
     * Its body layout matches sendStringMessage up to the last field, which is an int here and a
     * string there.
     */
    public final void sendIntMessage(int recipientId, byte type, int payload) {
        this.open((byte) opcodes[23]);
        this.writeInt(recipientId);
        this.writeByte(type);
        this.writeInt(payload);
        this.finish();
    }

    public final void sendLevel(int level) {
        this.open((byte) opcodes[24]);
        this.writeInt(level);
        this.finish();
    }

    public final void sendMessage(int playerId, byte state, String text) {
        this.open((byte) opcodes[25]);
        this.writeInt(playerId);
        this.writeByte(state);
        this.writeString(text);
        this.finish();
    }

    public final void sendMode(byte mode) {
        this.open((byte) opcodes[26]);
        this.writeByte(mode);
        this.finish();
    }

    /**
     * sendPair, sendPoint and sendPosition all write two ints; only the table entry tells them
     * apart.
     */
    public final void sendPair(int first, int second) {
        this.open((byte) opcodes[27]);
        this.writeInt(first);
        this.writeInt(second);
        this.finish();
    }

    public final void sendPing(int playerId) {
        this.open((byte) opcodes[28]);
        this.writeInt(playerId);
        this.finish();
    }

    public final void sendPoint(int x, int y) {
        this.open((byte) opcodes[29]);
        this.writeInt(x);
        this.writeInt(y);
        this.finish();
    }

    public final void sendPosition(int x, int y) {
        this.open((byte) opcodes[30]);
        this.writeInt(x);
        this.writeInt(y);
        this.finish();
    }

    public final void sendQuery(int kind) {
        this.open((byte) opcodes[31]);
        this.writeInt(kind);
        this.finish();
    }

    public final void sendRefresh(int kind) {
        this.open((byte) opcodes[32]);
        this.writeInt(kind);
        this.finish();
    }

    public final void sendReward(short itemId, int amount) {
        this.open((byte) opcodes[33]);
        this.writeShort(itemId);
        this.writeInt(amount);
        this.finish();
    }

    public final void sendSelect(int id) {
        this.open((byte) opcodes[34]);
        this.writeInt(id);
        this.finish();
    }

    public final void sendSelection(int selection) {
        this.open((byte) opcodes[35]);
        this.writeInt(selection);
        this.finish();
    }

    public final void sendStringMessage(int recipientId, byte type, String payload) {
        this.open((byte) opcodes[36]);
        this.writeInt(recipientId);
        this.writeByte(type);
        this.writeString(payload);
        this.finish();
    }

    public final void sendTarget(short target) {
        this.open((byte) opcodes[37]);
        this.writeShort(target);
        this.finish();
    }

    public final void sendTargetAction(int target, int turn) {
        this.open((byte) opcodes[38]);
        this.writeInt(target);
        this.writeInt(turn);
        this.finish();
    }

    /**
     * The string comes first here and the kind byte after it, the reverse of the channel-first
     * order of sendChat.
     */
    public final void sendText(String text, byte kind) {
        this.open((byte) opcodes[39]);
        this.writeString(text);
        this.writeByte(kind);
        this.finish();
    }

    public final void sendValue(int value) {
        this.open((byte) opcodes[40]);
        this.writeInt(value);
        this.finish();
    }

    /**
     * The two-int overload of sendValue; a single int goes out under entry 40 instead.
     */
    public final void sendValue(int id, int value) {
        this.open((byte) opcodes[41]);
        this.writeInt(id);
        this.writeInt(value);
        this.finish();
    }

    public final void sendWait(int ticks) {
        this.open((byte) opcodes[42]);
        this.writeInt(ticks);
        this.finish();
    }

    public final void sendWhisper(int unitId, String text) {
        this.open((byte) opcodes[43]);
        this.writeInt(unitId);
        this.writeString(text);
        this.finish();
    }

    public final void setMode(int mode, int value) {
        this.open((byte) opcodes[44]);
        this.writeInt(mode);
        this.writeInt(value);
        this.finish();
    }

    /**
     * The value's type chooses the packet: setSlot((short) 3, 5) writes an int under entry 45,
     * while setSlot((short) 3, (byte) 5) writes a byte under entry 46.
     */
    public final void setSlot(short slot, int value) {
        this.open((byte) opcodes[45]);
        this.writeShort(slot);
        this.writeInt(value);
        this.finish();
    }

    public final void setSlot(short slot, byte value) {
        this.open((byte) opcodes[46]);
        this.writeShort(slot);
        this.writeByte(value);
        this.finish();
    }

    public final void setStage(int stage) {
        this.open((byte) opcodes[47]);
        this.writeInt(stage);
        this.finish();
    }

    /**
     * Three strings, written as name, password, text.
     */
    public final void submitForm(String name, String password, String text) {
        this.open((byte) opcodes[48]);
        this.writeString(name);
        this.writeString(password);
        this.writeString(text);
        this.finish();
    }

    public final void swapItems(String first, String second) {
        this.open((byte) opcodes[49]);
        this.writeString(first);
        this.writeString(second);
        this.finish();
    }

    /**
     * The fields alternate int and byte: item id, amount, index, kind.
     */
    public final void useItem(int itemId, byte amount, int index, byte kind) {
        this.open((byte) opcodes[50]);
        this.writeInt(itemId);
        this.writeByte(amount);
        this.writeInt(index);
        this.writeByte(kind);
        this.finish();
    }

    public final void viewUnit(int unitId) {
        this.open((byte) opcodes[51]);
        this.writeInt(unitId);
        this.finish();
    }
}
