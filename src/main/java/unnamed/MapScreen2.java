/*
 * Shows a scrollable tile map with a set of selectable actors, smooth scrolling, flick scrolling
 * and small drifting sprites, and routes menu commands to other screens. loadLevel installs the
 * tile grid, actor list and start action, then computes bounds and spawns the drifting sprites. It
 * must run before show, handleInput or drawContent, because all three read the actor list. Each
 * frame, handleInput turns touches and keys into scroll targets or a selection, update eases the
 * current scroll toward those targets and moves the sprites, and paint draws tiles, actors, labels
 * and the HUD. Almost every number comes from the constants table, which the static initializer
 * fills from stringConst7.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * A single shared instance comes from getInstance, and static fields such as the scroll state,
 * images and sprite list live across levels.
 */
public final class MapScreen2 extends BaseScreen {
    /**
     * Set by openDialog for two of its dialog types and cleared after a login save. While it is
     * non-null, the main menu built in onCommand gets an extra item carrying it.
     */
    public static Action pendingDialog;
    /**
     * show compares this with constants[1] to decide whether to start sound for the current
     * screen.
     */
    public static byte gameMode;
    public int selectedIndex;
    public int offsetX;
    public int offsetY;
    /**
     * Current scroll in map pixels. drawContent translates by the negative of these, so a larger
     * scrollX moves the map left.
     */
    public static int scrollX;
    public static int scrollY;
    private SpriteSheet tileMap;
    public static MapScreen2 instance;
    private byte rows;
    private byte columns;
    private byte[] tileData;
    private Vector actors;
    /**
     * targetX is the vertical target that scrollY eases toward, and targetY is the horizontal
     * target for scrollX. Every rule below keeps this pairing.
     */
    private static int targetX;
    private static int targetY;
    private MenuItem selectAction;
    /**
     * This instance initializer reads the constants table, which is safe to read here because the
     * class's static initializer has finished before any instance is built. loadLevel replaces the
     * value.
     */
    private byte tileSize = (byte) constants[2];
    private static Image actorImage;
    private static Image cursorImage;
    /**
     * scrollStepX/Y hold the shifted distance still to cover. scrollAccumX/Y carry the fixed-point
     * remainder between frames, so small distances still finish moving.
     */
    private static int scrollStepX;
    private static int scrollAccumX;
    private static int scrollStepY;
    private static int scrollAccumY;
    /**
     * Set by computeBounds. The value is forced to constants[3] when the map fits on screen, which
     * disables scrolling on that axis.
     */
    private static int maxScrollX;
    private static int maxScrollY;
    public static String pendingName;
    /**
     * dragOriginX holds scrollX and touchStartY holds scrollY, both taken on the first dragged
     * frame of a touch. Later drag deltas are added to them.
     */
    private boolean dragging;
    private int dragOriginX;
    private int touchStartY;
    private static SpriteSheet overlayPanel;
    public SpriteSheet textPanel;
    /**
     * pressX/pressY/pressTime are sampled only every constants[7] frames during a drag, so a flick
     * is measured over the last stretch of the drag. flickVelX drives scrollY and flickVelY drives
     * scrollX.
     */
    private int pressY;
    private int pressX;
    private int flickVelX;
    private int flickVelY;
    private long frameCounter;
    private long pressTime;
    public MenuItem mainMenu;
    public PlayerStateCommand activeCommand;
    /**
     * Holds Position entries for the drifting sprites. p.row is used as the x coordinate and p.col
     * as the y coordinate, and p.depth is both the speed and the frame index into spriteFrames.
     */
    private static Vector pendingActors;
    /**
     * Its length is constants[6], the same bound passed to randomInt when a sprite's depth is
     * chosen.
     */
    public static Image[] spriteFrames;
    public static boolean usePanelMode;

    private static String stringConst1;
    private static String stringConst2;
    private static String stringConst3;
    private static String stringConst4;
    private static String stringConst5;
    private static String stringConst6;
    private static String stringConst7;
    /**
     * Built by initConstants from stringConst7, four chars per int. initStrings must therefore run
     * first.
     */
    private static int[] constants;

    /**
     * handleInput resets this each frame and sets it when the keys change the selection. When it
     * is set, the view re-centers on the new selected actor.
     */
    boolean needsRedraw;

