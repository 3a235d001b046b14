/*
 * Edits a single-line text field for keypad and QWERTY input. handleKeyEvent routes each key to
 * deletion, caret movement, the case-mode key, the toggle key, direct insertion (insertChar) or
 * repeated-press character cycling (handleKey). Each edit rebuilds text around caretPos, then
 * updateMask and updateScroll refresh the masked copy and the horizontal pixel offset. tick runs
 * once per frame: it finishes pending characters, handles pointer taps and arrow keys, and expires
 * the toggle-key cycle; paint hands the visible string to the board renderer. The static
 * initializer builds all shared state (constantPool, the key tables, lastKey, shiftMode), and it
 * must decode the strings before unpacking the constant pool.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Mobile-style text editor logic and input handler for text fields.
 * Handles cursor, text editing, keypad support, and input shortcuts.
 */
public final class TextEditor {
    // === Encoded key character sets and labels ===
    private static String key1Chars;
    private static String key2Chars;
    private static String key3Chars;
    private static String key4Chars;
    private static String key5Chars;
    private static String key6Chars;
    private static String key7Chars;
    private static String key8Chars;
    private static String key9Chars;
    /**
     * Only keys whose characters differ in numeric layout get their own string; numericTable
     * reuses key4Chars, key5Chars, key7Chars and key9Chars for the other slots.
     */
    private static String numericKey2Chars;
    private static String numericKey3Chars;
    private static String numericKey6Chars;
    private static String numericKey8Chars;
    /**
     * Rows of extendedTable, the table handleKey uses when GameState.qwertyInput is set; some
     * extendedTable slots get literal strings instead of one of these.
     */
    private static String extKey1Chars;
    private static String extKey2Chars;
    private static String extKey3Chars;
    private static String extKey4Chars;
    private static String extKey5Chars;
    private static String extKey6Chars;
    private static String extKey7Chars;
    private static String extKey8Chars;
    private static String extKey12Chars;
    private static String extKey13Chars;
    private static String extKey15Chars;
    /**
     * Gathered into optionLabels by the static initializer, in the order the names number them.
     */
    private static String optionLabel0;
    private static String optionLabel1;
    private static String optionLabel2;
    private static String optionLabel3;
    private static String cycleChars; // characters cycled by the toggle key
    /**
     * Decoded text that loadConstantPool unpacks into constantPool, four characters per int; every
     * numeric constant and index below reads that array, so it must be filled before any instance
     * is built.
     */
    private static String constantPoolData;

    // === Input modes and keys ===
    private static int[] constantPool;
    /**
     * Key of the open repeated-press sequence; handleKey cycles the last character only when a new
     * key equals it, and writing constantPool[7] here ends the sequence.
     */
    private static int lastKey;
    /**
     * Key that calls updateCaseMode; setSymbolSet swaps it with toggleKey between constantPool[4]
     * and constantPool[5].
     */
    private static int modeKey;
    /**
     * Key that calls scrollMarquee in input mode 0; nothing in the static block sets it, so it
     * stays 0 until setSymbolSet runs.
     */
    private static int toggleKey;
    /**
     * Only the entry at zeroIndex is read, as the number of ticks a cycled character stays open in
     * commitCountdown.
     */
    private static int[] indexRemap;
    private static int zeroIndex;
    /**
     * Indexed by logical key code minus constantPool[14]; each string lists the characters a key
     * cycles through, first to last.
     */
    private static String[] symbolTable;
    private static String[] numericTable;
    private static String[] extendedTable;
    public static int lastBase;
    public static int pressCount;
    public static int shiftMode; // case mode cycled by the mode key; 0 is lower case
    /**
     * Frame number from GameState.getFrameCount() recorded when the case mode or focus changes.
     */
    public static int frameCounter;
    public static final String[] optionLabels;
    private static String keyChars;
    /**
     * Each row holds the raw QWERTY key codes that stand for one logical key; row index plus
     * constantPool[14] gives that key.
     */
    private static int[][] keyCodeTable;
    /**
     * Cached from GameState.instance by the first editor constructed.
     */
    private static GameState screen;
    public static SpriteSheet defaults;
    public static Action currentView;
    /**
     * Shared by all editors; once set on a keypad device, character keys insert their code
     * directly instead of cycling.
     */
    private static boolean inputLocked;

