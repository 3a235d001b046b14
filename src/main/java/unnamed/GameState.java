/*
 * Runs the program's canvas and frame loop, and holds the whole program's shared state in static
 * fields. start() launches a thread that calls init once, shows the first screen, then repeats
 * update, repaint and a sleep that paces frames to about FRAME_MILLIS each. Platform key and
 * pointer callbacks write into the static key arrays and pointer fields. update hands that input
 * to the topmost layer, and clearPending drops the one-frame flags at the end of the frame. paint
 * draws the current screen and its layers in a fixed order, resetting translation and clip between
 * them. Static helpers let screens queue floating texts, open boxes, dialogs and menus, clear
 * state and format text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import main.GameMidlet;

/**
 * The program's canvas and its global state: screen size, fonts and skin, key and pointer state,
 * the current screen with the menu and dialog above it, and the loop that ticks and repaints them.
 */
public final class GameState extends Canvas implements Runnable {
    /**
     * Size of the key arrays; keyIndex returns 0 to 14 or -1, so slots 15 to 19 are never set by
     * this class.
     */
    private static final int KEY_COUNT = 20;
    /**
     * Target frame period in milliseconds for the loop, also used as the life in frames of texts
     * queued by drawText and drawSprite.
     */
    private static final int FRAME_MILLIS = 50;

    /**
     * True from a key's press until its release; clearPending leaves it alone, while clearKeys
     * resets it.
     */
    public static final boolean[] heldKeys = new boolean[KEY_COUNT];
    /**
     * True only for the frame in which a key went down, or was repeated with repeatKeys on,
     * because clearPending wipes it after each update.
     */
    public static final boolean[] pressedKeys = new boolean[KEY_COUNT];
    /**
     * True only for the frame in which a key came up.
     */
    public static final boolean[] releasedKeys = new boolean[KEY_COUNT];

    // The canvas.
    public static GameState instance;

    // Screens, menus, dialogs and popups.
    public static BaseScreen currentScreen;
    /**
     * Input priority in update and keyPressed runs pendingScreen, activeDialog, activeMenu, then
     * overlay and currentScreen; update also checks GameScreen between activeMenu and overlay.
     */
    public static BaseScreen3 activeDialog;
    public static BaseScreen3 activeMenu;
    public static BubbleMenu pendingScreen;
    public static BubbleMenu defaultScreen;
    public static BaseScreen3 overlay;
    public static VirtualKeypad touchHandler;
    /**
     * Painted by paint after overlay but never updated or given input here.
     */
    public static StatsPanel3 pendingReward;
    /**
     * Gets input and an update every frame ahead of the top layer, and is painted above
     * GameScreen.
     */
    public static MapScreen tutorial;
    public static ScrollMenu scrollMenu;
    public static Settings settings;
    public static SoundPlayer music;
    public static List currentList;
    public static MenuItem backItem;

    // The text dialog.
    public static MessageDialog messageDialog;

    // The list cursor.
    public static GridCursor gridCursor;

    // The world view.
    public static LevelMap mapView;

    // The skin.
    public static BoardRenderer boardRenderer;
    public static SpriteLayer iconSprite;

    // Fonts.
    public static BitmapFont font;
    public static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static BitmapFont boldFont;

    // Layout anchors.
    public static Position[] softKeys = new Position[4];
    public static Position cornerAnchor;
    public static Position listArea;
    public static Position bounds;
    public static Bounds panel;

    // Lists.
    public static Vector updatables = new Vector();
    public static Vector effectList = new Vector();
    public static Vector entities = new Vector();
    public static Vector notices = new Vector();
    public static Vector particles = new Vector();
    public static Vector pendingEvents = new Vector();
    public static Vector sprites = new Vector();
    public static Vector inventory = new Vector();

    public static Image backdropImage;
    public static Image screenImage;

    // Screen size and layout.
    public static int screenWidth;
    public static int screenHeight;
    public static int viewHeight;
    public static int centerX;
    public static int centerY;
    public static int contentHeight;
    public static int footerHeight;
    public static int barHeight;
    public static int bottomBarHeight;
    public static int bottomHeight;
    public static int bottomY;
    public static int softKeyHeight;
    public static int softKeyBarHeight;
    public static int topBarHeight;
    public static int topInset;
    public static int topOffset;
    public static int borderWidth;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int imageX;
    public static int imageY;
    public static int labelY;
    public static int panelX;
    public static int popupX;
    public static int popupY;
    public static int unitSize;
    public static int scale;
    public static int lineGap;
    public static int maxRows;
    public static int itemCount;
    public static int menuPosition;
    public static int arrowWidth;
    public static int arrowHeight;
    public static int layoutMode;
    public static int displayMode;
    public static int useBottom;
    public static boolean landscape;