    /**
     * Each ImageArchive.open is paired with a release before the next archive is opened. The text
     * panel is loaded from one archive, and the actor and cursor images from the map archive.
     */
    public MapScreen2() {
        this.needsRedraw = constants[3] != 0;
        ImageArchive.open(StringTable.textPanelArchive);
        this.textPanel = SpriteSheet.load("", constants[4] * BaseScreen3.stepSize, constants[5] * BaseScreen3.stepSize);
        ImageArchive.release();
        ImageArchive.open(StringTable.mapArchive);
        actorImage = ImageArchive.getImage(stringConst5);
        cursorImage = ImageArchive.getImage(stringConst6);
        ImageArchive.release();
        this.mainMenu = new MenuItem(StringTable.pathSeparator, constants[3]);
        // mainMenu is kept in its own field so that show can restore it as primaryItem after a
        // tutorial cleared it.
        this.primaryItem = this.mainMenu;
    }

    @Override
    public final void paint(Graphics g) {
        // Map first, then the base screen unless the tutorial scene is active, then the overlay.
        drawContent(g);
        if (GameState.tutorial == null || !MapScreen.sceneActive) {
            super.paint(g);
        }
        GameState.drawHud(g);
    }

    /**
     * Dispatches on type: 0 makes a NavigateAction, constants[1] makes a BrowseAction, and
     * constants[6] stores and saves login credentials. Any other type leaves pendingDialog
     * unchanged.
     */
    public final void openDialog(byte type, String url, String name, String password) {
        // The log line prints the name followed by a fixed mask, never the password argument.
        System.out.println(new StringBuilder(stringConst2)
                .append(name)
                .append(stringConst3)
                .append("****")
                .toString());
        if (type == 0) {
            pendingDialog = new NavigateAction(this, url);
            return;
        }
        if (type == constants[1]) {
            pendingDialog = new BrowseAction(this, url);
            return;
        }
        if (type == constants[6]) {
            // login dialog: store the credentials and save them
            LoginScreen.getInstance().nameField.setText(name);
            LoginScreen.getInstance().passwordField.setText(password);
            LoginScreen.getInstance().saveProgress();
            // Clearing pendingDialog after the save removes the extra entry from the next main
            // menu that onCommand builds.
            GameState.showAlert(stringConst1);
            pendingDialog = null;
        }
    }

    @Override
    public final void show() {
        super.show();
        // Each condition triggers its own refresh, so refresh runs twice when both hold.
        if (!MessageHandler.waiting) {
            GameState.refresh();
        }
        if (LevelMap.loadState != constants[0]) {
            GameState.refresh();
        }
        this.primaryItem = this.mainMenu;
        // A pending tutorial creates a new MapScreen scene and advances it. primaryItem is cleared
        // so the base screen offers no primary command while the scene runs.
        if (GameState.tutorialPending) {
            MapScreen ts = new MapScreen();
            GameState.tutorial = ts;
            ts.advanceSequenceG();
            this.primaryItem = null;
        } else if (BaseScreen.scrollOffset > 0 && gameMode == constants[1]) {
            SoundManager.getInstance().playFor(GameState.currentScreen);
        }
        if (GameState.mapShown == 0) {
            GameState.mapShown = constants[1];
        }
        // Queued events are dropped on each show. centerOnSelected then needs actors from an
        // earlier loadLevel, because it reads the element at selectedIndex.
        GameState.pendingEvents.removeAllElements();
        centerOnSelected();
        GameScreen2.previousMode = constants[0];
    }

    @Override
    public final void onEnter() {
        // Without panel mode, and when the current screen is not the scrollable menu, this returns
        // to GameScreen2 and drops the overlay panel. Otherwise it opens settings.
        if (!usePanelMode && GameState.currentScreen != ScrollableMenuScreen.instance) {
            GameScreen2.getInstance().show();
            overlayPanel = null;
        } else {
            GameScreen2.getInstance().openSettings();
        }
    }

    /**
     * Horizontal example: columns 20 and tileSize 16 on a 240-wide screen give maxScrollX = 320 -
     * 240 = 80. With columns 10 the result is 160 - 240 = -80, so scrollX and maxScrollX are both
     * reset. The vertical offset subtracts bottomBarHeight, but maxScrollY uses the full
     * screenHeight.
     */
    public final void computeBounds() {
        // center the map when it fits; clamp scroll when it overflows
        this.offsetX = (GameState.screenWidth - this.columns * this.tileSize) / constants[6];
        this.offsetY = (GameState.screenHeight - GameState.bottomBarHeight - this.rows * this.tileSize) / constants[6];
        if (this.offsetX < 0) {
            this.offsetX = constants[3];
        }
        if (this.offsetY < 0) {
            this.offsetY = constants[3];
        }
        maxScrollX = this.columns * this.tileSize - GameState.screenWidth;
        maxScrollY = this.rows * this.tileSize - GameState.screenHeight;
        if (maxScrollX < 0) {
            scrollX = constants[3];
            maxScrollX = constants[3];
        }
        if (maxScrollY < 0) {
            scrollY = constants[3];
            maxScrollY = constants[3];
        }
    }

