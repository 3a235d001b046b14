package unnamed;

// Sends what the player picks in the item menu: an entry's action, or the confirm / cancel of the pending one.
public final class ActionRouter extends PacketWriter2 {

    private static ActionRouter instance;

    // hidden like the other senders' opcode tables
    private static final int[] opcodes = new int[0];

    public static ActionRouter getInstance() {
        if (instance == null) {
            instance = new ActionRouter();
        }
        return instance;
    }

    public final void confirmAction() {
        // The packet opens with its opcode from the table, and finish closes it. Confirm and
        // cancel carry no fields.
        this.open((byte) opcodes[0]);
        this.finish();
    }

    public final void cancelAction() {
        this.open((byte) opcodes[1]);
        this.finish();
    }

    public final void performAction(byte mode) {
        this.open((byte) opcodes[2]);
        // The mode follows the opcode as a single byte.
        this.writeByte(mode);
        this.finish();
    }
}
