/*
 * Base menu screen with up to three MenuItem slots that are painted through
 * GameState.boardRenderer and triggered either by taps on the soft-key bar or by key presses.
 * handleInput reads pointer and key state from GameState on each call, maps a tapped slot index 0,
 * 1 or 2 to primaryItem, secondaryItem or tertiaryItem, and sends the chosen item through
 * dispatch. Every hit-test coordinate and key code here is read from the numbers table, which the
 * static block builds from decoded text. The hook methods are empty here, and dispatch falls back
 * to onCommand, so a subclass that overrides it receives item commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen3 {
    public static byte lastKey;
    public static byte modeByte;
    public static byte flagByte;
    public static byte stateByte;

    public static int scrollOffset;
    public static int scrollLimit;
    public static int itemCount;
    public static int stepSize;
    public static byte heldKey;
    public static int touchZone;
    public static int pendingKey;
    public static byte keyRepeat;
    public static int lineHeight;
    public static int labelHeight;
    public static int smallFontHeight;
    public static int fontHeight;
    public static int scoreFontHeight;
    public static int titleHeight;
    public static int bottomPadding;
    public static int padding;
    public static int margin;
    public static int offset;

    public boolean cursorHidden;

    /**
     * Soft-key slots 0, 1 and 2: paint hands all three to the board renderer, and handleInput
     * activates the slot under a tap. Any slot may be null; dispatch and activate return at once
     * for a null item.
     */
    public MenuItem primaryItem;
    public MenuItem secondaryItem;
    public MenuItem tertiaryItem;

    /**
     * Decoded text that initNumbers packs into the numbers table; it is set once in the static
     * block.
     */
    private static String encodedStrings;
    /**
     * Constants read by index throughout, as coordinates, sizes and key codes. The table must
     * exist before stepSize is assigned, because stepSize copies numbers[1].
     */
    private static int[] numbers;

    private static int opaqueGuard;

    static {
        // Order matters: initNumbers reads encodedStrings, so running it first would dereference a
        // null string.
        initStrings();
        initNumbers();
        stepSize = numbers[1];
    }

    public void update() {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }
    }

    public void onKeyDown(int keyCode) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }
    }

    public void onCommand(int signal, int payload) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }
    }

    public void onSelect(int index, int payload) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }
    }

    /**
     * Runs one item with a fixed priority: its renderer if set, else its handler with the item's
     * kind, else a command built from kind and argument. That command goes to the GameScreen
     * singleton while the overlay is active and to this screen's own onCommand otherwise, so an
     * onCommand override only sees commands while the overlay is closed.
     */
    public void dispatch(MenuItem item) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        if (item == null) {
            return;
        }
        if (item.renderer != null) {
            item.renderer.execute();
        } else if (item.handler != null) {
            item.handler.onEvent(item.kind);
        } else {
            if (GameScreen.active) {
                GameScreen.getInstance().onCommand(item.kind, item.argument);
            } else {
                onCommand(item.kind, item.argument);
            }
        }
    }

    public void onShow() {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the result.
    private static String decodeString(byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        int len = data.length - 2;
        byte[] payload = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            payload[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        // The trailer is a big-endian 16-bit value. The sum folds each decoded byte as sum*31+b
        // modulo 65536: decoded bytes 1, 2 give 1 and then 33, which matches trailer bytes 0x00,
        // 0x21. A mismatch or a failed UTF-8 conversion yields the empty string.
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (payload[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != expected) {
            return "";
        }
        try {
            return new String(payload, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Tap path into dispatch: it writes both pointer flags from numbers[0] and calls
     * GameState.clearKeys before the item runs.
     */
    final void activate(MenuItem item) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        if (item == null) {
            return;
        }

        GameState.pointerDown = numbers[0] != 0;
        GameState.pointerPressed = numbers[0] != 0;
        GameState.clearKeys();
        dispatch(item);
    }

    public void handleInput() {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        // Pointer handling runs before key handling in the same call, so a single call can both
        // activate a tapped slot and dispatch a key.
        if (GameState.pointerPressed) {
            if (GameState.hitTest(numbers[0],
                    GameState.softKeys[numbers[0]].col, GameState.screenWidth
                            - numbers[1],
                    GameState.barHeight)) {
                // The renderer reports which slot lies under the tap. A nonzero dragDistance means
                // the pointer moved, and in that case no item fires.
                switch (GameState.boardRenderer.selectedIndex()) {
                    case 0:
                        if (GameState.dragDistance == 0) {
                            activate(primaryItem);
                        }
                        break;
                    case 1:
                        if (GameState.dragDistance == 0) {
                            activate(secondaryItem);
                        }
                        break;
                    case 2:
                        if (GameState.dragDistance == 0) {
                            activate(tertiaryItem);
                        }
                        break;
                }
            }
            // The left corner toggles GridScreen.started and then refreshes the game state. The
            // new value is a bit of numbers[1] when started was false, and a bit of numbers[0]
            // when it was true. pointerPressed is then rewritten from numbers[0] before the
            // right-corner test runs.
            if (GameState.showsLeftCorner()
                    && GameState.hitTest(numbers[0],
                    numbers[0], numbers[2] * stepSize,
                    numbers[2] * stepSize)) {
                GridScreen.started = !GridScreen.started ? (numbers[1] & 1) != 0
                        : (numbers[0] & 1) != 0;
                GameState.instance.refresh();
                GameState.pointerPressed = numbers[0] != 0;
            }
            // The right corner toggles the GameScreen overlay. Opening it sets the listener to
            // GameScreen2 and lays out the menu before active is set, so dispatch never routes
            // commands to an overlay whose menu has not been laid out.
            if (GameState.showsRightCorner()
                    && GameState.hitTest(numbers[2], numbers[0], numbers[2]
                    * stepSize, numbers[2] * stepSize)) {
                if (GameScreen.active) {
                    GameScreen.active = numbers[0] != 0;
                } else {
                    GameScreen.getInstance().listener = GameScreen2.getInstance();
                    GameScreen.getInstance().layoutMenu();
                    GameScreen.active = numbers[1] != 0;
                }
                GameState.pointerPressed = numbers[0] != 0;
            }
        }

        // The numbers[3] key prefers secondaryItem and falls back to primaryItem only when this
        // screen is current. The numbers[4] key always fires primaryItem. Otherwise the numbers[5]
        // key fires tertiaryItem; with repeatKeys on, a held flag also fires it, and that flag is
        // reset before the dispatch.
        if (GameState.isKeyPressed(numbers[3])) {
            if (secondaryItem != null) {
                GameState.clearKeys();
                dispatch(secondaryItem);
            } else if (GameState.currentScreen == this) {
                dispatch(primaryItem);
            }
        } else if (GameState.isKeyPressed(numbers[4])) {
            dispatch(primaryItem);
        } else {
            if (GameState.repeatKeys) {
                if (GameState.isKeyPressed(numbers[5])
                        || GameState.heldKeys[numbers[5]]) {
                    GameState.heldKeys[numbers[5]] = numbers[0] != 0;
                    dispatch(tertiaryItem);
                }
            } else if (GameState.isKeyPressed(numbers[5])) {
                dispatch(tertiaryItem);
            }
        }
    }

    // Packs every four chars of the decoded text into one int.
    private static void initNumbers() {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        String s = encodedStrings;
        numbers = new int[s.length() / 4];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16) |
                    (s.charAt(i * 4 + 2) << 8) |
                    s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        encodedStrings = decodeString(new byte[] {  });
    }

    /**
     * Sets up the graphics context, then lets the board renderer draw all three slots; null slots
     * are passed through unchanged.
     */
    public void paint(Graphics graphics) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        GameState.prepareGraphics(graphics);
        GameState.boardRenderer.drawItems(graphics, primaryItem,
                secondaryItem, tertiaryItem);
    }

    public void onEvent(int type) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }
    }
}