    /**
     * Blanks three cached texts. The GameScreen2 title is rebuilt from pendingName, fitted to
     * width constants[19].
     */
    public static void resetState() {
        // clear cached texts
        MapScreen.levelName = "";
        Console.info = "";
        LoginScreen.pageTitle = "";
        GameScreen2.title = GameState.fitText(
                MapScreen2.pendingName,
                constants[19]);
    }

    /**
     * Runs in four phases: flick motion, snapping targets at the bounds, fixed-point easing of
     * scroll toward the targets, and a final hard clamp. After that come the drifting sprites.
     */
    @Override
    public final void update() {
        if (flickVelX != 0) {
            // Past a bound, the flick is damped harder (by 1/constants[10]) and given an extra
            // step (1/constants[15]). It stops once its per-frame step falls to constants[1] or
            // less.
            if (scrollY < 0 || scrollY > maxScrollY) {
                // out of bounds: damp the flick
                flickVelX -= flickVelX / constants[10];
                scrollY += flickVelX / constants[15];
                if (flickVelX / constants[14] <= constants[1]) {
                    flickVelX = constants[3];
                }
            }
            // The normal flick step writes the new scrollY into targetX as well, so the easing
            // below has nothing left to add on that axis.
            targetX = scrollY += flickVelX / constants[14];
            flickVelX -= flickVelX / constants[14];
            if (flickVelX / constants[14] == 0) {
                flickVelX = constants[3];
            }
        }
        // When scrollY leaves the range, the target is snapped to the nearer edge and the flick
        // stops. The easing then pulls scrollY back.
        if (scrollY < 0) {
            targetX = constants[3];
            flickVelX = constants[3];
        } else if (scrollY > maxScrollY) {
            targetX = maxScrollY;
            flickVelX = constants[3];
        }
        if (flickVelY != 0) {
            if (scrollX < 0 || scrollX > maxScrollX) {
                flickVelY -= flickVelY / constants[10];
                scrollX += flickVelY / constants[15];
                if (flickVelY / constants[14] <= constants[1]) {
                    flickVelY = constants[3];
                }
            }
            scrollX += flickVelY / constants[14];
            flickVelY -= flickVelY / constants[14];
            targetY = scrollX;
            if (flickVelY / constants[14] == 0) {
                flickVelY = constants[3];
            }
        }
        if (scrollX < 0) {
            targetY = constants[3];
            flickVelY = constants[3];
        } else if (scrollX > maxScrollX) {
            targetY = maxScrollX;
            flickVelY = constants[3];
        }
        if (scrollY != targetX) {
            // The difference is shifted left by constants[6] and added to the accumulator. Only
            // accum >> constants[10] whole units are applied, and masking with constants[17] keeps
            // the leftover bits. This gives a fractional step that carries across frames.
            scrollStepY = targetX - scrollY << constants[6];
            scrollAccumX += scrollStepY;
            scrollY += scrollAccumX >> constants[10];
            scrollAccumX &= constants[17];
        }
        if (scrollX != targetY) {
            scrollStepX = targetY - scrollX << constants[6];
            scrollAccumY += scrollStepX;
            scrollX += scrollAccumY >> constants[10];
            scrollAccumY &= constants[17];
        }
        // A final clamp applies the bounds to both the current value and the target, whatever the
        // flick and easing did.
        if (targetX < 0 || scrollY < 0) {
            scrollY = constants[3];
            targetX = constants[3];
        }
        if (targetX > maxScrollY || scrollY > maxScrollY) {
            targetX = scrollY = maxScrollY;
        }
        if (targetY < 0 || scrollX < 0) {
            scrollX = constants[3];
            targetY = constants[3];
        }
        if (targetY > maxScrollX || scrollX > maxScrollX) {
            targetY = scrollX = maxScrollX;
        }
        for (int i = constants[3]; i < pendingActors.size(); i++) {
            Position p = (Position) pendingActors.elementAt(i);
            Position p2 = p;
            // Each frame a sprite moves left by its depth, plus constants[1] on frames where
            // frameCounter % constants[18] equals constants[1].
            p.row -= p2.depth + ((GameState.frameCounter % constants[18] == constants[1]) ? constants[1] : constants[3]);
            // Once a sprite is past the left edge by constants[9], it respawns right of the map
            // width. It gets a random vertical band out of constants[14] bands and a new random
            // depth.
            if (p2.row < -this.offsetX - constants[9]) {
                p2.row = this.offsetX + MathUtils.randomInt(constants[10]) * constants[9]
                        + this.columns * this.tileSize;
                p2.col = MathUtils.randomInt(constants[14]) * (this.rows * this.tileSize / constants[14])
                        + constants[14];
                p2.depth = MathUtils.randomInt(constants[6]);
            }
        }
    }

