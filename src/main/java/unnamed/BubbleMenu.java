/*
 * Bottom-anchored popup bubble that shows word-wrapped text, with an optional button row and an
 * optional list of selectable items. open() stores the text and items, measures the widest label,
 * calls layout() to size and place the bubble, and sets GameState.pendingScreen. handleInput()
 * animates the expanded indicator, runs key-repeat countdowns, moves the selection by key or tap,
 * and activates the button on a tap. paint() draws the panel, button row, indicator, selected
 * label and text lines. onCommand(-1) collapses the bubble and clears pendingScreen, while unknown
 * keys pass to the current screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BubbleMenu extends BaseScreen3 {
    private static int[] intTable;
    private static String stringTable;
    private static int opaqueSeed;
    /**
     * Shared sprite sheet drawn only while expanded; handleInput advances the frame it shows.
     */
    public static SpriteSheet indicator;
    public boolean expanded;
    /**
     * Wrapped text built by layout(); handleInput, paint and setExpanded read it, so open() must
     * have run before them.
     */
    private Vector lines;
    /**
     * Replaced by open() and may be null when no list is given; itemCount then stays at the first
     * table entry.
     */
    private Vector items;
    private String text = "";
    private int itemCount;
    private int width;
    private int height;
    private int posX;
    private int posY;
    /**
     * Height added for the button row or expansion; paint subtracts it before centring the text
     * vertically.
     */
    private int textShift;
    private int buttonHeight;
    private int lineHeight;
    private int selectedIndex;
    private int maxItemWidth;
    /**
     * Set by each up move and decremented once per handleInput; paint passes it, divided by a
     * table entry, to drawTile. downRepeatDelay works the same way for down moves.
     */
    private int upRepeatDelay;
    private int downRepeatDelay;
    private int frame;
    /**
     * -1 means unset; otherwise handleInput compares it against the current time in 100 ms units.
     */
    private long selectTime;
    /**
     * Set by open() in 100 ms units only when no list is given; paint holds the panel back until 5
     * units (500 ms) later.
     */
    private long showTime;
    /**
     * Stamped by setExpanded; once more than 30 GameState.now() units pass, handleInput shows the
     * text as a prompt.
     */
    private long expandTime;

    static {
        initStrings();
        initIntTable();
    }

    public BubbleMenu() {
        this.items = new Vector();
        this.selectedIndex = intTable[0];
        this.expanded = intTable[0] != 0;
        this.frame = intTable[0];
        this.itemCount = intTable[0];
        this.upRepeatDelay = intTable[0];
        this.downRepeatDelay = intTable[0];
        this.selectTime = -1L;
        this.maxItemWidth = intTable[0];
        // Line height equals BaseScreen3.keyRepeat, the same per-line step that paint uses.
        this.lineHeight = BaseScreen3.keyRepeat;
    }

    @Override
    public final void onCommand(int key, int flags) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        switch(key) {
        // -2 opens settings. -1 clears expanded and pendingScreen, which dismisses the bubble.
        case -2:
            GameScreen2.getInstance().openSettings();
            return;
        case -1:
            this.expanded = intTable[0] != 0;
            GameState.pendingScreen = null;
            return;
        default:
            // Any other key goes to the current screen, so the bubble does not consume it.
            GameState.currentScreen.onCommand(key, flags);
        }
    }

    // An item that runs closes the bubble first, as its close command (-1) does.
    @Override
    public final void dispatch(MenuItem item) {
        if (item != null) {
            this.onCommand(-1, 0);
        }
        super.dispatch(item);
    }

    private void moveSelection(int delta) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // With no items nothing changes, so elementAt is never called on an empty list here.
        if (this.itemCount > 0) {
            this.selectedIndex += delta;
            // Wraps the index: below zero it jumps to itemCount minus a table entry, and at
            // itemCount or beyond it returns to the first table entry. With 3 items, moving up
            // from index 2 gives 3, which resets.
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - intTable[10];
            }

            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = intTable[0];
            }

            // primaryItem follows the selection so that activate and paint use the selected entry.
            this.primaryItem = (MenuItem)this.items.elementAt(this.selectedIndex);
        }
    }

    private static void initStrings() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        byte[] data = new byte[]{};
        stringTable = decodeText(data);
    }

    @Override
    public final void handleInput() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        if (this.expanded) {
            // The frame advances on every call while expanded and wraps at a table limit, looping
            // the indicator animation.
            this.frame += intTable[10];
            if (this.frame >= intTable[19]) {
                this.frame = intTable[0];
            }

            // After more than 30 units from setExpanded, the lines are joined with single spaces,
            // leaving a trailing space, and shown as a prompt. This repeats on each later call
            // while expanded.
            if (GameState.now() - this.expandTime > 30L) {
                String joined = "";

                for(int i = intTable[0]; i < this.lines.size(); ++i) {
                    joined = joined + (String)this.lines.elementAt(i) + " ";
                }

                GameState.showPrompt(joined, intTable[20], null);
            }
        }

        // Once selectTime is set and the current 100 ms count passes it, one pressedKeys slot is
        // set to a table-derived boolean.
        if (this.selectTime != -1L && System.currentTimeMillis() / 100L - this.selectTime > 0L) {
            GameState.pressedKeys[intTable[21]] = intTable[10] != 0;
        }

        if (this.upRepeatDelay > 0) {
            this.upRepeatDelay -= intTable[10];
        }

        if (this.downRepeatDelay > 0) {
            this.downRepeatDelay -= intTable[10];
        }

        // Up is checked before down, so at most one move happens per call.
        if (GameState.isKeyHeld(intTable[13])) {
            this.moveSelection(intTable[22]);
            this.upRepeatDelay = intTable[21];
        } else if (GameState.isKeyHeld(intTable[23])) {
            this.moveSelection(intTable[10]);
            this.downRepeatDelay = intTable[21];
        }

        if (GameState.pointerPressed) {
            // Button width is the label width of the selected item, or of primaryItem when there
            // is no list, plus padding, scaled by stepSize. With padding 8 and stepSize 2, a
            // 40-pixel label gives 96.
            int labelWidth = intTable[0];
            if (this.items != null && this.items.size() > 0) {
                MenuItem current = (MenuItem)this.items.elementAt(this.selectedIndex);
                labelWidth = GameState.font.measureWidth(current.label) + intTable[8];
            } else if (this.primaryItem != null) {
                labelWidth = GameState.font.measureWidth(((MenuItem)this.primaryItem).label) + intTable[8];
            }

            int buttonWidth = labelWidth * BaseScreen3.stepSize;
            // The centred button is tested before the wider row, so a tap on it activates rather
            // than scrolls. Clearing the touch and pointerPressed stops the tap being handled
            // twice.
            if (this.primaryItem != null && GameState.hitTest(GameState.centerX - buttonWidth / intTable[11], this.posY + this.height - (this.buttonHeight + intTable[24] * BaseScreen3.stepSize - intTable[13]), buttonWidth, this.buttonHeight)) {
                GameState.clearTouch();
                this.activate(this.primaryItem);
                GameState.pointerPressed = intTable[0] != 0;
            } else if (GameState.hitTest(this.posX + intTable[10], this.posY + this.height - (this.buttonHeight + intTable[24] * BaseScreen3.stepSize - intTable[13]), this.width - intTable[11], this.buttonHeight)) {
                // A tap elsewhere in the row compares dragAnchor with the screen centre. With
                // centerX 120, dragAnchor 50 and button width 96, the delta is 70 > 48, so the
                // selection moves one way; inside ±48 it does not move.
                int dragDelta = GameState.centerX - GameState.dragAnchor;
                if (dragDelta > buttonWidth / intTable[11]) {
                    this.moveSelection(intTable[22]);
                    this.upRepeatDelay = intTable[21];
                } else if (dragDelta < -buttonWidth / intTable[11]) {
                    this.moveSelection(intTable[10]);
                    this.downRepeatDelay = intTable[21];
                }

                GameState.pointerPressed = intTable[0] != 0;
            }
        }

        // Inherited input handling runs after the bubble's own.
        super.handleInput();
    }

    public final void setExpanded(boolean flag) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        this.expanded = flag;
        // Height is rebuilt from the lines alone, without layout's button allowance. textShift is
        // added to rather than reset, so it keeps the amount layout set.
        this.height = this.lines.size() * this.lineHeight + intTable[8];
        if (this.expanded) {
            this.height += intTable[12] * BaseScreen3.stepSize + intTable[13];
            this.textShift += intTable[12] * BaseScreen3.stepSize + intTable[13];
        }

        // Same minimum height that layout enforces, based on twice a table multiple of
        // buttonHeight.
        int minHeight = this.buttonHeight * intTable[1] + (BaseScreen3.stepSize - intTable[10]) * intTable[9];
        if (this.height < minHeight) {
            this.height = minHeight;
        }

        // Only posY is recomputed, keeping the bubble above the footer; posX stays as layout left
        // it.
        this.posY = GameState.screenHeight - GameState.footerHeight - this.height - intTable[6];
        this.expandTime = GameState.now();
    }

    public final void showLocalized(String key, MenuItem item, Vector items) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // Text is filtered first; if the result is empty nothing opens and the current bubble
        // state stays as it was.
        key = MessageHelper.filterText(key);
        if (!Renderer.isEmpty(key)) {
            this.open(key, item, items);
        }
    }

    // Unpacks four chars of the decoded table into each int.
    private static void initIntTable() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        String packed = stringTable;
        int count = packed.length() / 4;
        intTable = new int[count];

        for(int i = 0; i < count; ++i) {
            intTable[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
        }

    }

    public final void open(String label, MenuItem item, Vector items) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        if (GameScreen.active) {
            GameScreen.getInstance().resetMenu();
        }

        // Button height is copied at open time, so later changes to BaseScreen.itemHeight apply
        // only at the next open.
        this.buttonHeight = BaseScreen.itemHeight;
        this.expanded = intTable[0] != 0;
        this.text = label;
        this.primaryItem = item;
        this.selectedIndex = intTable[0];
        this.items = items;
        // With a list, its first element becomes primaryItem in place of the item argument.
        if (items != null) {
            MenuItem first = (MenuItem)items.elementAt(this.selectedIndex);
            this.primaryItem = first;
            if (first != null) {
                ((MenuItem)this.primaryItem).renderer = first.renderer;
                this.primaryItem.kind = first.kind;
                this.primaryItem.handler = first.handler;
            }

            this.maxItemWidth = intTable[0];

            for(int i = intTable[0]; i < items.size(); ++i) {
                MenuItem entry = (MenuItem)items.elementAt(i);
                // maxItemWidth grows only when a label is wider than the stored value. In
                // landscape the stored value includes a share of the previous width, because
                // layout runs later in open().
                if (GameState.font.measureWidth(entry.label) > this.maxItemWidth) {
                    this.maxItemWidth = GameState.font.measureWidth(entry.label) + (GameState.landscape ? this.width / intTable[1] : intTable[0]);
                }
            }
        } else {
            // With no list, showTime starts the 500 ms delay that paint checks.
            this.showTime = System.currentTimeMillis() / 100L;
        }

        this.itemCount = intTable[0];
        if (this.items != null) {
            this.itemCount = this.items.size();
        }

        this.frame = intTable[0];
        this.selectTime = -1L;
        // layout must run after text and primaryItem are set, since it sizes the bubble from both.
        this.layout();
        // Marks the bubble as pending; onCommand(-1) later clears this.
        GameState.pendingScreen = GameState.defaultScreen;
    }

    @Override
    public final void paint(Graphics graphics) {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // The underlying frame is drawn on every call, even during the delay before the panel
        // appears.
        GameState.renderFrame(graphics);
        if (System.currentTimeMillis() / 100L - this.showTime >= 5L) {
            GameState.boardRenderer.drawPanel(graphics, this.posX, this.posY, this.width, this.height, TextPicker.colors[intTable[0]], TextPicker.colors[intTable[10]], intTable[0]);
            if (this.primaryItem != null) {
                TextPicker.fillRectColor(this.posX + intTable[10], this.posY + this.height - (this.buttonHeight + intTable[9] * BaseScreen3.stepSize - intTable[13]), this.width - intTable[11], this.buttonHeight, intTable[14], graphics);
            }

            if (this.expanded) {
                // Centred horizontally; vertically it sits midway between the end of the text
                // block and the bubble's bottom, using integer halves.
                indicator.drawFrame(this.frame, this.posX + this.width / intTable[11], this.posY + intTable[13] + (this.height - this.textShift) / intTable[11] + this.lines.size() * BaseScreen3.keyRepeat / intTable[11] + (this.height - (intTable[13] + (this.height - this.textShift) / intTable[11] + this.lines.size() * BaseScreen3.keyRepeat / intTable[11])) / intTable[11], intTable[0], intTable[1], graphics);
            }

            // A list label takes priority over primaryItem's label; the side tile appears only
            // when itemCount exceeds a table entry.
            if (this.itemCount > 0) {
                MenuItem current = (MenuItem)this.items.elementAt(this.selectedIndex);
                GameState.font.drawText(graphics, current.label, GameState.centerX, this.posY + this.height - (this.buttonHeight + intTable[9] * BaseScreen3.stepSize - intTable[13]) + this.buttonHeight / intTable[11] - BaseScreen3.heldKey / intTable[11], intTable[11]);
                if (this.itemCount > intTable[10]) {
                    // Tile y shifts with displayMode, tile width spans maxItemWidth plus padding,
                    // and the two repeat countdowns are passed as its state.
                    GameState.boardRenderer.drawTile(graphics, GameState.centerX - this.maxItemWidth / intTable[11] - intTable[15],
                            (GameState.displayMode != intTable[11] ? BaseScreen3.heldKey / intTable[11] : intTable[0]) + this.posY + this.height
                            - (this.buttonHeight + intTable[9] * BaseScreen3.stepSize - intTable[13]) + BaseScreen.itemHeight / intTable[11] + intTable[10]
                            + (GameState.displayMode == intTable[10] ? intTable[16] : intTable[0])
                            + (GameState.displayMode == 0 ? intTable[17] : intTable[0]), intTable[18] + this.maxItemWidth,
                            this.upRepeatDelay / intTable[1], this.downRepeatDelay / intTable[1]);
                }
            } else if (this.primaryItem != null) {
                GameState.font.drawText(graphics, ((MenuItem)this.primaryItem).label, GameState.centerX, this.posY + this.height - (this.buttonHeight + intTable[9] * BaseScreen3.stepSize - intTable[13]) + this.buttonHeight / intTable[11] - BaseScreen3.heldKey / intTable[11], intTable[11]);
            }

            for(int i = intTable[0]; i < this.lines.size(); ++i) {
                // Lines are stacked around the centre of the text area. With height 100, textShift
                // 40, 3 lines and keyRepeat 12, the first line starts 30 − 18 = 12 below the top
                // offset.
                GameState.font.drawText(graphics, (String)this.lines.elementAt(i), GameState.centerX, this.posY + intTable[13] + (this.height - this.textShift) / intTable[11] - this.lines.size() * BaseScreen3.keyRepeat / intTable[11] + i * BaseScreen3.keyRepeat, intTable[11]);
            }

        }
    }

    public final void layout() {
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        // The margin depends on screen width: narrower screens, below one or two table thresholds,
        // use other margins.
        this.width = GameState.screenWidth - intTable[2];
        if (GameState.screenWidth < intTable[3]) {
            this.width = GameState.screenWidth - intTable[4];
            if (GameState.screenWidth <= intTable[5]) {
                this.width = GameState.screenWidth - intTable[6];
            }
        }

        // The compact message always gets a bubble width of centerX.
        if (this.text.equals(Strings.compactMessage)) {
            this.width = GameState.centerX;
        }

        // Text wraps to the width minus padding, and the resulting line count drives the height.
        this.lines = GameState.font.wrapText(this.text, this.width - intTable[7]);
        this.height = this.lines.size() * this.lineHeight + intTable[8];
        this.textShift = intTable[0];
        // The button allowance is added only when primaryItem exists; textShift records it so text
        // centring excludes the button row.
        if (this.primaryItem != null) {
            this.height += this.buttonHeight + intTable[9] * BaseScreen3.stepSize;
            this.textShift += this.buttonHeight + intTable[9] * BaseScreen3.stepSize;
        }

        if (this.height < this.buttonHeight * intTable[1] + (BaseScreen3.stepSize - intTable[10]) * intTable[9]) {
            this.height = this.buttonHeight * intTable[1] + (BaseScreen3.stepSize - intTable[10]) * intTable[9];
        }

        // Centred horizontally on centerX and anchored above the footer with a table margin.
        this.posX = GameState.centerX - this.width / intTable[11];
        this.posY = GameState.screenHeight - GameState.footerHeight - this.height - intTable[6];
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        // Same decoding as BaseScreen.decodeText; this class keeps its own copy, which feeds its
        // own intTable.
        if (opaqueSeed != opaqueSeed) {
            ;
        }

        int dataLength = data.length - 2;
        byte[] decoded = new byte[dataLength];
        byte[] key = {};

        for(int i = 0; i < dataLength; ++i) {
            decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }

        int checksum = 0;
        for(int i = 0; i < dataLength; ++i) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }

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
}
