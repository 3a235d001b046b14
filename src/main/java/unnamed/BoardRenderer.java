/*
 * Paints the game's board pieces, menus, panels, text fields, soft-key labels and overlays through
 * the Painter interface, using images and sprite sheets held in static fields. A static
 * initializer runs first. It decodes resource names from byte arrays, unpacks the shared integer
 * table, and builds the per-frame part lists and the default picker colours. Almost every
 * coordinate, slot, size and colour below is read from that integer table. The constructor loads
 * the common assets and publishes many of them to other classes' static fields. loadUnitImages,
 * loadFrameImages, loadAvatar and loadAvatarSheets load further sets on demand, and those must run
 * before the draw methods that read those images. Every field is static, so all instances share
 * one set of assets and counters.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Implements Painter with final methods and keeps no per-instance state, so creating an instance
 * matters only for the asset loading done in the constructor.
 */
public final class BoardRenderer implements Painter {
    /**
     * Frame part lists, indexed by a piece's cellFlags entry for its current row. drawMapSprite
     * and drawPieceBody read each row three bytes per step: tile slot, x offset, y offset. Built
     * once by initByteArrays and not changed afterwards.
     */
    private static byte[][] frameData;

    /**
     * Filled by initStringFields before anything else runs. Names passed to Image.createImage are
     * prefixed with StringTable.lookupEntry(), while the sheet and image names are handed to
     * SpriteSheet.load or ImageArchive.getImage.
     */
    private static String backdropImageFile;
    private static String archiveImageName;
    private static String cursorSheetName;
    private static String bubbleSheetName;
    private static String menuSheetName;
    private static String primaryImageName;
    private static String secondaryImageName;
    private static String preloadSheetName;
    private static String overlaySheetName;
    private static String buttonSheetName;
    private static String smallSheetName;
    private static String arrowSheetName;
    private static String sideSheetName;
    private static String borderImageFile;
    private static String itemSheetFile;
    /**
     * Tile files are named prefix + index + suffix for each index from table entry 4 up to, but
     * not including, entry 31 (see loadUnitImages).
     */
    private static String tileFilePrefix;
    private static String tileFileSuffix;
    private static String firstUnitSheetFile;
    private static String secondUnitSheetFile;
    private static String frameBackdropFile;
    private static String highlightImageFile;
    private static String backgroundImageFile;
    private static String firstAvatarFile;
    private static String secondAvatarFile;
    private static String defaultAvatarFile;
    private static String smallSheetFile;
    private static String tileImageFile;
    /**
     * Border files follow the same prefix + index + suffix scheme, one for each slot of
     * borderImages (entry 14 slots, see loadFrameImages).
     */
    private static String borderFilePrefix;
    private static String borderFileSuffix;
    private static String cornerSheetFile;
    private static String cellSheetFile;
    private static String extraSheetFile;
    private static String avatarImageFile;

    /**
     * Shared integer constants unpacked by initIntTable. It must be filled before initByteArrays
     * runs and before any draw or layout call, because those read sizes, indices, offsets, anchors
     * and colours from it by position.
     */
    private static int[] numberTable;

    /**
     * tileImage is set by loadFrameImages and cleared by releaseKey. The other three are set by
     * loadUnitImages, which uses a non-null frameBackdrop as its sign that the piece artwork is
     * already loaded.
     */
    private static Image tileImage, backgroundImage, highlightImage, frameBackdrop;
    /**
     * Slot use in the draw methods: a piece's column, and column plus entry 13, pick overlay
     * tiles. Slot entry 12 holds the mirrored composite built in loadUnitImages and is drawn alone
     * for pieces of kind entry 34.
     */
    private static Image[] tileImages;
    private static Image[] borderImages;
    /**
     * One sheet per side, indexed by BoardPiece.side. The frame drawn is the piece's cellFlags
     * entry for its row, the same value that selects the frameData row.
     */
    private static SpriteSheet[] unitSprites;
    /**
     * Loaded by loadAvatarSheets; drawMessageList draws its row icon from it, so that loader must
     * have run first.
     */
    private static SpriteSheet cellSprite;
    /**
     * Loaded from the archive in the constructor, replaced from a file by loadFrameImages and
     * restored from the archive by releaseKey. drawPanel and drawPicker take their corner and edge
     * frames from whichever sheet is current.
     */
    private static SpriteSheet smallSprite;
    /**
     * Set by loadFrameImages and cleared by releaseKey; drawPanelDimmed needs it loaded.
     */
    private static SpriteSheet cornerSprite;
    private static SpriteSheet sideSprite;
    private static SpriteSheet buttonSprite;
    /**
     * Animation counter for drawTile. It advances by entry 5 on each call and returns to entry 4
     * once it reaches entry 30. The value divided by entry 17 pushes the two side frames outward.
     */
    private static int scrollOffset;

    /**
     * Set from table entries 75 to 78 at the end of initByteArrays. accentColor fills highlighted
     * rows, panelColor the separators and bottom bar, frameColor the inside of drawFrame, and
     * borderColor the bar's top edge.
     */
    private static int accentColor;
    private static int panelColor;
    private static int frameColor;
    private static int borderColor;

    static {
        // Order matters: initByteArrays indexes numberTable for every row size, slot and value, so
        // initIntTable must run before it. initStringFields does not read the table.
        initStringFields();
        initIntTable();
        initByteArrays();
    }

