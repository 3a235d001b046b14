/*
 * One shared screen holds a list of LogViews, with the chat log added first by the constructor and
 * views only ever appended. open reuses or adds a peer's view and makes it active through setLog.
 * show then makes the active view's screen, or the back button, the primary item. The left and
 * right keys cycle the active index with wrap-around. paint gives each view name an equal share of
 * the width above the active view. Back goes to the screen set by setReturnScreen or playFor,
 * falling back to the previous screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The message log screen: the chat log and one LogView per conversation or dialog, opened by peer id;
// the active view is drawn under a bar of the views' names and scrolls with the keys or the pointer.
public final class SoundManager extends BaseScreen {
    /**
     * Command kind given to the back MenuItem and matched in onCommand.
     */
    private static final int BACK = 0;
    /**
     * Key codes passed to GameState.isKeyPressed to switch to the previous or next view.
     */
    private static final int KEY_LEFT = 4;
    private static final int KEY_RIGHT = 6;

    public static SoundManager instance;
    /**
     * Static, but recomputed by every constructor from the current step size and font.
     */
    public static int margin;
    public static int footerHeight;

    public MenuItem menuButton;
    public LogView chatLog;
    public int activeView;
    public int session;
    private Vector views = new Vector();
    private BaseScreen returnScreen;

    public SoundManager() {
        // Two steps, for example 6 pixels when stepSize is 3. paint offsets the active view by
        // this amount.
        margin = 2 * BaseScreen3.stepSize;
        footerHeight = GameState.font.getLineHeight() + 2 * BaseScreen3.stepSize;
        menuButton = new MenuItem(StringTable.back, BACK);
        chatLog = new LogView("", 0, null, null, false);
        views.addElement(chatLog);
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final LogView getView(int index) {
        return (LogView) views.elementAt(index);
    }

    // The view of the conversation with the given peer, or null if it is not open.
    public final LogView loadLog(int peerId) {
        // Linear search that returns the first view whose type equals the peer id.
        for (int i = 0; i < views.size(); i++) {
            LogView view = (LogView) views.elementAt(i);
            if (view.type == peerId) {
                return view;
            }
        }
        return null;
    }

    /**
     * A view that is not in the list is ignored. Otherwise it becomes active, its type goes into
     * session and the view is reset.
     */
    public final void setLog(LogView view) {
        int index = views.indexOf(view);
        if (index < 0) {
            return;
        }
        activeView = index;
        session = view.type;
        view.reset();
    }

    public final void open(int peerId, String name) {
        LogView view = loadLog(peerId);
        // An open peer keeps its existing view, so the name passed later is used only when the
        // view is first created.
        if (view == null) {
            view = new LogView(name, peerId, null, null, true);
            views.addElement(view);
        }
        setLog(view);
        show();
    }

    public final void addDialog(LogView dialog) {
        views.addElement(dialog);
    }

    public final void setReturnScreen(BaseScreen screen) {
        returnScreen = screen;
    }

    public final void playFor(BaseScreen screen) {
        setReturnScreen(screen);
        show();
    }

    public final boolean isReady() {
        SocketConnection2 connection = SocketConnection2.getInstance();
        return connection.isConnected() && !connection.connecting;
    }

    @Override
    public final void show() {
        // Showing again while already current is skipped, but the primary item below is still
        // refreshed for the active view.
        if (GameState.currentScreen != this) {
            super.show();
        }
        LogView view = getView(activeView);
        primaryItem = view.screen != null ? view.screen : menuButton;
    }

    @Override
    public final void onCommand(int kind, int argument) {
        if (kind == BACK) {
            // An explicit return screen wins over previousScreen. With neither, back does nothing.
            BaseScreen target = returnScreen != null ? returnScreen : previousScreen;
            if (target != null) {
                target.show();
            }
        }
    }

    @Override
    public final void update() {
        // With only the chat log there is nothing to switch to, so the keys are ignored.
        if (views.size() > 1) {
            if (GameState.isKeyPressed(KEY_LEFT)) {
                // Adding size before the modulo keeps the index non-negative. With 3 views and
                // view 0 active, (0 + 3 - 1) % 3 = 2.
                setLog(getView((activeView + views.size() - 1) % views.size()));
                show();
            } else if (GameState.isKeyPressed(KEY_RIGHT)) {
                setLog(getView((activeView + 1) % views.size()));
                show();
            }
        }
        getView(activeView).updateScroll();
    }

    @Override
    public final void paint(Graphics g) {
        GameState.boardRenderer.drawTiledBackground(g);
        int top = GameState.font.getLineHeight() + 2 * BaseScreen3.stepSize;
        // Equal share per name. A 240-pixel screen with 3 views gives 80 each, with names centred
        // at 40, 120 and 200.
        int width = GameState.screenWidth / views.size();
        for (int i = 0; i < views.size(); i++) {
            BitmapFont font = i == activeView ? GameState.boldFont : GameState.font;
            font.drawText(g, getView(i).name, i * width + width / 2, BaseScreen3.stepSize, Graphics.TOP | Graphics.HCENTER);
        }
        g.translate(margin, top);
        getView(activeView).paint(g);
        GameState.resetClip(g);
        super.paint(g);
    }
}
