/*
 * Singleton screen that hosts a one-line text editor near the bottom of the display, with left and
 * right soft-key items and the editor's own view as a third item. Keys reach the editor through
 * openMenu, which acts only when no dialog is open and marks the screen active once some text
 * exists, and afterwards through updateMenu while it is active. Confirming (command 1) first
 * offers the text to CodeRedeemer and, if it is not redeemed, passes it to the stored listener,
 * then clears the editor; a confirm less than two seconds after the last accepted one is ignored.
 * The static active flag is shared with MenuItem, which routes commands here while it is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen
extends BaseScreen3 {
    /**
     * Editor shown by this screen; layoutMenu recomputes its y and width.
     */
    public TextEditor menu;
    /**
     * Receives the entered text on confirm; openMenu sets it only once the editor holds text.
     */
    public EventListener listener;
    /**
     * Time of the last accepted confirm in milliseconds, used to drop repeats within 2000 ms.
     */
    private long lastActionTime;
    /**
     * True while text entry is in progress; updateMenu forwards keys only then, and
     * MenuItem.activate sends commands here instead of to the current screen.
     */
    public static boolean active;
    public static GameScreen instance;
    private static int[] constants;
    private static int unusedCheck;
    private static String packedConstants;

    /**
     * Reached through getInstance; the static initializer has already unpacked the constants read
     * here.
     */
    protected GameScreen() {
        super.primaryItem = new MenuItem(StringTable.inputLeftLabel, constants[0]);
        this.secondaryItem = new MenuItem(StringTable.inputRightLabel, constants[1]);
        this.menu = new TextEditor();
        this.menu.repeatOnHold = constants[0] != 0;
        this.menu.setFocused(constants[1] != 0);
        // layoutMenu must run before the x placement below, because it sets the width that line
        // reads.
        this.layoutMenu();
        // The spare width is divided by constant 3; for example, a 240-pixel screen and a
        // 200-pixel editor with a divisor of 2 give x = 20.
        this.menu.x = (GameState.screenWidth - this.menu.width) / constants[3];
        this.menu.setMaxLength(constants[4]);
        // The editor's view becomes the third item, so paint and the board overlay draw it beside
        // the two soft keys.
        this.tertiaryItem = this.menu.getView();
    }

    public final void updateMenu(int key) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // Keys are ignored until openMenu has set active.
        if (active) {
            this.menu.handleKeyEvent(key);
        }
    }

    private static void initStrings() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        packedConstants = decodeString(new byte[0]);
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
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

    public static GameScreen getInstance() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The instance is created on the first call and returned on every later call.
        if (instance == null) {
            instance = new GameScreen();
            return instance;
        }
        return instance;
    }

    public final void layoutMenu() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The editor is anchored above the footer: screen height less the footer height, the
        // editor's anchorY and the margin in constant 5.
        this.menu.y = GameState.screenHeight - GameState.footerHeight - this.menu.anchorY - constants[5];
        if (BoardScreen.listening) {
            TextEditor textEditor = this.menu;
            // While the board is listening, the editor moves up by a further stepSize times
            // constant 3.
            textEditor.y -= constants[3] * BaseScreen3.stepSize;
        }
        // Width is the screen width less the margin in constant 6, recomputed on every layout.
        this.menu.width = GameState.screenWidth - constants[6];
    }

    public final void openMenu(int key, EventListener eventListener) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // While a dialog is open the key is dropped and the layout is not refreshed.
        if (GameState.activeDialog == null) {
            this.menu.handleKeyEvent(key);
            // The listener and active flag change only when the editor holds text after the key,
            // so a key that leaves it empty does not start entry.
            if (!this.menu.getText().equals("")) {
                this.listener = eventListener;
                active = constants[1] != 0;
            }
            // Layout is recomputed after every key handled here, whether or not entry started.
            this.layoutMenu();
        }
    }

    // Unpacks four chars into each int.
    private static void unpackConstants() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        String packed = packedConstants;
        // Four chars per int; leftover chars are dropped by the division.
        constants = new int[packed.length() / 4];
        int i = 0;
        while (i < constants.length) {
            GameScreen.constants[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
            i = i + 1;
        }
    }

    public final void resetMenu() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // Clears the editor and ends entry without calling the listener.
        this.menu.setText("");
        active = constants[0] != 0;
        this.menu.setFocused(constants[1] != 0);
        // When the board is listening and the grid has started, this stops the grid, resets one of
        // its states and then flushes the game state.
        if (BoardScreen.listening && GridScreen.started) {
            GridScreen.started = constants[0] != 0;
            GridScreen.getInstance().states[constants[2]] = constants[0];
            GameState.instance.flush();
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        if (BoardScreen.listening) {
            // In board-listening mode the board draws the overlay with all three items instead of
            // the normal painting; the editor is painted on top in both cases.
            BoardScreen.paintOverlay(graphics, super.primaryItem, this.secondaryItem, this.tertiaryItem);
        } else {
            super.paint(graphics);
        }
        this.menu.paint(graphics);
    }

    @Override
    public final void onCommand(int command, int argument) {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        switch (command) {
            case 0: {
                // Cancel: the same reset as the start of resetMenu, leaving the grid untouched.
                this.menu.setText("");
                GameScreen.active = GameScreen.constants[0] != 0;
                this.menu.setFocused(GameScreen.constants[1] != 0);
                return;
            }
            case 1: {
                long now;
                // lastActionTime advances only when a listener exists, so without one each confirm
                // is measured against the last accepted one.
                if ((now = System.currentTimeMillis()) - this.lastActionTime < 2000) {
                    return;
                }
                if (this.listener != null) {
                    // Redeemed codes are used up and never reach the listener.
                    if (!CodeRedeemer.redeem(this.menu.getText())) {
                        this.listener.onTextEntered(this.menu.getText());
                    }
                    this.menu.setText("");
                    GameScreen.active = GameScreen.constants[0] != 0;
                    this.menu.setFocused(GameScreen.constants[1] != 0);
                    this.lastActionTime = now;
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void handleInput() {
        if (unusedCheck != unusedCheck) {
            int n = unusedCheck;
        }
        // The editor ticks and its text is repaired on every pass, before the mode check below.
        this.menu.tick();
        TextRepairer.fixText(this.menu);
        // In board-listening mode with a non-zero menuMode, the base input handling is skipped.
        if (BoardScreen.listening && GameState.menuMode != 0) {
            BoardRenderer renderer = GameState.boardRenderer;
            MenuItem left = super.primaryItem;
            MenuItem right = this.secondaryItem;
            MenuItem center = this.tertiaryItem;
            return;
        }
        super.handleInput();
    }

    static {
        GameScreen.initStrings();
        GameScreen.unpackConstants();
        // active can only be derived from constant 0 once the table exists, so it is set here and
        // not where it is declared.
        active = constants[0] != 0;
    }
}