    // === Instance fields ===
    public int x, y, width;
    /**
     * Field height passed to paintTextField and used in tick's hit box; the constructor takes it
     * from defaults.frameHeight.
     */
    public int anchorY;
    /**
     * Reset to constantPool[2] after a caret move in handleKeyEvent and counted down by tick.
     */
    public int repeatCounter;
    public String hintText;
    /**
     * Mode 0 cycles symbolTable, constantPool[6] and constantPool[13] cycle numericTable
     * (constantPool[6] also masks), constantPool[0] inserts key codes directly, and any other
     * value ignores character keys.
     */
    int inputMode;
    /**
     * Insertion index into text, kept between 0 and text.length().
     */
    public int caretPos;
    public int tickCount;
    /**
     * Ticks left before the pending cycled character is committed; while positive it stays
     * unmasked and the same key keeps cycling it.
     */
    public int commitCountdown;
    /**
     * Time of the last toggle-key press in 100 ms units, used by tick to expire the cycle.
     */
    private long lastTickMillis;
    /**
     * Index of the character the toggle key is cycling, or constantPool[9] when no cycle is open.
     */
    private int undoPosition;
    private int scrollBase;
    /**
     * Offset from scrollBase into keyChars; it wraps back to constantPool[1] on reaching
     * constantPool[31].
     */
    private int scrollStep;
    String text;
    private String maskedText;
    /**
     * Rebuilt from text or maskedText by paint and updateScroll before each use.
     */
    public String displayText;
    private int maxLength;
    /**
     * Horizontal text offset in pixels; updateScroll keeps it at 0 or below, except in the case
     * its clamp produces.
     */
    public int scrollPixels;
    private boolean focused;
    private int cycleIndex;
    /**
     * When set, a tap outside the field removes focus in tick.
     */
    public boolean repeatOnHold;
    private boolean editable = constantPool[1] != 0;
    private MenuItem view;

    /**
     * defaults must already be assigned, because anchorY is read from defaults.frameHeight at the
     * end.
     */
    public TextEditor() {
        this.repeatOnHold = constantPool[0] != 0;
        this.text = "";
        this.maskedText = "";
        this.displayText = "";
        this.caretPos = constantPool[1];
        this.tickCount = constantPool[1];
        this.maxLength = constantPool[8];
        this.scrollPixels = constantPool[1];
        this.commitCountdown = constantPool[1];
        this.cycleIndex = constantPool[1];
        this.repeatCounter = constantPool[2];
        this.inputMode = constantPool[1];
        this.hintText = "";
        this.undoPosition = constantPool[9];
        this.scrollBase = constantPool[1];
        this.scrollStep = constantPool[1];
        this.lastTickMillis = 0L;
        this.text = "";
        // Written here and reset in the static block; this class never reads it.
        lastBase = BaseScreen3.keyRepeat + constantPool[0];
        this.view = new MenuItem(StringTable.fileExtensionXml, new RefreshCommand(this));

        if (screen == null) {
            screen = GameState.instance;
        }
        // Besides storing the flag, setFocused resets lastKey and frameCounter, and resets
        // shiftMode if the focus state actually changes.
        setFocused(constantPool[1] != 0);
        this.anchorY = defaults.frameHeight;
    }

    /**
     * Steps shiftMode forward and wraps it to constantPool[1] after constantPool[13]. Setting
     * lastKey to modeKey keeps tick from clearing the one-shot shift set by this same press.
     */
    public static void updateCaseMode() {
        if ((shiftMode += constantPool[0]) > constantPool[13]) {
            shiftMode = constantPool[1];
        }
        lastKey = modeKey;
        frameCounter = GameState.getFrameCount();
    }

    // Cycles the character before the caret through keyChars.
    private void scrollMarquee() {
        // Stores the press time so tick can close the cycle after more than 5 idle units (over 500
        // ms).
        lastTickMillis = System.currentTimeMillis() / 100L;
        // A cycle is open: advance scrollStep and overwrite the character at undoPosition with
        // keyChars[scrollBase + scrollStep]. The caret does not move.
        if (undoPosition != constantPool[9]) {
            scrollStep += constantPool[0];
            if (scrollStep >= constantPool[31]) {
                scrollStep = constantPool[1];
            }

            String before = text.substring(constantPool[1], undoPosition);
            String after = text.substring(undoPosition + constantPool[0]);
            String newChar = keyChars.substring(scrollBase + scrollStep, scrollBase + scrollStep + constantPool[0]);
            text = before + newChar + after;
            return;
        }

        // No cycle is open: scan left from the caret for the nearest character that appears in
        // keyChars. For example, if text[1] first matches keyChars at index j, then scrollBase
        // becomes j and undoPosition becomes 1. The first press only opens the cycle and does not
        // change text.
        for (int i = caretPos; i > 0; i--) {
            char currentChar = text.charAt(i - constantPool[0]);
            for (int j = constantPool[1]; j < keyChars.length(); j++) {
                if (currentChar == keyChars.charAt(j)) {
                    scrollBase = j;
                    scrollStep = constantPool[1];
                    undoPosition = i - constantPool[0];
                    return;
                }
            }
        }
        // No character before the caret is in keyChars, so the cycle stays closed.
        undoPosition = constantPool[9];
    }

    /**
     * Null is ignored. Otherwise the caret moves to the end and any open repeated-press sequence
     * is dropped, so the next key starts a new character.
     */
    public final void setText(String newText) {
        if (newText != null) {
            lastKey = constantPool[7];
            commitCountdown = constantPool[1];
            cycleIndex = constantPool[1];
            text = newText;
            displayText = newText;
            updateMask();
            caretPos = newText.length();
            updateScroll(constantPool[1]);
        }
    }

