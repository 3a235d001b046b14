/*
 * Shows an overlay panel listing rows of two-way toggles plus one numeric value (score), drawn
 * over the screen that was current when it opened. show() builds the layout, remembers that screen
 * in previous and loads score and toggle states from the saveFile record. Keys and taps move
 * cursor over the visible rows (those marked in filled) and flip the selected toggle or step
 * score. Command 0 writes score and the states back as bytes, then returns to previous. After each
 * load or save, refreshHint() sets hintShown and score / config[5] is passed to
 * SoundPlayer.setVolume.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridScreen extends BaseScreen {
    /**
     * Tuning integers unpacked from configData; the static block fills it before any constructor
     * or method reads it.
     */
    private static int[] config;
    private static String saveFile;
    private static String configData;
    private static int guard;
    public static GridScreen instance;
    /**
     * Index into filled and states; moveCursor keeps it on a filled row.
     */
    private int cursor;
    private int cellCount;
    public int score;
    /**
     * One value per row, set to config[2] or config[0]; written after score, in row order, by
     * saveScore.
     */
    public int[] states;
    /**
     * Vertical offset of the panel; update() shrinks it toward zero so the panel slides into
     * place.
     */
    private int fadeTimer;
    /**
     * Screen captured on show(); it keeps updating and is painted underneath, and command 0
     * returns to it.
     */
    private BaseScreen previous;
    private int rowHeight;
    /**
     * Marks which rows are visible; hidden rows take no screen space and the cursor skips them.
     */
    private boolean[] filled;
    private int animFrame;
    public static boolean started;
    public static boolean hintShown;

    /**
     * Steps by direction, wrapping below zero to cellCount - config[2] and past the end to
     * config[0], until a filled row is reached. After the first step direction becomes its sign,
     * so a jump of 3 from row 1 lands on 4 and, if 4 is hidden, goes on to 5, 6 and so on. At
     * least one filled row is needed for the loop to end.
     */
    private void moveCursor(int direction) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        while (true) {
            cursor += direction;
            if (cursor < 0) {
                cursor = cellCount - config[2];
            }
            if (cursor >= cellCount) {
                cursor = config[0];
            }
            if (filled[cursor]) {
                break;
            }
            direction /= MathUtils.abs(direction);
        }
    }

    /**
     * On the score row, score moves by direction * config[5] and wraps: below 0 it jumps to
     * config[11], above config[11] it jumps to config[0]. On any other row direction is ignored
     * and the state simply flips between zero and config[2].
     */
    private void adjustScore(int direction) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        if (cursor == config[6]) {
            score += direction * config[5];
            if (score < 0) {
                score = config[11];
            }
            if (score > config[11]) {
                score = config[0];
            }
        } else if (states[cursor] == 0) {
            states[cursor] = config[2];
        } else {
            states[cursor] = config[0];
        }
    }

    private static void initStrings() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        saveFile = decodeString(new byte[]{});
        configData = decodeString(new byte[]{});
    }

    // Packs every four chars of configData into one int.
    private static void initConfig() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        String s = configData;
        int[] result = new int[s.length() / 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }
        config = result;
    }

    static {
        // configData must be decoded before initConfig reads it, and config must exist before the
        // flags below and any constructor use it.
        initStrings();
        initConfig();
        GridScreen.started = config[0] != 0;
        GridScreen.hintShown = config[0] != 0;
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] input) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        byte[] decoded = new byte[input.length - 2];
        // Key bytes are read at indexes masked with 0xF, so their positions repeat every 16 bytes.
        byte[] key = new byte[]{};
        for (int i = 0; i < decoded.length; i++) {
            // Each byte is XORed with the low byte of i * 13 and one key byte, then another key
            // byte is subtracted.
            decoded[i] = (byte) ((input[i] & 0xFF ^ (i * 13) & 0xFF ^ key[(i * 7 + 3) & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            // A 31-multiplier hash cut to 16 bits at each step; it is compared with the last two
            // input bytes read as a big-endian value.
            checksum = 31 * checksum + (decoded[i] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((input[decoded.length] & 0xFF) << 8 | input[decoded.length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, decoded.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Creates the shared screen on first use and returns it after that.
     */
    public static GridScreen getInstance() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        if (instance == null) {
            instance = new GridScreen();
        }
        return instance;
    }

    public GridScreen() {
        animFrame = config[0];
        cursor = config[0];
        cellCount = config[1];
        score = config[0];
        filled = new boolean[cellCount];
    }

    public final void loadLayout() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        // Rows are measured and filled is read before the reset below, so topOffset counts the
        // rows marked by the previous call.
        super.primaryItem = new MenuItem(StringTable.titleText, config[0]);
        rowHeight = BaseScreen.itemHeight;
        fadeTimer = GameState.fadeStart;
        int topOffset = TextPicker.borderColor + (BaseScreen3.touchZone << config[2]);
        if (filled != null) {
            for (int i = config[0]; i < filled.length; i++) {
                if (filled[i]) {
                    topOffset += rowHeight;
                }
            }
            int visibleRows = config[3];
            // The picker shows at most config[3] rows, fewer if GameState.maxRows is smaller.
            if (GameState.maxRows < config[3]) {
                visibleRows = GameState.maxRows;
            }
            TextPicker.getInstance().init(Strings.saveLabel, visibleRows * BaseScreen3.stepSize, topOffset, config[2]);
            // Row flags and states are reset only when another screen is current, so building the
            // layout again while this screen is showing keeps edits.
            if (GameState.currentScreen != this) {
                for (int i = config[0]; i < config[4]; i++) {
                    filled[i] = (config[2] != 0);
                }
                if (GameState.tutorialEnabled) {
                    filled[config[4]] = (config[2] != 0);
                }
                states = new int[cellCount];
            }
        }
    }

    private void refreshHint() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        if (GameState.tutorialEnabled) {
            // Only the tutorial row's state matters: if it equals config[2], hintShown takes the
            // low bit of config[2], otherwise the low bit of config[0].
            GridScreen.hintShown = states[config[4]] == config[2] ? (config[2] & 1) != 0 : (config[0] & 1) != 0;
        }
        GameState.refresh();
    }

    @Override
    public final void show() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        // previous is read before super.show() so it holds the screen that was current on entry;
        // loadSave() then builds the layout again and overwrites states from the record.
        loadLayout();
        previous = GameState.currentScreen;
        super.show();
        loadSave();
    }

    @Override
    public final void update() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        // The screen underneath keeps running while this panel is open.
        previous.update();
        if (fadeTimer != 0) {
            // Adds a negative share of the timer; because an arithmetic shift of a negative number
            // rounds down, a timer of 1 still shrinks rather than sticking, and any value below
            // zero is set back to config[0].
            fadeTimer = fadeTimer + (-fadeTimer >> config[2]);
            if (fadeTimer < 0) {
                fadeTimer = config[0];
            }
        }
    }

    @Override
    public final void onCommand(int commandId, int param) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        switch (commandId) {
            case 0:
                // Command 0 saves score and the current states, then hands control back to the
                // screen underneath.
                saveScore(score);
                previous.show();
                break;
            default:
                break;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        // The previous screen is drawn first so this panel covers it.
        previous.drawContent(graphics);
        drawContent(graphics);
        super.paint(graphics);
    }

    @Override
    public final void drawContent(Graphics graphics) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        // Cancels any translation left by the previous screen, so drawing starts from the origin
        // plus the fade offset.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.translate(config[0], fadeTimer);
        TextPicker.getInstance().paint(graphics);
        graphics.translate(GameState.imageX - config[12], TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.touchZone);
        // animFrame counts paints and wraps once it reaches config[9].
        if (animFrame >= config[9]) {
            animFrame = config[0];
        }
        int textY = -BaseScreen3.heldKey / config[6] + rowHeight / config[6];
        int rowY = config[0];
        for (int i = config[0]; i < cellCount; i++) {
            // rowY advances only for filled rows, so hidden rows leave no gap.
            if (filled[i]) {
                GameState.font.drawText(graphics, Strings.tables[i][config[6]], config[13] * (BaseScreen3.stepSize - config[2]), rowY + textY, config[0]);
                GameState.font.drawText(graphics, Strings.tables[i][states[i]], config[14] + config[15] * BaseScreen3.stepSize, rowY + textY - config[2], config[6]);
                int textWidth;
                // The highlight spans the value text plus padding but never less than config[17] *
                // stepSize.
                if ((textWidth = GameState.font.measureWidth(Strings.tables[i][states[i]]) + config[5] + config[16] * (GameState.lineGap + config[2]) + TextPicker.secondaryFont.frameWidth) < config[17] * BaseScreen3.stepSize) {
                    textWidth = config[17] * BaseScreen3.stepSize;
                }
                int hintColor = config[0];
                if (i == cursor) {
                    hintColor = config[2];
                }
                int iconY = rowY + textY + BaseScreen3.heldKey / config[6] - TextPicker.secondaryFont.frameHeight / config[6];
                // Two markers mirror each other around the value's centre; the cursor row gets
                // config[2] as its first drawRow argument, other rows config[0].
                TextPicker.secondaryFont.drawRow(hintColor, config[14] + config[15] * BaseScreen3.stepSize - textWidth / config[6], iconY, config[0], graphics);
                TextPicker.secondaryFont.drawRow(hintColor, config[14] + config[15] * BaseScreen3.stepSize + textWidth / config[6] - TextPicker.secondaryFont.frameWidth, iconY, config[6], graphics);
                rowY += rowHeight;
            }
        }
        // score is drawn as text at row config[6] * rowHeight, using the same textY offset as the
        // rows.
        GameState.font.drawText(graphics, String.valueOf(score), config[14] + config[15] * BaseScreen3.stepSize, config[6] * rowHeight + textY, config[6]);
        animFrame = animFrame + config[2];
    }

    @Override
    public final void handleInput() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        super.handleInput();
        // Four keys are checked in order and only the first one held acts: two move the cursor,
        // two adjust the value.
        if (GameState.isKeyHeld(config[6])) {
            moveCursor(config[7]);
        } else if (GameState.isKeyHeld(config[8])) {
            moveCursor(config[2]);
        } else if (GameState.isKeyHeld(config[9])) {
            adjustScore(config[7]);
        } else if (GameState.isKeyHeld(config[10])) {
            adjustScore(config[2]);
        }
        if (GameState.pointerPressed && GameState.hitTest(TextPicker.getInstance().x, TextPicker.getInstance().y, TextPicker.getInstance().width, TextPicker.getInstance().height)) {
            // Clears the press so one tap is handled once.
            GameState.pointerPressed = (config[0] != 0);
            if (GameState.hitTest(TextPicker.getInstance().x, TextPicker.getInstance().y, TextPicker.getInstance().width, TextPicker.getInstance().height)) {
                // Visible row index under the pointer, measured from the top of the rows inside
                // the picker.
                int row = (GameState.pointerY - (TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.touchZone)) / rowHeight;
                int offset = row;
                // Skip over hidden rows above the touched one.
                for (int i = offset; i >= 0; i--) {
                    if (!filled[i]) {
                        offset++;
                    }
                }
                // Tapping the row that is already selected adjusts it; only the score row uses the
                // direction, which is chosen from that row's current state.
                if (offset == cursor) {
                    if (states[cursor] == config[2]) {
                        adjustScore(config[7]);
                    } else {
                        adjustScore(config[2]);
                    }
                }
                if (offset >= cellCount) {
                    offset = cellCount - config[2];
                }
                cursor = offset;
            }
        }
    }

    public final void loadSave() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        // A missing store leaves score and states as loadLayout set them, and skips refreshHint
        // and setVolume.
        loadLayout();
        java.io.DataInputStream stream = GameData.openStream(saveFile);
        GridScreen.started = config[0] != 0;
        if (stream != null) {
            try {
                // Bytes are read signed, in the order saveScore writes them: score first, then one
                // per row.
                score = stream.readByte();
                states = new int[cellCount];
                for (int i = config[0]; i < cellCount; i++) {
                    states[i] = stream.readByte();
                    // Any stored state above config[2] is reset to config[0].
                    if (states[i] > config[2]) {
                        states[i] = config[0];
                    }
                }
                stream.close();
            } catch (Exception e) {
                // Any read failure deletes the stored record.
                GameData.deleteStore(saveFile);
            }
            refreshHint();
            SoundPlayer.instance.setVolume(score / config[5]);
        }
    }

    public final void saveScore(int newScore) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        score = newScore;
        java.io.ByteArrayOutputStream byteStream = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream stream = new java.io.DataOutputStream(byteStream);
        try {
            // writeByte keeps only the low 8 bits of each value.
            stream.writeByte(newScore);
            for (int i = config[0]; i < cellCount; i++) {
                stream.writeByte(states[i]);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        try {
            MathUtils.saveRecord(saveFile, byteStream.toByteArray());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshHint();
        SoundPlayer.instance.setVolume(newScore / config[5]);
    }
}
