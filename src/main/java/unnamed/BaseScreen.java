/*
 * Abstract base for screens that holds rendering state shared by every screen and tracks which
 * screen is current. At class load, initStrings decodes the text fields and stringTable, and
 * initIntTable unpacks that string into intTable; header height, bottom bar height and scroll
 * offset are then read from intTable. show() records the outgoing screen in previousScreen, makes
 * this screen current and fires Signals.onScreenChanged. paint() chooses between the inherited
 * painter and GameState.renderFrame, then draws corner text and the board overlay.
 * drawTransition() draws into a shared back buffer that it creates on first use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen extends BaseScreen3 {
    private static String footerText;
    private static String logPrefix;
    /**
     * Filled by initIntTable from stringTable, and every numeric constant in this class comes from
     * it, including the initial mode. It must be built before any other static member reads it.
     */
    private static int[] intTable;
    private static String stringTable;
    /**
     * An int always equals itself, so each `opaqueSeed != opaqueSeed` test below is false and its
     * empty branch never runs.
     */
    private static int opaqueSeed;
    /**
     * Shared by all screens; drawTransition sizes it once to full screen width by content plus
     * footer height and reuses it.
     */
    public static Image backBuffer;
    public static Image borderImageLeft;
    public static Image borderImageRight;
    public static Image borderImageTop;
    public static Image borderImageBottom;
    public static int scrollOffset;
    public static int headerHeight;
    public static int bottomBarHeight;
    public static int itemHeight;
    public static int flag;
    public int mode;
    public BaseScreen previousScreen;

    static {
        // initStrings must run first because initIntTable unpacks stringTable, which initStrings
        // assigns.
        initStrings();
        initIntTable();
        // These reads come after initIntTable so the table exists; the header and the bottom bar
        // take the same entry.
        headerHeight = intTable[6];
        scrollOffset = intTable[0];
        bottomBarHeight = intTable[6];
    }

    public BaseScreen() {
        this.mode = intTable[0];
    }

    // Unpacks four chars of the decoded table into each int.
    private static void initIntTable() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        String packed = stringTable;
        // Integer division drops a trailing remainder, so a 10-char string yields 2 ints and its
        // last 2 chars are ignored.
        int count = packed.length() / 4;
        intTable = new int[count];

        for(int i = 0; i < count; ++i) {
            // Four chars are packed big-endian one byte apart, so each char is expected to fit in
            // 8 bits. For example, chars 0, 0, 1, 2 give 0x0102 = 258.
            intTable[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
        }

    }

    @Override
    public abstract void update();

    @Override
    public void onKeyDown(int commandId) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // The last two bytes of data hold the checksum, not text, so only the bytes before them
        // are decoded.
        int dataLength = data.length - 2;
        byte[] decoded = new byte[dataLength];
        byte[] key = {};

        for(int i = 0; i < dataLength; ++i) {
            // Each byte is XORed with i*13 and one key byte, then a second key byte is subtracted,
            // all kept to 8 bits; both key indexes are masked to 0–15.
            decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }

        int checksum = 0;
        for(int i = 0; i < dataLength; ++i) {
            // Rolling hash kept to 16 bits. For example, decoded bytes 1, 2 give 0*31+1 = 1, then
            // 1*31+2 = 33.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }

        // Stored checksum is big-endian in the final two bytes; on a mismatch the caller gets ""
        // instead of an exception.
        if (checksum != ((data[dataLength] & 0xff) << 8 | data[dataLength + 1] & 0xff)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, dataLength, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static void drawTransition() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // Buffer height covers the content area plus the footer; its width is the full screen
        // width.
        int bufferHeight = GameState.contentHeight + GameState.footerHeight;
        if (backBuffer == null) {
            backBuffer = Image.createImage(GameState.screenWidth, bufferHeight);
        }

        Graphics bufferGraphics = backBuffer.getGraphics();
        // GameScene draws its own grid; ImageCache and BoardScreen2 get a nested-rectangle
        // pattern; any other current screen leaves the buffer unchanged.
        if (GameState.currentScreen == GameScene.instance) {
            GameScene.instance.drawGrid(bufferGraphics);
        } else if (GameState.currentScreen == ImageCache.instance || GameState.currentScreen == BoardScreen2.instance) {
            int step;
            // Ring spacing comes from the larger screen side divided by a table entry. For
            // example, with height 320, width 240 and a divisor of 10, step is 32.
            if (GameState.screenWidth < bufferHeight) {
                step = bufferHeight / intTable[2];
            } else {
                step = GameState.screenWidth / intTable[2];
            }

            // step serves as both the ring count and the spacing. Each ring is drawn twice, in two
            // colours, with the second copy offset by a table entry, which gives each edge two
            // tones.
            for(int c = intTable[0]; c < step; ++c) {
                bufferGraphics.setColor(intTable[3]);
                bufferGraphics.drawRect(GameState.centerX - c * step - intTable[1], bufferHeight / intTable[4] - c * step, c * step << intTable[1], c * step << intTable[1]);
                bufferGraphics.setColor(intTable[5]);
                bufferGraphics.drawRect(GameState.centerX - c * step, bufferHeight / intTable[4] - c * step + intTable[1], c * step << intTable[1], c * step << intTable[1]);
            }

        }
    }

    public void drawContent(Graphics graphics) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

    }

    public void setFocus(boolean focused) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // The argument is stored unchanged in the inherited cursorHidden field.
        this.cursorHidden = focused;
    }

    @Override
    public void paint(Graphics graphics) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // The inherited paint runs only when no menu, pending screen, dialog or active GameScreen
        // exists; otherwise GameState.renderFrame draws the frame.
        if (GameState.activeMenu == null && GameState.pendingScreen == null && GameState.activeDialog == null && !GameScreen.active) {
            super.paint(graphics);
        } else {
            GameState.renderFrame(graphics);
        }

        // When disconnected, footerText is drawn at the corner anchor. When connected, only
        // ScrollableMenuScreen and MapScreen2 draw the socket's lastMessage there.
        if (!SocketConnection2.getInstance().isConnected()) {
            GameState.font.drawText(graphics, footerText, GameState.cornerAnchor.row, GameState.cornerAnchor.col, GameState.cornerAnchor.depth);
        } else if (GameState.currentScreen == ScrollableMenuScreen.instance || GameState.currentScreen == MapScreen2.instance) {
            GameState.font.drawText(graphics, SocketConnection2.getInstance().lastMessage, GameState.cornerAnchor.row, GameState.cornerAnchor.col, GameState.cornerAnchor.depth);
        }

        // Drawn last so the overlay sits above the screen and the corner text.
        GameState.boardRenderer.drawOverlay(graphics);
    }

    public void show() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // releaseCurrent runs while currentScreen is still the outgoing screen, and previousScreen
        // then keeps a reference to that screen.
        GameState.releaseCurrent();
        this.previousScreen = GameState.currentScreen;
        GameState.currentScreen = this;
        GameState.instance.setFullScreenMode(intTable[1] != 0);
        // Logs logPrefix followed by the new screen's class name.
        DebugLog.log(logPrefix + this.getClass().getName());
        Signals.instance.onScreenChanged();
    }

    public void onEnter() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

    }

    private static void initStrings() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        byte[] data = new byte[]{};
        logPrefix = decodeText(data);
        data = new byte[]{};
        footerText = decodeText(data);
        data = new byte[]{};
        // stringTable is the string that initIntTable unpacks next.
        stringTable = decodeText(data);
    }

    public void setMode(int mode, boolean flag) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        this.mode = mode;
    }
}
