/*
 * Shows one shared modal list of text editors over a framed picker box, with one or two label
 * lines to the left of each editor. setup must run before paint, handleInput or onKeyDown: it
 * stores the items and labels, computes the box and row layout, resets the selection and focuses
 * it. Each frame, handleInput ticks every editor and moves the selection up or down with
 * wraparound. updateSelection then refocuses the rows and publishes the chosen row's view through
 * the inherited tertiaryItem. Keys reach only focused editors; command 0 closes the menu by
 * clearing GameState.activeMenu, and other commands go to the current screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends RegisteredEntity {

    private TextEditor[] items;
    private String[][] labels;
    private int titleWidth;
    private static String encodedStrings;
    private static int opaqueFlag;
    /**
     * Every layout constant, key code and loop start in this class is read from this table, which
     * the static block fills once.
     */
    private static int[] numberTable;
    public static ListMenu instance;
    private String title;
    private int listY;
    private int listX;
    private int listHeight;
    /**
     * This initializer runs when an instance is created, after the static block has filled the
     * table; the constructor's listX depends on it.
     */
    private int itemWidth = numberTable[0] + GameState.unitSize * numberTable[1];
    private int selected;

    static {
        // Order matters: initNumbers reads the string that initEncodedStrings stores.
        initEncodedStrings();
        initNumbers();
    }

    public ListMenu() {
        // Centres the box horizontally, dividing the spare screen width by a table constant.
        this.listX = (GameState.screenWidth - this.itemWidth) / numberTable[2];
    }

    @Override
    public final void paint(Graphics g) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        GameState.drawBackground(g);
        GameState.boardRenderer.drawPicker(
                g, listX, listY, listHeight, itemWidth, numberTable[3],
                numberTable[3], TextPicker.getInstance().rowHeight, titleWidth,
                TextPicker.borderColor, numberTable[4], numberTable[4],
                TextPicker.getInstance().flags, TextPicker.getInstance().values,
                title);
        // The frame is drawn first, then each row's labels and its editor on top of it.
        for (int i = numberTable[3]; i < items.length; i++) {
            // Clips the labels to the inner part of the box so that long text cannot spill over
            // the frame.
            g.setClip(listX + numberTable[10] * BaseScreen3.stepSize, listY, itemWidth - numberTable[9] * BaseScreen3.stepSize, listHeight);
            int textX = items[i].x - GameState.font.measureWidth(labels[i][numberTable[3]]) - numberTable[11];
            // A label that fits starts at the inner left margin; a label too wide keeps its
            // position against the editor's left edge and is cut off by the clip.
            if (textX > listX + numberTable[10] * BaseScreen3.stepSize + numberTable[11])
                textX = listX + numberTable[10] * BaseScreen3.stepSize + numberTable[11];
            int lineCount = numberTable[2];
            // An empty second label switches the row to the other line count, so only the lines
            // that have text are drawn.
            if (labels[i][numberTable[4]].equals(""))
                lineCount = numberTable[4];
            for (int k = numberTable[3]; k < lineCount; k++) {
                // Centres the block of lines on the editor: start at the editor's mid-height, move
                // back by half the block's height, then step down one heldKey per line.
                GameState.font.drawText(
                        g, labels[i][k], textX, items[i].y + items[i].anchorY / numberTable[2] - BaseScreen3.heldKey * lineCount / numberTable[2] + BaseScreen3.heldKey * k,
                        numberTable[3]);
            }
            items[i].paint(g);
        }
        // The superclass is painted last, so its output lies over the list.
        super.paint(g);
    }

    private static void initEncodedStrings() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        encodedStrings = decodeString(new byte[]{});
    }

    @Override
    public final void onKeyDown(int key) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        // Every focused editor gets the key, and the superclass then sees it as well.
        for (int i = numberTable[3]; i < items.length; i++) {
            if (items[i].isFocused()) {
                items[i].handleKeyEvent(key);
            }
        }
        super.onKeyDown(key);
    }

    private void updateSelection() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        for (int i = numberTable[3]; i < items.length; i++) {
            // Every row's focus is first set from one table flag; the selected row is then set
            // from another, so its value is the one that stays.
            items[i].setFocused((numberTable[3] != 0));
        }
        items[this.selected].setFocused((numberTable[4] != 0));
        // Publishes the selected editor's view through the inherited field; this runs after every
        // selection change and at the end of setup.
        this.tertiaryItem = items[this.selected].getView();
    }

    @Override
    public final void onCommand(int command, int item) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        switch (command) {
            case 0:
                // Clearing the active menu is what closes this list.
                GameState.activeMenu = null;
                break;
            default:
                GameState.currentScreen.onCommand(command, item);
                break;
        }
    }

    public static ListMenu getInstance() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        // The first call creates the instance, and every later call returns that same object.
        if (instance == null) {
            instance = new ListMenu();
            return instance;
        } else {
            return instance;
        }
    }

    // Decodes an obfuscated byte array; the last two bytes hold a checksum, on mismatch "" is returned.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        // The last two bytes are excluded from the payload and read as the checksum below.
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            // Each payload byte is XORed with its index times 13 and with one key byte, then has a
            // second key byte subtracted, wrapping modulo 256.
            decoded[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[((i * 7 + 3) & 0xF)] & 0xFF)) - (key[(i & 0xF)] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash, base 31 kept to 16 bits: decoded bytes 1, 2 give 0*31+1 = 1, then
            // 1*31+2 = 33.
            hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is big-endian, so a hash of 33 must be stored as the bytes 0 and 33.
        if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of the decoded string into one int.
    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        String s = encodedStrings;
        // Chars beyond the last full group of four are ignored; a 10-char string yields 2 ints.
        int count = s.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            // The first char of each group lands in the top byte of the int.
            numberTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    public final void setup(TextEditor[] items, String title, String[][] labels, MenuItem target) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        // The inherited primary item becomes the menu command, and the caller's target becomes the
        // secondary item.
        this.primaryItem = new MenuItem(StringTable.menuLabel, numberTable[3]);
        this.secondaryItem = target;
        this.title = title;
        this.items = items;
        this.labels = labels;
        this.selected = numberTable[3];
        // Height is the sum of fixed bar, touch and key heights, a shifted row height for each
        // item, and a padding scaled by unitSize.
        this.listHeight = BaseScreen.bottomBarHeight + BaseScreen3.touchZone + BaseScreen3.heldKey + (items[numberTable[3]].anchorY << numberTable[4]) * items.length + GameState.unitSize * numberTable[5];
        // Centres the box vertically in the screen area below the top bar.
        this.listY = (GameState.screenHeight - GameState.topBarHeight - this.listHeight) / numberTable[2];
        for (int i = numberTable[3]; i < items.length; i++) {
            // Every editor gets the same width, with room kept for one label width taken from a
            // single labels entry rather than from each row's own label.
            items[i].width = this.itemWidth - numberTable[6] * (GameState.unitSize + numberTable[4]) - GameState.font.measureWidth(labels[numberTable[3]][numberTable[3]]);
            // Right-aligns each editor inside the box, leaving a margin scaled by unitSize.
            items[i].x = this.listX + this.itemWidth - items[i].width - numberTable[7] * (GameState.unitSize + numberTable[4]);
            // Stacks the rows downward from the top of the box, one shifted row height apart,
            // using the row height of one shared item.
            items[i].y = this.listY + TextPicker.borderColor + BaseScreen3.touchZone + BaseScreen3.heldKey + (items[numberTable[3]].anchorY * i << numberTable[4]);
        }
        this.titleWidth = GameState.font.measureWidth(title) + numberTable[8] * BaseScreen3.stepSize;
        // Enforces a minimum title width so that a short title still gets a usable tab.
        if (this.titleWidth < numberTable[6] + numberTable[8] * BaseScreen3.stepSize)
            this.titleWidth = numberTable[6] + numberTable[8] * BaseScreen3.stepSize;
        // This runs last because it reads the items and selection set above.
        updateSelection();
    }

    @Override
    public final void handleInput() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
        // Every editor is ticked each frame, whether or not it is focused.
        for (int i = numberTable[3]; i < items.length; i++) {
            items[i].tick();
        }
        int changed = numberTable[3];
        // Two table key codes move the selection up and down; only one of them is checked per
        // frame.
        if (GameState.isKeyPressed(numberTable[2])) {
            this.selected -= numberTable[4];
            if (this.selected < 0) {
                // Moving up past the start wraps around to the end of the list.
                this.selected = this.items.length - numberTable[4];
            }
            changed = numberTable[4];
        } else if (GameState.isKeyPressed(numberTable[9])) {
            this.selected += numberTable[4];
            if (this.selected > this.items.length - numberTable[4]) {
                // Moving down past the last row wraps back to the start index.
                this.selected = numberTable[3];
            }
            changed = numberTable[4];
        }
        // Focus is recomputed only when the selection actually moved.
        if (changed != 0) {
            updateSelection();
        }
        super.handleInput();
    }
}
