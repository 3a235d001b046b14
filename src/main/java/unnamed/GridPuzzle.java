/*
 * Runs a modal number-grid picker drawn over the map. initLayout must run first: on its first call
 * it loads the sprite sheet, sizes and places the grid, fills values and creates the two menu
 * items, and on every call it makes this the GameState overlay. handleInput then moves the shared
 * cursor by key or pointer, and paint draws each cell's frame and number with the selected cell
 * highlighted. onEvent either opens a prompt with a Callback2 built on this dialog or clears the
 * overlay, and getCursor and getValues expose the selection and the numbers.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dialog showing a 3x3 grid of numbers that the player picks from.
public final class GridPuzzle extends BaseScreen3 {

    /**
     * Top-left pixel of the grid, set in initLayout. paint translates by it and the pointer hit
     * tests add it.
     */
    private int offsetY;
    private static String imagePath;
    /**
     * Index into values. Its column is cursor % constants[4] and its row is cursor / constants[4].
     */
    private int cursor;
    private int cellWidth;
    private static int[] constants;
    private static String promptText;
    private SpriteSheet sheet;
    private static int opaque;
    private int cellHeight;
    public static GridPuzzle instance;
    private int gridHeight;
    private int offsetX;
    /**
     * Numbers shown in the cells, one per index. The array is created and filled in initLayout and
     * is null until then.
     */
    private int[] values;
    private int gridWidth;
    private static String encodedConstants;

    static {
        // Strings are decoded first because initConstants reads encodedConstants, which
        // initStrings sets.
        initStrings();
        initConstants();
    }

    @Override
    public final void onShow() {
        if (opaque != opaque) {
            int unused = opaque;
        }
    }

    static int getCursor(GridPuzzle pSource) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        return pSource.cursor;
    }

    @Override
    public final void paint(Graphics pGraphics) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        GameState.mapView.drawBack(pGraphics);
        GameState.mapView.drawFront(pGraphics);
        GameState.drawHud(pGraphics);
        GameState.boardRenderer.drawFrame(pGraphics, this.offsetX, this.offsetY, this.gridWidth, this.gridHeight);
        pGraphics.translate(this.offsetX, this.offsetY);
        for (int index = constants[8]; index < this.values.length; index++) {
            // The cell under the cursor uses frame constants[10] and every other cell uses frame
            // constants[8]. A cell is placed at its column times cellWidth plus cellWidth /
            // constants[0], and at its row times cellHeight plus cellHeight / constants[0].
            this.sheet.drawFrame(
                    this.cursor == index ? constants[10] : constants[8],
                    this.cellWidth / constants[0] + index % constants[4] * this.cellWidth,
                    this.cellHeight / constants[0] + index / constants[4] * this.cellHeight,
                    constants[8],
                    constants[4],
                    pGraphics);
            // The number shares its frame's anchor, raised by pendingKey / constants[0].
            GameState.font.drawText(
                    pGraphics,
                    String.valueOf(this.values[index]),
                    this.cellWidth / constants[0] + index % constants[4] * this.cellWidth,
                    this.cellHeight / constants[0]
                            + index / constants[4] * this.cellHeight
                            - BaseScreen3.pendingKey / constants[0],
                    constants[0]);
        }
        // The HUD is drawn again after the cells so that it stays above the grid.
        GameState.drawHud(pGraphics);
        BoardScreen.paintOverlay(
                pGraphics,
                primaryItem,
                super.secondaryItem,
                tertiaryItem);
    }

    // Unpacks four chars per int from the encoded constant string.
    private static void initConstants() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        String source = encodedConstants;
        // Each constant takes four chars, most significant first, and chars beyond a multiple of
        // four are ignored. For example, chars 0, 0, 1, 2 give (1 << 8) | 2 = 258.
        int count = source.length() / 4;
        constants = new int[count];
        for (int index = 0; index < count; index++) {
            constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16
                    | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
        }
    }

    public static GridPuzzle getInstance() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        return instance != null ? instance : (instance = new GridPuzzle());
    }

    @Override
    public final void onEvent(int pCommand) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        // Command 0 opens a prompt with promptText. Command 1 removes the overlay, and any other
        // command does nothing.
        switch (pCommand) {
            case 0:
                GameState.open(promptText, new Callback2(this));
                break;
            case 1:
                GameState.overlay = null;
                break;
        }
    }

    private static void initStrings() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        imagePath = decode(new byte[]{});
        promptText = decode(new byte[]{
                -17, 85, 56, -123, -93, 102, -4, -9, -73, -107,
                70, 71, 37, -37, 33, -8, 17, 121, -121, 21,
                94, -121, -89, 34, 87, -19, -124, 120, -43, 10,
                -27, -73, 97, 0, -53, 37, -114, 103, 87, -14,
                -97, -67, 6, 83, 8, -106, 82, 52, 124, 16
        });
        encodedConstants = decode(new byte[]{});
    }

    public final void initLayout() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        // The null check makes this setup run once. Later calls only register the overlay again.
        if (this.sheet == null) {
            try {
                // The frame size depends on whether stepSize equals constants[0]. The image path
                // is the StringTable entry followed by imagePath.
                this.sheet = new SpriteSheet(
                        Image.createImage(StringTable.lookupEntry() + imagePath),
                        BaseScreen3.stepSize == constants[0] ? constants[1] : constants[2],
                        constants[3] * BaseScreen3.stepSize);
            }
            catch (IOException failure) {
                failure.printStackTrace();
            }
            // The grid is constants[4] frames wide and high, plus a border scaled by stepSize. The
            // offsets divide the leftover screen space by constants[0].
            this.gridWidth = this.sheet.frameWidth * constants[4] + constants[5] * BaseScreen3.stepSize;
            this.gridHeight = this.sheet.frameHeight * constants[4] + constants[6] * BaseScreen3.stepSize;
            this.offsetX = (GameState.screenWidth - this.gridWidth) / constants[0];
            this.offsetY = (GameState.viewHeight - this.gridHeight) / constants[0];
            // Cell size is taken from the whole grid, so each cell includes its share of the
            // border. Both paint and the hit tests step by these values.
            this.cellHeight = this.gridHeight / constants[4];
            this.cellWidth = this.gridWidth / constants[4];
            this.values = new int[constants[7]];
            this.values[constants[8]] = constants[9];
            this.values[constants[10]] = constants[11];
            this.values[constants[0]] = constants[12];
            this.values[constants[4]] = constants[13];
            this.values[constants[14]] = constants[15];
            this.values[constants[16]] = constants[17];
            this.values[constants[18]] = constants[19];
            this.values[constants[20]] = constants[21];
            this.values[constants[22]] = constants[23];
            super.secondaryItem = new MenuItem(StringTable.errorMessage, constants[8], this);
            this.tertiaryItem = new MenuItem(StringTable.secondaryLabel, constants[10], this);
        }
        // This runs on every call, so reopening the dialog keeps the earlier cursor and values.
        GameState.overlay = this;
    }

    @Override
    public final void handleInput() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        // The base class input runs first. After that, only one move key is handled per call
        // because of the else-if chain.
        super.handleInput();
        if (GameState.isKeyPressed(constants[0])) {
            // Key constants[0] moves back one row unless the cursor is already in the first row.
            if (this.cursor / constants[4] > 0) {
                this.cursor -= constants[4];
            }
        } else if (GameState.isKeyPressed(constants[14])) {
            // Key constants[14] moves one cell left unless the cursor is in the first column.
            if (this.cursor % constants[4] > 0) {
                this.cursor -= constants[10];
            }
        } else if (GameState.isKeyPressed(constants[18])) {
            // Key constants[18] moves one cell right while the column is below constants[0].
            if (this.cursor % constants[4] < constants[0]) {
                this.cursor += constants[10];
            }
        } else if (GameState.isKeyPressed(constants[22]) && this.cursor / constants[4] < constants[0]) {
            this.cursor += constants[4];
        }
        // A pointer press is tested against each cell's screen rectangle, adding the offsets
        // because no translate is active here. The first cell hit becomes the cursor, and
        // pointerPressed is then set from constants[8].
        if (GameState.pointerPressed) {
            for (int index = constants[8]; index < this.values.length; index++) {
                if (GameState.hitTest(
                        this.offsetX + index % constants[4] * this.cellWidth,
                        this.offsetY + index / constants[4] * this.cellHeight,
                        this.cellWidth,
                        this.cellHeight)) {
                    GameState.pointerPressed = constants[8] != 0;
                    this.cursor = index;
                    break;
                }
            }
        }
    }

    // Decodes an obfuscated string and verifies its trailing 16-bit checksum.
    private static String decode(byte[] pBlob) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        // The last two bytes of the blob hold a big-endian checksum, and everything before them is
        // payload.
        int payloadLen = pBlob.length - 2;
        byte[] buf = new byte[payloadLen];
        // placeholder key bytes
        byte[] key = new byte[16];
        // Each byte is XORed with the low byte of i * 13 and with key[(i * 7 + 3) & 15], then
        // key[i & 15] is subtracted, and only the low eight bits are kept.
        for (int i = 0; i < payloadLen; i++) {
            buf[i] = (byte) ((pBlob[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLen; i++) {
            // Rolling 16-bit hash: for payload 0x41, 0x42 it goes to 0x41, then (0x41 * 31 + 0x42)
            // & 0xffff = 0x0821, so the trailing bytes must be 0x08 and 0x21.
            checksum = checksum * 31 + (buf[i] & 0xff) & 0xffff;
        }
        // A mismatch returns the empty string instead of partly decoded text.
        if (checksum != ((pBlob[payloadLen] & 0xff) << 8 | pBlob[payloadLen + 1] & 0xff)) {
            return "";
        }
        try {
            // A UTF-8 decoding failure also returns the empty string.
            return new String(buf, 0, payloadLen, "UTF-8");
        } catch (Exception failure) {
            return "";
        }
    }

    /**
     * The method returns the dialog's own array, so any change made through it shows in the grid.
     */
    static int[] getValues(GridPuzzle pSource) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        return pSource.values;
    }
}