    /**
     * Loads the shared assets and stores them in other classes' static fields. The archive reads
     * sit between ImageArchive.open and ImageArchive.release. The two file-based groups are
     * wrapped in try blocks whose IOException is printed and skipped, leaving those fields unset.
     */
    public BoardRenderer() {
        // The backdrop is read as a file rather than from the archive; drawBackdrop depends on it.
        try { GameState.backdropImage = Image.createImage(StringTable.lookupEntry() + backdropImageFile); } catch (IOException e) { e.printStackTrace(); }
        ImageArchive.open(StringTable.archiveName);
        // Unit marker and particle sheets take their frame width and height from table entries 0/1
        // and 2/3.
        Unit.markerSheet = SpriteSheet.load("5", numberTable[0], numberTable[1]);
        Unit.particleSheet = SpriteSheet.load("2", numberTable[2], numberTable[3]);
        LevelMap.hudImage = ImageArchive.getImage(archiveImageName);
        // Two slots of MovingCharacter.images, at table entries 4 and 5, are filled from archive
        // entries.
        MovingCharacter.images[numberTable[4]] = ImageArchive.getImage("");
        MovingCharacter.images[numberTable[5]] = ImageArchive.getImage("");
        TextPicker.primaryFont = SpriteSheet.load(cursorSheetName, numberTable[6], numberTable[7]);
        BubbleMenu.indicator = SpriteSheet.load(bubbleSheetName, numberTable[8], numberTable[8]);
        ScrollMenu2.sharedHelper = SpriteSheet.load(menuSheetName, numberTable[9], numberTable[9]);
        GameScreen2.iconImage = ImageArchive.getImage(primaryImageName);
        GameScreen2.progressBarImage = ImageArchive.getImage(secondaryImageName);
        SpriteSheet.load(preloadSheetName, numberTable[10], numberTable[11]);
        // Built directly from an archive image instead of through SpriteSheet.load, with square
        // frames of size entry 6.
        Unit.overlaySheet = new SpriteSheet(ImageArchive.getImage(overlaySheetName), numberTable[6], numberTable[6]);
        buttonSprite = SpriteSheet.load(buttonSheetName, numberTable[12], numberTable[12]);
        TextEditor.defaults = SpriteSheet.load("", numberTable[13], numberTable[11]);
        smallSprite = SpriteSheet.load(smallSheetName, numberTable[14], numberTable[14]);
        TextPicker.secondaryFont = SpriteSheet.load(arrowSheetName, numberTable[13], numberTable[7]);
        sideSprite = new SpriteSheet(ImageArchive.getImage(sideSheetName), numberTable[7], numberTable[2]);
        // Fills MapScreen2.spriteFrames from slot entry 4 up to, but not including, entry 15. Each
        // archive name is built by appending the loop index.
        for (int index = numberTable[4]; index < numberTable[15]; index++) {
            MapScreen2.spriteFrames[index] = ImageArchive.getImage("".concat(String.valueOf(index)));
        }
        // Released after the last archive read. The border and item images below come from files,
        // so they do not need the archive open.
        ImageArchive.release();
        try {
            String filePath = StringTable.lookupEntry() + borderImageFile;
            // Both loads share one try block, so if the border image throws, the item sheet is not
            // loaded either.
            BaseScreen.borderImageLeft = Image.createImage(filePath);
            // Item frames are square, entry 2 on a side. drawGrid, drawItemCard's neighbours and
            // drawMessageList draw from this shared sheet.
            ItemMenuScreen.sharedItem = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + itemSheetFile), numberTable[2], numberTable[2]);
        } catch (IOException e) { e.printStackTrace(); }
    }

    // Draws the parts of a piece listed in its frame entry, then the team sprite on top.
    private static void drawMapSprite(Graphics g, BoardPiece p) {
        // Starts at entry 4 and consumes three bytes per pass. The parts are placed relative to
        // the top-left corner at curX minus entry 35 and curY minus entry 36.
        int index = numberTable[4];
        while (index < frameData[p.cellFlags[p.row]].length) {
            int image;
            // Part values 0 and entry 13 are base slots shifted by the piece's column, so the
            // column chooses one variant from a run. For example, value 0 with column 2 draws
            // tileImages[2]. Other values are drawn as given.
            if ((image = frameData[p.cellFlags[p.row]][index++]) == 0 || image == numberTable[13]) {
                image += p.column;
            }
            // Special case: for column 0 on frame row entry 2, a part that resolves to slot 0 is
            // redirected to slot entry 2.
            if (p.column == 0 && p.cellFlags[p.row] == numberTable[2] && image == 0) {
                image = numberTable[2];
            }
            byte offsetX = frameData[p.cellFlags[p.row]][index++];
            byte offsetY = frameData[p.cellFlags[p.row]][index++];
            g.drawImage(tileImages[image], p.curX - numberTable[35] + offsetX, p.curY - numberTable[36] + offsetY, numberTable[16]);
        }
        // Drawn after all parts so the unit sits on top. The frame number is the same cellFlags
        // value that chose the part row.
        unitSprites[p.side].drawFrame(p.cellFlags[p.row], p.curX - numberTable[35] + numberTable[17],
                p.curY - numberTable[36] + numberTable[28], numberTable[4], numberTable[16], g);
    }

    /**
     * Derives the bottom-bar and list-item heights from the screen size and places the three soft
     * keys and the corner anchor. Reached through layoutItems. Later code reads GameState.softKeys
     * and BaseScreen.flag, so this must run after the screen size is known.
     */
    private void layoutEarly() {
        BaseScreen.itemHeight = GameState.screenHeight / numberTable[12];
        // The bar height is screenHeight / entry 19, raised to at least entry 19 and then capped
        // at entry 40 on the next line.
        if ((BaseScreen.bottomBarHeight = GameState.screenHeight / numberTable[19]) < numberTable[19]) BaseScreen.bottomBarHeight = numberTable[19];
        if (BaseScreen.bottomBarHeight > numberTable[40]) BaseScreen.bottomBarHeight = numberTable[40];
        // On touch screens the bar height is fixed at entry 41, overriding both clamps above.
        if (GameState.touchScreen) BaseScreen.bottomBarHeight = numberTable[41];
        BaseScreen3.offset = numberTable[4];
        // Copied only after every adjustment, so GameState.barHeight matches the final bar height.
        GameState.barHeight = BaseScreen.bottomBarHeight;
        // The item height is forced to entry 29 when it falls below that, when there is no touch
        // handler, or on non-touch screens. The next line caps it at entry 0.
        if (BaseScreen.itemHeight < numberTable[29] || GameState.touchHandler == null || !GameState.touchScreen) BaseScreen.itemHeight = numberTable[29];
        if (BaseScreen.itemHeight > numberTable[0]) BaseScreen.itemHeight = numberTable[0];
        // Soft-key width: the screen width divided by entry 13. selectedIndex uses it as the
        // hit-box width, and drawItems uses it to centre and right-align labels.
        BaseScreen.flag = GameState.screenWidth / numberTable[13];
        // Left, centred and right soft keys sit at the top of the bar. The first Position
        // argument, read back as .row, is the x coordinate, and the second, read as .col, is the y
        // coordinate.
        GameState.softKeys[numberTable[4]] = new Position(numberTable[15], GameState.screenHeight - GameState.barHeight, numberTable[15]);
        GameState.softKeys[numberTable[5]] = new Position(GameState.centerX - BaseScreen.flag / numberTable[15], GameState.screenHeight - GameState.barHeight, numberTable[15]);
        GameState.softKeys[numberTable[15]] = new Position(GameState.screenWidth - BaseScreen.flag - numberTable[15], GameState.screenHeight - GameState.barHeight, numberTable[15]);
        GameState.cornerAnchor = new Position(GameState.screenWidth - numberTable[15], numberTable[5], numberTable[5]);
    }

    /**
     * Produces each resource name by passing its byte array through decodeBytes. A name whose
     * checksum does not match comes back as an empty string.
     */
    private static void initStringFields() {
        {
            byte[] b = new byte[13];
            b[0] = 69; b[1] = -11; b[2] = -121; b[3] = -67; b[4] = -69; b[5] = -114; b[7] = 83;
            b[8] = -79; b[9] = 80; b[10] = 106; b[11] = 86; b[12] = -123;
            backdropImageFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[10];
            b[1] = 50; b[2] = -10; b[3] = -37; b[4] = -94; b[5] = -115;
            b[6] = 54; b[7] = -89; b[8] = -21; b[9] = -19;
            archiveImageName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            cursorSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            bubbleSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            menuSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            primaryImageName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            secondaryImageName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            preloadSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            overlaySheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            buttonSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            smallSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            arrowSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            sideSheetName = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            borderImageFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            itemSheetFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            tileFilePrefix = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            tileFileSuffix = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            firstUnitSheetFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            secondUnitSheetFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            frameBackdropFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            highlightImageFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            backgroundImageFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            firstAvatarFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            secondAvatarFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            defaultAvatarFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            smallSheetFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            tileImageFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            borderFilePrefix = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            borderFileSuffix = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            cornerSheetFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            cellSheetFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            extraSheetFile = decodeBytes(b);
        }
        {
            byte[] b = new byte[] {};
            avatarImageFile = decodeBytes(b);
        }
    }

    // Unpacks the numeric constants, four chars per int.
    private static void initIntTable() {
        String packed = null;
        {
            // The packed table goes through the same decodeBytes routine as the names. On a
            // checksum mismatch the string is empty and numberTable ends up with no entries.
            byte[] b = new byte[379];
            b[0] = -76; b[1] = -92; b[2] = 85; b[3] = -97; b[4] = 23; b[5] = 121; b[6] = -107; b[7] = 81; b[8] = 33; b[9] = -30;
            b[10] = -13; b[11] = -17; b[12] = -38; b[13] = -118; b[14] = 118; b[15] = -14; b[16] = 100; b[17] = 116; b[18] = -91;
            b[19] = -99; b[20] = 39; b[21] = 41; b[22] = -59; b[23] = 118; b[24] = 113; b[25] = -46; b[26] = 35; b[27] = -63;
            b[28] = 42; b[29] = 90; b[30] = 70; b[31] = -90; b[32] = 20; b[33] = 4; b[34] = -11; b[35] = -99; b[36] = -9;
            b[37] = -39; b[38] = 53; b[39] = -55; b[40] = 65; b[41] = -126; b[42] = 83; b[43] = 73; b[44] = 122; b[45] = 106;
            b[46] = -106; b[47] = 75; b[48] = -60; b[49] = -44; b[50] = -59; b[51] = -55; b[52] = -121; b[53] = -119; b[54] = 101;
            b[55] = -107; b[56] = -111; b[57] = 114; b[58] = -125; b[59] = 96; b[60] = 74; b[61] = 58; b[62] = -26; b[63] = 10;
            b[64] = -12; b[65] = -28; b[66] = 21; b[68] = 87; b[69] = -71; b[70] = 85; b[71] = -70; b[72] = -31; b[73] = -37;
            b[74] = 38; b[75] = -49; b[76] = -102; b[77] = -54; b[78] = 54; b[79] = 42; b[80] = -92; b[81] = -35; b[82] = -37;
            b[83] = -111; b[84] = 103; b[85] = -75; b[86] = -57; b[87] = -73; b[88] = -78; b[89] = 18; b[90] = -29; b[91] = 8;
            b[92] = 29; b[93] = -102; b[94] = 104; b[95] = -86; b[96] = 52; b[97] = -126; b[98] = -48; b[99] = 109; b[100] = 117;
            b[101] = -95; b[102] = -80; b[103] = -81; b[104] = 60; b[105] = -78; b[106] = 19; b[107] = -73; b[108] = 123; b[109] = 109;
            b[110] = -105; b[111] = -37; b[112] = 69; b[113] = 20; b[114] = -57; b[115] = 53; b[116] = -126; b[117] = 102; b[118] = 96;
            b[119] = -83; b[120] = 81; b[121] = 103; b[122] = -123; b[123] = -2; b[124] = 72; b[125] = -109; b[126] = -90; b[127] = 76;
            b[128] = 52; b[129] = 47; b[130] = -43; b[131] = -51; b[132] = -105; b[133] = -19; b[134] = 21; b[135] = -127; b[136] = -95;
            b[137] = 113; b[138] = 115; b[139] = -104; b[140] = 90; b[141] = 24; b[142] = 51; b[143] = 63; b[144] = -95; b[145] = 44;
            b[146] = 39; b[147] = 80; b[148] = 63; b[149] = -20; b[150] = 4; b[151] = 52; b[152] = 48; b[153] = 82; b[154] = 102;
            b[155] = 45; b[156] = -105; b[157] = 25; b[158] = 3; b[159] = 111; b[160] = -47; b[161] = 71; b[162] = 72; b[163] = 108;
            b[164] = 119; b[165] = 89; b[166] = -75; b[167] = 76; b[168] = -63; b[169] = 2; b[170] = -45; b[171] = -44; b[172] = -6;
            b[173] = -22; b[174] = 22; b[175] = -2; b[176] = 68; b[177] = 84; b[178] = 69; b[179] = 70; b[180] = 7; b[181] = 9;
            b[182] = -27; b[183] = -84; b[184] = 17; b[185] = -14; b[186] = 3; b[187] = 61; b[188] = -54; b[189] = -70; b[190] = 102;
            b[191] = -85; b[192] = 116; b[193] = 100; b[194] = -107; b[195] = -49; b[196] = -89; b[197] = 57; b[198] = -43; b[199] = 65;
            b[200] = 95; b[201] = -36; b[202] = 51; b[203] = -40; b[204] = 26; b[205] = -116; b[206] = 52; b[207] = -68; b[208] = 36;
            b[209] = 52; b[210] = 121; b[211] = -35; b[212] = -25; b[213] = -23; b[214] = -19; b[215] = -79; b[216] = -116; b[217] = -18;
            b[218] = -90; b[219] = -49; b[220] = 87; b[221] = -29; b[222] = -122; b[223] = 43; b[224] = 79; b[225] = 3; b[226] = 86;
            b[227] = -96; b[228] = -60; b[229] = -103; b[230] = 117; b[231] = -31; b[232] = -59; b[233] = 66; b[234] = -109; b[235] = 120;
            b[236] = -121; b[237] = -78; b[238] = -42; b[239] = 28; b[240] = -124; b[241] = -12; b[242] = 5; b[243] = 61; b[244] = 71;
            b[245] = -112; b[246] = -91; b[247] = 115; b[248] = 83; b[249] = 116; b[250] = 117; b[251] = 40; b[252] = -118; b[253] = -6;
            b[254] = 10; b[255] = -52; b[256] = -76; b[257] = -92; b[258] = -125; b[259] = 77; b[260] = 23; b[261] = -85; b[262] = 45;
            b[263] = 1; b[264] = 31; b[265] = -83; b[266] = 54; b[267] = 116; b[268] = -25; b[269] = 98; b[270] = 118; b[271] = -70;
            b[272] = -32; b[273] = -77; b[274] = -47; b[275] = -48; b[276] = -79; b[277] = 41; b[278] = 46; b[279] = -18; b[280] = -4;
            b[281] = -46; b[282] = 80; b[283] = -121; b[284] = 122; b[285] = -100; b[286] = -17; b[287] = -84; b[288] = -45; b[289] = -62;
            b[290] = -122; b[291] = 54; b[292] = -9; b[293] = -3; b[294] = -8; b[295] = 23; b[296] = 65; b[297] = -60; b[298] = -41;
            b[299] = -9; b[300] = 20; b[301] = -83; b[302] = 10; b[303] = 92; b[304] = -127; b[305] = 22; b[306] = -8; b[307] = 70;
            b[308] = -121; b[309] = -119; b[310] = -56; b[311] = 27; b[312] = -111; b[313] = 114; b[314] = -125; b[315] = 104; b[316] = -98;
            b[317] = 58; b[318] = 36; b[319] = -79; b[320] = -79; b[321] = 24; b[322] = 40; b[323] = -77; b[324] = 87; b[325] = -71;
            b[326] = 85; b[327] = 104; b[328] = -31; b[329] = 34; b[330] = -77; b[331] = -57; b[332] = -102; b[333] = -54; b[334] = 54;
            b[335] = -33; b[336] = -31; b[337] = 119; b[338] = 88; b[339] = 28; b[340] = 34; b[341] = 40; b[342] = -64; b[343] = -3;
            b[344] = 49; b[345] = 18; b[346] = -29; b[347] = -14; b[348] = -22; b[349] = -102; b[350] = 115; b[351] = 27; b[352] = 84;
            b[353] = 68; b[354] = -75; b[355] = 66; b[356] = 55; b[357] = 25; b[358] = -73; b[359] = -98; b[360] = 63; b[361] = 83;
            b[362] = 19; b[363] = -8; b[364] = -68; b[365] = 40; b[366] = 86; b[367] = -100; b[368] = -34; b[369] = -73; b[370] = -123;
            b[371] = -16; b[372] = 90; b[373] = -116; b[374] = 119; b[375] = -108; b[376] = -97; b[377] = -72; b[378] = 43;
            packed = decodeBytes(b);
        }
        String packedTableData = packed;
        // Integer division drops any one to three leftover chars; for example, 10 chars give 2
        // ints.
        int count = packedTableData.length() / 4;
        numberTable = new int[count];
        for (int index = 0; index < count; index++) {
            // Four chars form one int, big-endian. For example, chars 0, 0, 1, 44 give (1 << 8) |
            // 44 = 300. Each char occupies a single byte position only when it is at most 0xFF; a
            // wider char overlaps the next higher byte.
            numberTable[index] = (packedTableData.charAt(index * 4) << 24) | (packedTableData.charAt(index * 4 + 1) << 16)
                    | (packedTableData.charAt(index * 4 + 2) << 8) | packedTableData.charAt(index * 4 + 3);
        }
    }

    /**
     * Builds frameData, then the default picker colour table, then resets counters and the four
     * colour fields. Row sizes, row slots and stored values are all read from numberTable, so this
     * runs only after initIntTable.
     */
    private static void initByteArrays() {
        // Entry 22 rows. Each block below fills one row and stores it at the slot named on its
        // last line; a slot that no block fills stays null.
        byte[][] rows = new byte[numberTable[22]][];
        {
            // Values are cast to byte, so any table value outside -128 to 127 wraps. The offsets
            // read back in drawMapSprite are signed bytes.
            byte[] row = new byte[numberTable[6]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[35];
            row[numberTable[17]] = (byte) numberTable[31];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[35];
            row[numberTable[14]] = (byte) numberTable[36];
            rows[numberTable[4]] = row;
        }
        {
            byte[] row = new byte[numberTable[6]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[10];
            row[numberTable[17]] = (byte) numberTable[22];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[74];
            row[numberTable[14]] = (byte) numberTable[22];
            rows[numberTable[5]] = row;
        }
        {
            byte[] row = new byte[numberTable[12]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[10];
            row[numberTable[17]] = (byte) numberTable[22];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[74];
            row[numberTable[14]] = (byte) numberTable[22];
            row[numberTable[6]] = (byte) numberTable[4];
            row[numberTable[3]] = (byte) numberTable[35];
            row[numberTable[2]] = (byte) numberTable[36];
            rows[numberTable[15]] = row;
        }
        {
            byte[] row = new byte[numberTable[30]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[10];
            row[numberTable[17]] = (byte) numberTable[22];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[74];
            row[numberTable[14]] = (byte) numberTable[22];
            row[numberTable[6]] = (byte) numberTable[4];
            row[numberTable[3]] = (byte) numberTable[10];
            row[numberTable[2]] = (byte) numberTable[36];
            row[numberTable[12]] = (byte) numberTable[4];
            row[numberTable[22]] = (byte) numberTable[74];
            row[numberTable[31]] = (byte) numberTable[36];
            rows[numberTable[16]] = row;
        }
        {
            byte[] row = new byte[numberTable[19]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[10];
            row[numberTable[17]] = (byte) numberTable[22];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[74];
            row[numberTable[14]] = (byte) numberTable[22];
            row[numberTable[6]] = (byte) numberTable[4];
            row[numberTable[3]] = (byte) numberTable[10];
            row[numberTable[2]] = (byte) numberTable[36];
            row[numberTable[12]] = (byte) numberTable[4];
            row[numberTable[22]] = (byte) numberTable[74];
            row[numberTable[31]] = (byte) numberTable[36];
            row[numberTable[30]] = (byte) numberTable[4];
            row[numberTable[8]] = (byte) numberTable[35];
            row[numberTable[10]] = (byte) numberTable[37];
            rows[numberTable[13]] = row;
        }
        {
            byte[] row = new byte[numberTable[30]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[10];
            row[numberTable[17]] = (byte) numberTable[22];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[74];
            row[numberTable[14]] = (byte) numberTable[22];
            row[numberTable[6]] = (byte) numberTable[4];
            row[numberTable[3]] = (byte) numberTable[10];
            row[numberTable[2]] = (byte) numberTable[54];
            row[numberTable[12]] = (byte) numberTable[4];
            row[numberTable[22]] = (byte) numberTable[74];
            row[numberTable[31]] = (byte) numberTable[54];
            rows[numberTable[17]] = row;
        }
        {
            byte[] row = new byte[numberTable[19]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[10];
            row[numberTable[17]] = (byte) numberTable[22];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[74];
            row[numberTable[14]] = (byte) numberTable[22];
            row[numberTable[6]] = (byte) numberTable[4];
            row[numberTable[3]] = (byte) numberTable[10];
            row[numberTable[2]] = (byte) numberTable[54];
            row[numberTable[12]] = (byte) numberTable[4];
            row[numberTable[22]] = (byte) numberTable[74];
            row[numberTable[31]] = (byte) numberTable[54];
            row[numberTable[30]] = (byte) numberTable[4];
            row[numberTable[8]] = (byte) numberTable[35];
            row[numberTable[10]] = (byte) numberTable[36];
            rows[numberTable[7]] = row;
        }
        {
            byte[] row = new byte[numberTable[19]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[10];
            row[numberTable[17]] = (byte) numberTable[22];
            row[numberTable[7]] = (byte) numberTable[4];
            row[numberTable[28]] = (byte) numberTable[74];
            row[numberTable[14]] = (byte) numberTable[22];
            row[numberTable[6]] = (byte) numberTable[4];
            row[numberTable[3]] = (byte) numberTable[10];
            row[numberTable[2]] = (byte) numberTable[54];
            row[numberTable[12]] = (byte) numberTable[4];
            row[numberTable[22]] = (byte) numberTable[74];
            row[numberTable[31]] = (byte) numberTable[54];
            row[numberTable[30]] = (byte) numberTable[4];
            row[numberTable[8]] = (byte) numberTable[35];
            row[numberTable[10]] = (byte) numberTable[29];
            rows[numberTable[28]] = row;
        }
        {
            byte[] row = new byte[numberTable[7]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[14];
            row[numberTable[13]] = (byte) numberTable[35];
            row[numberTable[17]] = (byte) numberTable[36];
            rows[numberTable[14]] = row;
        }
        {
            byte[] row = new byte[numberTable[7]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[6];
            row[numberTable[13]] = (byte) numberTable[35];
            row[numberTable[17]] = (byte) numberTable[36];
            rows[numberTable[6]] = row;
        }
        {
            byte[] row = new byte[numberTable[7]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[3];
            row[numberTable[13]] = (byte) numberTable[35];
            row[numberTable[17]] = (byte) numberTable[36];
            rows[numberTable[3]] = row;
        }
        {
            byte[] row = new byte[numberTable[7]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[35];
            row[numberTable[17]] = (byte) numberTable[36];
            rows[numberTable[2]] = row;
        }
        {
            byte[] row = new byte[numberTable[7]];
            row[numberTable[4]] = (byte) numberTable[13];
            row[numberTable[5]] = (byte) numberTable[7];
            row[numberTable[15]] = (byte) numberTable[10];
            row[numberTable[16]] = (byte) numberTable[4];
            row[numberTable[13]] = (byte) numberTable[35];
            row[numberTable[17]] = (byte) numberTable[31];
            rows[numberTable[12]] = row;
        }
        // Published only after every row is built, so drawing code never sees a half-filled table.
        frameData = rows;
        TextEditor.pressCount = numberTable[4];
        {
            // Default picker colours: six assignments into an array of entry 7 slots. releaseKey
            // rebuilds this same table, while loadFrameImages installs a different one.
            int[] colorTable = new int[numberTable[7]];
            colorTable[numberTable[4]] = numberTable[23];
            colorTable[numberTable[5]] = numberTable[62];
            colorTable[numberTable[15]] = numberTable[63];
            colorTable[numberTable[16]] = numberTable[18];
            colorTable[numberTable[13]] = numberTable[64];
            colorTable[numberTable[17]] = numberTable[65];
            TextPicker.colors = colorTable;
        }
        // Resets the drawTile counter and sets the colours used by drawHighlight, drawSeparator,
        // drawTopBar and drawFrame.
        scrollOffset = numberTable[4];
        accentColor = numberTable[75];
        panelColor = numberTable[76];
        frameColor = numberTable[77];
        borderColor = numberTable[78];
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        // The final two input bytes hold the checksum, so a payload of n bytes needs n + 2 input
        // bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int j = 0; j < length; j++) {
            // Each byte is XOR-ed with 13·j masked to a byte and with the key byte at position (7j
            // + 3) mod 16. The key byte at j mod 16 is then subtracted, and the result is cut to a
            // byte.
            decoded[j] = (byte) (((data[j] & 0xFF) ^ ((j * 13) & 0xFF)
                ^ (key[(j * 7 + 3) & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF));
        }
        int sum = 0;
        for (int j = 0; j < length; j++) {
            // A 16-bit rolling hash over the decoded bytes. For example, bytes 1 and 2 give 0·31 +
            // 1 = 1, then 1·31 + 2 = 33.
            sum = (sum * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
        }
        // The expected value is the last two input bytes read big-endian, so trailing bytes 0 and
        // 33 match the example above.
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (sum != expected) return "";
        try {
            // The decoded bytes are read as UTF-8. An encoding exception also yields an empty
            // string.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void drawPiece(Graphics g, BoardPiece p, boolean selected) {
        // Pieces of kind entry 34 show only the composite tile in slot entry 12, with no
        // background, unit or overlays.
        if (p.kind == numberTable[34]) {
            g.drawImage(tileImages[numberTable[12]], p.curX - numberTable[22], p.curY - numberTable[8], numberTable[4]);
            return;
        }
        // The background sets the top-left corner (curX minus entry 22, curY minus entry 8) that
        // every later part is offset from. The unit frame is drawn next, over the background.
        g.drawImage(backgroundImage, p.curX - numberTable[22], p.curY - numberTable[8], numberTable[4]);
        unitSprites[p.side].drawFrame(p.cellFlags[p.row], p.curX - numberTable[22] + numberTable[7],
                p.curY - numberTable[8] + numberTable[28], numberTable[4], numberTable[16], g);
        // When selected, the column overlay moves right by entry 28 and its y offset becomes entry
        // 28 instead of entry 10.
        if (selected) {
            g.drawImage(tileImages[p.column + numberTable[13]], p.curX - numberTable[22] + numberTable[7] + numberTable[28],
                    p.curY - numberTable[8] + numberTable[28], numberTable[16]);
        } else {
            g.drawImage(tileImages[p.column + numberTable[13]], p.curX - numberTable[22] + numberTable[7],
                    p.curY - numberTable[8] + numberTable[10], numberTable[16]);
        }
        // The column's own tile is drawn last, so it lies over the unit and the overlay.
        g.drawImage(tileImages[p.column], p.curX - numberTable[22] + numberTable[10], p.curY - numberTable[8] + numberTable[10],
                numberTable[16]);
    }

    @Override
    public final void drawPieceIcon(Graphics g, BoardPiece p) {
        // Same early exit as drawPiece, but the corner is at curX minus entry 35 and curY minus
        // entry 36, matching drawMapSprite.
        if (p.kind == numberTable[34]) {
            g.drawImage(tileImages[numberTable[12]], p.curX - numberTable[35], p.curY - numberTable[36], numberTable[4]);
            return;
        }
        // Needs loadUnitImages to have run, since frameBackdrop, tileImages and unitSprites are
        // only loaded there.
        g.drawImage(frameBackdrop, p.curX - numberTable[35], p.curY - numberTable[36], numberTable[4]);
        drawMapSprite(g, p);
    }

    @Override
    public final void drawPieceOutline(Graphics g, BoardPiece p) {
        if (p.kind == numberTable[34]) {
            g.drawImage(tileImages[numberTable[12]], p.curX - numberTable[35], p.curY - numberTable[36], numberTable[4]);
            return;
        }
        // Differs from drawPieceIcon only in using highlightImage as the base layer.
        g.drawImage(highlightImage, p.curX - numberTable[35], p.curY - numberTable[36], numberTable[4]);
        drawMapSprite(g, p);
    }

    @Override
    public final void drawPieceBody(Graphics g, BoardPiece p) {
        if (p.kind == numberTable[34]) {
            g.drawImage(tileImages[numberTable[12]], p.curX - numberTable[35], p.curY - numberTable[36], numberTable[4]);
            return;
        }
        // Works like drawPieceIcon but draws each part, and the unit, a second time. The second
        // copy is placed from the opposite corner: curX plus entry 35 minus the x offset, likewise
        // for y.
        g.drawImage(frameBackdrop, p.curX - numberTable[35], p.curY - numberTable[36], numberTable[4]);
        int index = numberTable[4];
        while (index < frameData[p.cellFlags[p.row]].length) {
            int image;
            if ((image = frameData[p.cellFlags[p.row]][index++]) == 0 || image == numberTable[13]) {
                image += p.column;
            }
            if (p.column == 0 && p.cellFlags[p.row] == numberTable[2] && image == 0) {
                image = numberTable[2];
            }
            byte offsetX = frameData[p.cellFlags[p.row]][index++];
            byte offsetY = frameData[p.cellFlags[p.row]][index++];
            g.drawImage(tileImages[image], p.curX - numberTable[35] + offsetX, p.curY - numberTable[36] + offsetY, numberTable[16]);
            // Only parts whose y offset is below entry 37 get the second copy. It is drawn with
            // transform entry 5 over the whole image.
            if (offsetY < numberTable[37]) {
                g.drawRegion(tileImages[image], numberTable[4], numberTable[4], tileImages[image].getWidth(),
                        tileImages[image].getHeight(), numberTable[5], p.curX + numberTable[35] - offsetX,
                        p.curY + numberTable[36] - offsetY, numberTable[16]);
            }
        }
        unitSprites[p.side].drawFrame(p.cellFlags[p.row], p.curX - numberTable[35] + numberTable[17],
                p.curY - numberTable[36] + numberTable[28], numberTable[4], numberTable[16], g);
        // The second unit frame uses the mirrored corner offsets and anchor argument entry 16 in
        // place of entry 4.
        unitSprites[p.side].drawFrame(p.cellFlags[p.row], p.curX + numberTable[35] - numberTable[17],
                p.curY + numberTable[36] - numberTable[28], numberTable[16], numberTable[16], g);
    }

    /**
     * Sets colour entry 48 on g, so later draws on g use it unless they set their own colour.
     */
    @Override
    public final void fillHighlight(Graphics g, int x, int y, int w, int h) { g.setColor(numberTable[48]); g.fillRect(x, y, w, h); }
    @Override
    public final void drawCursor(Graphics g, int x, int y, int w, int h) { g.setColor(numberTable[47]); g.fillRect(numberTable[4], y, w, h); }

    /**
     * Draws a scrolled grid of item frames, cols per row and cellW pixels per cell, with a page
     * label under it. totalH is both the number shown in the label and the index of the
     * highlighted cell.
     */
    @Override
    public final void drawGrid(Graphics g, int cellW, int cols, int rows, boolean reverse, int totalH, int[] values) {
        GameState.largeFont.drawText(g, StringTable.pageLabel + totalH, GameState.centerX,
                GameState.centerY + cellW * rows / numberTable[15] - numberTable[29], numberTable[15]);
        // Centres the grid horizontally and vertically. Everything after this point, including the
        // clip, is in grid coordinates.
        g.translate(GameState.centerX - (cellW * cols + numberTable[3]) / numberTable[15] + numberTable[13],
                GameState.centerY - cellW * rows / numberTable[15] + numberTable[13]);
        g.setClip(numberTable[4], numberTable[16], cellW * cols + numberTable[15], cellW * rows - numberTable[51]);
        // Scrolls the content up by GridCursor.snapX. The clip was set before this translate, so
        // it stays fixed while the cells move.
        g.translate(numberTable[5], -GridCursor.snapX);
        // The highlight cell is totalH % cols across and totalH / cols down. For example, totalH 7
        // with cols 3 marks column 1, row 2. The call goes through GameState.boardRenderer, so the
        // active renderer decides its look.
        if (!reverse) {
            GameState.boardRenderer.fillHighlight(g, totalH % cols * cellW, totalH / cols * cellW, cellW, cellW);
        }
        int start;
        int end;
        // Only visible cells are drawn. start is the first scrolled-in row times cols; for
        // example, snapX 100, cellW 40 and cols 4 give (100 / 40) · 4 = 8. end adds entry 28 rows
        // plus one more row and is clamped to values.length.
        if ((end = (start = GridCursor.snapX / cellW * cols) + cellW * numberTable[28] / cellW * cols + cols) > values.length) {
            end = values.length;
        }
        for (; start < end; start++) {
            // Each frame is centred in its cell. values[start] is the sheet frame number for that
            // cell.
            ItemMenuScreen.sharedItem.drawFrame(values[start], start % cols * cellW + cellW / numberTable[15],
                    start / cols * cellW + cellW / numberTable[15], numberTable[4], numberTable[16], g);
        }
    }

    /**
     * Draws the image loaded in the constructor; if that load failed, the image was never set.
     */
    @Override
    public final void drawBackdrop(Graphics g, int x, int y) { g.drawImage(GameState.backdropImage, x, y, numberTable[16]); }

    /**
     * Draws a tabbed panel. Tabs left of the selected one are drawn left to right, and tabs from
     * the last one down to the selected one are drawn right to left. The selected tab is therefore
     * painted last among the tabs and overlaps both neighbours. The content panel and the selected
     * tab's label come after.
     */
    @Override
    public final void drawPicker(Graphics g, int x, int y, int h, int w, int selected, int first, int spacing, int tabWidth, int cellW, int cellH, int count, int[] values, int[] indices, String label) {
        GameState.resetClip(g);
        drawPanel(g, x, y, w, h, TextPicker.colors[numberTable[4]], TextPicker.colors[numberTable[5]], numberTable[4]);
        // values[tab] is a per-tab counter that advances on every call and returns to entry 4 once
        // it passes entry 29. While the checked counter exceeds entry 17, the tab's frame falls
        // back to entry 4.
        for (int tab = first; tab < selected; tab++) {
            values[tab] += numberTable[5];
            if (values[tab] > numberTable[29]) {
                values[tab] = numberTable[4];
            }
            int frame = indices[tab];
            if (TextPicker.getInstance().values[tab] > numberTable[17]) {
                frame = numberTable[4];
            }
            int column = tab - first;
            smallSprite.drawRow(frame + numberTable[13], x + numberTable[16] + column * spacing, y + numberTable[16], numberTable[4], g);
            // The fill colour is colors[entry 15 + frame / entry 15], so frame numbers select
            // colours in pairs.
            TextPicker.fillRectColor(x + numberTable[2] + column * spacing, y + numberTable[16], tabWidth - numberTable[8],
                    cellW - numberTable[15], TextPicker.colors[numberTable[15] + frame / numberTable[15]], g);
            // These g.fillRect calls use whatever colour is current on g after the preceding
            // fillRectColor.
            g.fillRect(x + numberTable[16] + column * spacing, y + numberTable[2], tabWidth - numberTable[5], cellW);
            TextPicker.fillRectColor(x + numberTable[2] + column * spacing, y + numberTable[16], tabWidth - numberTable[8],
                    numberTable[5], TextPicker.colors[numberTable[16] + frame / numberTable[15]], g);
            g.fillRect(x + numberTable[16] + column * spacing, y + numberTable[2], numberTable[5], cellW + numberTable[5]);
            g.fillRect(x + numberTable[15] + tabWidth + column * spacing, y + numberTable[2], numberTable[5],
                    cellW + numberTable[5]);
        }
        // The tab bound is cellH, replaced by first + count when cellH is at least count. For
        // example, cellH 6, count 4 and first 1 give 5, so the loop starts at tab 4.
        int last = cellH;
        if (cellH >= count) {
            last = count + first;
        }
        for (int tab = last - numberTable[5]; tab >= selected; tab--) {
            values[tab] += numberTable[5];
            if (values[tab] > numberTable[29]) {
                values[tab] = numberTable[4];
            }
            int frame = indices[tab];
            if (values[tab] > numberTable[17]) {
                frame = numberTable[4];
            }
            int column = tab - first;
            // In this loop only the selected tab gets its left-edge frame; the others show just
            // their right edge, hidden under the neighbour drawn later.
            if (tab == selected) {
                smallSprite.drawRow(frame + numberTable[13], x + numberTable[16] + column * spacing, y + numberTable[16], numberTable[4], g);
            }
            smallSprite.drawRow(frame + numberTable[17], x + numberTable[16] + tabWidth - numberTable[14] + column * spacing,
                    y + numberTable[16], numberTable[4], g);
            TextPicker.fillRectColor(x + numberTable[2] + column * spacing, y + numberTable[16], tabWidth - numberTable[8],
                    numberTable[14], TextPicker.colors[numberTable[15] + frame / numberTable[15]], g);
            g.fillRect(x + numberTable[16] + column * spacing, y + numberTable[2], tabWidth - numberTable[5], numberTable[30]);
            TextPicker.fillRectColor(x + numberTable[2] + column * spacing, y + numberTable[16], tabWidth - numberTable[8],
                    numberTable[5], TextPicker.colors[numberTable[16] + frame / numberTable[15]], g);
            g.fillRect(x + numberTable[16] + column * spacing, y + numberTable[2], numberTable[5], numberTable[29]);
            g.fillRect(x + numberTable[15] + tabWidth + column * spacing, y + numberTable[2], numberTable[5], numberTable[30]);
        }
        // The inner content panel starts cellW below the tabs and uses colours 15 and 16 with
        // style entry 5.
        drawPanel(g, x + numberTable[16], y + cellW, w - numberTable[7], h - cellW - numberTable[16],
                TextPicker.colors[numberTable[15]], TextPicker.colors[numberTable[16]], numberTable[5]);
        TextPicker.fillRectColor(x + numberTable[13] + (selected - first) * spacing, y + cellW / numberTable[15],
                tabWidth - numberTable[15], cellW, TextPicker.colors[numberTable[15]], g);
        // The label is centred on the selected tab and vertically on its strip, using half the
        // font height.
        GameState.font.drawText(g, label, x + numberTable[16] + tabWidth / numberTable[15] + (selected - first) * spacing,
                y + cellW / numberTable[15] - BaseScreen3.fontHeight / numberTable[15], numberTable[15]);
    }

    /**
     * Tiles a border from borderImages and then fills the inside. The width and height of slot
     * entry 4 are used as the step size for every piece.
     */
    @Override
    public final void drawFrame(Graphics g, int x, int y, int w, int h) {
        int width = borderImages[numberTable[4]].getWidth();
        int height = borderImages[numberTable[4]].getHeight();
        g.drawImage(borderImages[numberTable[4]], x, y, numberTable[4]);
        // The top row has a left corner, repeated edge pieces across the middle and a right
        // corner.
        for (int index = numberTable[5]; index < w / width - numberTable[5]; index++) {
            g.drawImage(borderImages[numberTable[5]], x + width * index, y, numberTable[4]);
        }
        // One more edge piece is placed two widths from the right end, so the top row closes even
        // when w is not a multiple of the piece width.
        g.drawImage(borderImages[numberTable[5]], x + w - (width << numberTable[5]), y, numberTable[4]);
        g.drawImage(borderImages[numberTable[15]], x + w - width, y, numberTable[4]);
        // Side pieces are stacked only when the frame is taller than entry 15 piece heights, and
        // the last pair is again anchored from the bottom to close the gap.
        if (h / height > numberTable[15]) {
            for (int index = numberTable[5]; index < h / height; index++) {
                g.drawImage(borderImages[numberTable[16]], x, y + height * index, numberTable[4]);
                g.drawImage(borderImages[numberTable[13]], x + w - width, y + height * index, numberTable[4]);
            }
            g.drawImage(borderImages[numberTable[16]], x, y + h - (height << numberTable[5]), numberTable[4]);
            g.drawImage(borderImages[numberTable[13]], x + w - width, y + h - (height << numberTable[5]), numberTable[4]);
        }
        // Short frames, in the height band above (height << entry 5) minus entry 29 and up to
        // entry 16 heights, get one side piece pair centred vertically.
        if (h > (height << numberTable[5]) - numberTable[29] && h <= height * numberTable[16]) {
            g.drawImage(borderImages[numberTable[16]], x, y + h / numberTable[15] - height / numberTable[15], numberTable[4]);
            g.drawImage(borderImages[numberTable[13]], x + w - width, y + h / numberTable[15] - height / numberTable[15],
                    numberTable[4]);
        }
        // The bottom row repeats the top-row pattern with slots entry 17, entry 7 and entry 28.
        g.drawImage(borderImages[numberTable[17]], x, y + h - height, numberTable[4]);
        for (int index = numberTable[5]; index < w / width - numberTable[5]; index++) {
            g.drawImage(borderImages[numberTable[7]], x + width * index, y + h - height, numberTable[4]);
        }
        g.drawImage(borderImages[numberTable[7]], x + w - (width << numberTable[5]), y + h - height, numberTable[4]);
        g.drawImage(borderImages[numberTable[28]], x + w - width, y + h - height, numberTable[4]);
        g.setColor(frameColor);
        // Drawn last, so it covers any border pixels inside the inset rectangle.
        g.fillRect(x + numberTable[3], y + numberTable[3], w - numberTable[29], h - numberTable[29]);
    }

    @Override
    public final void drawHighlight(Graphics g, int x, int y, int w, int h) { g.setColor(accentColor); g.fillRect(numberTable[15], y, w, h); }

    /**
     * Draws a rounded panel: four corner frames from smallSprite, then the fill and a border line.
     * Corner rows are offset by style << entry 15, so each style uses its own block of corner
     * frames.
     */
    @Override
    public final void drawPanel(Graphics g, int x, int y, int w, int h, int fill, int border, int style) {
        smallSprite.drawRow(numberTable[4] + (style << numberTable[15]), x, y, numberTable[4], g);
        smallSprite.drawRow(numberTable[5] + (style << numberTable[15]), x + w - numberTable[14], y, numberTable[4], g);
        smallSprite.drawRow(numberTable[15] + (style << numberTable[15]), x, y + h - numberTable[14], numberTable[4], g);
        smallSprite.drawRow(numberTable[16] + (style << numberTable[15]), x + w - numberTable[14], y + h - numberTable[14],
                numberTable[4], g);
        // fillRectColor sets the fill colour; the two plain fillRects after it fill the bottom
        // strip and middle body with the colour current on g.
        TextPicker.fillRectColor(x + numberTable[14], y, w - numberTable[8], numberTable[14], fill, g);
        g.fillRect(x + numberTable[14], y + h - numberTable[14], w - numberTable[8], numberTable[28]);
        g.fillRect(x, y + numberTable[14], w, h - numberTable[8]);
        // Border lines go on after the fill so they stay visible. The top line sets the border
        // colour and the other three reuse it.
        TextPicker.fillRectColor(x + numberTable[14], y, w - numberTable[8], numberTable[5], border, g);
        g.fillRect(x + numberTable[14], y + h - numberTable[5], w - numberTable[8], numberTable[5]);
        g.fillRect(x, y + numberTable[14], numberTable[5], h - numberTable[8]);
        g.fillRect(x + w - numberTable[5], y + numberTable[14], numberTable[5], h - numberTable[8]);
    }

    @Override
    public final void drawPanel(Graphics g, int x, int y, int w, int h, int colorIndex) {
        // Nests two panels. The outer one uses colors[colorIndex] and the next slot, so colorIndex
        // + entry 5 must be inside TextPicker.colors. The inner one is inset by entry 16 and uses
        // colours 15 and 16 with style entry 5.
        drawPanel(g, x, y, w, h, TextPicker.colors[colorIndex], TextPicker.colors[colorIndex + numberTable[5]], numberTable[4]);
        drawPanel(g, x + numberTable[16], y + numberTable[16], w - numberTable[7], h - numberTable[7],
                TextPicker.colors[numberTable[15]], TextPicker.colors[numberTable[16]], numberTable[5]);
    }

    @Override
    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        // Uses colour index entry 4 as the default.
        drawPanel(g, x, y, w, h, numberTable[4]);
    }

    @Override
    public final void drawSeparator(Graphics g, int x, int y, int w, int h) {
        // The height is h - y plus entry 5 when BaseScreen3.stepSize is entry 5, otherwise plus
        // entry 15, so h acts as a bottom edge rather than a height.
        if (BaseScreen3.stepSize == numberTable[5]) {
            g.setColor(panelColor);
            g.fillRect(numberTable[4], y + numberTable[5], w, h - y + numberTable[5]);
            return;
        }
        g.setColor(panelColor);
        g.fillRect(numberTable[4], y + numberTable[5], w, h - y + numberTable[15]);
    }

    @Override
    public final int selectedIndex() {
        // Tests the soft keys in slot order and returns the first touched one. Each hit box is
        // BaseScreen.flag wide and barHeight tall at the positions set by layoutEarly. Returns
        // entry 34 when none is touched.
        for (int index = numberTable[4]; index < numberTable[16]; index++) {
            if (GameState.isTouched(GameState.softKeys[index].row, GameState.softKeys[index].col, BaseScreen.flag, GameState.barHeight)) {
                return index;
            }
        }
        return numberTable[34];
    }

    @Override
    public final void drawCheckbox(Graphics g, int x, int y, int type, boolean active) {
        int frame = numberTable[4];
        // Only type entry 15 uses frame entry 5; every other type uses frame entry 4. An active
        // box gets frame entry 15 drawn over it.
        if (type == numberTable[15]) {
            frame = numberTable[5];
        }
        buttonSprite.drawRow(frame, x, y + BaseScreen3.fontHeight / numberTable[15], numberTable[4], g);
        if (active) {
            buttonSprite.drawRow(numberTable[15], x, y + BaseScreen3.fontHeight / numberTable[15], numberTable[4], g);
        }
        GameState.font.drawText(g, StringTable.optionLabel, x + numberTable[30], y + buttonSprite.frameHeight / numberTable[15], numberTable[4]);
    }

    /**
     * Fills the bar at the bottom of the view with panelColor, then draws its top edge line of
     * height entry 5 in borderColor.
     */
    @Override
    public final void drawTopBar(Graphics g) { g.setColor(panelColor); g.fillRect(numberTable[4], GameState.viewHeight - GameState.barHeight + numberTable[5], GameState.screenWidth, GameState.barHeight); g.setColor(borderColor); g.fillRect(numberTable[4], GameState.viewHeight - GameState.barHeight, GameState.screenWidth, numberTable[5]); }
    /**
     * Clears the cached singletons of five classes, so later lookups of those instances find null.
     */
    @Override
    public final void commitChanges() { ItemMenuScreen.instance = null; Registry.instance = null; GameCore.instance = null; GameScene.instance = null; BattleScreen.instance = null; }

    @Override
    public final void reset() {
        // Taps are matched against four boxes laid out around the item picker. Each matched tap
        // updates ItemSelectScreen and stores a new value into pointerPressed, so the same press
        // is not handled twice. The tap branch does not return, so a tap and a key can both act in
        // one call.
        if (GameState.pointerPressed) {
            if (GameState.isTapped(TextPicker.getInstance().x + TextPicker.getInstance().width / numberTable[15] - numberTable[29],
                    TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.lineHeight / numberTable[15], numberTable[46], numberTable[46])) {
                // The first box sets the cursor to entry 4 and the second to entry 5. The third
                // and fourth sit left and right of centre by entry 46 on the current cursor row
                // and step the selection.
                ItemSelectScreen.getInstance().setCursor(numberTable[4]);
                GameState.pointerPressed = numberTable[4] != 0;
            } else if (GameState.isTapped(TextPicker.getInstance().x + TextPicker.getInstance().width / numberTable[15] - numberTable[29],
                    TextPicker.getInstance().y + TextPicker.borderColor + numberTable[70] - GameMidlet.player.anchor / numberTable[15] - numberTable[29],
                    numberTable[46], numberTable[40])) {
                ItemSelectScreen.getInstance().setCursor(numberTable[5]);
                GameState.pointerPressed = numberTable[4] != 0;
            } else if (GameState.isTapped(TextPicker.getInstance().x + TextPicker.getInstance().width / numberTable[15] - numberTable[29] - numberTable[46],
                    TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.lineHeight / numberTable[15] + numberTable[0] * ItemSelectScreen.getInstance().cursor,
                    numberTable[46], numberTable[46])) {
                // A selection step also sets a cooldown of entry 7 for its direction: A for the
                // entry 34 step, B for the entry 5 step.
                ItemSelectScreen.getInstance().moveSelection(numberTable[34]);
                ItemSelectScreen.getInstance().cooldownA = numberTable[7];
                GameState.pointerPressed = numberTable[4] != 0;
            } else if (GameState.isTapped(TextPicker.getInstance().x + TextPicker.getInstance().width / numberTable[15] - numberTable[29] + numberTable[46],
                    TextPicker.getInstance().y + TextPicker.borderColor + BaseScreen3.lineHeight / numberTable[15] + numberTable[0] * ItemSelectScreen.getInstance().cursor,
                    numberTable[46], numberTable[46])) {
                ItemSelectScreen.getInstance().moveSelection(numberTable[5]);
                ItemSelectScreen.getInstance().cooldownB = numberTable[7];
                GameState.pointerPressed = numberTable[4] != 0;
            }
        }
        // Keys are checked in a fixed order and the first match returns, so at most one key action
        // happens per call. Keys entry 15 and entry 14 move the cursor; keys entry 13 and entry 7
        // step the selection with the same cooldowns as the taps.
        if (GameState.isKeyPressed(numberTable[15])) {
            ItemSelectScreen.getInstance().setCursor(ItemSelectScreen.getInstance().cursor - numberTable[5]);
            return;
        }
        if (GameState.isKeyPressed(numberTable[13])) {
            ItemSelectScreen.getInstance().moveSelection(numberTable[34]);
            ItemSelectScreen.getInstance().cooldownA = numberTable[7];
            return;
        }
        if (GameState.isKeyPressed(numberTable[7])) {
            ItemSelectScreen.getInstance().moveSelection(numberTable[5]);
            ItemSelectScreen.getInstance().cooldownB = numberTable[7];
            return;
        }
        if (GameState.isKeyPressed(numberTable[14])) {
            ItemSelectScreen.getInstance().setCursor(ItemSelectScreen.getInstance().cursor + numberTable[5]);
        }
    }

    @Override
    public final void drawTiledBackground(Graphics g) {
        // Covers the view with tileImage on a grid of entry 0 by entry 52 cells. The extra column
        // and row cover partial cells at the right and bottom edges. tileImage must have been
        // loaded by loadFrameImages since the last releaseKey.
        for (int column = numberTable[4]; column < GameState.screenWidth / numberTable[0] + numberTable[5]; column++) {
            for (int row = numberTable[4]; row < GameState.viewHeight / numberTable[52] + numberTable[5]; row++) {
                g.drawImage(tileImage, column * numberTable[0], row * numberTable[52], numberTable[4]);
            }
        }
    }

    @Override
    public final void releaseKey() {
        {
            // Restores the same default colour table that initByteArrays builds, undoing the set
            // installed by loadFrameImages.
            int[] colorTable = new int[numberTable[7]];
            colorTable[numberTable[4]] = numberTable[23];
            colorTable[numberTable[5]] = numberTable[62];
            colorTable[numberTable[15]] = numberTable[63];
            colorTable[numberTable[16]] = numberTable[18];
            colorTable[numberTable[13]] = numberTable[64];
            colorTable[numberTable[17]] = numberTable[65];
            TextPicker.colors = colorTable;
        }
        // Reopens the archive only long enough to restore the archive version of smallSprite.
        ImageArchive.open(StringTable.archiveName);
        smallSprite = SpriteSheet.load(smallSheetName, numberTable[14], numberTable[14]);
        ImageArchive.release();
        // Drops tileImage and cornerSprite along with several singletons. drawTiledBackground and
        // drawPanelDimmed need loadFrameImages again before use.
        tileImage = null; cornerSprite = null; ImageCache.instance = null;
        InfoScreen.instance = null; ArrowLayout.instance = null; BoardScreen2.instance = null;
        GameCore.instance = null; DetailScreen.instance = null;
    }

    @Override
    public final void drawTitle(Graphics g, String title, String leftText, String rightText) {
        // Resets the clip to the full screen first, since callers may leave a smaller clip that
        // would cut off the title.
        g.setClip(numberTable[4], numberTable[4], GameState.screenWidth, GameState.screenHeight);
        GameState.boardRenderer.drawTiledBackground(g);
        GameState.largeFont.drawText(g, title, GameState.centerX, numberTable[15], numberTable[15]);
        g.setColor(numberTable[53]);
        // A header strip at y entry 38, in colour entry 53, with BaseScreen.headerHeight as its
        // height. The left and right texts are drawn over it with anchors entry 4 and entry 5.
        g.fillRect(numberTable[4], numberTable[38], GameState.screenWidth, BaseScreen.headerHeight);
        GameState.smallFont.drawText(g, leftText, numberTable[3], numberTable[54], numberTable[4]);
        GameState.smallFont.drawText(g, rightText, GameState.screenWidth - numberTable[3], numberTable[54], numberTable[5]);
    }

    @Override
    public final void drawLabels(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
        // Centres the label text vertically in the bar at the bottom of the view. The three labels
        // are placed at the left edge, the centre and the right edge with matching anchors.
        int labelY = GameState.viewHeight - GameState.barHeight / numberTable[15] - BaseScreen3.labelHeight / numberTable[15];
        if (left != null && left.label != "") {
            GameState.boldFont.drawText(g, left.label, numberTable[13], labelY, numberTable[4]);
        }
        if (middle != null && middle.label != "") {
            GameState.boldFont.drawText(g, middle.label, GameState.centerX, labelY, numberTable[15]);
        }
        if (right != null && right.label != "") {
            GameState.boldFont.drawText(g, right.label, GameState.screenWidth - numberTable[13], labelY, numberTable[5]);
        }
    }

    @Override
    public final void drawItems(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
        if (left != null && left.label != null) {
            // Places labels on the soft-key rectangles from layoutEarly: the key's .row is the x
            // coordinate and .col the y. The middle label is centred on the key width, and the
            // right label ends at the key's right side.
            GameState.boldFont.drawText(g, left.label, GameState.softKeys[numberTable[4]].row + numberTable[15],
                    GameState.softKeys[numberTable[4]].col + GameState.barHeight / numberTable[15] - BaseScreen3.labelHeight / numberTable[15], numberTable[4]);
        }
        if (middle != null && middle.label != null) {
            GameState.boldFont.drawText(g, middle.label, GameState.softKeys[numberTable[5]].row + BaseScreen.flag / numberTable[15],
                    GameState.softKeys[numberTable[5]].col + GameState.barHeight / numberTable[15] - BaseScreen3.labelHeight / numberTable[15], numberTable[15]);
        }
        if (right != null && right.label != null) {
            GameState.boldFont.drawText(g, right.label, GameState.softKeys[numberTable[15]].row + BaseScreen.flag - numberTable[15],
                    GameState.softKeys[numberTable[15]].col + GameState.barHeight / numberTable[15] - BaseScreen3.labelHeight / numberTable[15], numberTable[5]);
        }
    }

    @Override
    public final void loadUnitImages() {
        // Loads the piece artwork once. frameBackdrop is assigned near the end, so a failure
        // before that point leaves it null and the next call starts over. A failure after it, on
        // the highlight or background image, is not retried.
        if (frameBackdrop == null) {
            try {
                tileImages = new Image[numberTable[31]];
                unitSprites = new SpriteSheet[numberTable[15]];
                for (int index = numberTable[4]; index < numberTable[31]; index++) {
                    tileImages[index] = Image.createImage(StringTable.lookupEntry() + tileFilePrefix + index + tileFileSuffix);
                }
                // The size is read from the file image before slot entry 12 is replaced by the
                // composite built below.
                int width = tileImages[numberTable[12]].getWidth();
                int height = tileImages[numberTable[12]].getHeight();
                // Builds a 2x2 image from the tile and its mirrored copies.
                Image image = Image.createImage(width << numberTable[5], height << numberTable[5]);
                Graphics graphics = image.getGraphics();
                // The canvas is filled with colour entry 32 before the four copies are drawn.
                // replaceColor then receives colour entry 33, and its result replaces the slot.
                graphics.setColor(numberTable[32]);
                graphics.fillRect(numberTable[4], numberTable[4], width << numberTable[5], height << numberTable[5]);
                graphics.drawImage(tileImages[numberTable[12]], numberTable[4], numberTable[4], numberTable[4]);
                graphics.drawRegion(tileImages[numberTable[12]], numberTable[4], numberTable[4], width, height, numberTable[15],
                        width, numberTable[4], numberTable[4]);
                graphics.drawRegion(tileImages[numberTable[12]], numberTable[4], numberTable[4], width, height, numberTable[5],
                        numberTable[4], height, numberTable[4]);
                graphics.drawRegion(tileImages[numberTable[12]], numberTable[4], numberTable[4], width, height, numberTable[16],
                        width, height, numberTable[4]);
                Image transformed = MathUtils.replaceColor(image, numberTable[33]);
                tileImages[numberTable[12]] = transformed;
                // Two sheets, one per side, in slots entry 4 and entry 5, with frames entry 14
                // wide and entry 6 tall.
                unitSprites[numberTable[4]] = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + firstUnitSheetFile), numberTable[14], numberTable[6]);
                unitSprites[numberTable[5]] = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + secondUnitSheetFile), numberTable[14], numberTable[6]);
                frameBackdrop = Image.createImage(StringTable.lookupEntry() + frameBackdropFile);
                highlightImage = Image.createImage(StringTable.lookupEntry() + highlightImageFile);
                backgroundImage = Image.createImage(StringTable.lookupEntry() + backgroundImageFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void drawItemCard(Graphics g, int index, int cols, int cellSize, int cardWidth, int spacing, int cardHeight,
            int style, int amount, String label, int firstValue, int secondValue) {
        // Grid placement: the column is index % cols and the row is index / cols plus entry 5. For
        // example, index 5 with cols 3 and cellSize 50 gives cellX 2 · 50 = 100.
        int cellX = index % cols * cellSize;
        int top = (index / cols + numberTable[5]) * cellSize;
        int centerX = cellX + cellSize / numberTable[15];
        // Clips to the card before drawing, so the panel and text stay inside it.
        g.setClip(centerX - cardWidth / numberTable[15], top, cardWidth, cardHeight);
        // Splits the card height, minus padding << entry 5, into entry 13 rows; the icon, amount,
        // label and bars are placed on those rows.
        int rowHeight = (cardHeight - (BaseScreen3.padding << numberTable[5])) / numberTable[13];
        drawPanel(g, centerX - cardWidth / numberTable[15], top, cardWidth, cardHeight, numberTable[4]);
        int contentY = top + (BaseScreen3.padding + numberTable[14]);
        // Style entry 5 draws from GameData.pendingList as Sprite2 elements, and any other style
        // from GameData.items. index must be valid for whichever list is used.
        if (style == numberTable[5]) {
            ((Sprite2) GameData.pendingList.elementAt(index)).drawAt(g, centerX, contentY + rowHeight / numberTable[15], numberTable[4], numberTable[16]);
        } else {
            GameData.items[index].draw(g, numberTable[28], centerX, contentY + rowHeight / numberTable[15], numberTable[16]);
        }
        GameState.boldFont.drawText(g, String.valueOf(amount), centerX, contentY + rowHeight / numberTable[15] + rowHeight - numberTable[15], numberTable[15]);
        GameState.font.drawText(g, label, centerX, contentY + rowHeight / numberTable[15] + (rowHeight << numberTable[5]), numberTable[15]);
        int barY = contentY + rowHeight / numberTable[15] + rowHeight + BaseScreen3.fontHeight / numberTable[15];
        // Each bar frame is its value divided by entry 16. The second bar sits entry 41 to the
        // right and one step higher.
        sideSprite.drawFrame(firstValue / numberTable[16], centerX - numberTable[10], barY + numberTable[5], numberTable[15], numberTable[16], g);
        sideSprite.drawFrame(secondValue / numberTable[16], centerX - numberTable[10] + numberTable[41], barY, numberTable[4], numberTable[16], g);
    }

    @Override
    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        GameState.font.drawText(g, text, x, y, anchor);
    }

    @Override
    public final void layoutArrows() {
        // Computes the ArrowLayout arrow, hit and label positions for the four directions. Screens
        // narrower than entry 50 get their own set and return early, so the wider set below is
        // only applied otherwise.
        int screenHeight = GameState.screenHeight;
        Position[] corners = new Position[numberTable[13]];
        corners[numberTable[4]] = new Position(GameState.centerX + numberTable[17], numberTable[17], numberTable[4]);
        corners[numberTable[5]] = new Position(numberTable[17], screenHeight / numberTable[15], numberTable[4]);
        corners[numberTable[15]] = new Position(GameState.centerX + numberTable[17], screenHeight - numberTable[0], numberTable[4]);
        corners[numberTable[16]] = new Position(GameState.screenWidth - numberTable[17], screenHeight / numberTable[15], numberTable[5]);
        Position[] anchors = new Position[numberTable[13]];
        anchors[numberTable[4]] = new Position(GameState.centerX, numberTable[15], numberTable[16]);
        anchors[numberTable[5]] = new Position(numberTable[3], screenHeight / numberTable[15], numberTable[29]);
        anchors[numberTable[15]] = new Position(GameState.centerX - numberTable[3], screenHeight - numberTable[39] - BaseScreen.bottomBarHeight, numberTable[16]);
        anchors[numberTable[16]] = new Position(GameState.screenWidth - numberTable[49], screenHeight / numberTable[15], numberTable[16]);
        // middleY is the height used to centre the left and right arrows (halved below). bottomY
        // keeps the lower arrow clear of the bottom bar.
        int middleY = GameState.screenHeight - numberTable[9];
        int bottomY = screenHeight - numberTable[30] - GameState.barHeight;
        if (GameState.screenWidth < numberTable[50]) {
            Position[] arrows = new Position[numberTable[13]];
            arrows[numberTable[4]] = new Position(GameState.centerX, GameState.arrowHeight / numberTable[15], numberTable[4]);
            arrows[numberTable[5]] = new Position(GameState.arrowWidth / numberTable[15], middleY / numberTable[15], numberTable[4]);
            arrows[numberTable[15]] = new Position(GameState.centerX, bottomY - GameState.arrowHeight + numberTable[29], numberTable[4]);
            arrows[numberTable[16]] = new Position(GameState.screenWidth - GameState.arrowWidth / numberTable[15] - numberTable[16],
                    middleY / numberTable[15], numberTable[4]);
            ArrowLayout.arrowPositions = arrows;
            Position[] hits = new Position[numberTable[13]];
            hits[numberTable[4]] = new Position(GameState.centerX, GameState.arrowHeight, numberTable[4]);
            hits[numberTable[5]] = new Position(GameState.arrowWidth + numberTable[16], middleY / numberTable[15], numberTable[4]);
            hits[numberTable[15]] = new Position(GameState.centerX, bottomY - GameState.arrowHeight / numberTable[15] + numberTable[29], numberTable[4]);
            hits[numberTable[16]] = new Position(GameState.screenWidth - numberTable[16], middleY / numberTable[15], numberTable[4]);
            ArrowLayout.hitPositions = hits;
            Position[] labels = new Position[numberTable[13]];
            int labelIndex = numberTable[4];
            int centerX = GameState.centerX;
            int arrowHeight = GameState.arrowHeight;
            labels[labelIndex] = new Position(centerX, arrowHeight + arrowHeight / numberTable[15] + numberTable[15], numberTable[15]);
            labels[numberTable[5]] = new Position(GameState.arrowWidth / numberTable[13] * numberTable[16] + GameState.arrowWidth / numberTable[15] + numberTable[17],
                    middleY / numberTable[15], numberTable[4]);
            labels[numberTable[15]] = new Position(GameState.centerX, bottomY - GameState.arrowHeight - BaseScreen3.margin - numberTable[17], numberTable[15]);
            labels[numberTable[16]] = new Position(GameState.screenWidth - GameState.arrowWidth - numberTable[17], middleY / numberTable[15] - numberTable[17],
                    numberTable[5]);
            ArrowLayout.labelPositions = labels;
            // The early return keeps the wide-screen positions below from overwriting the narrow
            // ones.
            return;
        }
        Position[] arrows = new Position[numberTable[13]];
        arrows[numberTable[4]] = new Position(GameState.centerX, GameState.arrowHeight / numberTable[15], numberTable[4]);
        arrows[numberTable[5]] = new Position(GameState.arrowWidth / numberTable[15], middleY / numberTable[15], numberTable[4]);
        arrows[numberTable[15]] = new Position(GameState.centerX, bottomY - GameState.arrowHeight / numberTable[15], numberTable[4]);
        arrows[numberTable[16]] = new Position(GameState.screenWidth - GameState.arrowWidth / numberTable[15], middleY / numberTable[15], numberTable[4]);
        ArrowLayout.arrowPositions = arrows;
        Position[] hits = new Position[numberTable[13]];
        hits[numberTable[4]] = new Position(GameState.centerX, numberTable[4], numberTable[4]);
        hits[numberTable[5]] = new Position(GameState.arrowWidth / numberTable[13] * numberTable[16], middleY / numberTable[15], numberTable[4]);
        hits[numberTable[15]] = new Position(GameState.centerX, bottomY - GameState.arrowHeight / numberTable[15] + GameState.arrowHeight / numberTable[13], numberTable[4]);
        hits[numberTable[16]] = new Position(GameState.screenWidth - GameState.arrowWidth / numberTable[13], middleY / numberTable[15], numberTable[4]);
        ArrowLayout.hitPositions = hits;
        Position[] labels = new Position[numberTable[13]];
        labels[numberTable[4]] = new Position(GameState.centerX, GameState.arrowHeight + numberTable[15], numberTable[15]);
        labels[numberTable[5]] = new Position(GameState.arrowWidth / numberTable[13] * numberTable[16] + GameState.arrowWidth / numberTable[15] + numberTable[17],
                middleY / numberTable[15] - numberTable[3], numberTable[4]);
        labels[numberTable[15]] = new Position(GameState.centerX, bottomY - GameState.arrowHeight - BaseScreen3.margin - numberTable[5], numberTable[15]);
        labels[numberTable[16]] = new Position(GameState.screenWidth - GameState.arrowWidth - numberTable[17], middleY / numberTable[15] - numberTable[3], numberTable[5]);
        ArrowLayout.labelPositions = labels;
    }

    @Override
    public final void drawPanelDimmed(Graphics g, int x, int y, int w, int h) {
        // Needs cornerSprite from loadFrameImages. Corner frames entry 4 to entry 16 go top-left,
        // top-right, bottom-left and bottom-right.
        cornerSprite.drawRow(numberTable[4], x, y, numberTable[4], g);
        cornerSprite.drawRow(numberTable[5], x + w - numberTable[3], y, numberTable[4], g);
        cornerSprite.drawRow(numberTable[15], x, y + h - numberTable[3], numberTable[4], g);
        cornerSprite.drawRow(numberTable[16], x + w - numberTable[3], y + h - numberTable[3], numberTable[4], g);
        // The body and side strips use colour entry 73; the edge lines drawn after them use colour
        // entry 25.
        g.setColor(numberTable[73]);
        g.fillRect(x + numberTable[3], y + numberTable[5], w - numberTable[29], h - numberTable[15]);
        g.fillRect(x + numberTable[5], y + numberTable[3], numberTable[6], h - numberTable[29]);
        g.fillRect(x + w - numberTable[3], y + numberTable[3], numberTable[6], h - numberTable[29]);
        g.setColor(numberTable[25]);
        g.fillRect(x + numberTable[3], y, w - numberTable[29], numberTable[5]);
        g.fillRect(x + numberTable[3], y + h - numberTable[5], w - numberTable[29], numberTable[5]);
        g.fillRect(x, y + numberTable[3], numberTable[5], h - numberTable[29]);
        g.fillRect(x + w - numberTable[5], y + numberTable[3], numberTable[5], h - numberTable[29]);
    }

    @Override
    public final void initMetrics() {
        BaseScreen3.padding = numberTable[17];
    }

    @Override
    public final void drawMessageList(Graphics g, Vector entries, int rowHeight, int selected) {
        // Draws a scrolled list of ByteTuple rows. Rows whose mode is entry 34 are section
        // headers; other rows show an icon, a level label and an optional item frame.
        GameState.resetClip(g);
        // Moves to the list area and then up by the scroll amount, so row y values below are
        // absolute list positions.
        g.translate(numberTable[4], GameState.listArea.col);
        g.translate(numberTable[4], -GridCursor.snapX);
        int textOffset = (rowHeight - BaseScreen3.labelHeight) / numberTable[15];
        int index;
        // Starts entry 15 rows above the first scrolled-in row, and never below 0. For example,
        // snapX 250 with rowHeight 50 gives 5 minus entry 15.
        if ((index = GridCursor.snapX / rowHeight - numberTable[15]) < 0) {
            index = numberTable[4];
        }
        int end;
        // Draws enough rows to cover the screen height, minus entry 46, plus entry 16 spare rows,
        // clamped to the list size.
        if ((end = index + (GameState.screenHeight - numberTable[46]) / rowHeight + numberTable[16]) > entries.size()) {
            end = entries.size();
        }
        // The first drawn row is placed by its index, so skipping rows above the view does not
        // shift the rows that are drawn.
        int rowY = numberTable[13] + index * rowHeight;
        for (; index < end; index++) {
            ByteTuple entry = (ByteTuple) entries.elementAt(index);
            // Header rows are never highlighted, even when selected.
            if (index == selected && entry.mode != numberTable[34]) {
                GameState.boardRenderer.drawHighlight(g, numberTable[15], rowY, GameState.screenWidth - numberTable[13], rowHeight);
            }
            if (entry.mode == numberTable[34]) {
                // The header title index comes from entry.opacity. Layout mode 0 adds entry 71 to
                // its y.
                GameState.boldFont.drawText(g, StringTable.sectionTitles[entry.opacity], numberTable[30],
                        rowY + numberTable[14] + (GameState.layoutMode == 0 ? numberTable[71] : numberTable[4]), numberTable[4]);
                GameState.boardRenderer.drawSeparator(g, numberTable[4], rowY + numberTable[38], GameState.screenWidth, rowY + numberTable[38]);
            } else {
                cellSprite.drawFrame(numberTable[4], numberTable[72], rowY + rowHeight / numberTable[15] + numberTable[5], numberTable[4],
                        numberTable[16], g);
                GameState.smallFont.drawText(g, StringTable.levelPrefix + entry.mode, numberTable[0], rowY + textOffset, numberTable[4]);
                // An item frame is drawn only when flags lies between 0 and entry 15.
                if (entry.flags >= 0 && entry.flags <= numberTable[15]) {
                    ItemMenuScreen.sharedItem.drawFrame(entry.flags, GameState.screenWidth - numberTable[29], rowY + rowHeight / numberTable[15],
                            numberTable[4], numberTable[16], g);
                }
            }
            rowY += rowHeight;
        }
    }

    @Override
    public final void layout(LoginScreen dialog) {
        // The box is entry 42 wide and entry 43 or entry 44 tall depending on extra fields. On
        // screens narrower than that, it is shrunk to the screen width and its height becomes
        // entry 45 regardless of hasExtraFields.
        dialog.boxWidth = numberTable[42];
        if (dialog.hasExtraFields) {
            dialog.boxHeight = numberTable[43];
        } else {
            dialog.boxHeight = numberTable[44];
        }
        if (dialog.boxWidth > GameState.screenWidth) {
            dialog.boxWidth = GameState.screenWidth;
            dialog.boxHeight = numberTable[45];
        }
        // Row height splits the box height, minus entry 29, into entry 16 rows.
        dialog.rowHeight = (dialog.boxHeight - numberTable[29]) / numberTable[16];
        dialog.titleOffset = numberTable[3];
        dialog.boxX = GameState.centerX - dialog.boxWidth / numberTable[15];
        dialog.boxY = GameState.centerY - dialog.boxHeight / numberTable[15] + numberTable[17];
        int fieldY = dialog.boxY + numberTable[30] + numberTable[13];
        dialog.nameField.y = fieldY;
        // All four fields share the x from dialog.baseY and the width from dialog.scrollX.
        int fieldX = dialog.baseY;
        dialog.repeatField.x = fieldX;
        dialog.emailField.x = fieldX;
        dialog.passwordField.x = fieldX;
        dialog.nameField.x = fieldX;
        int fieldWidth = dialog.scrollX;
        dialog.repeatField.width = fieldWidth;
        dialog.emailField.width = fieldWidth;
        dialog.passwordField.width = fieldWidth;
        dialog.nameField.width = fieldWidth;
        // Fields are stacked name, password, email, repeat. Each starts the name field's anchorY
        // plus entry 30 below the previous one.
        fieldY += dialog.nameField.anchorY + numberTable[30];
        dialog.passwordField.y = fieldY;
        fieldY += dialog.nameField.anchorY + numberTable[30];
        dialog.emailField.y = fieldY;
        // Taken from the email field's y before it is advanced for the repeat field.
        dialog.panelY = fieldY - numberTable[3];
        fieldY += dialog.nameField.anchorY + numberTable[30];
        dialog.repeatField.y = fieldY;
        dialog.panelX = dialog.passwordField.x - numberTable[46];
    }

    @Override
    public final void loadFrameImages() {
        try {
            // Installs the alternate picker colours first. If a later image load throws, these
            // colours stay installed along with whatever images loaded before the failure.
            int[] colorTable = new int[numberTable[7]];
            colorTable[numberTable[4]] = numberTable[56];
            colorTable[numberTable[5]] = numberTable[57];
            colorTable[numberTable[15]] = numberTable[58];
            colorTable[numberTable[16]] = numberTable[59];
            colorTable[numberTable[13]] = numberTable[60];
            colorTable[numberTable[17]] = numberTable[61];
            TextPicker.colors = colorTable;
            // Replaces the archive version of smallSprite with a file sheet; releaseKey restores
            // the archive one.
            smallSprite = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + smallSheetFile), numberTable[14], numberTable[14]);
            tileImage = Image.createImage(StringTable.lookupEntry() + tileImageFile);
            borderImages = new Image[numberTable[14]];
            // Loads entry 14 border images named prefix + index + suffix, the slots drawFrame
            // draws from.
            for (int index = numberTable[4]; index < numberTable[14]; index++) {
                borderImages[index] = Image.createImage(StringTable.lookupEntry() + borderFilePrefix + index + borderFileSuffix);
            }
            cornerSprite = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + cornerSheetFile), numberTable[3], numberTable[3]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void drawOverlay(Graphics g) {
        int top = numberTable[4];
        if (GameState.currentScreen == LoginScreen.instance || GameState.currentScreen == MapScreen2.instance) {
            // The login and map screens push the overlay down by entry 31.
            top = numberTable[31];
        }
        // The scroll counter badge appears only while BaseScreen.scrollOffset is positive and no
        // screen change is pending. Its position scales with BaseScreen3.stepSize.
        if (BaseScreen.scrollOffset > 0 && GameState.pendingScreen == null) {
            g.drawImage(BaseScreen.borderImageLeft, GameState.screenWidth - numberTable[14] * BaseScreen3.stepSize - numberTable[15], top + numberTable[15],
                    numberTable[10]);
            GameState.boldFont.drawText(g, new StringBuilder().append(BaseScreen.scrollOffset).toString(),
                    GameState.screenWidth - numberTable[8] * BaseScreen3.stepSize - numberTable[13],
                    numberTable[5] + numberTable[7] * BaseScreen3.stepSize - BaseScreen3.labelHeight / numberTable[15] + top, numberTable[5]);
        }
        if (GameState.showLeftMarker()) {
            g.drawImage(BaseScreen.borderImageTop, numberTable[38], numberTable[38], numberTable[16]);
        }
        if (GameState.showRightMarker()) {
            g.drawImage(BaseScreen.borderImageRight, numberTable[39], numberTable[38], numberTable[16]);
        }
    }

    @Override
    public final void loadAvatar(int variant) {
        try {
            // Variant 0 and variant entry 5 have their own files; any other value loads the
            // default avatar. All three sheets use frames entry 49 by entry 55. On failure the
            // previous sheet stays in Registry.
            if (variant == 0) {
                Registry.avatarSheet = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + firstAvatarFile), numberTable[49], numberTable[55]);
                return;
            }
            if (variant == numberTable[5]) {
                Registry.avatarSheet = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + secondAvatarFile), numberTable[49], numberTable[55]);
                return;
            }
            Registry.avatarSheet = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + defaultAvatarFile), numberTable[49], numberTable[55]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void paintTextField(Graphics g, int x, int y, int w, int h, TextEditor field, boolean focused) {
        // Focused and unfocused fields differ in their end-cap frames (entries 15 and 16 against 4
        // and 5) and in the inner width, w minus entry 14 against w minus entry 6.
        if (focused) {
            TextEditor.defaults.drawRow(numberTable[15], x + numberTable[5], y + numberTable[5], numberTable[4], g);
            TextEditor.defaults.drawRow(numberTable[16], x + w - numberTable[17], y + numberTable[5], numberTable[4], g);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[5], w - numberTable[14], numberTable[15], numberTable[18], g);
            g.fillRect(x + numberTable[13], y + numberTable[19], w - numberTable[14], numberTable[15]);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[16], w - numberTable[14], numberTable[5], numberTable[20], g);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[13], w - numberTable[14], numberTable[5], numberTable[21], g);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[17], w - numberTable[14], numberTable[22], numberTable[23], g);
        } else {
            TextEditor.defaults.drawRow(numberTable[4], x + numberTable[5], y + numberTable[5], numberTable[4], g);
            TextEditor.defaults.drawRow(numberTable[5], x + w - numberTable[17], y + numberTable[5], numberTable[4], g);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[15], w - numberTable[6], numberTable[5], numberTable[24], g);
            g.fillRect(x + numberTable[13], y + numberTable[19], w - numberTable[6], numberTable[5]);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[16], w - numberTable[6], numberTable[5], numberTable[20], g);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[13], w - numberTable[6], numberTable[5], numberTable[21], g);
            TextPicker.fillRectColor(x + numberTable[13], y + numberTable[17], w - numberTable[6], numberTable[22], numberTable[23], g);
        }
        // Clips to the inner area, so long text scrolled by scrollPixels does not spill over the
        // frame.
        g.setClip(x + numberTable[16], y + numberTable[5], w - numberTable[14], h - numberTable[15]);
        g.setColor(numberTable[4]);
        // An empty field shows hintText in the regular font; otherwise the text is drawn in
        // smallFont, one step lower.
        if (field.text.equals("")) {
            GameState.font.drawText(g, field.hintText, numberTable[17] + field.scrollPixels + x, y + (h - BaseScreen3.lineHeight) / numberTable[15], numberTable[4]);
        } else {
            GameState.smallFont.drawText(g, field.text, numberTable[17] + field.scrollPixels + x,
                    y + (h - BaseScreen3.lineHeight) / numberTable[15] + numberTable[5], numberTable[4]);
        }
        // Blinking caret while the field is focused.
        if (field.isFocused() && field.inputMode == 0 && (field.repeatCounter > 0 || field.tickCount / numberTable[17] % numberTable[15] == 0)) {
            g.setColor(numberTable[25]);
            // The caret x is the field's left padding plus scrollPixels plus the smallFont width
            // of the text before caretPos. caretPos must lie within the text length.
            g.fillRect(numberTable[17] + field.scrollPixels + x + GameState.smallFont.measureWidth(field.text.substring(numberTable[4], field.caretPos))
                    - numberTable[5] + numberTable[5], y + (h - TextEditor.lastBase) / numberTable[15] + numberTable[15], numberTable[5],
                    h - numberTable[17] * BaseScreen3.stepSize);
        }
        // The shift-mode badge shows for entry 15 frames after TextEditor.frameCounter. The clip
        // is reset to the full screen first, so the badge can extend outside the field.
        if (focused && GameState.getFrameCount() - TextEditor.frameCounter < numberTable[15]) {
            int labelWidth = GameState.font.measureWidth(TextEditor.optionLabels[TextEditor.shiftMode]);
            g.setClip(numberTable[4], numberTable[4], GameState.screenWidth, GameState.screenHeight);
            TextPicker.fillRectColor(x + w - labelWidth - numberTable[13], y + numberTable[13], labelWidth + numberTable[5], h - numberTable[7],
                    numberTable[26], g);
            TextPicker.fillRectColor(x + w - labelWidth - numberTable[13], y + numberTable[13], labelWidth + numberTable[5], numberTable[5], numberTable[27],
                    g);
            GameState.font.drawText(g, TextEditor.optionLabels[TextEditor.shiftMode], x + w - numberTable[16], y + numberTable[16], numberTable[5]);
        }
    }

    @Override
    public final void drawSelection(Graphics g, int expanded, int mode, int leftOffset, int rightOffset) {
        g.setColor(numberTable[67]);
        int shift = numberTable[4];
        int stripHeight = numberTable[37];
        // When expanded is positive, the strip is entry 0 tall instead of entry 37 and everything
        // below moves down by entry 46.
        if (expanded > 0) {
            stripHeight = numberTable[0];
            shift = numberTable[46];
        }
        g.fillRect(numberTable[13], TextPicker.borderColor + numberTable[29] + BaseScreen3.lineHeight / numberTable[15] + shift - stripHeight / numberTable[15],
                TextPicker.getInstance().width - numberTable[14], stripHeight);
        // Mode entry 5 shows the first toggle label, and any other mode shows the second.
        GameState.font.drawText(g, mode == numberTable[5] ? StringTable.toggleLabels[numberTable[4]] : StringTable.toggleLabels[numberTable[5]],
                TextPicker.getInstance().width / numberTable[15], TextPicker.borderColor + numberTable[29], numberTable[15]);
        // The two arrow frames sit either side of the centre. Each is pushed outward by half of
        // its own offset argument.
        TextPicker.primaryFont.drawFrame(numberTable[4], TextPicker.getInstance().width / numberTable[15] - numberTable[41] - leftOffset / numberTable[15],
                TextPicker.borderColor + numberTable[29] + BaseScreen3.lineHeight / numberTable[15] + shift, numberTable[13], numberTable[16], g);
        TextPicker.primaryFont.drawFrame(numberTable[4], TextPicker.getInstance().width / numberTable[15] + numberTable[41] + rightOffset / numberTable[15],
                TextPicker.borderColor + numberTable[29] + BaseScreen3.lineHeight / numberTable[15] + shift, numberTable[28], numberTable[16], g);
        // The player preview, its experience and its level line are stacked below the strip at
        // fixed offsets from TextPicker.borderColor.
        GameMidlet.player.render(g, TextPicker.getInstance().width / numberTable[15] + numberTable[5], TextPicker.borderColor + numberTable[68], numberTable[4] != 0);
        GameState.font.drawText(g, StringTable.totalLabel + GameMidlet.player.experience, TextPicker.getInstance().width / numberTable[15],
                TextPicker.borderColor + numberTable[45], numberTable[15]);
        GameState.font.drawText(g, StringTable.countLabel + GameMidlet.player.level, TextPicker.getInstance().width / numberTable[15],
                TextPicker.borderColor + numberTable[69], numberTable[15]);
    }

    @Override
    public final void drawTile(Graphics g, int x, int y, int w, int leftFrame, int rightFrame) {
        // Both side frames move outward by scrollOffset / entry 17. The counter is shared and
        // static, so every drawTile call in a frame advances the same animation.
        TextPicker.secondaryFont.drawFrame(leftFrame, x - scrollOffset / numberTable[17], y - numberTable[16], numberTable[4], numberTable[16], g);
        TextPicker.secondaryFont.drawFrame(rightFrame, x + w + scrollOffset / numberTable[17], y - numberTable[16], numberTable[16], numberTable[16], g);
        if ((scrollOffset += numberTable[5]) >= numberTable[30]) {
            scrollOffset = numberTable[4];
        }
    }

    @Override
    public final void loadAvatarSheets() {
        try {
            // cellSprite, with frames entry 40 by entry 66, feeds the row icons in
            // drawMessageList. A failure on an earlier file skips the loads that follow it.
            cellSprite = new SpriteSheet(Image.createImage(StringTable.lookupEntry() + cellSheetFile), numberTable[40], numberTable[66]);
            new SpriteSheet(Image.createImage(StringTable.lookupEntry() + extraSheetFile), numberTable[2], numberTable[13]);
            Registry.avatarImage = Image.createImage(StringTable.lookupEntry() + avatarImageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the private layout routine, which recomputes bar heights and soft-key positions
     * from the current screen size.
     */
    @Override
    public final void layoutItems() { layoutEarly(); }
}
