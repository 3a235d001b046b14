/*
 * Tears down a game session and returns to the login screen. resetGame takes the MIDlet mode from
 * the decoded table, detaches the context handlers, stops the runner, resets the session and
 * socket, replaces the player objects, shows the login screen, releases sound and resets pending
 * store data. resetIfNotInGame runs it only when the login screen is not current.
 */
package unnamed;

import main.GameMidlet;

/**
 * Clears the runtime state of a game session.
 */
public final class GameResetter {
    static {
        // Must run before initConfigTable, which reads encodedConfig; the other order would take
        // the length of a null string.
        initEncodedConfig();
        initConfigTable();
    }

    private static String encodedConfig;
    /** Decoded int constants. */
    private static int[] configTable;
    private static int guardValue;

    private static void initEncodedConfig() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        encodedConfig = decodeString(new byte[] {
            119, -12, -69, -93, 0, 8
        });
    }

    /**
     * Clears the session objects and reinitialises the login screen.
     */
    public static void resetGame() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Reads the first decoded entry, so the table must hold at least one int or this throws.
        GameMidlet.mode = configTable[0];

        Context.getInstance().handler = null;
        Context.getInstance().packetHandler = null;

        TaskRunner2.stop();

        SessionState.getInstance().reset();

        SocketConnection2.getInstance().disconnect();

        LevelMap.sprites.removeAllElements();
        // New objects replace the old ones, so code still holding the old references keeps the old
        // data.
        GameMidlet.player = new Unit();
        GameMidlet.playerStats = new CellData();
        GameState.activeDialog = null;

        LoginScreen.getInstance().show();
        LoginScreen.getInstance().loadResources();

        SoundPlayer.instance.release();

        GameDataStore.resetPending();
    }

    /**
     * Runs {@link #resetGame()} unless the login screen is the current screen.
     */
    public static void resetIfNotInGame() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // inGame is true when the current screen is not a LoginScreen; only then is the session
        // reset, so a call from the login screen does nothing.
        boolean inGame = !isInGameScreen();
        if (inGame) {
            resetGame();
        }
    }

    public static boolean isInGameScreen() {
        // True while the current screen is the login screen.
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // A null current screen gives false, so resetIfNotInGame would then reset.
        return GameState.currentScreen instanceof LoginScreen;
    }

    private static void initConfigTable() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Four chars make one int; leftover chars are dropped and an empty string gives an empty
        // table.
        configTable = new int[encodedConfig.length() / 4];
        for (int i = 0; i < configTable.length; i++) {
            // The first char lands in the top byte: chars 0, 0, 1, 2 pack to 1*256 + 2 = 258.
            configTable[i] = (encodedConfig.charAt(i * 4) << 24) |
                             (encodedConfig.charAt(i * 4 + 1) << 16) |
                             (encodedConfig.charAt(i * 4 + 2) << 8) |
                             encodedConfig.charAt(i * 4 + 3);
        }
    }

    /**
     * Decodes an encoded string; returns an empty string if the trailing checksum does not match.
     */
    private static String decodeString(byte[] d) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // The final two bytes hold the checksum, so len counts only the payload.
        int len = d.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int mix = (i * 0x0D) & 0xFF;
            result[i] = (byte) ((((d[i] & 0xFF) ^ mix ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                                 - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        // The checksum is kept to 16 bits: bytes 1 then 2 give 1*31 + 2 = 33.
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int storedCRC = ((d[len] & 0xFF) << 8) | (d[len+1] & 0xFF);
        // A mismatch returns an empty string instead of throwing.
        if (checksum != storedCRC) return "";
        try { return new String(result, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
}
