/*
 * Shows a grid of item cells as an overlay on top of another screen, which it keeps as its
 * content. The content receives every update and is painted first. The panel and the grid are then
 * drawn over it. Layout constants come from the static numbers table, which is built when the
 * class loads. The layout is computed in the constructor and pushed to the shared
 * GameState.gridCursor by setItems, and paint reuses the same geometry. A command either returns
 * to the content screen, or returns and sends the current mode through PacketSender.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridMenu extends BaseScreen {

	private int columns;
	private static GridMenu instance;
	private static int[] numbers;
	private static String encodedData;
	private int[] items;
	private static int noopFlag;
	private int rows;
	private BaseScreen content;
	private int cellSize;

	static {
		// Order matters: initNumbers reads encodedData, which initStrings fills, so swapping these
		// calls would leave initNumbers with a null source.
		initStrings();
		initNumbers();
	}

	/**
	 * Cell size is chosen in steps: a default, then a size scaled by GameState.scale when it is
	 * positive, then a fixed size on screens narrower than a threshold, whatever the scale. Rows
	 * are then cut so the grid fits above the soft-key bar. For example, with 280 pixels free and
	 * 40-pixel cells, rows becomes 7.
	 */
	public GridMenu() {
		this.columns = GridMenu.numbers[1];
		this.rows = GridMenu.numbers[2];
		this.primaryItem = new MenuItem(Strings.leftCommand, GridMenu.numbers[0]);
		this.secondaryItem = new MenuItem(Strings.rightCommand, GridMenu.numbers[3]);
		this.cellSize = GridMenu.numbers[4];
		if(GameState.scale > 0) {
			this.cellSize = GameState.scale * GridMenu.numbers[5];
		}
		if(GameState.screenWidth < GridMenu.numbers[6]) {
			this.cellSize = GridMenu.numbers[7];
		}
		if(this.rows * this.cellSize > GameState.screenHeight - GameState.softKeyHeight) {
			this.rows = (GameState.screenHeight - GameState.softKeyHeight) / this.cellSize;
		}
	}

	public final void setItems(final int[] items) {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		// The array is kept by reference and later handed to drawGrid in paint, so it must be set
		// before the menu is painted.
		this.items = items;
		// The cursor origin is placed left of centre by half the padded grid width and above
		// centre by half the grid height, matching the panel drawn in paint. The content height
		// uses items.length / columns, so a partly filled last row is dropped. The viewport height
		// is reduced by a constant that depends on whether scaling is active.
		GameState.gridCursor.setup(GameState.centerX
				- (this.cellSize * this.columns + GridMenu.numbers[8])
				/ GridMenu.numbers[9] + GridMenu.numbers[10], GameState.centerY
				- this.cellSize * this.rows / GridMenu.numbers[9], this.cellSize,
				this.cellSize, this.cellSize * this.columns, this.items.length
						/ this.columns * this.cellSize, this.cellSize * this.columns,
				this.cellSize
						* this.rows
						- (GameState.scale == 0 ? GridMenu.numbers[5]
								: GridMenu.numbers[0]), items.length);
	}

	private static void initStrings() {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		GridMenu.encodedData = decodeString(new byte[] { 86, -90, -74, 105, -38, -31, -118, -66, -109, -47, 33, 101, 5,
				78, 53, 93, -122, 118, 70, -115, -22, -79, -38, -91, -61, -31, -15, -14, 5, -98, 5, 12, -31, 6, 22, -119,
				0, 65, 42, 19, -15, -79, -127, -52, -71, 87, 110 });
	}

	public static GridMenu getInstance() {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		// Created on first use, so the constructor's layout reflects the screen metrics at that
		// moment and is never recomputed.
		if(GridMenu.instance == null) {
			GridMenu.instance = new GridMenu();
		}
		return GridMenu.instance;
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the result.
	private static String decodeString(final byte[] data) {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		final int noop = data.length - 2;
		final byte[] buf = new byte[noop];
		final byte[] key = {};
		// Each output byte is the input byte XORed with i*13 and with one key byte, then reduced
		// by a second key byte, all kept to 8 bits.
		for(int i = 0; i < noop; i++) {
			buf[i] = (byte)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
		}
		int chk = 0;
		// A rolling hash (multiply by 31, kept to 16 bits) over the decoded bytes must equal the
		// big-endian value of the last two input bytes. A mismatch or a failed UTF-8 conversion
		// yields an empty string.
		for(int i = 0; i < noop; i++) {
			chk = (chk * 31 + (buf[i] & 255)) & 65535;
		}
		if(chk != (((data[noop] & 255) << 8) | (data[noop + 1] & 255))) {
			return "";
		}
		try {
			return new String(buf, 0, noop, "UTF-8");
		} catch(Exception e) {
			return "";
		}
	}

	// Packs every four chars of the decoded string into one int.
	private static void initNumbers() {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		final String src = GridMenu.encodedData;
		// Characters beyond the last full group of four are ignored. Each character is expected to
		// fit in 8 bits, since a wider one would overlap the neighbouring field.
		final int count = src.length() / 4;
		GridMenu.numbers = new int[count];
		for(int i = 0; i < count; i++) {
			GridMenu.numbers[i] = ((src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16)
					| (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3));
		}
	}

	@Override
	public final void setMode(final int mode, final boolean flag) {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		// Choosing the mode that is already current while flag is set activates the secondary
		// soft-key item, so a second selection of the same cell confirms it.
		if(flag && this.mode == mode && this.secondaryItem != null) {
			this.secondaryItem.activate();
		}
		super.setMode(mode, flag);
	}

	public final void setContent(final BaseScreen content) {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		// Must be called before the menu is updated or painted, since update, paint and onCommand
		// all dereference content. It also resets mode to the first constant.
		super.show();
		this.content = content;
		this.mode = GridMenu.numbers[0];
	}

	@Override
	public final void onShow() {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		super.onShow();
	}

	@Override
	public final void update() {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		this.content.update();
	}

	@Override
	public final void onCommand(final int action, final int param) {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		// Action 0 restores the cursor's wrap setting and returns to the content. Action 1 does
		// the same and also sends GameScreen2.turnState with the current mode. Any other action is
		// ignored.
		switch(action) {
		case 0: {
			GameState.gridCursor.wrapAround = GridMenu.numbers[0] != 0;
			this.content.show();
			return;
		}
		case 1: {
			GameState.gridCursor.wrapAround = GridMenu.numbers[0] != 0;
			this.content.show();
			PacketSender.getInstance().sendMove(GameScreen2.turnState, super.mode);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final void paint(final Graphics g) {
		if(GridMenu.noopFlag != GridMenu.noopFlag) {
			final int noop = GridMenu.noopFlag;
		}
		// The clip covers the full screen so that the content underneath paints everywhere. The
		// panel repeats the origin math from setItems, without its extra x offset, and the base
		// class paints last, on top.
		g.translate(GridMenu.numbers[0], GridMenu.numbers[0]);
		g.setClip(GridMenu.numbers[0], GridMenu.numbers[0], GameState.screenWidth, GameState.screenHeight);
		this.content.paint(g);
		GameState.boardRenderer.drawPanel(g, GameState.centerX
				- (this.cellSize * this.columns + GridMenu.numbers[8])
				/ GridMenu.numbers[9], GameState.centerY - this.cellSize * this.rows
				/ GridMenu.numbers[9], this.cellSize * this.columns
				+ GridMenu.numbers[8], this.cellSize * this.rows);
		GameState.boardRenderer.drawGrid(g, this.cellSize, this.columns, this.rows, this.cursorHidden,
				super.mode, this.items);
		super.paint(g);
	}
}