    /**
     * Removes the character before the caret, and does nothing at position 0 or on empty text. For
     * example, "abc" with caret 2 becomes "ac" with caret 1.
     */
    public final void deleteChar() {
        if (caretPos > 0 && text.length() > 0) {
            text = text.substring(constantPool[1], caretPos - constantPool[0]) + text.substring(caretPos, text.length());
            caretPos -= constantPool[0];
            updateScroll(constantPool[1]);
            updateMask();
        }
    }

    /**
     * In modes constantPool[6] and constantPool[13], only codes inside the three constantPool
     * ranges are accepted; other modes accept any code. Every mode stops at maxLength.
     */
    private void insertChar(int keyCode) {
        if ((inputMode != constantPool[6] && inputMode != constantPool[13]
            || keyCode >= constantPool[14] && keyCode <= constantPool[15]
            || keyCode >= constantPool[16] && keyCode <= constantPool[17]
            || keyCode >= constantPool[18] && keyCode <= constantPool[19])
            && text.length() < maxLength) {
            // The key code itself becomes the character. For example, "ac" with caret 1 and the
            // code for 'b' gives "abc" with caret 2.
            String newText = text.substring(constantPool[1], caretPos) + (char) keyCode;
            if (caretPos < text.length()) {
                newText = newText + text.substring(caretPos, text.length());
            }
            text = newText;
            caretPos += constantPool[0];
            updateMask();
            updateScroll(constantPool[1]);
        }
    }

    /**
     * The last two bytes of the input hold a big-endian 16-bit checksum, and the bytes before them
     * are the payload.
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] working = new byte[len];
        byte[] table = {};

        // Each payload byte is XORed with the low byte of i*13 and a table byte, then reduced by
        // another table byte modulo 256.
        for (int i = 0; i < len; i++) {
            working[i] = (byte) (encoded[i] & 255 ^ i * 13 & 255 ^ table[i * 7 + 3 & 15] & 255);
            working[i] = (byte) (working[i] - (table[i & 15] & 255) & 255);
        }

        // A rolling hash with multiplier 31, masked to 16 bits after every step.
        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = hash * 31 + (working[i] & 255) & 65535;
        }

        int expected = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
        // A checksum mismatch yields an empty string rather than an exception.
        if (hash != expected) return "";

        try {
            // A decoding failure also falls back to an empty string.
            return new String(working, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * currentView is updated even when null is returned; the view is withheld whenever
     * GameState.overlayDepth is nonzero.
     */
    public final MenuItem getView() {
        currentView = view.renderer;
        if (GameState.overlayDepth == 0) {
            return view;
        }
        return null;
    }

    /**
     * Static, package-level read of the focus flag; it gives the same result as isFocused.
     */
    static boolean focusedOf(TextEditor editor) {
        return editor.focused;
    }

    /**
     * maskedText changes only in mode constantPool[6]; in other modes it keeps its previous value.
     */
    private void updateMask() {
        if (inputMode == constantPool[6]) {
            maskedText = "";
            for (int i = constantPool[1]; i < text.length(); i++) {
                maskedText = maskedText + "*";
            }
            // the character just typed stays visible while it can still change
            if (commitCountdown > 0 && caretPos > 0) {
                // For example, text "abc" with caret 3 and a pending character gives "**c" instead
                // of "***".
                maskedText = maskedText.substring(constantPool[1], caretPos - constantPool[0]) + text.charAt(caretPos - constantPool[0])
                    + maskedText.substring(caretPos, maskedText.length());
            }
        }
    }

    public final int getInputMode() {
        return inputMode;
    }

    /**
     * shiftMode is reset only on a real focus change, but lastKey is always reset, so any open
     * sequence ends.
     */
    public final void setFocused(boolean f) {
        if (focused != f) {
            shiftMode = constantPool[1];
        }
        lastKey = constantPool[7];
        frameCounter = GameState.getFrameCount();
        focused = f;
    }

    public final void setInputMode(int mode) {
        inputMode = mode;
    }

    public final String getText() {
        return text;
    }

