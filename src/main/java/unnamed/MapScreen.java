/*
 * Runs a step-by-step guided overlay. It draws wrapped text in a framed box over whichever screen
 * is registered as the current scene, places map markers, centers and locks the camera on target
 * tiles, and filters keys until the expected one is pressed. Every index, flag, coordinate and key
 * code comes from an int table that the static initializer unpacks once from a packed byte array.
 * Most sequence methods load their string table lazily, set up static position and key arrays on
 * their first step, pass the current row to GameState.tutorial through setLines, and then advance
 * a static step counter. tickScene moves through the wrapped groups and, at the last group, picks
 * what comes next from LevelMap.levelIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends BaseScreen3 {
    public static SpriteSheet infoPanel;
    public static String levelName;
    public static boolean randomOn;

    /**
     * Text produced by decodeString from the byte table in initEncodedData; only decodeConstants
     * reads it.
     */
    private static String encodedData;
    /**
     * Integer table unpacked from encodedData. All numeric values this class uses are read from
     * it, so it must be filled before anything else in the static initializer touches it.
     */
    private static int[] constants;
    private static int guardFlag;

    static {
        // Order matters: encodedData must exist before decodeConstants runs, and constants must
        // exist before the step counters and stepBytes below read from it.
        initEncodedData();
        decodeConstants();
        stepG = constants[0];
        stepF = constants[0];
        stepH = constants[0];
        stepC = constants[0];
        stepA = constants[0];
        stepB = constants[0];
        stepD = constants[0];
        stepE = constants[0];
        messageMode = constants[0] != 0;
        sceneActive = constants[0] != 0;
        // stepBytes holds the selection index that advanceSequenceG forces on MapScreen2 at each
        // step; its length is constants[7].
        byte[] tempArr = new byte[constants[7]];
        tempArr[constants[0]] = (byte) constants[11];
        tempArr[constants[1]] = (byte) constants[49];
        tempArr[constants[3]] = (byte) constants[4];
        tempArr[constants[11]] = (byte) constants[1];
        tempArr[constants[4]] = (byte) constants[7];
        stepBytes = tempArr;
    }

    /**
     * Counts painted frames while text is shown and wraps back to constants[0] once it reaches
     * constants[6].
     */
    public byte frameTick = (byte) constants[0];
    /**
     * Left inset of the text box; it also narrows the wrap width in setLines.
     */
    private int originX;
    /**
     * Top of the box; computeLineHeight and the end of tickScene reset it to constants[7].
     */
    private int originY;
    /**
     * Index of the wrapped group currently drawn. tickScene steps it forward, and the constructor
     * and showMessage reset it.
     */
    private int lineIndex;
    /**
     * Box height computed by computeLineHeight from the current group's line count.
     */
    private int lineBlockHeight;
    /**
     * Set once showMessage has switched to the closing message. While it is set, isExpectedKey
     * accepts any key and tickScene skips some of its branches.
     */
    public static boolean messageMode;
    /**
     * One wrapped String[] per raw line given to setLines; paint shows one group at a time.
     */
    private String[][] lineGroups;
    /**
     * Whether the box is showing and input is being filtered. setLines sets it and tickScene
     * clears it when the last group ends.
     */
    public static boolean sceneActive;
    /**
     * Screen the overlay belongs to. paint and handleInput act only while GameState.currentScreen
     * is this screen.
     */
    private static BaseScreen currentScene;
    /**
     * Step counters each hold the index of the next row to show in their table. Because each is
     * incremented right after its row is shown, the step on screen is counter minus one.
     */
    public static int stepF;
    private static int stepC;
    public static int stepA;
    private static int stepB;
    public static int stepD;
    private static int stepE;
    private static int stepG;
    private static int stepH;
    /**
     * String tables loaded on first use, one String[] row per step.
     */
    private String[][] sequenceA;
    private String[][] sequenceB;
    private String[][] sequenceC;
    private String[][] sequenceD;
    private String[][] sequenceE;
    private String[][] sequenceF;
    private String[][] sequenceG;
    private String[][] sequenceH;
    /**
     * Marker and camera targets per step. They are rebuilt by whichever sequence is running, so
     * only the active sequence's values are valid.
     */
    private static short[] xPositions;
    private static short[] yPositions;
    /**
     * Key expected at each step; isExpectedKey reads it at the step counter minus one.
     */
    private static byte[] keyCodes;
    private static byte[] stepBytes;

/**
 * Builds a fresh overlay that replaces GameState.tutorial. The step counters are static and
 * untouched here, so a new instance continues the same sequence rather than restarting it.
 */