    // Keys.
    public static boolean repeatKeys;
    public static boolean qwertyInput;
    public static boolean actionPressed;
    public static boolean softLeftPressed;
    public static boolean softRightPressed;

    // Pointer.
    public static boolean touchScreen;
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    public static int cursorX;
    public static int cursorY;
    public static int dragAnchor;
    public static int dragDistance;
    public static int pointerFrame;
    public static boolean pointerPressed;
    public static boolean pointerDown;
    public static boolean pointerDragged;
    public static boolean pointerReleased;

    // Frame counters and timers.
    public static int frameCounter;
    public static int transitionTicks;
    public static int pauseTicks;
    public static int highlightTicks;
    public static int menuTimer;
    public static int elapsed;
    public static int fadeStart;

    // Game and screen state read and set by the screens.
    public static int mode;
    public static int stage;
    public static int screenMode;
    public static int screenId;
    public static int menuMode;
    public static int menuLevel;
    public static int inputMode;
    public static int inputState;
    public static int introStep;
    public static int touchMode;
    public static int mapShown;
    public static int mapStyle;
    public static int turnPhase;
    public static int loadFlag;
    public static int loadState;
    public static int overlayCount;
    public static int overlayDepth;
    public static int modalDepth;
    public static int activeCount;
    public static int pendingCount;
    public static int focusIndex;
    public static int focusValue;
    public static int savedValue;
    public static int cacheTimeoutSeconds;
    public static boolean loaded;
    public static boolean levelReady;
    public static boolean paused;
    public static boolean inEditMode;
    public static boolean inPreview;
    public static boolean hintsEnabled;
    public static boolean tutorialEnabled;
    public static boolean tutorialMode;
    public static boolean tutorialPending;
    public static boolean showMenuButton;
    public static boolean pendingFlag;
    public static boolean pendingSelect;
    public static boolean refreshPending;
    public static boolean refreshNeeded;
    public static boolean startupFlag;
    public static boolean soundEnabled;

    /**
     * When set, paint finishes each frame with the spinning arc from drawWaiting.
     */
    private static boolean waiting;
    /**
     * A single message kept by setMessage until showMessage() displays it; a second setMessage
     * before that replaces the first.
     */
    private static String pendingMessage;

    private Thread loop;
    private boolean running;

    /**
     * instance is set first so the static helpers can reach the canvas. Full-screen mode is
     * switched on before the size is read, because getWidth and getHeight then report the
     * full-screen area.
     */
    public GameState() {
        instance = this;
        setFullScreenMode(true);
        touchScreen = hasPointerEvents();
        updateSize(getWidth(), getHeight());
    }

    /**
     * The null check on loop keeps a second call from starting a second loop thread.
     */
    public final void start() {
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    /**
     * Loading happens here on the loop thread, so the first frame only runs after fonts, skin and
     * dialogs exist.
     */
    public final void run() {
        init();
        GameMidlet.instance.showFirstScreen();
        // The loop stops once pendingFlag is set, and only then quits the midlet; an exception
        // from update is printed, and that frame is still painted.
        while (running && !pendingFlag) {
            long begin = System.currentTimeMillis();
            try {
                update();
            } catch (Exception e) {
                e.printStackTrace();
            }
            repaint();
            serviceRepaints();
            // Sleeps for whatever is left of the frame: if update and paint took 30 ms, rest is
            // 20; if they took 70 ms, rest is -20 and the thread sleeps 1 ms so it still yields.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 1L ? rest : 1L);
            } catch (InterruptedException e) {
                // An interrupt ends the thread without quitting the midlet.
                return;
            }
        }
        if (pendingFlag) {
            GameMidlet.quit();
        }
    }