    private void handleKey(int keyCode) {
        char displayChar;
        String charset;

        // Modes other than 0, constantPool[6] and constantPool[13] never cycle: constantPool[0]
        // inserts the code as typed, and any other mode drops the key.
        if (inputMode != 0 && inputMode != constantPool[6] && inputMode != constantPool[13]) {
            if (inputMode == constantPool[0]) {
                insertChar(keyCode);
                // A short countdown lets tick close the entry on the following frame.
                commitCountdown = constantPool[0];
                return;
            }
        } else {
            int mappedKey = keyCode;
            String[] table;
            if (GameState.qwertyInput) {
                table = extendedTable;
            } else if (inputMode != constantPool[6] && inputMode != constantPool[13]) {
                table = symbolTable;
            } else {
                table = numericTable;
            }

            // QWERTY codes are raw device codes, so the row that contains the code is found first.
            // The row index is offset by constantPool[14] so that the later table lookup, which
            // subtracts the same amount, lands on that row.
            if (GameState.qwertyInput) {
                // map the raw key code to the key whose row in keyCodeTable contains it
                int foundKey = constantPool[9];
                search:
                for (int i = constantPool[1]; i < keyCodeTable.length; i++) {
                    for (int j = constantPool[1]; j < keyCodeTable[i].length; j++) {
                        if (keyCodeTable[i][j] == keyCode) {
                            foundKey = i + constantPool[14];
                            break search;
                        }
                    }
                }
                mappedKey = foundKey;
                // A code found in no row is dropped, and lastKey is left unchanged.
                if (foundKey == constantPool[9]) return;
            }

            // Same key as the open sequence: the character before the caret, placed by the
            // previous press, is replaced by the next one in the key's string. The caret stays
            // where it is.
            if (mappedKey == lastKey) {
                charset = table[mappedKey - constantPool[14]];
                // cycleIndex wraps modulo the string length. For example, a 4-character string at
                // index 3 goes back to 0.
                cycleIndex = (cycleIndex + constantPool[0]) % charset.length();
                displayChar = charset.charAt(cycleIndex);
                // Case choice is the same in both branches: 0 lowers the character,
                // constantPool[0] and constantPool[6] raise it, and any other shiftMode takes the
                // string's last character instead.
                if (shiftMode == 0) {
                    displayChar = Character.toLowerCase(displayChar);
                } else if (shiftMode == constantPool[0]) {
                    displayChar = Character.toUpperCase(displayChar);
                } else if (shiftMode == constantPool[6]) {
                    displayChar = Character.toUpperCase(displayChar);
                } else {
                    displayChar = charset.charAt(charset.length() - constantPool[0]);
                }
                String newText = text.substring(constantPool[1], caretPos - constantPool[0]) + displayChar;
                if (caretPos < text.length()) {
                    newText = newText + text.substring(caretPos, text.length());
                }
                text = newText;
                // Restarting the countdown keeps the sequence open for another full delay.
                commitCountdown = indexRemap[zeroIndex];
                updateMask();
            } else if (text.length() < maxLength) {
                // The one-shot shift (constantPool[0]) is cleared when a different key starts a
                // new character while an earlier sequence was still recorded.
                if (shiftMode == constantPool[0] && lastKey != constantPool[7]) {
                    shiftMode = constantPool[1];
                }
                cycleIndex = constantPool[1];
                charset = table[mappedKey - constantPool[14]];
                displayChar = charset.charAt(cycleIndex);
                if (shiftMode == 0) {
                    displayChar = Character.toLowerCase(displayChar);
                } else if (shiftMode == constantPool[0]) {
                    displayChar = Character.toUpperCase(displayChar);
                } else if (shiftMode == constantPool[6]) {
                    displayChar = Character.toUpperCase(displayChar);
                } else {
                    displayChar = charset.charAt(charset.length() - constantPool[0]);
                }
                // A new key inserts the first character of its string at the caret and advances
                // the caret.
                String newText = text.substring(constantPool[1], caretPos) + displayChar;
                if (caretPos < text.length()) {
                    newText = newText + text.substring(caretPos, text.length());
                }
                text = newText;
                commitCountdown = indexRemap[zeroIndex];
                caretPos += constantPool[0];
                updateMask();
                updateScroll(constantPool[1]);
            }

            // Recorded even when maxLength blocked the insertion, so the next press of this key is
            // treated as cycling.
            lastKey = mappedKey;
        }
    }

    public final boolean isFocused() {
        return focused;
    }

    /**
     * Rewrites the symbolTable slots at constantPool[1], [2] and [3] so that exactly one of them
     * carries the leading space, and assigns constantPool[4] and constantPool[5] to modeKey and
     * toggleKey. Option constantPool[6] swaps those two keys. Any other option leaves everything
     * unchanged.
     */
    public static void setSymbolSet(int option) {
        if (option == constantPool[0]) {
            symbolTable[constantPool[1]] = "0";
            symbolTable[constantPool[2]] = " *";
            symbolTable[constantPool[3]] = "#";
            modeKey = constantPool[4];
            toggleKey = constantPool[5];
            return;
        }
        if (option == 0) {
            symbolTable[constantPool[1]] = " 0";
            symbolTable[constantPool[2]] = "*";
            symbolTable[constantPool[3]] = "#";
            modeKey = constantPool[4];
            toggleKey = constantPool[5];
            return;
        }
        if (option == constantPool[6]) {
            symbolTable[constantPool[1]] = "0";
            symbolTable[constantPool[2]] = "*";
            symbolTable[constantPool[3]] = " #";
            modeKey = constantPool[5];
            toggleKey = constantPool[4];
        }
    }

    public final int getMaxLength() {
        return maxLength;
    }

    // Each group of four characters forms one big-endian int.
    private static void loadConstantPool() {
        String str = constantPoolData;
        // Characters past the last full group of four are ignored.
        int count = str.length() / 4;
        constantPool = new int[count];

        for (int i = 0; i < count; i++) {
            // For example, characters with codes 0, 0, 1 and 2 give 258. A character above 255
            // would overlap the bits of its neighbour, because the parts are combined with OR.
            constantPool[i] = (str.charAt(i * 4) << 24)
                | (str.charAt(i * 4 + 1) << 16)
                | (str.charAt(i * 4 + 2) << 8)
                | str.charAt(i * 4 + 3);
        }
    }

