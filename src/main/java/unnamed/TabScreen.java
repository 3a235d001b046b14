/*
 * Works as one shared screen whose contents are replaced with setTabs and emptied with clear. The
 * selection index, grid layout and info text live in the static Console, and the grid cursor lives
 * in GameState, so both are shared with their other users. setTabs, switchTab and show all end in
 * rebuild, which lays out the active tab, clamps the selection, places the cursor and sets the
 * soft buttons. Each update ticks the items, handles fire, tab keys or a tap on the bar, then
 * advances the cursor, which reports moves back through setMode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The tabbed item screen: each tab holds MenuItems laid out in the info area's grid (a tab without
// items of its own shows the detail items); the selected item writes its description into the info
// area below the grid, fire activates it, and a tab may carry a button of its own.
public final class TabScreen extends BaseScreen {
    /**
     * Command kinds given to the back and select MenuItems and matched in onCommand.
     */
    private static final int BACK = 0;
    private static final int SELECT = 1;
    /**
     * Key codes passed to GameState.isKeyPressed: fire activates the item, star and pound switch
     * tabs.
     */
    private static final int KEY_FIRE = 5;
    private static final int KEY_STAR = 10;
    private static final int KEY_POUND = 11;

    public static TabScreen instance;
    /**
     * Static, so it is shared across instances. It indexes both titles and tabItems.
     */
    public static int activeTab;
    public static boolean pendingUse;
    public static int shopMode;

    /**
     * When false, only the active title is drawn; handleBack resets it to false.
     */
    public boolean showTabs;
    /**
     * One Vector per tab. A null entry makes that tab fall back to the detail items.
     */
    public Vector[] tabItems;
    private String[] titles;
    private Vector detail;
    private MenuItem[] tabButtons;
    /**
     * Created once and reused as the secondary and tertiary items on every updateButtons.
     */
    private final MenuItem selectItem;
    private final MenuItem backItem;

    public TabScreen() {
        selectItem = new MenuItem(StringTable.selectLabel, SELECT);
        backItem = new MenuItem(StringTable.back, BACK);
        // Runs in the constructor so titles, tabItems and tabButtons are non-null arrays before
        // setTabs. items() and drawTabs rely on their lengths.
        clear();
    }

    public static TabScreen getInstance() {
        if (instance == null) {
            instance = new TabScreen();
        }
        return instance;
    }

    public final void setTabs(String[] titles, Vector[] tabs, Vector detail) {
        this.titles = titles;
        this.tabItems = tabs;
        this.detail = detail;
        // Sized by titles, so the tab passed to setTabButton must be below titles.length. The tabs
        // array may be shorter than titles; items() then returns null for the missing tabs.
        tabButtons = new MenuItem[titles.length];
        activeTab = 0;
        Console.selectedIndex = 0;
        rebuild();
    }

    public final void setTabButton(MenuItem button, int tab) {
        tabButtons[tab] = button;
        updateButtons();
    }

    public final void clear() {
        titles = new String[0];
        tabItems = new Vector[0];
        detail = null;
        tabButtons = new MenuItem[0];
        activeTab = 0;
        Console.selectedIndex = 0;
        Console.clear();
    }

    // Lays the active tab's items out in the grid and puts the cursor on the selected one.
    public final void rebuild() {
        int top = tabBarHeight();
        Console.layout(top, GameState.screenWidth, GameState.contentHeight - top);
        Vector items = items();
        int count = items == null ? 0 : items.size();
        // Clamps a stale selection into range. With 5 items and selection 7 it becomes 4; with no
        // items it becomes 0.
        if (Console.selectedIndex >= count) {
            Console.selectedIndex = count > 0 ? count - 1 : 0;
        }
        // Ceiling division. For example, 5 items in 3 columns give (5 + 3 - 1) / 3 = 2 rows.
        int rows = (count + Console.columnCount - 1) / Console.columnCount;
        // The full grid height (rows × cellSize) is passed next to the visible height
        // (Console.rowCount × cellSize). With 2 rows of 32-pixel cells the grid is 64 pixels tall.
        GameState.gridCursor.setup(gridLeft(), top, Console.cellSize, Console.cellSize, Console.areaWidth,
                rows * Console.cellSize, Console.areaWidth, Console.rowCount * Console.cellSize, count);
        GameState.gridCursor.setCellIndex(Console.selectedIndex);
        updateButtons();
        refreshInfo();
    }

    /**
     * Moves the cursor back to the stored selection and refreshes the info without laying the grid
     * out again.
     */
    public final void restoreSelection() {
        GameState.gridCursor.setCellIndex(Console.selectedIndex);
        refreshInfo();
    }

    public final void selectFirst() {
        Console.selectedIndex = 0;
        restoreSelection();
    }

    /**
     * Also turns Console off. With no previous screen, this screen stays current.
     */
    public final void handleBack() {
        showTabs = false;
        Console.active = false;
        if (previousScreen != null) {
            previousScreen.show();
        }
    }

    @Override
    public final void show() {
        // rebuild runs on every show, so changes to the tabs since the last visit are laid out.
        if (GameState.currentScreen != this) {
            super.show();
        }
        rebuild();
    }

    // Called by the grid cursor: a new cell is selected; fire on the selected cell activates it.
    @Override
    public final void setMode(int index, boolean fire) {
        Vector items = items();
        // Indexes outside the active item list are ignored, which includes every index when there
        // are no items.
        if (items == null || index < 0 || index >= items.size()) {
            return;
        }
        // Fire on the cell already selected activates it. Fire on another cell only selects it.
        if (fire && index == Console.selectedIndex) {
            activateSelected();
            return;
        }
        Console.selectedIndex = index;
        refreshInfo();
    }

    @Override
    public final void onCommand(int kind, int argument) {
        // Unknown command kinds are ignored.
        switch (kind) {
            case BACK:
                handleBack();
                return;
            case SELECT:
                activateSelected();
                return;
            default:
        }
    }

    @Override
    public final void update() {
        Vector items = items();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ((MenuItem) items.elementAt(i)).onTick();
            }
        }
        // Clears the key state and returns, so the fire press is consumed and no tab switch or
        // cursor move happens in this update.
        if (GameState.isKeyPressed(KEY_FIRE)) {
            GameState.clearKeys();
            activateSelected();
            return;
        }
        if (GameState.isKeyPressed(KEY_STAR)) {
            switchTab(activeTab - 1);
        } else if (GameState.isKeyPressed(KEY_POUND)) {
            switchTab(activeTab + 1);
        } else if (GameState.pointerPressed && titles.length > 0 && GameState.pointerY < tabBarHeight()) {
            GameState.pointerPressed = false;
            switchTab(GameState.pointerX * titles.length / GameState.screenWidth);
        }
        // Runs after the key and pointer handling, so a tab switch in this update is laid out
        // before the cursor moves.
        GameState.gridCursor.advance();
    }

    @Override
    public final void paint(Graphics g) {
        GameState.boardRenderer.drawTiledBackground(g);
        drawTabs(g);
        int top = tabBarHeight();
        int left = gridLeft();
        int cell = Console.cellSize;
        g.translate(left, top);
        // Clips to the visible rows minus Console.bottomMargin, so items do not draw over the info
        // area below.
        g.setClip(0, 0, Console.areaWidth, Console.rowCount * cell - Console.bottomMargin);
        // Shifts the grid up by GridCursor.snapX, so rows scrolled past the top fall outside the
        // clip.
        g.translate(0, -GridCursor.snapX);
        Vector items = items();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Row-major placement. With 3 columns and 32-pixel cells, item 4 is at x = 32, y =
                // 32.
                int x = i % Console.columnCount * cell;
                int y = i / Console.columnCount * cell;
                // The frame is drawn before the item so the item appears on top of it.
                if (i == Console.selectedIndex) {
                    GameState.boardRenderer.drawFrame(g, x, y, cell, cell);
                }
                ((MenuItem) items.elementAt(i)).draw(g, x, y);
            }
        }
        // Undoes both earlier translations in one call.
        g.translate(-left, GridCursor.snapX - top);
        GameState.resetClip(g);
        // The info area starts one step in from the grid's left edge, directly below its visible
        // rows.
        Console.draw(g, left + BaseScreen3.stepSize, top + Console.rowCount * cell);
        super.paint(g);
    }

    /**
     * Returns null when activeTab is past tabItems. A null tab falls back to detail, which may
     * itself be null.
     */
    private Vector items() {
        if (activeTab >= tabItems.length) {
            return null;
        }
        Vector items = tabItems[activeTab];
        return items != null ? items : detail;
    }

    private void switchTab(int tab) {
        if (titles.length == 0) {
            return;
        }
        // Wraps both ways. With 3 titles, tab -1 becomes 2 and tab 3 becomes 0. The selection
        // restarts at the first item.
        activeTab = (tab + titles.length) % titles.length;
        Console.selectedIndex = 0;
        rebuild();
    }

    private void activateSelected() {
        Vector items = items();
        if (items != null && Console.selectedIndex < items.size()) {
            dispatch((MenuItem) items.elementAt(Console.selectedIndex));
        }
    }

    private void refreshInfo() {
        // Empties the info area, then ticks every item again so the selected item can refill it
        // for the current selection.
        Console.clear();
        Vector items = items();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.elementAt(i)).onTick();
        }
    }

    private void updateButtons() {
        // The primary item is the active tab's own button, or null when that tab has none.
        primaryItem = activeTab < tabButtons.length ? tabButtons[activeTab] : null;
        secondaryItem = selectItem;
        tertiaryItem = backItem;
    }

    private int gridLeft() {
        // Centres the grid horizontally. A 240-pixel screen with a 192-pixel area gives left = 24.
        return (GameState.screenWidth - Console.areaWidth) / 2;
    }

    private int tabBarHeight() {
        // One text line plus two steps, the same height SoundManager uses for its name bar.
        return GameState.font.getLineHeight() + 2 * BaseScreen3.stepSize;
    }

    // With the tab bar shown every title gets an equal share of the width, the active one in the bold
    // font; otherwise only the active tab's title is drawn.
    private void drawTabs(Graphics g) {
        // Draws nothing when activeTab is past titles, for example after clear.
        if (activeTab >= titles.length) {
            return;
        }
        int y = BaseScreen3.stepSize;
        if (!showTabs || titles.length == 1) {
            GameState.font.drawText(g, titles[activeTab], GameState.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        int width = GameState.screenWidth / titles.length;
        for (int i = 0; i < titles.length; i++) {
            BitmapFont font = i == activeTab ? GameState.boldFont : GameState.font;
            font.drawText(g, titles[i], i * width + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
