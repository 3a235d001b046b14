package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import main.GameMidlet;

public final class DisplayManager {
    /**
     * Fills the login screen's name and password fields and triggers its command handler with
     * values from the layout table.
     */
    public static void setHeaderAndBody(String key, String value) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        LoginScreen login = LoginScreen.getInstance();
        login.nameField.setText(key);
        login.passwordField.setText(value);
        login.onCommand(layoutValues[0], layoutValues[1]);
    }

    /**
     * Puts the two menu items into a vector and hands it with the message to the game state.
     */
    public static void dispatchWithListeners(String message, MenuItem screenCommand,
                                             MenuItem separatorCommand) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Vector items = new Vector();
        items.addElement(screenCommand);
        items.addElement(separatorCommand);
        GameState.showMenu(message, items);
    }

    /**
     * Makes the provided screen current in the MIDlet's display.
     */
    public static void showScreen(Displayable d) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(d);
    }

    /**
     * Возвращает Display к главному экрану игры.
     */
    public static void showMainScreen() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameState.instance);
    }

    /** Decoded int constants. */
    private static int[] layoutValues;
    private static int guardValue;

    private static void initEncodedConfig() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        encodedConfig = decodeString(new byte[] {});
    }

    private static void initLayoutTable() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        layoutValues = new int[encodedConfig.length() / 4];
        for (int i = 0; i < layoutValues.length; i++) {
            layoutValues[i] = (encodedConfig.charAt(i * 4) << 24) |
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
        int len = d.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int mix = (i * 0x0D) & 0xFF;
            result[i] = (byte) ((((d[i] & 0xFF) ^ mix ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                                 - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int storedCRC = ((d[len] & 0xFF) << 8) | (d[len+1] & 0xFF);
        if (checksum != storedCRC) return "";
        try { return new String(result, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    private static String encodedConfig;

    static {
        initEncodedConfig();
        initLayoutTable();
    }
}