    /**
     * Command 0 builds the main menu list and command 1 returns to GameScreen2. Other command
     * values do nothing.
     */
    @Override
    public final void onCommand(int cmd, int unused) {
        switch (cmd) {
            case 0: {
                // the main menu is built only while no tutorial scene is active
                if (GameState.tutorial == null || !MapScreen.sceneActive) {
                    Vector items = new Vector();
                    // Items keep a fixed order: login items first, then the pending dialog, the
                    // menu button (input mode 0 only), save, commands, the cookie item (only while
                    // LoginScreen.dirty is false) and input.
                    MainMenu2.addLoginItems(items);
                    if (pendingDialog != null) {
                        items.addElement(new MenuItem(stringConst4, pendingDialog));
                    }
                    if (GameState.inputMode == 0) {
                        items.addElement(GameScreen2.getInstance().menuButton);
                    }
                    items.addElement(new MenuItem(StringTable.saveText, constants[1]));
                    items.addElement(new MenuItem(StringTable.commandsText, constants[6]));
                    if (!LoginScreen.dirty) {
                        items.addElement(new MenuItem(StringTable.cookiePath, constants[7]));
                    }
                    items.addElement(new MenuItem(StringTable.inputText, constants[8]));
                    ScrollMenu2.getInstance().setItemsList(items, constants[3]);
                }
                return;
            }
            case 1:
                GameScreen2.getInstance().show();
                overlayPanel = null;
                return;
        }
    }

    /**
     * width must be non-zero, since rows is tiles.length / width. Both rows and tileSize are cast
     * to byte, so values above 127 wrap negative. actors must hold at least one entry, because
     * centerOnSelected reads index constants[3].
     */
    public final void loadLevel(SpriteSheet tileSheet, byte[] tiles,
            Vector actors, byte width, int tileSize, MenuItem startItem) {
        GameData.getTimedCacheA((short) constants[11]);
        ((Mover) GameMidlet.player).flagged = constants[3] != 0;
        this.tileSize = (byte) tileSize;
        this.tileMap = tileSheet;
        this.tileData = tiles;
        this.actors = actors;
        this.columns = width;
        this.selectAction = startItem;
        if (GameState.inputMode == 0) {
            // In input mode 0 the start action also becomes the tertiary command. In every mode it
            // is what a tap on the selected actor activates.
            this.tertiaryItem = startItem;
        }
        this.rows = (byte) (tiles.length / this.columns);
        this.secondaryItem = null;
        // Bounds depend on the freshly set columns, rows and tileSize, so this call must follow
        // those assignments.
        computeBounds();
        this.activeCommand = null;
        pendingActors.removeAllElements();
        // Sprite i starts at x = i*columns*tileSize/constants[14] + constants[9]. This spreads
        // constants[13] sprites across the map width, each in a random vertical band.
        for (int i = constants[3]; i < constants[13]; i++) {
            pendingActors.addElement(new Position(
                    (i * this.columns * this.tileSize) / constants[14] + constants[9],
                    MathUtils.randomInt(constants[14]) * (this.rows * this.tileSize / constants[14])
                            + constants[15],
                    MathUtils.randomInt(constants[6])));
        }
        this.selectedIndex = constants[3];
        // Current and target scroll are zeroed first. centerOnSelected then sets new targets, and
        // update eases to them from the top-left.
        scrollX = scrollY = targetX = targetY = constants[3];
        centerOnSelected();
        // In panel mode a fresh overlay sheet is loaded from the map archive for every level. Its
        // square cells are constants[16]*stepSize.
        if (MapScreen2.usePanelMode) {
            ImageArchive.open(StringTable.mapArchive);
            overlayPanel = new SpriteSheet(ImageArchive.getImage(""),
                    constants[16] * BaseScreen3.stepSize, constants[16] * BaseScreen3.stepSize);
            ImageArchive.release();
        }
    }