    /**
     * Must run before loadConstantPool, since it is the only place constantPoolData is set; the
     * static block calls the two in that order.
     */
    private static void initStrings() {
        optionLabel2 = decodeString(new byte[] {});
        key1Chars = decodeString(new byte[] {});
        key2Chars = decodeString(new byte[] {});
        key3Chars = decodeString(new byte[] {});
        key4Chars = decodeString(new byte[] {});
        key5Chars = decodeString(new byte[] {});
        key6Chars = decodeString(new byte[] {});
        key7Chars = decodeString(new byte[] {});
        key8Chars = decodeString(new byte[] {});
        key9Chars = decodeString(new byte[] {});
        numericKey2Chars = decodeString(new byte[] {});
        numericKey3Chars = decodeString(new byte[] {});
        numericKey6Chars = decodeString(new byte[] {});
        numericKey8Chars = decodeString(new byte[] {});
        extKey1Chars = decodeString(new byte[] {});
        extKey2Chars = decodeString(new byte[] {});
        extKey3Chars = decodeString(new byte[] {});
        extKey4Chars = decodeString(new byte[] {});
        extKey5Chars = decodeString(new byte[] { -42, 58, 0, -113, 116 });
        extKey6Chars = decodeString(new byte[] {});
        extKey7Chars = decodeString(new byte[] {});
        extKey8Chars = decodeString(new byte[] {});
        extKey12Chars = decodeString(new byte[] {});
        extKey13Chars = decodeString(new byte[] {});
        extKey15Chars = decodeString(new byte[] {});
        optionLabel0 = decodeString(new byte[] {});
        optionLabel1 = decodeString(new byte[] { -68, 48, 50, 0, 66 });
        optionLabel3 = decodeString(new byte[] { -116, 0, 2, -66, 50 });
        cycleChars = decodeString(new byte[] {});
        constantPoolData = decodeString(new byte[] {
            125, 82, -33, -17, -94, 30, 78, -119, 30, 40,
            69, 69, -18, -88, -24, -6, -83, -126, 47, 29,
            -110, 78, 30, -113, 78, 24, -107, -99, 93, 57,
            -97, -26, -110, 42, -65, 8, 66, -65, -85, -43,
            61, -121, -72, 40, 13, 9, 79, 22, 13, 34,
            79, 105, 50, -18, -66, 0, -82, -72, 53, 55,
            126, 24, 120, 2, 61, 18, -97, -8, -30, -34,
            -114, 48, -34, -24, 5, 74, -82, -24, -88, -21,
            109, 66, -17, -97, -46, 14, 94, 63, 14, -40,
            85, 83, -34, -72, -104, 102, -46, 109, 114, 9,
            -63, -71, 107, 17, 62, 8, -91, 108, -70, -120,
            -56, -107, 56, -30, 15, 24, -43, -82, -2, -39,
            78, 120, -11, -5, -28, 88, 56, 69, 58, -46,
            95, 104, -44, -98, -50, 9, -83, -88, -59, -53,
            96, 40, 104, 117, 49, 2, 54, 49, -115, -50,
            -98, 121, -62, -104, 21, 27, -74, -8, 88, 37,
            86, 114, -1, -120, 48, 62, 110, -87, -9, -56,
            101, 107, -61, -56, -120, -43, -100, -94, -49, -40,
            71, 110, 62, -103, 30, 56, -75, -69, 47, -104,
            -8, -123, 112, -110, 31, 40, -80, 94, 14, -55,
            -94, 104, -123, -117, -3, 104, 40, -75, 48, -62,
            111, 120, -114, -114, -34, 57, 66, 88, -43, -37,
            -125, 56, 24, 101, -42, 50, -65, 72, -36, -2,
            -82, 105, 116, -120, 37, 43, 81, 8, 72, 21,
            -126, 98, -113, -104, 42, 46, 126, 89, 44, -8,
            117, 123, 75, -40, -72, -59, 51, -46, -33, -24,
            -94, -36, -63, -119, 30, 40, 122, 75, -18, -88,
            89, -11, -83, -126, -18, 56, -110, 78, -34, -7,
            78, 24, 18, -101, 30, 120, 42, -91, -35, -14,
            -18, 8, 66, -66, 2, 41, 126, 72, 17, 9,
            36
        });
    }

    /**
     * Mode constantPool[6] draws the masked copy. The clip extends constantPool[32] pixels past
     * the screen width, and the renderer receives this editor for its text, caret and scroll
     * state.
     */
    public final void paint(Graphics g) {
        boolean isFocused = this.focused;
        if (inputMode == constantPool[6]) {
            displayText = maskedText;
        } else {
            displayText = text;
        }
        g.setClip(constantPool[1], constantPool[1], GameState.screenWidth + constantPool[32], GameState.screenHeight);
        g.setColor(constantPool[33]);
        GameState.boardRenderer.paintTextField(g, x, y, width, anchorY, this, isFocused);
    }

    public final void setMaxLength(int limit) {
        maxLength = limit;
    }

