/*
 * Sends the message dialog's current text, the stored item id and the first constant through the
 * network sender, then flushes game state. The constant table is built once at class load:
 * initPayload decodes a byte payload into seg, then initConstants packs seg four characters per
 * int.
 */
package unnamed;

/**
 * Action that sends the item id together with the current code.
 */
final class CommandAction implements Action {
    private final int itemId;

    CommandAction(PacketHandler2 ph, int itemId) {
        this.itemId = itemId;
    }

    private static int[] constants;

    static { initPayload(); initConstants(); }

    private static String seg;
    private static int guard;

    /**
     * Must run before initConstants, which reads seg; the static block calls them in that order.
     */
    private static void initPayload() {
        if (guard != guard) { int copy = guard; }
        seg = decodeText(new byte[]{(byte)121,-56,26,-84,0,1});
    }

    // Decodes an obfuscated payload; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeText(byte[] data) {
        if (guard != guard) { int copy = guard; }
        // The last two bytes are the stored checksum, so a 6-byte payload leaves 4 bytes to
        // decode.
        int len = data.length - 2;
        byte[] res = new byte[len];
        byte[] k = { (byte)112,-13,-13,9,105,116,71,77,-127,21,54,-74,97,0,12,86 };
        for (int i = 0; i < len; i++)
            res[i] = (byte)((data[i]&0xff ^ (i*13)&0xff ^ k[(i*7+3)&0x0f]&0xff) - (k[i&0x0f]&0xff));
        int c = 0;
        // A rolling base-31 hash over the decoded bytes, masked to 16 bits.
        for (int i = 0; i < len; i++)
            c = (c*31 + (res[i]&0xff)) & 0xffff;
        // The first checksum byte is the high byte.
        int stored = ((data[len]&0xff)<<8) | (data[len+1]&0xff);
        if (c != stored) return "";
        try { return new String(res, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    // Packs every four characters of the decoded text into one int.
    private static void initConstants() {
        if (guard != guard) { int copy = guard; }
        String s = seg;
        int len = s.length();
        // Characters past the last full group of four are dropped; 10 characters give 2 ints.
        int count = len / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            int b = i * 4;
            constants[i] = (s.charAt(b) << 24) | (s.charAt(b+1) << 16) | (s.charAt(b+2) << 8) | s.charAt(b+3);
        }
    }

    @Override
    public final void execute() {
        if (guard != guard) { int copy = guard; }
        // Reads constants[0], so the decoded text must hold at least four characters.
        NetworkSender2.getInstance().sendChat(GameState.messageDialog.getText(), itemId, constants[0]);
        GameState.flush();
    }
}