    /**
     * Only the targets are clamped here. The current scroll reaches them through update's easing,
     * or directly where handleInput copies them during a drag.
     */
    private static void clampScroll() {
        // keep the scroll targets inside the map bounds
        if (targetX < 0) {
            targetX = constants[3];
        }
        if (targetX > maxScrollY) {
            targetX = maxScrollY;
        }
        if (targetY < 0) {
            targetY = constants[3];
        }
        if (targetY > maxScrollX) {
            targetY = maxScrollX;
        }
    }

    @Override
    public final void handleInput() {
        // frameCounter here is the screen's own count, used for flick timing. It is separate from
        // GameState.frameCounter, which update and the press sampling use.
        this.frameCounter += 1L;
        // the base screen handles input only when no tutorial scene owns it
        if (GameState.tutorial == null || !MapScreen.sceneActive) {
            super.handleInput();
        }
        this.needsRedraw = constants[3] != 0;
        // Pointer handling applies only inside the full-width area of height viewHeight.
        if (GameState.hitTest(constants[3], constants[3],
                GameState.screenWidth, GameState.viewHeight)) {
            int kx = GameState.dragDeltaX();
            int ky = GameState.dragDeltaY();
            if (GameState.tutorial == null && GameState.pointerPressed) {
                // The press is consumed before the actor scan, so one press selects at most one
                // actor. The first actor whose box contains the point wins.
                GameState.pointerPressed = constants[3] != 0;
                for (int i = constants[3]; i < this.actors.size(); i++) {
                    UnitStats u = (UnitStats) this.actors.elementAt(i);
                    // Hit box, x: starts at the tile's horizontal center minus
                    // constants[20]*stepSize and is constants[22]*stepSize wide. Hit box, y:
                    // height constants[21]*stepSize, ending at the top of the actor's tile row,
                    // and shifted by the current scroll.
                    if (GameState.hitTest(
                            this.offsetX + u.tier * this.tileSize + this.tileSize / constants[6]
                                    - constants[20] * BaseScreen3.stepSize - scrollX,
                            this.offsetY + u.slot * this.tileSize
                                    - constants[21] * BaseScreen3.stepSize - scrollY,
                            constants[22] * BaseScreen3.stepSize,
                            constants[21] * BaseScreen3.stepSize)) {
                        this.selectedIndex = i;
                        return;
                    }
                }
            }
            if (GameState.pointerDragged) {
                // touch-down: record press origin and re-anchor current scroll
                if (GameState.frameCounter % constants[7] == 0) {
                    this.pressY = GameState.pointerY;
                    this.pressX = GameState.pointerX;
                    this.pressTime = this.frameCounter;
                }
                this.flickVelX = constants[3];
                this.flickVelY = constants[3];
                if (!this.dragging) {
                    this.dragging = constants[1] != 0;
                    this.dragOriginX = scrollX;
                    this.touchStartY = scrollY;
                }
                // While dragging, scroll is set straight to the anchor plus the drag delta, after
                // clamping. The easing never lags the finger.
                targetX = this.touchStartY + ky;
                targetY = this.dragOriginX + kx;
                clampScroll();
                scrollY = targetX;
                scrollX = targetY;
            }
            if (GameState.pointerReleased) {
                // touch-release: flick velocity from drag delta over elapsed frames
                int dt = (int) (this.frameCounter - this.pressTime);
                int dy = this.pressY - GameState.pointerY;
                if (dt > 0 && dt < constants[14]) {
                    // A flick starts on an axis only when that axis's target is strictly inside
                    // the scroll range.
                    if (targetX >= 0 && targetX < maxScrollY) {
                        this.flickVelX = (dy / dt) * constants[14];
                    }
                    int dx = this.pressX - GameState.pointerX;
                    if (targetY >= 0 && targetY < maxScrollX) {
                        this.flickVelY = (dx / dt) * constants[14];
                    }
                }
                // Setting pressTime to -1 makes the next elapsed time too large for a flick,
                // unless a fresh sample is taken during the next drag.
                this.pressTime = -1L;
                this.dragging = constants[3] != 0;
                // A release that moved less than constants[14] on both axes counts as a tap, not a
                // drag.
                if (MathUtils.abs(kx) < constants[14]
                        && MathUtils.abs(ky) < constants[14]) {
                    // tap: hit-test the selected unit's bounding box
                    UnitStats u = (UnitStats) this.actors.elementAt(this.selectedIndex);
                    if (GameState.hitTest(
                            this.offsetX + u.tier * this.tileSize + this.tileSize / constants[6]
                                    - constants[20] * BaseScreen3.stepSize - scrollX,
                            this.offsetY + u.slot * this.tileSize
                                    - constants[21] * BaseScreen3.stepSize - scrollY,
                            constants[22] * BaseScreen3.stepSize,
                            constants[21] * BaseScreen3.stepSize)) {
                        this.selectAction.activate();
                        return;
                    }
                    // outside the box: move the scroll target from the tap point
                    targetY = GameState.pointerX + scrollX - GameState.centerX;
                    targetX = GameState.pointerY + scrollY - GameState.centerY;
                    clampScroll();
                }
            }
        }
        if (this.activeCommand == null) {
            // until a command claims input, the d-pad cycles the selected unit
            if (GameState.isKeyPressed(constants[6])
                    || GameState.isKeyPressed(constants[10])) {
                // cycle backward, wrapping at index 0
                this.selectedIndex -= constants[1];
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.actors.size() - constants[1];
                }
                this.needsRedraw = constants[1] != 0;
            } else if (GameState.isKeyPressed(constants[23])
                    || GameState.isKeyPressed(constants[8])) {
                // cycle forward, wrapping past the last unit
                this.selectedIndex += constants[1];
                if (this.selectedIndex >= this.actors.size()) {
                    this.selectedIndex = constants[3];
                }
                this.needsRedraw = constants[1] != 0;
            }
        } else if (GameState.tutorial == null) {
            // otherwise drive the active command, unless the tutorial owns input
            this.activeCommand.execute();
        }
        // After a key change of selection, the view is re-centered on the new actor.
        if (this.needsRedraw) {
            centerOnSelected();
        }
    }

	/**
	 * Checks a checksum and decodes the text. The checksum is stored big-endian in the last two
	 * bytes. Any mismatch or decoding error returns "".
	 */
	private static String decodeString(byte[] data) {
		// Last 2 bytes = checksum over the decoded text
		int len = data.length - 2;

		// key placeholder
		byte[] key = {};

		// Decode with rotating key
		byte[] decoded = new byte[len];
		for (int i = 0; i < len; i++) {
			// Each byte uses two key positions. Example for i = 3: (3*7+3) & 0xF = 8 is the XOR
			// index, and 3 & 0xF = 3 is the subtraction index.
			int idx = (i * 7 + 3) & 0xF;
			int a = (data[i] & 0xFF) ^ ((i * 13) & 0xFF);
			a = a ^ (key[idx] & 0xFF);
			a = (a - (key[i & 0xF] & 0xFF)) & 0xFF;
			decoded[i] = (byte) a;
		}

		// Checksum
		int sum = 0;
		for (int i = 0; i < len; i++) {
			// Example: decoded bytes 1 and 2 give 1, then 1*31+2 = 33. Only stored bytes 0x00 and
			// 0x21 would match.
			sum = (sum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}

		// Checksum mismatch yields an empty string
		int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (sum != stored)
			return "";

		// UTF-8 decode
		try {
			return new String(decoded, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

    /**
     * stringConst7 must be set here before initConstants runs. The static initializer calls the
     * two methods in that order.
     */
    private static void initStrings() {
        stringConst5 = decodeString(new byte[] {
		});

        stringConst6 = decodeString(new byte[] {
		});

        stringConst4 = decodeString(new byte[] {
		});

		stringConst2 = decodeString(new byte[] {
		});

		stringConst3 = decodeString(new byte[] {
		});

        stringConst1 = decodeString(new byte[] {
		});

        stringConst7 = decodeString(new byte[] {
				38, -83, -25, -4, 115, -47, -89, -90, -70, -85, 5, 39, 0, 0, -40, 17,
				51, 60, 82, 111, 6, 66, -118, -128, -22, -101, -43, -19, -16, -48, -24,
				-73, 67, 76, 2, 88, -42, -78, 122, 73, -38, -53, -91, -12, -96, -32,
				56, 69, -109, -100, 55, -60, -90, -30, 42, 85, 10, 59, 117, 81, -112,
				-80, 72, -17, -93, -84, -30, -21, 118, -46, 26, 15, 122, 107, 69, 121,
				64, 64, -104, -38, 54, -67, -41, -20, 3, -63, -73, -111, -86, 91, 21,
				94, 48, 16, -88, 57, 3, 12, 66, 111, 22, 114, -70, -113, -102, -117,
				-27, -89, -32, 32, -8, 125, 83, 92, 114, 70, -26, -94, 106, -122, -54,
				-5, -75, -48, -48, -16, 8, -76, 99, 108, 34, -35, -110, 100,
		});
    }

    /**
     * Sets only the targets. The target is the selected actor's tile corner, moved back by
     * screenWidth/constants[6] and screenHeight/constants[6], then clamped. update performs the
     * actual scrolling.
     */
    private void centerOnSelected() {
        UnitStats unit = (UnitStats) this.actors.elementAt(this.selectedIndex);
        targetY = unit.tier * this.tileSize - GameState.screenWidth / constants[6];
        targetX = unit.slot * this.tileSize - GameState.screenHeight / constants[6];
        clampScroll();
    }

    @Override
    public final void drawContent(Graphics g) {
        GameState.resetClip(g);
        g.setColor(constants[3]);
        g.fillRect(constants[3], constants[3], GameState.screenWidth, GameState.screenHeight);
        // After both translations, everything below draws in map coordinates. This includes the
        // labels and sprites in hudPaint, which compare positions against scrollX and scrollY.
        g.translate(this.offsetX, this.offsetY);
        g.translate(-scrollX, -scrollY);
        for (int t = constants[3]; t < this.tileData.length; t++) {
            byte v = this.tileData[t];
            // Example: tile t = 13 with 10 columns draws at (3*tileSize, 1*tileSize). A value v =
            // 7 with frameCount 4 selects cell (1, 3).
            this.tileMap.drawCell(v / this.tileMap.frameCount,
                    v % this.tileMap.frameCount,
                    t % this.columns * this.tileSize,
                    t / this.columns * this.tileSize, g);
        }
        for (int i = constants[3]; i < this.actors.size(); i++) {
            UnitStats u = (UnitStats) this.actors.elementAt(i);
            if (i == this.selectedIndex) {
                // cursor sprite and its panel or icon at the tile center
                g.drawImage(cursorImage,
                        u.tier * this.tileSize + this.tileSize / constants[6],
                        u.slot * this.tileSize, constants[24]);
                // In panel mode, the selected actor shows overlay frame i. Otherwise it shows the
                // level icon. Either one is drawn constants[25]*stepSize above the tile row.
                if (MapScreen2.usePanelMode) {
                    overlayPanel.drawFrame(i,
                            u.tier * this.tileSize + this.tileSize / constants[6],
                            u.slot * this.tileSize - constants[25] * BaseScreen3.stepSize,
                            constants[3], constants[24], g);
                } else {
                    GameData.drawIcon(g, u.level,
                            u.tier * this.tileSize + this.tileSize / constants[6],
                            u.slot * this.tileSize - constants[25] * BaseScreen3.stepSize,
                            constants[24]);
                }
            } else {
                // other actors bob up and down
                g.drawImage(actorImage,
                        u.tier * this.tileSize + this.tileSize / constants[6],
                        u.slot * this.tileSize - u.delay / constants[7],
                        constants[24]);
                // The bob counter advances once per paint and wraps at constants[26], so the bob
                // speed follows the paint rate. The selected actor's counter is left unchanged
                // while it is selected.
                u.delay += constants[1];
                if (u.delay >= constants[26]) {
                    u.delay = constants[3];
                }
            }
        }
        hudPaint(g);
    }

    private void hudPaint(Graphics g) {
        for (int i = constants[3]; i < this.actors.size(); i++) {
            // label each actor, clamped to the viewport
            UnitStats u = (UnitStats) this.actors.elementAt(i);
            int labelX = u.tier * this.tileSize;
            int labelY = u.slot * this.tileSize;
            // Labels are clamped to the visible window in map coordinates. This keeps labels of
            // off-screen actors pinned to the nearest edge.
            if (labelY < scrollY + constants[9]) {
                labelY = scrollY + constants[9];
            }
            if (labelY > scrollY + GameState.screenHeight - constants[15]) {
                labelY = scrollY + GameState.screenHeight - constants[15];
            }
            if (labelX < scrollX + constants[15]) {
                labelX = scrollX + constants[15];
            }
            if (labelX > scrollX + GameState.screenWidth - constants[27]) {
                labelX = scrollX + GameState.screenWidth - constants[27];
            }
            // The selected actor's label is lifted by constants[28]*stepSize and the others by
            // constants[29]*stepSize. Each label also follows its actor's bob.
            GameState.font.drawText(g, u.name, labelX + constants[14],
                    labelY - (i == this.selectedIndex
                            ? constants[28] * BaseScreen3.stepSize
                            : constants[29] * BaseScreen3.stepSize)
                            - u.delay / constants[7],
                    constants[6]);
        }
        for (int i = constants[3]; i < pendingActors.size(); i++) {
            // draw the drifting sprites that are on screen
            Position p = (Position) pendingActors.elementAt(i);
            // Sprites are culled against the view, widened by constants[30] horizontally and
            // constants[15] vertically. The vertical test uses viewHeight, not screenHeight.
            if (p.row > scrollX - constants[30]
                    && p.row < scrollX + constants[30] + GameState.screenWidth
                    && p.col > scrollY - constants[15]
                    && p.col < scrollY + constants[15] + GameState.viewHeight) {
                g.drawImage(MapScreen2.spriteFrames[p.depth], p.row, p.col,
                        constants[7]);
            }
        }
        GameState.resetClip(g);
        HudRenderer.paint(g);
    }

    /**
     * Big-endian packing with four chars per int. Example: chars 'A','B','C','D' give 0x41424344.
     * Chars left over past a multiple of four are ignored. No mask is applied, so a char above
     * 0xFF would spill into the next field.
     */
    private static void initConstants() {
        String s = stringConst7;
        constants = new int[s.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            constants[i] = (s.charAt(i * 4)     << 24) |
                           (s.charAt(i * 4 + 1) << 16) |
                           (s.charAt(i * 4 + 2) <<  8) |
                            s.charAt(i * 4 + 3);
        }
    }

    /**
     * The instance is created lazily on the first call and reused afterwards. The same instance
     * field is returned every time.
     */
    public static MapScreen2 getInstance() {
        if (instance == null) {
            instance = new MapScreen2();
        }
        return instance;
    }

    static {
        // Order matters: strings, then constants, then the fields that read the constants table.
        MapScreen2.initStrings();
        MapScreen2.initConstants();
        MapScreen2.usePanelMode =
                constants[3] != 0;
        MapScreen2.spriteFrames = new Image[constants[6]];
        MapScreen2.pendingActors = new Vector();
    };

    /**
     * Keys 1 to 7 each open another screen, command, form or tutorial. Other keys do nothing.
     */
    @Override
    public final void onSelect(int key, int arg) {
        switch (key) {
        case 1:
            GridScreen.getInstance().show();
            return;
        case 2:
            Commands.getInstance().open((byte) constants[8], "");
            return;
        case 3:
            GameScreen2.getInstance().showTeamSelect();
            return;
        case 4: {
            // Builds a native form with one text field. The field's maximum size is constants[9]
            // and its constraints are constants[7]. OK and back commands go to a
            // KeyTextCommandHandler that holds this screen, the OK command and the field.
            javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(StringTable.keyStorePath);
            javax.microedition.lcdui.TextField field = new javax.microedition.lcdui.TextField(
                    StringTable.inputFieldLabel, "",
                    constants[ 9], constants[ 7]);
            form.append(field);
            form.append(StringTable.inputHint);
            javax.microedition.lcdui.Command okCmd =
                    new javax.microedition.lcdui.Command(StringTable.okText,
                            constants[10], constants[1]);
            form.addCommand(okCmd);
            form.addCommand(
                    new javax.microedition.lcdui.Command(StringTable.backText,
                            constants[ 6], constants[1]));
            form.setCommandListener(new KeyTextCommandHandler(this, okCmd, field));
            javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).setCurrent(form);
            return;
        }
        case 5:
            Commands.getInstance().open((byte) constants[ 7], null);
            return;
        case 6:
            GameScreen2.getInstance().openSettings();
            return;
        case 7:
            // Unlike the tutorial start in show, this path resets MapScreen state before creating
            // and advancing the new scene.
            MapScreen.resetState();
            GameState.tutorial = new MapScreen();
            GameState.tutorial.advanceSequenceG();
            this.primaryItem = null;
            return;
        }
    }

}