    // Loads what the screens draw with: fonts, the keypad of a touch screen, the skin, the list cursor, the dialogs and the world view.
    private static void init() {
        BitmapFont normal = new BitmapFont(0);
        BitmapFont small = new BitmapFont(1);
        BitmapFont large = new BitmapFont(2);
        BitmapFont bold = new BitmapFont(3);
        font = normal;
        smallFont = small;
        largeFont = large;
        boldFont = bold;
        // Text heights as the callers centre and space each font's lines with them.
        BaseScreen3.heldKey = BaseScreen3.keyRepeat = (byte) normal.getLineHeight();
        BaseScreen3.lineHeight = BaseScreen3.fontHeight = normal.getLineHeight();
        BaseScreen3.smallFontHeight = BaseScreen3.scoreFontHeight = BaseScreen3.pendingKey = small.getLineHeight();
        BaseScreen3.labelHeight = bold.getLineHeight();
        // The keypad exists only on touch screens; update, paint and sizeChanged all test
        // touchHandler for null.
        if (touchScreen) {
            touchHandler = new VirtualKeypad();
        }

        // layoutItems runs before barHeight is read on the next step.
        BoardRenderer skin = new BoardRenderer();
        boardRenderer = skin;
        skin.layoutItems();
        // The soft-key bar the skin lays out, and the bottom of the screen left above the keypad.
        softKeyHeight = footerHeight = softKeyBarHeight = barHeight;
        contentHeight = screenHeight - footerHeight;
        topInset = screenHeight;
        // The screen's width in stepSize units, which caps the width of the option panels.
        maxRows = itemCount = screenWidth / BaseScreen3.stepSize;

        gridCursor = new GridCursor();
        messageDialog = new MessageDialog();
        defaultScreen = new BubbleMenu();
        mapView = new LevelMap();
        music = SoundPlayer.instance;
        settings = new Settings();
    }

    /**
     * Derives the centre and orientation: 320 by 240 gives centerX 160, centerY 120 and landscape
     * true; a square screen counts as portrait.
     */
    private static void updateSize(int w, int h) {
        screenWidth = w;
        screenHeight = viewHeight = h;
        centerX = menuPosition = w / 2;
        centerY = h / 2;
        bottomY = h;
        landscape = w > h;
    }

    /**
     * Uses the canvas's own getWidth and getHeight rather than the arguments. An existing keypad
     * is rebuilt for the new size, and contentHeight uses the footerHeight set by init, which is
     * still 0 if the size changes before init runs.
     */
    protected final void sizeChanged(int w, int h) {
        updateSize(getWidth(), getHeight());
        if (touchHandler != null) {
            touchHandler = new VirtualKeypad();
        }
        contentHeight = screenHeight - footerHeight;
        topInset = screenHeight;
    }

    // One frame: timers, input to the topmost layer, the update of that layer and of the current screen, the effects.
    private static void update() {
        // Counters run first, then input, then updates; every timer counts down by one per frame
        // and stops at 0.
        frameCounter++;
        if (pointerDown) {
            pointerFrame++;
        }
        if (transitionTicks > 0) {
            transitionTicks--;
        }
        if (pauseTicks > 0) {
            pauseTicks--;
        }
        if (highlightTicks > 0) {
            highlightTicks--;
        }
        if (menuTimer > 0) {
            menuTimer--;
        }
        if (elapsed > 0) {
            elapsed--;
        }
        // modalDepth is 1 only while the message dialog is the active dialog, otherwise 0.
        modalDepth = activeDialog != null && activeDialog == messageDialog ? 1 : 0;
        if (touchHandler != null) {
            touchHandler.onPointer();
        }
        MapScreen scene = tutorial;
        if (scene != null) {
            scene.handleInput();
            scene.update();
        }
        // Picks the single layer that gets input this frame, in the order pendingScreen,
        // activeDialog, activeMenu, GameScreen, overlay, currentScreen.
        BaseScreen3 top = pendingScreen != null ? pendingScreen
                : activeDialog != null ? activeDialog
                : activeMenu != null ? activeMenu
                : GameScreen.active ? GameScreen.getInstance()
                : overlay != null ? overlay : (BaseScreen3) currentScreen;
        if (top != null) {
            top.handleInput();
            // currentScreen is updated just below on every frame, so skipping it here keeps it
            // from updating twice when it is also the top layer.
            if (top != currentScreen) {
                top.update();
            }
        }
        if (currentScreen != null) {
            currentScreen.update();
        }
        // Iterating from the end means an updatable that removes itself during its update does not
        // make the loop skip the next one.
        for (int i = updatables.size() - 1; i >= 0; i--) {
            ((Updatable) updatables.elementAt(i)).update();
        }
        // Each notice first waits out its delay, then loses one life per frame and rises by speed.
        // With delay 2, life 3 and speed 1, it waits two frames, rises on the third and fourth,
        // and is removed on the fifth.
        for (int i = notices.size() - 1; i >= 0; i--) {
            FloatingText text = (FloatingText) notices.elementAt(i);
            if (text.delay > 0) {
                text.delay--;
            } else if (--text.life <= 0) {
                notices.removeElementAt(i);
            } else {
                text.y -= text.speed;
            }
        }
        // Runs last so every layer above has seen this frame's presses and releases; input that
        // arrives between frames waits for the next update.
        clearPending();
    }