    /**
     * The steps run in a fixed order: commit countdown, repeat counter, pointer tap, toggle-cycle
     * expiry, then arrow keys.
     */
    public final void tick() {
        tickCount += constantPool[0];

        if (commitCountdown > 0) {
            commitCountdown -= constantPool[0];
            // A shiftMode beyond constantPool[6] forces an immediate commit instead of waiting for
            // the countdown.
            if (commitCountdown == 0 || shiftMode > constantPool[6]) {
                cycleIndex = constantPool[1];
                // A one-shot shift is cleared after a character commits, unless the mode key
                // itself opened this countdown.
                if (focused && shiftMode == constantPool[0] && lastKey != modeKey) {
                    shiftMode = constantPool[1];
                }
                lastKey = constantPool[7];
                updateMask();
            }
        }

        if (repeatCounter > 0) {
            repeatCounter -= constantPool[0];
        }

        // Only taps above part of the soft-key bar (its height divided by constantPool[6]) are
        // considered, and only when no screen change is pending.
        if (GameState.pointerPressed && GameState.pendingScreen == null && GameState.pointerPressed
            && GameState.hitTest(constantPool[1], constantPool[1], GameState.screenWidth,
                GameState.screenHeight - GameState.softKeyBarHeight / constantPool[6])) {
            // The hit box reaches constantPool[31] pixels above y and is anchorY +
            // constantPool[12] tall. The tap focuses the field, is consumed by clearing
            // pointerPressed, and opens the full-screen editor.
            if (GameState.hitTest(x, y - constantPool[31], width, anchorY + constantPool[12])) {
                focused = constantPool[0] != 0;
                GameState.pointerPressed = constantPool[1] != 0;
                TextEditorScreen.openEditor(this);
            } else if (repeatOnHold) {
                focused = constantPool[1] != 0;
            }
        }

        // A toggle-key cycle closes after more than 5 units of 100 ms without another press.
        if (undoPosition != constantPool[9] && System.currentTimeMillis() / 100L - lastTickMillis > 5L) {
            undoPosition = constantPool[9];
        }

        // Arrow keys are read from GameState.pressedKeys and cleared after use, so each press
        // moves the caret once. The masked mode consumes them without moving the caret.
        if (focused && GameState.activeDialog == null) {
            if (GameState.pressedKeys[constantPool[34]]) {
                if (inputMode != constantPool[6]) {
                    caretPos -= constantPool[0];
                    if (caretPos < 0) caretPos = constantPool[1];
                    updateScroll(constantPool[9]);
                }
                GameState.pressedKeys[constantPool[34]] = constantPool[1] != 0;
                // Returning here means a left and a right press on the same frame move the caret
                // only left.
                return;
            }
            if (GameState.pressedKeys[constantPool[31]]) {
                if (inputMode != constantPool[6]) {
                    caretPos += constantPool[0];
                    if (caretPos > text.length()) caretPos = text.length();
                    updateScroll(constantPool[0]);
                }
                GameState.pressedKeys[constantPool[31]] = constantPool[1] != 0;
            }
        }
    }

    /**
     * displayText is refreshed first, because every width below is measured on it.
     */
    private void updateScroll(int dir) {
        if (inputMode == constantPool[6]) {
            displayText = maskedText;
        } else {
            displayText = text;
        }
        int cursorPx = GameState.font.measureWidth(displayText.substring(constantPool[1], caretPos));
        // Direction constantPool[9] (caret moved left): if the caret is closer to the left than
        // constantPool[10] pixels, scroll right by the width of the character at the caret.
        if (dir == constantPool[9]) {
            if (cursorPx + scrollPixels < constantPool[10] && caretPos > 0 && caretPos < displayText.length()) {
                scrollPixels += GameState.font.measureWidth(displayText.substring(caretPos, caretPos + constantPool[0]));
            }
        } else if (dir == constantPool[0]) {
            if (cursorPx + scrollPixels > width - constantPool[11] && caretPos < displayText.length() && caretPos > 0) {
                scrollPixels -= GameState.font.measureWidth(displayText.substring(caretPos - constantPool[0], caretPos));
            }
        } else {
            // Any other direction places the caret constantPool[12] pixels short of the right
            // edge.
            scrollPixels = -(cursorPx - (width - constantPool[12]));
        }
        // A positive offset is clamped to 0, so the text never starts right of the field's left
        // edge.
        if (scrollPixels > 0) {
            scrollPixels = constantPool[1];
            return;
        }
        if (scrollPixels < 0) {
            // The lower bound comes from the full text width minus the visible width. For example,
            // text 300 px wide with width - constantPool[12] equal to 100 cannot scroll past -200.
            int maxScroll = GameState.font.measureWidth(displayText) - (width - constantPool[12]);
            if (scrollPixels < -maxScroll) {
                scrollPixels = -maxScroll;
            }
        }
    }

    /**
     * Changes the lock for every editor at once, since the flag is static.
     */
    public static void setInputLocked(boolean locked) {
        inputLocked = locked;
        GameState.font.measureWidth(optionLabel2);
    }

