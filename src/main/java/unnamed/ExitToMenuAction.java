/*
 * Action that ends the online session and returns to the login screen. It sets
 * GameMidlet.appState, clears both handlers on the Context, disconnects the socket and shows the
 * login screen. It then clears the active dialog, releases the sound player and resets pending
 * store data. Its numbers are read at class load: initEncoded decodes the byte array and
 * initConstants packs the result into ints, so the two must run in that order.
 */
package unnamed;

import main.GameMidlet;

final class ExitToMenuAction
implements Action {
    private static int[] constants;
    private static int guard;
    private static String encoded;

    /**
     * The handler argument is not stored; execute works only on shared singletons and static
     * state.
     */
    ExitToMenuAction(MessageHandler menuHandler) {
    }

    private static void initEncoded() {
        if (guard != guard) {
            int n = ExitToMenuAction.guard;
        }
        // Six bytes leave four payload bytes before the two-byte checksum that decodeString
        // verifies.
        byte[] data = new byte[6];
        data[0] = 117;
        data[1] = 127;
        data[2] = 1;
        data[3] = 88;
        data[5] = 8;
        encoded = ExitToMenuAction.decodeString(data);
    }

    // Decodes a checksummed byte string; returns "" when the checksum does not match.
    private static String decodeString(byte[] bytes) {
        if (guard != guard) {
            int n = ExitToMenuAction.guard;
        }
        int length = bytes.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)((bytes[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }
        int hash = 0;
        for (int i = 0; i < length; ++i) {
            hash = hash * 31 + (decoded[i] & 255) & 65535;
        }
        // A mismatch yields an empty string, which initConstants turns into an empty constants
        // array.
        if (hash != ((bytes[length] & 255) << 8 | bytes[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    @Override
    public final void execute() {
        if (guard != guard) {
            int n = ExitToMenuAction.guard;
        }
        // Sets the app state before anything else runs, then clears the handler and packet handler
        // before the socket is disconnected.
        GameMidlet.appState = constants[0];
        Context.getInstance().handler = null;
        Context.getInstance().packetHandler = null;
        SocketConnection2.getInstance().disconnect();
        LoginScreen.getInstance().show();
        GameState.activeDialog = null;
        SoundPlayer.instance.release();
        GameDataStore.resetPending();
    }

    // Unpacks the integer constants, four chars per value.
    private static void initConstants() {
        if (guard != guard) {
            int n = ExitToMenuAction.guard;
        }
        String string = encoded;
        // Characters beyond the last full group of four are dropped.
        int count = string.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            int offset = i * 4;
            ExitToMenuAction.constants[i] = string.charAt(offset) << 24 | string.charAt(offset + 1) << 16 | string.charAt(offset + 2) << 8 | string.charAt(offset + 3);
        }
    }

    static {
        ExitToMenuAction.initEncoded();
        ExitToMenuAction.initConstants();
    }
}
