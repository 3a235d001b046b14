/*
 * Gives other code one shared object, instance, whose methods forward to the player, settings,
 * display, packet-sender, command and game-state singletons so callers need not reach them
 * directly. The static block first sets NUMBERS from an encoded byte array and then unpacks it
 * into the int table N. Nearly every method reads N for the values it passes, returns or compares
 * against zero, so the class must be fully initialized before any call.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import main.GameMidlet;

public class GameFacade3 {

    /**
     * Built in textual order before the static block fills N; this works only because the default
     * constructor reads nothing from N.
     */
    public static GameFacade3 instance = new GameFacade3();

    private static String NUMBERS;
    /**
     * Filled by initNumbers; each method that indexes it relies on the static block having run
     * first.
     */
    private static int[] N;

    // NUMBERS の 4 文字ごとを 1 つの int に展開する
    private static void initNumbers() {
        String s = NUMBERS;
        // Each group of four chars becomes one int, first char in the top byte; chars 0,0,1,2 give
        // 0x0102 = 258. A trailing group shorter than four is dropped by the division, and an
        // empty NUMBERS gives an empty table.
        int len = s.length() / 4;
        N = new int[len];
        for (int i2 = 0; i2 < len; i2++) {
            // Chars are ORed without masking, so a char above 0xFF spills into its neighbour's
            // byte.
            N[i2] = s.charAt(i2 * 4) << 24 | s.charAt(i2 * 4 + 1) << 16 | s.charAt(i2 * 4 + 2) << 8
                    | s.charAt(i2 * 4 + 3);
        }
    }

    static {
        // initNumbers reads NUMBERS, so initStrings must run first.
        initStrings();
        initNumbers();
    }

    public void sendPointer(int first, int second) {
        PacketSender.getInstance().sendTarget(first, second);
    }

    public void setSlotValue(int slot, int value) {
        Commands.getInstance().setSlot((short) slot, value);
    }

    public void clearSlot(int slot) {
        // Same call as setSlotValue, but the value is N[0] narrowed to a byte.
        Commands.getInstance().setSlot((short) slot, (byte) N[0]);
    }

    public void openScreen() {
        // The casts require GameMidlet.player to be a Sprite, or a ClassCastException is thrown.
        PacketSender.getInstance().sendQuad(((Sprite) GameMidlet.player).posX,
                ((Sprite) GameMidlet.player).posY, N[3], N[1]);
    }

    public void sendKey(int keyCode, boolean pressed) {
        GameState state = GameState.instance;
        // Key events are dropped silently when no GameState exists.
        if (state != null) {
            // The flag is set only for the dispatch; the finally block resets it from N[1] even if
            // the handler throws, so an exception cannot leave it in its temporary state.
            CycleScheduler.disabled = N[0] != 0;
            try {
                if (pressed) {
                    state.keyPressed(keyCode);
                } else {
                    state.keyReleased(keyCode);
                }
            } finally {
                CycleScheduler.disabled = N[1] != 0;
            }
        }
    }

    public int getCurrentValue() {
        return GameMidlet.player.getCurrentStat();
    }

    public void setMode(int mode) {
        Commands.getInstance().setMode(mode, N[0]);
    }

    public void showMessage(String message) {
        GameState.showAlert(message);
    }

    public int getVolume() {
        return GameMidlet.settings.volume;
    }

    public Unit getHandler() {
        return GameScreen2.activeUnit;
    }

    public boolean isInGameCanvas() {
        Displayable current = Display.getDisplay(GameMidlet.instance).getCurrent();
        // Returns the boolean form of N[1] when EntryScreen recognizes the current displayable,
        // otherwise that of N[0].
        if (EntryScreen.isOwnScreen(current)) {
            return N[1] != 0;
        }
        return N[0] != 0;
    }

    public int getItemValue(int id) {
        Sprite2 item = GameData.getItem((short) id);
        // The id is narrowed to short first, so ids outside the short range wrap; an unknown id
        // yields N[2] instead of flags.
        return item == null ? N[2] : item.flags;
    }

    public void sendDrag(int first, int second, int third) {
        PacketSender.getInstance().sendTriple(first, second, third);
    }

    public void setVolume(int volume) {
        // Only the low 8 bits are stored; 300 becomes 44.
        GameMidlet.settings.volume = (byte) volume;
    }

    public void sendButton(int id) {
        PacketSender.getInstance().sendShort((short) id);
    }

    // 難読化された文字列を復号する。チェックサム不一致時は空文字列を返す
    private static String decodeString(byte[] data) {
        // The last two bytes of data hold a big-endian 16-bit checksum of the decoded bytes; each
        // earlier byte is XORed with i*13 and a table byte, then reduced by another table byte.
        int length = data.length - 2;
        byte[] result = new byte[length];
        byte[] keyTable = new byte[]{};
        for (int i = 0; i < length; i++) {
            int enc = data[i] & 0xFF;
            int step = i * 13 & 0xFF;
            int keyIndex = (i * 7 + 3) & 0xF;
            int keyByte = keyTable[keyIndex] & 0xFF;
            int decrypted = (enc ^ step ^ keyByte) - (keyTable[i & 0xF] & 0xFF);
            result[i] = (byte) (decrypted & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits at each step; bytes 1,2 give 1, then 1*31+2 = 33.
            checksum = checksum * 31 + (result[i] & 0xFF);
            checksum &= 0xFFFF;
        }
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        // A mismatch gives an empty string rather than an exception, which makes initNumbers build
        // an empty N.
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void openHelp() {
        GameState.showHelp(StringTable.helpText);
    }

    public String getItemName(int id) {
        Sprite2 item = GameData.getItem((short) id);
        // Unknown ids give an empty name.
        return item == null ? "" : GameData.getItemName(item);
    }

    public boolean isSoundEnabled() {
        // Reports the socket singleton's connected flag, not a stored setting.
        return SocketConnection2.getInstance().connected;
    }

    public int getBestScore() {
        // An N[1] outside the stats array throws ArrayIndexOutOfBoundsException.
        return GameMidlet.player.stats[N[1]];
    }

    private static void initStrings() {
        NUMBERS = decodeString(new byte[]{127, -49, 92, 0, 24, 33, -52, 22, -59, 53, 120, -7, 86, -9, 0, -12, -81, 31, -84, -47, 29, 115});
    }

    public void showNotice(String message) {
        GameState.showAlert(message);
    }

    public int getDifficulty() {
        return GameMidlet.settings.difficulty;
    }

    public void setDifficulty(int difficulty) {
        // Narrowed to byte like the volume, keeping only the low 8 bits.
        GameMidlet.settings.difficulty = (byte) difficulty;
    }
}