    /**
     * Returns the flag derived from constantPool[1] when a specific branch consumed the key, and
     * the one from constantPool[0] otherwise (fall-through and keypad delete).
     */
    public final boolean handleKeyEvent(int keyCode) {
        if (GameState.qwertyInput) {
            // On QWERTY, a delete does not return, so the same code still passes through the
            // checks below.
            if (keyCode == constantPool[20] || keyCode == constantPool[21]) {
                deleteChar();
            }
        } else if (keyCode == constantPool[20] || keyCode == constantPool[22] || keyCode == constantPool[23]) {
            deleteChar();
            return constantPool[0] != 0;
        }

        // Keypad codes from constantPool[16] to constantPool[19] turn the shared lock on, and
        // nothing in this method turns it off.
        if (!GameState.qwertyInput && keyCode >= constantPool[16] && keyCode <= constantPool[19]) {
            inputLocked = constantPool[0] != 0;
        }

        if (inputLocked && !GameState.qwertyInput) {
            // The first press of key constantPool[24] only records it in lastKey. A second press
            // while it is still recorded, with the caret past 0 and commitCountdown below the full
            // delay, replaces the previous character with (char) constantPool[25].
            if (keyCode == constantPool[24]) {
                if (keyCode == lastKey && commitCountdown < indexRemap[zeroIndex] && caretPos > 0) {
                    text = text.substring(constantPool[1], caretPos - constantPool[0]) + (char) constantPool[25] + text.substring(caretPos, text.length());
                    displayText = text;
                    updateMask();
                    updateScroll(constantPool[1]);
                    lastKey = constantPool[7];
                    return constantPool[1] != 0;
                }
                lastKey = constantPool[24];
            }
            // Codes at or above constantPool[26] are inserted as typed.
            if (keyCode >= constantPool[26]) {
                insertChar(keyCode);
                return constantPool[1] != 0;
            }
        }

        // The mode key is honoured only while input is unlocked.
        if (!inputLocked && keyCode == modeKey) {
            updateCaseMode();
            commitCountdown = constantPool[0];
            lastKey = keyCode;
            return constantPool[1] != 0;
        }

        // The toggle key acts only in input mode 0; otherwise it falls through to the remapping
        // below.
        if (keyCode == toggleKey && inputMode == 0) {
            scrollMarquee();
            return constantPool[1] != 0;
        }

        // The two special keys are remapped into the range handleKey accepts (up to
        // constantPool[28]), but only after the mode-key and toggle-key checks have had their
        // chance.
        if (keyCode == constantPool[5]) {
            keyCode = constantPool[27];
        }
        if (keyCode == constantPool[4]) {
            keyCode = constantPool[28];
        }

        // With the lock on, QWERTY keys insert as typed; otherwise handleKey looks them up in
        // keyCodeTable.
        if (GameState.qwertyInput && keyCode >= constantPool[14]) {
            if (inputLocked) {
                insertChar(keyCode);
                commitCountdown = constantPool[0];
            } else {
                handleKey(keyCode);
            }
        } else if (keyCode >= constantPool[14] && keyCode <= constantPool[28]) {
            handleKey(keyCode);
        } else {
            // Keys outside the character range end any open sequence before caret movement or
            // deletion.
            cycleIndex = constantPool[1];
            lastKey = constantPool[7];

            if (keyCode == constantPool[29]) {
                if (caretPos > 0) {
                    caretPos -= constantPool[0];
                    updateScroll(constantPool[1]);
                    repeatCounter = constantPool[2];
                    return constantPool[1] != 0;
                }
            } else if (keyCode == constantPool[10]) {
                if (caretPos < text.length()) {
                    caretPos += constantPool[0];
                    updateScroll(constantPool[1]);
                    repeatCounter = constantPool[2];
                    return constantPool[1] != 0;
                }
            } else {
                if (keyCode == constantPool[30]) {
                    deleteChar();
                    return constantPool[1] != 0;
                }
                // An unrecognised key is still recorded, so it breaks a following same-key cycle.
                lastKey = keyCode;
            }
        }

        return constantPool[0] != 0;
    }

