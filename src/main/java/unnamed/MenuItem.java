/*
 * Base menu entry: a label, a kind byte used as a command code, an argument, and an optional
 * action or handler screen. activate dispatches in fixed priority: the action if set, then the
 * handler's onEvent with the kind, then onCommand with kind and argument, sent to the text-entry
 * screen while it is active or to the current screen otherwise. draw writes the label in the game
 * font and onTick does nothing; subclasses in this package override both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem {
    public Action renderer;
    public String label;
    public byte kind;
    /**
     * Extra value sent with the command; it defaults to constant 0, and the three-int constructor
     * narrows it to a byte, so 300 becomes 44.
     */
    public short argument;
    public BaseScreen3 handler;
    /**
     * Must be unpacked before any constructor runs, since each one reads constant 0 as the default
     * argument.
     */
    private static int[] constants;
    private static int unusedCheck;
    private static String packedConstants;

    public MenuItem(String label, Action action) {
        this.argument = (short)MenuItem.constants[0];
        this.label = label;
        this.renderer = action;
    }

    public void onTick() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
    }

    public MenuItem(String label, int kind) {
        this.argument = (short)MenuItem.constants[0];
        this.label = label;
        this.kind = (byte)kind;
    }

    public void draw(Graphics graphics, int x, int y) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        GameState.font.drawText(graphics, this.label, x, y, MenuItem.constants[1]);
    }

    public final void activate() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The action outranks the handler, so an item with both never reaches the handler.
        if (this.renderer != null) {
            this.renderer.execute();
            return;
        }
        if (this.handler != null) {
            // A handler receives only the kind; the argument is not passed on.
            this.handler.onEvent(this.kind);
            return;
        }
        // While text entry is active, commands go to the text-entry screen instead of the current
        // screen.
        if (GameScreen.active) {
            GameScreen.getInstance().onCommand(this.kind, this.argument);
            return;
        }
        GameState.currentScreen.onCommand(this.kind, this.argument);
    }

    static {
        // Runs when the class loads, despite its position among the members; initStrings must come
        // before unpackConstants.
        MenuItem.initStrings();
        MenuItem.unpackConstants();
    }

    public MenuItem(String label, int kind, int argument) {
        this.argument = (short)MenuItem.constants[0];
        this.label = label;
        this.kind = (byte)kind;
        // Replaces the default set above; the byte cast keeps -128..127 and wraps other values.
        this.argument = (short)(byte)argument;
    }

    private static void initStrings() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        packedConstants = decodeString(new byte[0]);
    }

    public MenuItem(String label, int kind, BaseScreen3 baseScreen3) {
        this.argument = (short)MenuItem.constants[0];
        this.label = label;
        this.kind = (byte)kind;
        this.handler = baseScreen3;
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The payload excludes the two trailing checksum bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Unpacks four chars into each int.
    private static void unpackConstants() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        String packed = packedConstants;
        // Four chars make one int, so leftover chars are dropped.
        constants = new int[packed.length() / 4];
        int i = 0;
        while (i < constants.length) {
            MenuItem.constants[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
            i = i + 1;
        }
    }
}