public MapScreen() {
        messageMode = constants[0] != 0;
        sceneActive = constants[1] != 0;
        this.originX = constants[2];
        this.lineIndex = constants[0];
        
        secondaryItem = new MenuItem("", new CoordinateCommand(this));
        super.primaryItem = new MenuItem(StringTable.menuLabel, new CommandListenerB(this));
    }

    /**
     * Maps stepH to a slot in xPositions using the same first three cases as startLevelSetup. It
     * builds a fresh overlay and runs the next level-setup step only if that slot is still inside
     * xPositions, which some sequence must already have assigned.
     */
    public static void advanceLevel() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        int effectiveLevel;
        if (stepH < constants[11]) {
            effectiveLevel = constants[0];
        } else if (stepH == constants[11]) {
            effectiveLevel = constants[1];
        } else if (stepH == constants[4]) {
            effectiveLevel = constants[3];
        } else {
            effectiveLevel = stepH;
        }
        if (effectiveLevel < xPositions.length) {
            GameState.tutorial = new MapScreen();
            GameState.tutorial.startLevelSetup();
        }
    }

    /**
     * Shows the next row of table A over GameScreen2. xPositions and keyCodes are rebuilt on every
     * call, so calling another sequence in between does not leave stale targets here.
     */
    public final void advanceSequenceA() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sequenceA == null) {
            sequenceA = Strings.getTableTwo();
        }
        currentScene = GameScreen2.instance;
        xPositions = new short[constants[11]];
        xPositions[constants[0]] = (short) constants[12];
        xPositions[constants[1]] = (short) constants[13];
        xPositions[constants[3]] = (short) constants[14];
        byte[] tempKeyCodes = new byte[constants[11]];
        tempKeyCodes[constants[0]] = (byte) constants[15];
        tempKeyCodes[constants[1]] = (byte) constants[16];
        tempKeyCodes[constants[3]] = (byte) constants[17];
        keyCodes = tempKeyCodes;
        // Step 0 shows text only. A step equal to xPositions.length shows the closing message and
        // returns without incrementing stepA. Any other step centers the camera on its x column
        // and the constants[8] row, both multiplied by stepSize, and locks it.
        if (stepA == 0) {
            // nothing
        } else if (stepA == xPositions.length) {
            showMessage(constants[18], constants[19]);
            return;
        } else {
            Camera.getInstance().centerOn(xPositions[stepA] * stepSize, constants[8] * stepSize);
            Camera.locked = constants[1] != 0;
        }
        // The end case has already returned, so every nonzero step that reaches here gets a
        // marker; the effects list is re-sorted by y after each insertion.
        if (stepA != 0) {
            MapMarker marker = new MapMarker(constants[20], xPositions[stepA], constants[21], constants[8]);
            LevelMap.effects.addElement(marker);
            LevelMap.sortByY(LevelMap.effects);
        }
        // The lines go to GameState.tutorial, which must be non-null and need not be this
        // instance.
        GameState.tutorial.setLines(sequenceA[stepA]);
        stepA += constants[1];
    }

    // Packs four characters of the decoded string into each constant.
    private static void decodeConstants() {
        // Each int takes its four bytes in big-endian order. For example, characters with codes
        // 0x01, 0x02, 0x03, 0x04 give 0x01020304. Characters past the last full group of four are
        // ignored. Nothing masks the characters, so one above 255 would OR its high bits into the
        // neighbouring byte.
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        String encoded = encodedData;
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt(i * 4 + 1) << 16) | (encoded.charAt(i * 4 + 2) << 8) | encoded.charAt(i * 4 + 3);
        }
    }

    /**
     * Clears stepH, stepD, stepF, stepA, stepG and stepC so their sequence methods take the
     * first-step branch again, and turns hints on. stepB and stepE keep their values.
     */
    public static void resetState() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        GameState.hintsEnabled = constants[1] != 0;
        stepH = constants[0];
        stepD = constants[0];
        stepF = constants[0];
        stepA = constants[0];
        stepG = constants[0];
        stepC = constants[0];
        messageMode = constants[0] != 0;
        sceneActive = constants[0] != 0;
    }

    /**
     * Draws only while the overlay's scene is on screen and no dialog or menu is open. The text is
     * drawn in screen space below GameState.topOffset, and the origin is then moved into map space
     * for any drawing after it.
     */
    @Override
    public final void paint(Graphics g) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (currentScene == GameState.currentScreen && GameState.activeDialog == null && GameState.activeMenu == null) {
            GameState.drawBackground(g);
            g.translate(constants[0], GameState.topOffset);
            // While sceneActive is false the box still appears on frames where frameCounter modulo
            // constants[8] exceeds constants[3], giving a blink after the text ends.
            if (sceneActive || GameState.frameCounter % constants[8] > constants[3]) {
                // Width is the screen width minus originX shifted left by constants[1]; the same
                // value positions the text horizontally.
                int boxWidth = GameState.screenWidth - (originX << constants[1]);
                MessageBox.drawFrame(g, originX, originY, boxWidth, lineBlockHeight, constants[9], constants[1], (byte) constants[0]);
                if (lineGroups != null && lineGroups[lineIndex] != null) {
                    int yOffset = constants[0];
                    // A group of exactly one line is lifted by constants[3] pixels.
                    if (lineGroups[lineIndex].length == constants[1]) {
                        yOffset = constants[3];
                    }
                    // Each line's y is originY + lineBlockHeight/c3 - n*keyRepeat/c3 + i*keyRepeat
                    // - yOffset, where c3 is constants[3] and n is the line count. The group is
                    // therefore spread around a point inside the box, with keyRepeat as the line
                    // height.
                    for (int i = constants[0]; i < lineGroups[lineIndex].length; ++i) {
                        GameState.font.drawText(g, lineGroups[lineIndex][i], originX + boxWidth / constants[3], originY + (lineBlockHeight / constants[3]) - lineGroups[lineIndex].length * keyRepeat / constants[3] + i * keyRepeat - yOffset, constants[3]);
                    }
                    frameTick += constants[1];
                    if (frameTick >= constants[6]) {
                        frameTick = (byte) constants[0];
                    }
                    // This undoes the map scroll of MapScreen2 or the camera, so later drawing
                    // uses map coordinates. It happens only when a group was drawn.
                    if (GameState.currentScreen == MapScreen2.instance) {
                        g.translate(-MapScreen2.scrollX + MapScreen2.getInstance().offsetX, -MapScreen2.scrollY + MapScreen2.getInstance().offsetY);
                    } else {
                        g.translate(-Camera.getInstance().currentX, -Camera.getInstance().currentY);
                    }
                }
            }
            if (sceneActive) {
                super.paint(g);
                // Draws the soft-key prompt on alternating frame windows, or continuously in the
                // bold font while highlightTicks is positive. It is placed from the second soft
                // key's row and col plus half-offsets.
                if ((GameState.frameCounter % constants[2] > constants[7]) || GameState.highlightTicks > 0) {
                    BitmapFont flagFont = GameState.font;
                    if (GameState.highlightTicks > 0) {
                        flagFont = GameState.boldFont;
                    }
                    flagFont.drawText(g, Strings.softKeyPrompt, GameState.softKeys[constants[1]].row + BaseScreen.flag / constants[3], GameState.softKeys[constants[1]].col + GameState.softKeyHeight / constants[3] - lastKey / constants[3], constants[3]);
                }
            }
        }
    }

    /**
     * Called to move past the current group. It requires lineGroups to be set. While groups remain
     * it advances lineIndex and recomputes the box. On the last group it releases the camera and
     * chooses the next step by level, or else hides the box.
     */
    static void tickScene(MapScreen screen) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (screen.lineIndex < screen.lineGroups.length - constants[1]) {
            screen.lineIndex += constants[1];
            sceneActive = constants[1] != 0;
            screen.computeLineHeight();
            // On level constants[47], when sequence B is on its first step and has reached its
            // last group, the camera is centered on xPositions[0] and a marker is placed at
            // xPositions[stepB-1].
            if (LevelMap.levelIndex == constants[47]) {
                if (stepB == constants[1] && screen.lineIndex == screen.lineGroups.length - constants[1]) {
                    Camera.getInstance().centerOn(xPositions[constants[0]], constants[8]);
                    Camera.locked = constants[1] != 0;
                    MapMarker marker = new MapMarker(constants[20], xPositions[stepB - constants[1]], constants[21], constants[8]);
                    LevelMap.effects.addElement(marker);
                    LevelMap.sortByY(LevelMap.effects);
                }
            } else if (LevelMap.levelIndex == constants[48]) {
                // On level constants[48], reaching the last group of sequence A's first step
                // starts its next step at once.
                if (stepA == constants[1] && screen.lineIndex == screen.lineGroups.length - constants[1]) {
                    screen.advanceSequenceA();
                }
            }
        } else if (screen.lineIndex == screen.lineGroups.length - constants[1]) {
            Camera.locked = constants[0] != 0;
            // Level constants[16] ends the tutorial. On MapScreen2, once every row of table G has
            // been shown, advanceSequenceG is called so it can finish.
            if (constants[16] == LevelMap.levelIndex) {
                GameState.tutorial = null;
            } else if (GameState.currentScreen == MapScreen2.instance && screen.sequenceG != null && stepG == screen.sequenceG.length) {
                screen.advanceSequenceG();
            } else {
                if (LevelMap.levelIndex == constants[34]) {
                    // For these level-setup steps the old markers are removed and a fresh instance
                    // shows the next H step. The box stays active and the method returns before
                    // the hide step below.
                    if (stepH == constants[11] || stepH == constants[4] || stepH == constants[7] || stepH == constants[5]) {
                        removeMarkers();
                        GameState.tutorial = new MapScreen();
                        GameState.tutorial.startLevelSetup();
                        sceneActive = constants[1] != 0;
                        return;
                    } else if (stepH == constants[49]) {
                        if (sceneActive && !messageMode) {
                            screen.showMessage(constants[50], constants[51]);
                            return;
                        }
                    }
                } else if (LevelMap.levelIndex == constants[32]) {
                    // Ends the tutorial once the last row of D has been shown, then still falls
                    // through to hide this instance's box.
                    if (stepD == screen.sequenceD.length - constants[1]) {
                        GameState.tutorial = null;
                    }
                } else if (LevelMap.levelIndex == constants[52]) {
                    // Restarts at the first group and, unless the closing message is up, shows the
                    // next F step.
                    screen.lineIndex = constants[0];
                    if (!messageMode) {
                        screen.advanceSequenceF();
                        return;
                    }
                }
                // Hides the box; paint may still blink it using the frame counter.
                screen.originY = constants[7];
                sceneActive = constants[0] != 0;
            }
        }
    }

    // Decodes the packed bytes; the last two bytes hold a 16-bit checksum of the result.
    private static String decodeString(byte[] data) {
        // Requires at least two bytes, since the payload is everything before the trailing
        // checksum pair.
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        int len = data.length;
        int payloadLen = len - 2;
        byte[] buf = new byte[payloadLen];
        byte[] keyBytes = new byte[] { };
        for (int i = 0; i < payloadLen; i++) {
            // Each byte is XORed with a position value p = (i*13)&255, then a key byte indexed by
            // (i*7+3)&15, and then has a key byte indexed by i&15 subtracted. For example, i = 2
            // gives p = 26 and key indices 1 and 2. The result is masked to 8 bits.
            int e = data[i] & 255;
            int p = i * 13 & 255;
            int k = keyBytes[(i * 7 + 3) & 15] & 255;
            int v = ((e ^ p) ^ k) - (keyBytes[i & 15] & 255);
            buf[i] = (byte) (v & 255);
        }
        int check = 0;
        // The checksum is a base-31 rolling hash kept to 16 bits. For example, payload bytes 1 and
        // 2 give 1 and then 1*31+2 = 33. It is compared with the last two bytes read big-endian.
        for (int i = 0; i < payloadLen; i++) {
            check = (check * 31 + (buf[i] & 255)) & 65535;
        }
        int expected = ((data[payloadLen] & 255) << 8) | (data[payloadLen + 1] & 255);
        // A checksum mismatch, or a UTF-8 decoding exception, returns an empty string instead of
        // throwing.
        if (check != expected) {
            return "";
        }
        try {
            return new String(buf, 0, payloadLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows the next row of table B over GameScreen2. Its keyCodes array is longer than
     * xPositions. Step 0 shows text only, and a step equal to xPositions.length shows the closing
     * message without advancing stepB.
     */
    public final void advanceSequenceB() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sequenceB == null) {
            sequenceB = Strings.createTableThree();
        }
        currentScene = GameScreen2.instance;
        xPositions = new short[constants[11]];
        xPositions[constants[0]] = (short) constants[22];
        xPositions[constants[1]] = (short) constants[23];
        xPositions[constants[3]] = (short) constants[24];
        byte[] tempKeyCodes = new byte[constants[7]];
        tempKeyCodes[constants[0]] = (byte) constants[25];
        tempKeyCodes[constants[1]] = (byte) constants[26];
        tempKeyCodes[constants[3]] = (byte) constants[27];
        tempKeyCodes[constants[11]] = (byte) constants[16];
        tempKeyCodes[constants[4]] = (byte) constants[17];
        keyCodes = tempKeyCodes;
        if (stepB == 0) {
            // nothing
        } else if (stepB == xPositions.length) {
            showMessage(constants[28], constants[19]);
            return;
        } else {
            // Middle steps center and lock the camera and place a marker on the step's column.
            Camera.getInstance().centerOn(xPositions[stepB] * stepSize, constants[8] * stepSize);
            Camera.locked = constants[1] != 0;
            MapMarker marker = new MapMarker(constants[20], xPositions[stepB], constants[21], constants[8]);
            LevelMap.effects.addElement(marker);
            LevelMap.sortByY(LevelMap.effects);
        }
        GameState.tutorial.setLines(sequenceB[stepB]);
        stepB += constants[1];
    }

    /**
     * Height is lineCount*keyRepeat plus touchZone shifted by constants[1]. It is raised to at
     * least (keyRepeat<<constants[1]) plus the same padding, so short groups keep a minimum box
     * height.
     */
    private void computeLineHeight() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        lineBlockHeight = (lineGroups[lineIndex].length * keyRepeat) + (touchZone << constants[1]);
        if (lineBlockHeight < (touchZone << constants[1]) + (keyRepeat << constants[1])) {
            lineBlockHeight = (keyRepeat << constants[1]) + (touchZone << constants[1]);
        }
        // originY is reset here as well, so every new group starts at the same top.
        originY = constants[7];
    }

    /**
     * Removes every marker of type constants[20], the type all markers created here use. i is
     * decremented after a removal because removeElement shifts later elements down; without it the
     * next element would be skipped.
     */
    private static void removeMarkers() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        for (int i = constants[0]; i < LevelMap.effects.size(); ++i) {
            // Every element is cast to Sprite, and those of kind constants[1] are cast to
            // MapMarker.
            Sprite entity = (Sprite) LevelMap.effects.elementAt(i);
            if (entity.kind == constants[1]) {
                MapMarker marker = (MapMarker) entity;
                if (marker.type == constants[20]) {
                    LevelMap.effects.removeElement(entity);
                    --i;
                }
            }
        }
    }

    /**
     * Has no per-frame work; progress comes from tickScene and the sequence methods.
     */
    @Override
    public final void update() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
    }

    /**
     * Fills a fixed 240-byte array, 238 payload bytes plus a 2-byte checksum, and decodes it.
     * Indices 16 and 64 are never assigned and stay zero, as Java array defaults.
     */
    private static void initEncodedData() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        byte[] bytes = new byte[240];
        bytes[0] = -48;
        bytes[1] = -102;
        bytes[2] = 8;
        bytes[3] = 39;
        bytes[4] = -19;
        bytes[5] = 28;
        bytes[6] = -8;
        bytes[7] = 28;
        bytes[8] = -5;
        bytes[9] = 120;
        bytes[10] = 10;
        bytes[11] = -58;
        bytes[12] = 60;
        bytes[13] = 77;
        bytes[14] = -71;
        bytes[15] = -2;
        bytes[17] = 74;
        bytes[18] = -8;
        bytes[19] = -13;
        bytes[20] = -35;
        bytes[21] = 76;
        bytes[22] = -88;
        bytes[23] = -105;
        bytes[24] = -85;
        bytes[25] = 72;
        bytes[26] = -38;
        bytes[27] = 20;
        bytes[28] = -52;
        bytes[29] = -99;
        bytes[30] = -119;
        bytes[31] = -85;
        bytes[32] = 112;
        bytes[33] = 58;
        bytes[34] = -88;
        bytes[35] = -13;
        bytes[36] = 13;
        bytes[37] = -29;
        bytes[38] = -103;
        bytes[39] = -126;
        bytes[40] = 90;
        bytes[41] = -33;
        bytes[42] = 105;
        bytes[43] = 108;
        bytes[44] = -100;
        bytes[45] = -83;
        bytes[46] = -68;
        bytes[47] = 92;
        bytes[48] = -96;
        bytes[49] = -22;
        bytes[50] = -107;
        bytes[51] = -105;
        bytes[52] = 125;
        bytes[53] = -20;
        bytes[54] = -50;
        bytes[55] = -63;
        bytes[56] = 75;
        bytes[57] = -24;
        bytes[58] = 123;
        bytes[59] = -124;
        bytes[60] = -84;
        bytes[61] = -3;
        bytes[62] = 43;
        bytes[63] = 73;
        bytes[65] = -38;
        bytes[66] = 72;
        bytes[67] = 103;
        bytes[68] = 49;
        bytes[69] = -36;
        bytes[70] = 56;
        bytes[71] = -35;
        bytes[72] = 95;
        bytes[73] = -72;
        bytes[74] = 74;
        bytes[75] = -116;
        bytes[76] = -21;
        bytes[77] = 13;
        bytes[78] = -7;
        bytes[79] = 63;
        bytes[80] = -32;
        bytes[81] = -118;
        bytes[82] = 56;
        bytes[83] = 55;
        bytes[84] = 95;
        bytes[85] = 102;
        bytes[86] = 45;
        bytes[87] = 110;
        bytes[88] = 46;
        bytes[89] = 75;
        bytes[90] = -35;
        bytes[91] = 99;
        bytes[92] = 115;
        bytes[93] = -28;
        bytes[94] = -55;
        bytes[95] = -20;
        bytes[96] = 48;
        bytes[97] = 40;
        bytes[98] = -24;
        bytes[99] = 7;
        bytes[100] = -50;
        bytes[101] = -35;
        bytes[102] = -104;
        bytes[103] = 125;
        bytes[104] = -36;
        bytes[105] = -98;
        bytes[106] = 23;
        bytes[107] = 44;
        bytes[108] = -36;
        bytes[109] = 109;
        bytes[110] = 56;
        bytes[111] = -100;
        bytes[112] = 96;
        bytes[113] = 42;
        bytes[114] = -97;
        bytes[115] = -41;
        bytes[116] = 61;
        bytes[117] = -84;
        bytes[118] = -32;
        bytes[119] = 77;
        bytes[120] = -117;
        bytes[121] = 40;
        bytes[122] = -60;
        bytes[123] = 124;
        bytes[124] = -20;
        bytes[125] = -65;
        bytes[126] = 43;
        bytes[127] = -52;
        bytes[128] = 80;
        bytes[129] = 26;
        bytes[130] = -121;
        bytes[131] = 51;
        bytes[132] = -82;
        bytes[133] = -33;
        bytes[134] = -67;
        bytes[135] = -34;
        bytes[136] = -66;
        bytes[137] = 59;
        bytes[138] = 77;
        bytes[139] = -13;
        bytes[140] = -68;
        bytes[141] = -51;
        bytes[142] = 57;
        bytes[143] = 57;
        bytes[144] = 28;
        bytes[145] = -54;
        bytes[146] = 120;
        bytes[147] = 119;
        bytes[148] = 52;
        bytes[149] = -52;
        bytes[150] = 40;
        bytes[151] = -19;
        bytes[152] = 127;
        bytes[153] = -56;
        bytes[154] = 90;
        bytes[155] = -100;
        bytes[156] = 100;
        bytes[157] = 29;
        bytes[158] = 9;
        bytes[159] = 44;
        bytes[160] = -74;
        bytes[161] = 80;
        bytes[162] = 40;
        bytes[163] = 71;
        bytes[164] = -115;
        bytes[165] = 40;
        bytes[166] = -40;
        bytes[167] = 61;
        bytes[168] = 27;
        bytes[169] = -4;
        bytes[170] = 42;
        bytes[171] = -20;
        bytes[172] = 28;
        bytes[173] = 60;
        bytes[174] = -39;
        bytes[175] = -36;
        bytes[176] = 32;
        bytes[177] = -89;
        bytes[178] = -104;
        bytes[179] = 23;
        bytes[180] = -3;
        bytes[181] = 108;
        bytes[182] = -48;
        bytes[183] = 13;
        bytes[184] = -53;
        bytes[185] = 104;
        bytes[186] = 60;
        bytes[187] = -69;
        bytes[188] = 44;
        bytes[189] = 125;
        bytes[190] = -87;
        bytes[191] = -50;
        bytes[192] = -106;
        bytes[193] = 90;
        bytes[194] = -56;
        bytes[195] = -25;
        bytes[196] = -18;
        bytes[197] = 44;
        bytes[198] = -72;
        bytes[199] = 93;
        bytes[200] = -68;
        bytes[201] = -1;
        bytes[202] = 42;
        bytes[203] = 12;
        bytes[204] = -4;
        bytes[205] = -115;
        bytes[206] = 60;
        bytes[207] = -38;
        bytes[208] = 64;
        bytes[209] = 10;
        bytes[210] = -72;
        bytes[211] = 37;
        bytes[212] = 29;
        bytes[213] = -116;
        bytes[214] = 104;
        bytes[215] = 70;
        bytes[216] = 107;
        bytes[217] = 8;
        bytes[218] = -102;
        bytes[219] = 85;
        bytes[220] = -116;
        bytes[221] = -35;
        bytes[222] = 73;
        bytes[223] = 101;
        bytes[224] = -80;
        bytes[225] = -6;
        bytes[226] = 103;
        bytes[227] = 66;
        bytes[228] = -69;
        bytes[229] = -4;
        bytes[230] = 24;
        bytes[231] = -3;
        bytes[232] = -99;
        bytes[233] = 32;
        bytes[234] = 106;
        bytes[235] = -84;
        bytes[236] = 92;
        bytes[237] = -6;
        bytes[238] = 47;
        bytes[239] = 54;
        encodedData = decodeString(bytes);
    }

    /**
     * Shows the next row of table C over the caller's screen. Step 0 sets a one-entry target and
     * key, places a marker offset by constants[36], and centers the camera on that x without
     * stepSize and on y with it. Later steps only lock the camera, and the end of the table shows
     * the closing message.
     */
    public final void startSequenceC(BaseScreen caller) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sequenceC == null) {
            sequenceC = Strings.getTableOne();
        }
        currentScene = caller;
        if (stepC == 0) {
            xPositions = new short[constants[1]];
            xPositions[constants[0]] = (short) constants[39];
            byte[] tempKeyCodes = new byte[constants[1]];
            tempKeyCodes[constants[0]] = (byte) constants[40];
            keyCodes = tempKeyCodes;
            MapMarker marker = new MapMarker(constants[20], xPositions[stepC] + constants[36], constants[41], constants[8]);
            LevelMap.effects.addElement(marker);
            LevelMap.sortByY(LevelMap.effects);
            Camera.getInstance().centerOn(xPositions[stepC] + constants[36], constants[42] * stepSize);
        } else if (stepC == sequenceC.length) {
            showMessage(constants[12], constants[43]);
            return;
        } else {
            Camera.locked = constants[1] != 0;
        }
        GameState.tutorial.setLines(sequenceC[stepC]);
        stepC += constants[1];
    }

    /**
     * Shows the next row of table E with no camera, marker or end handling. Callers must stop
     * before stepE passes the table's last row.
     */
    public final void advanceSequenceE() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sequenceE == null) {
            sequenceE = Strings.getTableThree();
        }
        GameState.tutorial.setLines(sequenceE[stepE]);
        stepE += constants[1];
    }

    /**
     * Shows the next row of table D over the caller's screen. Step 0 builds matching x, y and key
     * arrays, and the end of the table shows the closing message.
     */
    public final void startSequenceD(BaseScreen caller) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sequenceD == null) {
            sequenceD = Strings.createTableTwo();
        }
        currentScene = caller;
        if (stepD == 0) {
            xPositions = new short[constants[4]];
            xPositions[constants[0]] = (short) constants[29];
            xPositions[constants[1]] = (short) constants[30];
            xPositions[constants[3]] = (short) constants[30];
            xPositions[constants[11]] = (short) constants[31];
            yPositions = new short[constants[4]];
            yPositions[constants[0]] = (short) constants[32];
            yPositions[constants[1]] = (short) constants[30];
            yPositions[constants[3]] = (short) constants[30];
            yPositions[constants[11]] = (short) constants[32];
            byte[] tempKeyCodes = new byte[constants[4]];
            tempKeyCodes[constants[0]] = (byte) constants[33];
            tempKeyCodes[constants[1]] = (byte) constants[30];
            tempKeyCodes[constants[3]] = (byte) constants[30];
            tempKeyCodes[constants[11]] = (byte) constants[34];
            keyCodes = tempKeyCodes;
        } else if (stepD == sequenceD.length) {
            showMessage(constants[35], constants[19]);
            return;
        }
        // At step constants[1] the previous markers are cleared, so only the current target is
        // marked.
        if (stepD == constants[1]) {
            removeMarkers();
        }
        // Every step that reaches here marks its (x, y) tile and centers the camera on its column
        // at the constants[8] row, scaled by stepSize.
        MapMarker marker = new MapMarker(constants[20], xPositions[stepD], yPositions[stepD], constants[8]);
        LevelMap.effects.addElement(marker);
        LevelMap.sortByY(LevelMap.effects);
        Camera.getInstance().centerOn(xPositions[stepD] * stepSize, constants[8] * stepSize);
        Camera.locked = constants[1] != 0;
        GameState.tutorial.setLines(sequenceD[stepD]);
        stepD += constants[1];
    }

    /**
     * The parent's input runs first while the box is active, so it sees the keys before they are
     * cleared. After that, four pressedKeys entries are cleared whenever text is shown, so the
     * screen underneath ignores them.
     */
    @Override
    public final void handleInput() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sceneActive) {
            super.handleInput();
        }
        if (sceneActive && currentScene == GameState.currentScreen && GameState.activeDialog == null && GameState.activeMenu == null) {
            if (lineGroups != null) {
                GameState.pressedKeys[constants[6]] = constants[0] != 0;
                GameState.pressedKeys[constants[5]] = constants[0] != 0;
                GameState.pressedKeys[constants[4]] = constants[0] != 0;
                GameState.pressedKeys[constants[3]] = constants[0] != 0;
            }
            // While more groups remain, and outside TabScreen, the soft keys and action are
            // cleared so the player must read to the last group.
            if (lineGroups != null && lineIndex < lineGroups.length - constants[1] && GameState.currentScreen != TabScreen.getInstance()) {
                GameState.softLeftPressed = constants[0] != 0;
                GameState.softRightPressed = constants[0] != 0;
                GameState.actionPressed = constants[0] != 0;
            }
        }
    }

    /**
     * In message mode any key passes. Otherwise the key is compared with keyCodes at the active
     * sequence's step minus one, chosen by the level index: 9 uses A, 23 uses B, 57 uses C and 25
     * uses D. Other levels reject every key. The matching sequence must already have shown at
     * least one step.
     */
    public static boolean isExpectedKey(int keyCode) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (messageMode) {
            return constants[1] != 0;
        }
        switch (LevelMap.levelIndex) {
            case 9:
                if (stepA - constants[1] < keyCodes.length && keyCode == keyCodes[stepA - constants[1]]) {
                    return constants[1] != 0;
                }
                break;
            case 23:
                if (stepB - constants[1] < keyCodes.length && keyCode == keyCodes[stepB - constants[1]]) {
                    return constants[1] != 0;
                }
                break;
            case 57:
                if (stepC <= keyCodes.length && keyCode == keyCodes[stepC - constants[1]]) {
                    return constants[1] != 0;
                }
                break;
            case 25:
                if (stepD <= keyCodes.length && keyCode == keyCodes[stepD - constants[1]]) {
                    return constants[1] != 0;
                }
                break;
            default:
                break;
        }
        return constants[0] != 0;
    }

    /**
     * Once stepG is one past the length of stepBytes, it ends the tutorial and turns hints off.
     * Table G therefore needs at least stepBytes.length+1 rows.
     */
    public final void advanceSequenceG() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (stepG == stepBytes.length + constants[1]) {
            GameState.tutorial = null;
            GameState.hintsEnabled = constants[0] != 0;
            return;
        }
        if (sequenceG == null) {
            sequenceG = Strings.buildSecondTable();
        }
        currentScene = MapScreen2.instance;
        sceneActive = constants[1] != 0;
        // Only steps within stepBytes force MapScreen2's selection; the step equal to its length
        // shows text alone.
        if (stepG < stepBytes.length) {
            MapScreen2.getInstance().selectedIndex = stepBytes[stepG];
        }
        GameState.tutorial.setLines(sequenceG[stepG]);
        stepG += constants[1];
    }

    /**
     * Switches to the closing message. It starts from the first group, sets message mode, replaces
     * all markers with one at tile (x, y), and centers and locks the camera there scaled by
     * stepSize. Step counters are left alone, so callers return without advancing.
     */
    private void showMessage(int x, int y) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        lineIndex = constants[0];
        messageMode = constants[1] != 0;
        removeMarkers();
        MapMarker marker = new MapMarker(constants[20], x, y, constants[8]);
        LevelMap.effects.addElement(marker);
        LevelMap.sortByY(LevelMap.effects);
        Camera.getInstance().centerOn(x * stepSize, y * stepSize);
        Camera.locked = constants[1] != 0;
        String[] message = Strings.singleRow();
        GameState.tutorial.setLines(message);
    }

    /**
     * Wraps each raw line into its own group. The wrap width is the box width minus
     * constants[10]*stepSize of padding. lineIndex is left as it is; the constructor and
     * showMessage are where it is reset.
     */
    private void setLines(String[] raw) {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        lineGroups = new String[raw.length][];
        for (int i = constants[0]; i < lineGroups.length; ++i) {
            int wrapWidth = GameState.screenWidth - (originX << constants[1]) - constants[10] * stepSize;
            lineGroups[i] = GameState.font.wrapLines(raw[i], wrapWidth);
        }
        computeLineHeight();
        sceneActive = constants[1] != 0;
    }

    /**
     * Shows the next row of table F over GameScreen2. Step 0 sets only the expected key, and the
     * end of the table shows the closing message at (constants[35], constants[35]).
     */
    public final void advanceSequenceF() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sequenceF == null) {
            sequenceF = Strings.buildFirstTable();
        }
        currentScene = GameScreen2.instance;
        if (stepF == 0) {
            byte[] tempKeyCodes = new byte[constants[1]];
            tempKeyCodes[constants[0]] = (byte) constants[40];
            keyCodes = tempKeyCodes;
        } else if (stepF == sequenceF.length) {
            showMessage(constants[35], constants[35]);
            return;
        } else if (stepF < constants[4]) {
            xPositions = new short[constants[11]];
            xPositions[constants[0]] = (short) constants[36];
            xPositions[constants[1]] = (short) constants[44];
            xPositions[constants[3]] = (short) constants[45];
            yPositions = new short[constants[11]];
            yPositions[constants[0]] = (short) constants[46];
            yPositions[constants[1]] = (short) constants[46];
            yPositions[constants[3]] = (short) constants[36];
            Camera.getInstance().centerOn(xPositions[stepF - constants[1]] * stepSize, yPositions[stepF - constants[1]] * stepSize);
            Camera.locked = constants[1] != 0;
            MapMarker marker = new MapMarker(constants[20], xPositions[stepF - constants[1]], yPositions[stepF - constants[1]], constants[8]);
            LevelMap.effects.addElement(marker);
            LevelMap.sortByY(LevelMap.effects);
        } else {
            Camera.locked = constants[0] != 0;
        }
        GameState.tutorial.setLines(sequenceF[stepF]);
        stepF += constants[1];
    }

    /**
     * Shows the next level-setup row over FieldScreen and afterwards clears FieldScreen's
     * primaryItem. On step 0 it records targets from FieldScreen: the first cell's tile x times
     * tileSize, the home and origin rows, the pending count and the player's x. Most y values sit
     * on row constants[37], and one comes from selectedIndex.
     */
    private void startLevelSetup() {
        if (guardFlag != guardFlag) {
            int unused = guardFlag;
        }
        if (sequenceH == null) {
            sequenceH = Strings.createTableOne();
        }
        currentScene = FieldScreen.instance;
        if (stepH == 0) {
            xPositions = new short[constants[7]];
            xPositions[constants[0]] = (short) (((ConstructionSprite) FieldScreen.cells.elementAt(constants[0])).tileX * LevelMap.tileSize + constants[36]);
            xPositions[constants[1]] = (short) (FieldScreen.homeCell.row + constants[36]);
            xPositions[constants[3]] = (short) FieldScreen.pendingCount;
            xPositions[constants[11]] = (short) ((Sprite) FieldScreen.player).posX;
            xPositions[constants[4]] = (short) (FieldScreen.origin.row + constants[36]);
            yPositions = new short[constants[7]];
            yPositions[constants[0]] = (short) constants[37];
            yPositions[constants[1]] = (short) constants[37];
            yPositions[constants[3]] = (short) (FieldScreen.selectedIndex + constants[38]);
            yPositions[constants[11]] = (short) constants[37];
            yPositions[constants[4]] = (short) constants[37];
        }
        // Maps several step numbers onto fewer target slots, so consecutive steps can reuse one
        // slot; later steps use their own number.
        int effectiveLevel;
        if (stepH < constants[11]) {
            effectiveLevel = constants[0];
        } else if (stepH == constants[11]) {
            effectiveLevel = constants[1];
        } else if (stepH == constants[4]) {
            effectiveLevel = constants[3];
        } else if (stepH == constants[7]) {
            effectiveLevel = constants[11];
        } else if (stepH == constants[5]) {
            effectiveLevel = constants[4];
        } else {
            effectiveLevel = stepH;
        }
        // Only some steps add a marker, but every step centers and locks the camera on its slot's
        // x at row constants[37].
        if (stepH < constants[11] || stepH == constants[4] || stepH == constants[7]) {
            MapMarker marker = new MapMarker(constants[20], xPositions[effectiveLevel], yPositions[effectiveLevel], constants[8]);
            LevelMap.effects.addElement(marker);
            LevelMap.sortByY(LevelMap.effects);
        }
        Camera.getInstance().centerOn(xPositions[effectiveLevel] * stepSize, constants[37] * stepSize);
        Camera.locked = constants[1] != 0;
        GameState.tutorial.setLines(sequenceH[stepH]);
        stepH += constants[1];
        ((BaseScreen3) FieldScreen.getInstance()).primaryItem = null;
    }
}