    static {
        // Order matters: initStrings produces constantPoolData, which loadConstantPool needs, and
        // every line after these reads constantPool.
        initStrings();
        loadConstantPool();

        zeroIndex = constantPool[0];

        // Only the entry at zeroIndex is read later, as the commit delay for cycled characters.
        int[] remap = new int[constantPool[36]];
        remap[constantPool[1]] = constantPool[37];
        remap[constantPool[0]] = constantPool[29];
        remap[constantPool[6]] = constantPool[3];
        remap[constantPool[13]] = constantPool[38];
        remap[constantPool[34]] = constantPool[31];
        remap[constantPool[39]] = constantPool[34];
        remap[constantPool[31]] = constantPool[6];
        indexRemap = remap;

        lastBase = constantPool[1];

        // The leading space in the first slot makes a space the first choice on that key;
        // setSymbolSet can move it to another slot.
        String[] symTable = new String[constantPool[12]];
        symTable[constantPool[1]] = " 0";
        symTable[constantPool[0]] = key1Chars;
        symTable[constantPool[6]] = key2Chars;
        symTable[constantPool[13]] = key3Chars;
        symTable[constantPool[34]] = key4Chars;
        symTable[constantPool[39]] = key5Chars;
        symTable[constantPool[31]] = key6Chars;
        symTable[constantPool[36]] = key7Chars;
        symTable[constantPool[20]] = key8Chars;
        symTable[constantPool[38]] = key9Chars;
        symTable[constantPool[2]] = "*";
        symTable[constantPool[3]] = "#";
        symbolTable = symTable;

        // Numeric layout: the first two keys and the last two slots produce plain digits, and the
        // rest reuse or replace the alphabetic strings.
        String[] numTable = new String[constantPool[12]];
        numTable[constantPool[1]] = "0";
        numTable[constantPool[0]] = "1";
        numTable[constantPool[6]] = numericKey2Chars;
        numTable[constantPool[13]] = numericKey3Chars;
        numTable[constantPool[34]] = key4Chars;
        numTable[constantPool[39]] = key5Chars;
        numTable[constantPool[31]] = numericKey6Chars;
        numTable[constantPool[36]] = key7Chars;
        numTable[constantPool[20]] = numericKey8Chars;
        numTable[constantPool[38]] = key9Chars;
        numTable[constantPool[2]] = "0";
        numTable[constantPool[3]] = "0";
        numericTable = numTable;

        // The QWERTY table has constantPool[40] slots, the same count as keyCodeTable rows, so
        // every matched row has a string.
        String[] extTable = new String[constantPool[40]];
        extTable[constantPool[1]] = " 0";
        extTable[constantPool[0]] = extKey1Chars;
        extTable[constantPool[6]] = extKey2Chars;
        extTable[constantPool[13]] = extKey3Chars;
        extTable[constantPool[34]] = extKey4Chars;
        extTable[constantPool[39]] = extKey5Chars;
        extTable[constantPool[31]] = extKey6Chars;
        extTable[constantPool[36]] = extKey7Chars;
        extTable[constantPool[20]] = extKey8Chars;
        extTable[constantPool[38]] = "";
        extTable[constantPool[2]] = "0";
        extTable[constantPool[3]] = "0";
        extTable[constantPool[12]] = extKey12Chars;
        extTable[constantPool[41]] = extKey13Chars;
        extTable[constantPool[29]] = "";
        extTable[constantPool[10]] = extKey15Chars;
        extTable[constantPool[42]] = "";
        extendedTable = extTable;

        lastKey = constantPool[7];
        shiftMode = constantPool[1];

        String[] labels = new String[constantPool[34]];
        labels[constantPool[1]] = optionLabel0;
        labels[constantPool[0]] = optionLabel1;
        labels[constantPool[6]] = optionLabel2;
        labels[constantPool[13]] = optionLabel3;
        optionLabels = labels;

        // Initial mode key; toggleKey has no assignment here and keeps 0 until setSymbolSet runs.
        modeKey = constantPool[3];
        keyChars = cycleChars;

        // Each row lists the raw codes that map to one logical key. The row at constantPool[29]
        // holds three codes, and every other row holds two.
        int[][] keyCodes = new int[constantPool[40]][];
        int[] row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[26];
        row[constantPool[0]] = constantPool[14];
        keyCodes[constantPool[1]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[43];
        row[constantPool[0]] = constantPool[44];
        keyCodes[constantPool[0]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[45];
        row[constantPool[0]] = constantPool[46];
        keyCodes[constantPool[6]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[47];
        row[constantPool[0]] = constantPool[48];
        keyCodes[constantPool[13]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[49];
        row[constantPool[0]] = constantPool[50];
        keyCodes[constantPool[34]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[51];
        row[constantPool[0]] = constantPool[52];
        keyCodes[constantPool[39]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[53];
        row[constantPool[0]] = constantPool[54];
        keyCodes[constantPool[31]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[55];
        row[constantPool[0]] = constantPool[56];
        keyCodes[constantPool[36]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[57];
        row[constantPool[0]] = constantPool[58];
        keyCodes[constantPool[20]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[15];
        row[constantPool[0]] = constantPool[59];
        keyCodes[constantPool[38]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[5];
        row[constantPool[0]] = constantPool[60];
        keyCodes[constantPool[2]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[4];
        row[constantPool[0]] = constantPool[61];
        keyCodes[constantPool[3]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[62];
        row[constantPool[0]] = constantPool[63];
        keyCodes[constantPool[12]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[64];
        row[constantPool[0]] = constantPool[18];
        keyCodes[constantPool[41]] = row;
        row = new int[constantPool[13]];
        row[constantPool[1]] = constantPool[65];
        row[constantPool[0]] = constantPool[66];
        row[constantPool[6]] = constantPool[19];
        keyCodes[constantPool[29]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[67];
        row[constantPool[0]] = constantPool[68];
        keyCodes[constantPool[10]] = row;
        row = new int[constantPool[6]];
        row[constantPool[1]] = constantPool[69];
        row[constantPool[0]] = constantPool[70];
        keyCodes[constantPool[42]] = row;
        keyCodeTable = keyCodes;
    }
}