    protected final void paint(Graphics g) {
        resetClip(g);
        // Until a screen is set, the frame is plain black.
        if (currentScreen == null) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        // paint itself draws no menu, dialog or pendingScreen; those appear only through drawHud
        // and the helpers that call it.
        currentScreen.paint(g);
        resetClip(g);
        if (overlay != null) {
            overlay.paint(g);
            resetClip(g);
        }
        if (pendingReward != null) {
            pendingReward.paint(g);
            resetClip(g);
        }
        if (scrollMenu != null) {
            scrollMenu.paint(g);
            resetClip(g);
        }
        if (GameScreen.active) {
            GameScreen.getInstance().paint(g);
            resetClip(g);
        }
        if (tutorial != null) {
            tutorial.paint(g);
            resetClip(g);
        }
        // Drawn from first to last, so later-added updatables land on top, the reverse of the
        // order update uses.
        for (int i = 0; i < updatables.size(); i++) {
            ((Updatable) updatables.elementAt(i)).paint(g);
        }
        resetClip(g);
        if (touchHandler != null) {
            touchHandler.paint(g);
            resetClip(g);
        }
        // The spinner is drawn last, over every layer and the keypad.
        if (waiting) {
            drawWaiting(g);
        }
    }

    /**
     * A key goes to keyIndex for the arrays and also, as a raw code, to the first open layer's
     * onKeyDown.
     */
    public final void keyPressed(int keyCode) {
        // The scheduler's hotkey starts it and goes no further.
        if (CycleScheduler.tryStart(keyCode)) {
            return;
        }
        int index = keyIndex(keyCode);
        if (index >= 0) {
            heldKeys[index] = true;
            pressedKeys[index] = true;
        }
        // Any letter key marks the device as having a full keyboard; nothing in this class clears
        // the flag again.
        if ((keyCode >= 'a' && keyCode <= 'z') || (keyCode >= 'A' && keyCode <= 'Z')) {
            qwertyInput = true;
        }
        // These three flags are overwritten by every press, so they describe only the last key
        // pressed, and a release does not clear them.
        actionPressed = index == 5;
        softLeftPressed = index == 12;
        softRightPressed = index == 13;
        // Only the first non-null layer gets the raw key, so a screen under an open dialog or menu
        // never sees it.
        if (pendingScreen != null) {
            pendingScreen.onKeyDown(keyCode);
        } else if (activeDialog != null) {
            activeDialog.onKeyDown(keyCode);
        } else if (activeMenu != null) {
            activeMenu.onKeyDown(keyCode);
        } else if (overlay != null) {
            overlay.onKeyDown(keyCode);
        } else if (currentScreen != null) {
            currentScreen.onKeyDown(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        int index = keyIndex(keyCode);
        if (index >= 0) {
            heldKeys[index] = false;
            releasedKeys[index] = true;
        }
    }

    /**
     * Repeats count as fresh presses for isKeyPressed only when repeatKeys is on; held state is
     * untouched.
     */
    protected final void keyRepeated(int keyCode) {
        if (repeatKeys) {
            int index = keyIndex(keyCode);
            if (index >= 0) {
                pressedKeys[index] = true;
            }
        }
    }

    // Digits keep their number; the directions and fire take the digits of the keypad around 5.
    private int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        switch (keyCode) {
            case KEY_STAR:
                return 10;
            case KEY_POUND:
                return 11;
            // Raw codes 12 and 13 are the indices that keyPressed reads as the left and right soft
            // keys.
            case -6:
                return 12;
            case -7:
                return 13;
            case -8:
                return 14;
        }
        // getGameAction throws IllegalArgumentException for a code that is not a valid key code;
        // that key is then ignored.
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        switch (action) {
            case UP:
                return 2;
            case LEFT:
                return 4;
            case FIRE:
                return 5;
            case RIGHT:
                return 6;
            case DOWN:
                return 8;
        }
        // -1 means the key is not tracked, and every caller skips the arrays for it.
        return -1;
    }

    /**
     * Records where the press began, which isTapped, wasPressedIn and the drag deltas compare
     * against. It also restarts dragDistance and pointerFrame, which update counts up while the
     * pointer stays down.
     */
    protected final void pointerPressed(int x, int y) {
        movePointer(x, y);
        pressX = x;
        pressY = y;
        dragAnchor = x;
        dragDistance = 0;
        pointerFrame = 0;
        pointerPressed = true;
        pointerDown = true;
        TouchJoystick.pressAt(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        movePointer(x, y);
        // Distance is measured in city-block steps: a press at (10,10) dragged to (13,6) gives 3 +
        // 4 = 7.
        dragDistance = Math.abs(x - pressX) + Math.abs(y - pressY);
        pointerDragged = true;
        TouchJoystick.setTouch(x, y);
    }

    /**
     * pressX and pressY are kept after release so isTapped can check that press and release fell
     * in the same box; pointerReleased lasts for one frame.
     */
    protected final void pointerReleased(int x, int y) {
        movePointer(x, y);
        pointerDown = false;
        pointerDragged = false;
        pointerReleased = true;
        TouchJoystick.clearPress();
        TouchJoystick.cancelDrag();
    }

    private static void movePointer(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    // Drops this frame's presses and releases once the frame has seen them.
    public static void clearPending() {
        for (int i = 0; i < KEY_COUNT; i++) {
            pressedKeys[i] = false;
            releasedKeys[i] = false;
        }
        clearTouch();
    }

    /**
     * Also clears held keys, so a key that is physically down reads as up until it is pressed
     * again.
     */
    public static void clearKeys() {
        for (int i = 0; i < KEY_COUNT; i++) {
            heldKeys[i] = false;
            pressedKeys[i] = false;
            releasedKeys[i] = false;
        }
    }

    public static void resetInput() {
        clearKeys();
        clearTouch();
    }

    public static void focusChanged() {
        clearKeys();
    }

    public static void clearTouch() {
        pointerPressed = false;
        pointerReleased = false;
    }

    /**
     * key must be an index from keyIndex; any value outside 0 to 19 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isKeyPressed(int key) {
        return pressedKeys[key];
    }

    public static boolean isKeyHeld(int key) {
        return heldKeys[key];
    }

    /**
     * The box is half-open: with x 10 and w 20, pointerX 10 to 29 hit and 30 misses.
     */
    public static boolean hitTest(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    public static boolean wasPressedIn(int x, int y, int w, int h) {
        return pressX >= x && pressX < x + w && pressY >= y && pressY < y + h;
    }

    /**
     * True only in the frame of release, and only when both the press point and the release point
     * lie in the box; a press inside that is dragged out and released outside fails.
     */
    public static boolean isTapped(int x, int y, int w, int h) {
        return pointerReleased && wasPressedIn(x, y, w, h) && hitTest(x, y, w, h);
    }

    /**
     * True only in the frame the pointer went down inside the box.
     */
    public static boolean isTouched(int x, int y, int w, int h) {
        return pointerPressed && hitTest(x, y, w, h);
    }

    public static int dragDeltaX() {
        return pointerX - pressX;
    }

    public static int dragDeltaY() {
        return pointerY - pressY;
    }

    /**
     * Returns the signed vertical offset from the press, not the dragDistance field: a press at y
     * 100 with the pointer now at y 60 gives -40.
     */
    public static int getDragDistance() {
        return dragDeltaY();
    }

    public static boolean showsLeftCorner() {
        return touchScreen;
    }

    public static boolean showsRightCorner() {
        return touchScreen;
    }

    public static boolean showLeftMarker() {
        return touchScreen;
    }

    public static boolean showRightMarker() {
        return touchScreen;
    }

    /**
     * The cast keeps the low 32 bits, so the value can be negative; the difference of two readings
     * stays right while they are less than about 24 days apart.
     */
    public static int currentTime() {
        return (int) System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static int getFrameCount() {
        return frameCounter;
    }

    // Drawing helpers for the screens.
    public static void resetClip(Graphics g) {
        // Translating by the negation of the current offset returns to the origin: an offset of
        // (30,40) is undone by translate(-30,-40).
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void prepareGraphics(Graphics g) {
        resetClip(g);
    }

    public static void beginPaint(Graphics g) {
        resetClip(g);
    }

    public static void endPaint(Graphics g) {
        drawHud(g);
    }

    // Undoes the translation and clip of the last drawing step.
    public static void drawBackground(Graphics g) {
        resetClip(g);
    }

    public static void drawForeground(Graphics g) {
        drawHud(g);
    }

    public static void renderFrame(Graphics g) {
        drawBackground(g);
    }

    public static void drawFrame(Graphics g) {
        drawHud(g);
    }

    public static void drawFooter(Graphics g) {
        drawHud(g);
    }

    // Draws what lies above the screen: the floating texts, the menu, the dialog and the popup.
    public static void drawHud(Graphics g) {
        resetClip(g);
        paintNotices(g);
        resetClip(g);
        if (activeMenu != null) {
            activeMenu.paint(g);
            resetClip(g);
        }
        if (activeDialog != null) {
            activeDialog.paint(g);
            resetClip(g);
        }
        if (pendingScreen != null) {
            pendingScreen.paint(g);
            resetClip(g);
        }
    }

    public static void prepareOverlay(Graphics g) {
        drawHud(g);
    }

    public static void drawState(Graphics g) {
        drawHud(g);
    }

    public static void drawScreen(Graphics g) {
        drawHud(g);
    }

    /**
     * Delayed notices are not drawn yet. World notices scale their position by Sprite.screenHeight
     * and subtract the camera's current position, so they move with the view. Images are anchored
     * at bottom centre, and text at top centre in the small font.
     */
    public static void paintNotices(Graphics g) {
        for (int i = 0; i < notices.size(); i++) {
            FloatingText text = (FloatingText) notices.elementAt(i);
            if (text.delay > 0) {
                continue;
            }
            int x = text.x;
            int y = text.y;
            if (text.world) {
                x = x * Sprite.screenHeight - Camera.getInstance().currentX;
                y = y * Sprite.screenHeight - Camera.getInstance().currentY;
            }
            if (text.image != null) {
                g.drawImage(text.image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.setColor(text.color);
                smallFont.drawText(g, text.text, x, y, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * The arc is one eighth of the shorter side, 30 pixels on 240 by 320, and turns 30 degrees a
     * frame, so a full turn takes 12 frames.
     */
    private static void drawWaiting(Graphics g) {
        int size = Math.min(screenWidth, screenHeight) / 8;
        int angle = (frameCounter * 30) % 360;
        g.setColor(0xFFFFFF);
        g.drawArc(centerX - size / 2, centerY - size / 2, size, size, angle, 270);
    }

    // Floating texts and images over the world or the screen.
    private static void addFloating(String text, Image image, int x, int y, int color, int speed, int life, int delay, boolean world) {
        FloatingText entry = new FloatingText();
        entry.text = text;
        entry.image = image;
        entry.x = x;
        entry.y = y;
        entry.color = color;
        entry.speed = speed;
        entry.life = life > 0 ? life : 1;
        entry.delay = delay;
        entry.world = world;
        notices.addElement(entry);
    }

    public static void addFloatText(String text, int x, int y, int color, int speed, int life) {
        addFloating(text, null, x, y, color, speed, life, 0, true);
    }

    /**
     * Queues a world text that lives FRAME_MILLIS frames after its delay; nothing is drawn
     * directly.
     */
    public static void drawText(String text, int x, int y, int color, int speed, int delay) {
        addFloating(text, null, x, y, color, speed, FRAME_MILLIS, delay, true);
    }

    /**
     * color is stored, but paintNotices only uses it for text, never for an image.
     */
    public static void drawSprite(int speed, int x, int y, int color, Image image, int delay) {
        addFloating(null, image, x, y, color, speed, FRAME_MILLIS, delay, true);
    }

    /**
     * Positive deltas get a plus sign: 5 shows as "+5", -3 as "-3", 0 as "0"; the text is placed
     * in world units and rises one pixel a frame.
     */
    public static void showStatChange(int delta, int x, int y, int color, int life) {
        addFloating(delta > 0 ? "+" + delta : String.valueOf(delta), null, x, y, color, 1, life, 0, true);
    }

    /**
     * Same signs as showStatChange, but x and y are screen pixels, not world units.
     */
    public static void showAmount(int amount, int x, int y, int color, int life) {
        addFloating(amount > 0 ? "+" + amount : String.valueOf(amount), null, x, y, color, 1, life, 0, false);
    }

    // Waiting.
    public static void startWaiting() {
        waiting = true;
    }

    public static void stopWaiting() {
        waiting = false;
    }

    public static void beforeSend() {
        startWaiting();
    }

    public static void prepareCommand() {
        startWaiting();
    }

    public static void prepareFrame() {
        stopWaiting();
    }

    // Messages: a box with the text and its OK.
    private static void showBox(String text) {
        MessageBox2 box = MessageBox2.getInstance();
        int margin = screenWidth / 10;
        box.panelWidth = screenWidth - 2 * margin;
        String[] lines = font.wrapLines(text, box.panelWidth - 2 * margin);
        box.title = "";
        box.lines = new Vector();
        for (int i = 0; i < lines.length; i++) {
            box.lines.addElement("0" + lines[i]);
        }
        box.panelHeight = (lines.length + 2) * BaseScreen3.heldKey;
        box.panelX = (screenWidth - box.panelWidth) / 2;
        box.panelY = (screenHeight - box.panelHeight) / 2;
        box.showIfNotEmpty();
    }

    public static void showAlert(String text) {
        showBox(text);
    }

    public static void showMessage(int code, String text) {
        showBox(text);
    }

    public static void showHelp(String text) {
        showBox(text);
    }

    public static void showLabel(String text) {
        showBox(text);
    }

    public static void showStatus(String text) {
        showBox(text);
    }

    public static void showToast(String text) {
        showBox(text);
    }

    /**
     * The spinner stays on after the box is shown until something calls stopWaiting.
     */
    public static void showProgress(String text) {
        showBox(text);
        startWaiting();
    }

    public static void setMessage(String text) {
        pendingMessage = text;
    }

    /**
     * Shows the kept message once and forgets it; with nothing kept, nothing opens.
     */
    public static void showMessage() {
        if (pendingMessage != null) {
            showBox(pendingMessage);
            pendingMessage = null;
        }
    }

    // Dialogs whose OK runs an action or sends a command to the current screen.
    private static void confirmDialog(String text, Action action) {
        messageDialog.showWithFont(text, action, 0);
    }

    private static void commandDialog(String text, int command) {
        messageDialog.show(text, command, 0);
    }

    public static void showConfirm(String text, Action action) {
        confirmDialog(text, action);
    }

    public static void showConfirm(String text, int command) {
        commandDialog(text, command);
    }

    public static void showAltDialog(String text, Action action) {
        confirmDialog(text, action);
    }

    public static void open(String text, Action action) {
        confirmDialog(text, action);
    }

    public static void enqueue(String text, Action action) {
        confirmDialog(text, action);
    }

    public static void setTask(String text, Action action) {
        confirmDialog(text, action);
    }

    public static void displayWithCallback(String text, Action action) {
        confirmDialog(text, action);
    }

    /**
     * After the dialog is set up, the handler of its second item is replaced by returnScreen.
     */
    public static void showMessage(String text, int command, BaseScreen returnScreen) {
        commandDialog(text, command);
        messageDialog.secondaryItem.handler = returnScreen;
    }

    /**
     * An action takes precedence: the command is used only when action is null.
     */
    public static void showPrompt(String text, int command, Action action) {
        if (action != null) {
            confirmDialog(text, action);
        } else {
            commandDialog(text, command);
        }
    }

    public static void prompt(String text, int command) {
        commandDialog(text, command);
    }

    // Menus of items in the popup.
    public static void showMenu(String title, Vector items) {
        defaultScreen.open(title, null, items);
    }

    /**
     * A menu with a single item labelled StringTable.statusOk that runs the action.
     */
    public static void showMenu(String title, Action action) {
        defaultScreen.open(title, new MenuItem(StringTable.statusOk, action), null);
    }

    /**
     * The two prices are shown with thousands separators, so 1500 reads "1,500"; the third item,
     * with an empty label, is added only when cancel is given.
     */
    public static void showPriceDialog(int firstPrice, int secondPrice, Action first, Action second, Action cancel) {
        Vector items = new Vector();
        items.addElement(new MenuItem(formatNumber(firstPrice), first));
        items.addElement(new MenuItem(formatNumber(secondPrice), second));
        if (cancel != null) {
            items.addElement(new MenuItem("", cancel));
        }
        showMenu("", items);
    }

    // A native list of the items' labels; choosing one runs its item.
    public static void showChoices(String title, final Vector items) {
        final List list = new List(title, Choice.IMPLICIT);
        for (int i = 0; i < items.size(); i++) {
            list.append(((MenuItem) items.elementAt(i)).label, null);
        }
        list.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                // The canvas is made current again before the item runs, so its action starts with
                // the game showing. Any command on the list lands here, and with no selection the
                // index is -1 and no item runs.
                int index = list.getSelectedIndex();
                resumeGame();
                if (index >= 0) {
                    ((MenuItem) items.elementAt(index)).activate();
                }
            }
        });
        currentList = list;
        Display.getDisplay(GameMidlet.instance).setCurrent(list);
    }

    public static void resumeGame() {
        Display.getDisplay(GameMidlet.instance).setCurrent(instance);
    }

    public static void closeForm() {
        activeMenu = null;
        resumeGame();
    }

    // Closing.
    public static void closeDialog() {
        activeDialog = null;
    }

    public static void endTurn() {
        closeAll();
    }

    /**
     * Only the three modal layers are dropped; currentScreen, overlay, tutorial, scrollMenu and
     * pendingReward stay.
     */
    public static void closeAll() {
        activeDialog = null;
        activeMenu = null;
        pendingScreen = null;
    }

    public static void confirmSelection() {
        activeMenu = null;
        clearKeys();
    }

    public static void resetState() {
        closeAll();
        clearKeys();
    }

    public static void resetUi() {
        closeAll();
        stopWaiting();
    }

    public static void resetTransient() {
        notices.removeAllElements();
        stopWaiting();
    }

    public static void clearState() {
        closeAll();
        resetInput();
    }

    /**
     * Clears the per-game lists but leaves updatables, sprites and inventory as they are.
     */
    public static void resetGame() {
        closeAll();
        entities.removeAllElements();
        particles.removeAllElements();
        effectList.removeAllElements();
        notices.removeAllElements();
        pendingEvents.removeAllElements();
    }

    public static void clearSession() {
        activeDialog = null;
        resetGame();
    }

    public static void clearSelection() {
        focusIndex = 0;
        clearKeys();
    }

    public static void releaseCurrent() {
        resetInput();
    }

    public static void commitChanges() {
        boardRenderer.commitChanges();
    }

    /**
     * Replaces the inventory with the given values, boxed as Integer.
     */
    public static void setItems(int[] items) {
        inventory.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            inventory.addElement(new Integer(items[i]));
        }
    }

    // Repaints.
    public static void refresh() {
        if (instance != null) {
            instance.repaint();
        }
    }

    public static void fireEvent() {
        refresh();
    }

    public static void refreshLayout() {
        refreshNeeded = false;
        refresh();
    }

    /**
     * Blocks until any paint already requested has been carried out.
     */
    public static void processEvents() {
        if (instance != null) {
            instance.serviceRepaints();
        }
    }

    // Applies the display state anew after a change: closes the dialog, lays out and repaints.
    public static void flush() {
        activeDialog = null;
        if (instance != null) {
            instance.setFullScreenMode(true);
        }
        refreshLayout();
    }

    // Leaves the current screen for the one it was opened from, as MapEditor leaves ItemListScreen2.
    public static void exitGame() {
        currentScreen.previousScreen.show();
    }

    public static void switchTo(String key) {
        MessageHelper.sendRequest(key);
    }

    /**
     * A failed platform request is printed and swallowed, so callers are not told about it.
     */
    public static void openPath(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * done runs whether or not the request succeeded, because openPath swallows the failure; done
     * must not be null.
     */
    public static void navigate(String url, Action done) {
        openPath(url);
        done.execute();
    }

    // Text helpers.
    public static String formatNumber(int value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append(',');
            }
            out.append(digits.charAt(i));
        }
        return value < 0 ? "-" + out.toString() : out.toString();
    }

    // Two values as "a-b", or one value where both are the same and not asked for both.
    public static String format(int first, int second, boolean both) {
        if (first == second && !both) {
            return formatNumber(first);
        }
        return formatNumber(first) + "-" + formatNumber(second);
    }

    public static String describeSlots(int first, int second, boolean both) {
        return format(first, second, both);
    }

    /**
     * (1, 2, 3, false) gives "1-2-3", and (4, 4, 7, false) gives "4-7".
     */
    public static String formatBalance(int first, int second, int third, boolean both) {
        return format(first, second, both) + "-" + formatNumber(third);
    }

    // Shifts every character of the text by the given amount.
    public static String encode(String text, int shift) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) + shift));
        }
        return out.toString();
    }

    // Cuts the text until it fits the width in the text font.
    public static String fitText(String text, int maxWidth) {
        String fitted = text;
        while (fitted.length() > 0 && font.measureWidth(fitted) > maxWidth) {
            fitted = fitted.substring(0, fitted.length() - 1);
        }
        return fitted;
    }

    /**
     * One queued notice: either text or an image, with a delay before it starts, a life in frames,
     * a rise speed per frame and a flag saying whether x and y are world units.
     */
    private static final class FloatingText {
        String text;
        Image image;
        int x;
        int y;
        int color;
        int speed;
        int life;
        int delay;
        boolean world;
    }
}
