/*
 * Runs a single horizontal strip of cells whose selected cell is widened to textWidth to hold a
 * label. The cells to its right are shifted over by that extra width. init or allocate size the
 * parallel values and flags arrays. setItem moves the selection and scrolls the visible window,
 * and getSelectionDelta maps a pointer press back to a signed step from the selection. Drawing is
 * delegated to GameState.boardRenderer.drawPicker. Static helpers draw framed boxes and copy
 * decoded titles into globals. All constants come from the numbers table, which is built when the
 * class loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class TextPicker {

	public int textWidth;
	public int rowHeight;
	private static String appTitle;
	private int itemCount;
	private static String numberData;
	public int selectedIndex;
	private String text;
	public int[] values;
	public int[] flags;
	public static SpriteSheet primaryFont;
	public static SpriteSheet secondaryFont;
	public static int[] colors;
	public int height;
	private int scrollOffset;
	private static int noopFlag;
	public int x;
	public int y;
	public int width;
	public static String gameTitle;
	private static int[] numbers;
	private int visibleCount;
	private static String midletName;
	public static TextPicker instance;
	public static byte borderColor;

	static {
		// initNumbers parses numberData, which initStrings fills, so initStrings has to run first.
		initStrings();
		initNumbers();
	}

	/**
	 * Row height depends on whether a touch handler is present on a touch screen. When scaling is
	 * active it is multiplied by scale plus a constant. borderColor is static, so each
	 * construction overwrites the value that all pickers use for hit-test height and drawing.
	 */
	public TextPicker() {
		this.rowHeight = TextPicker.numbers[0];
		this.scrollOffset = TextPicker.numbers[1];
		borderColor = (byte)(BaseScreen3.heldKey << TextPicker.numbers[2]);
		if(GameState.touchHandler != null && GameState.touchScreen) {
			this.rowHeight = TextPicker.numbers[3];
		} else {
			this.rowHeight = TextPicker.numbers[0];
		}
		if(GameState.scale != 0) {
			this.rowHeight *= GameState.scale + TextPicker.numbers[2];
		}
	}

	public static void drawFrame(final Graphics g, final int x, final int y, final int w, final int h) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// The fill and outer outline use entries from the colors table, while the two inner
		// outlines use fixed colour constants. Each inner outline is inset further and shrunk by
		// constants, so all four layers nest.
		fillRectColor(x, y, w, h, TextPicker.colors[TextPicker.numbers[1]], g);
		g.setColor(TextPicker.colors[TextPicker.numbers[4]]);
		g.drawRect(x, y, w, h);
		g.setColor(TextPicker.numbers[10]);
		g.drawRect(x + TextPicker.numbers[2], y + TextPicker.numbers[2], w - TextPicker.numbers[4], h
				- TextPicker.numbers[4]);
		g.setColor(TextPicker.numbers[11]);
		g.drawRect(x + TextPicker.numbers[4], y + TextPicker.numbers[4], w - TextPicker.numbers[12], h
				- TextPicker.numbers[12]);
	}

	public final void paint(final Graphics g) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		GameState.boardRenderer.drawPicker(g, this.x, this.y, this.height, this.width, this.selectedIndex, this.scrollOffset,
				this.rowHeight, this.textWidth, TextPicker.borderColor, this.itemCount, this.visibleCount, this.flags,
				this.values, this.text);
		GameState.drawHud(g);
	}

	public final void setItem(final String text, final int value) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// Here value is used as an index, so the entry at the newly selected position is cleared
		// when it lies within the array.
		if(this.values != null && value < this.values.length) {
			this.values[value] = TextPicker.numbers[1];
		}
		this.text = text;
		int width;
		// textWidth only ever grows here, and visibleCount is recomputed only when it does, so
		// switching to shorter text keeps the wider layout.
		if((width = GameState.font.measureWidth(this.text) + TextPicker.numbers[0]) > this.textWidth) {
			this.textWidth = width;
			this.visibleCount = (this.width - this.textWidth) / this.rowHeight;
		}
		this.selectedIndex = value;
		// Scrolling compares the selection with visibleCount as an absolute index, not relative to
		// scrollOffset. For example, with five visible cells, selecting 7 sets scrollOffset to 7
		// minus (5 minus the step constant). The second check snaps the window back when the
		// selection falls before it.
		if(this.selectedIndex >= this.visibleCount && this.visibleCount > 0) {
			this.scrollOffset = this.selectedIndex - (this.visibleCount - TextPicker.numbers[2]);
		}
		if(this.selectedIndex < this.scrollOffset) {
			this.scrollOffset = this.selectedIndex;
		}
	}

	public final void setValueAt(final int value, final int index) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// The selected cell is never overwritten. index must lie within the arrays set up by init
		// or allocate, or the array access throws. Each stored value gets a fresh flag from
		// MathUtils.randomInt.
		if(index != this.selectedIndex) {
			this.values[index] = value;
			this.flags[index] = MathUtils.randomInt(TextPicker.numbers[7]);
		}
	}

	public final void allocate(final int count) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// Both arrays are replaced, so earlier values and flags are lost. Selection, scroll and
		// visibleCount are left unchanged.
		this.values = new int[count];
		this.flags = new int[count];
		this.itemCount = count;
	}

	public final void updatePosition() {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// Centres the picker on centerX, and vertically within the view height that remains above
		// the soft keys. width and height must already be set.
		this.x = GameState.centerX - this.width / TextPicker.numbers[4];
		this.y = (GameState.viewHeight - GameState.softKeyHeight) / TextPicker.numbers[4] - this.height / TextPicker.numbers[4];
	}

	public final void init(final String text, final int width, final int height, final int count) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		this.width = width;
		this.height = height;
		this.itemCount = count;
		// When text is null, the previous text and textWidth are kept. Text that is both too wide
		// for a fraction of the picker width and longer than a length constant is cut to the
		// substring between two constants. It is then measured with padding, plus extra padding
		// when scaling is active.
		if(text != null) {
			this.text = text;
			if(GameState.font.measureWidth(this.text) > this.width / TextPicker.numbers[4]
					&& this.text.length() > TextPicker.numbers[0]) {
				this.text = this.text
						.substring(TextPicker.numbers[1], TextPicker.numbers[0]);
			}
			this.textWidth = GameState.font.measureWidth(this.text)
					+ TextPicker.numbers[0]
					+ (GameState.scale != 0 ? TextPicker.numbers[5] * GameState.scale
							: TextPicker.numbers[1]);
		}
		// The minimum width applies in every case, including when no text was given.
		if(this.textWidth < TextPicker.numbers[6]) {
			this.textWidth = TextPicker.numbers[6];
		}
		// Positioning happens after width and height are stored, because updatePosition reads
		// both. Everything after it resets selection, allocates fresh arrays and recomputes how
		// many cells fit beside the label.
		this.updatePosition();
		this.selectedIndex = TextPicker.numbers[1];
		this.values = new int[this.itemCount];
		this.flags = new int[this.itemCount];
		this.visibleCount = (this.width - this.textWidth) / this.rowHeight;
		this.scrollOffset = TextPicker.numbers[1];
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the result.
	private static String decodeString(final byte[] data) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		final int noop = data.length - 2;
		final byte[] buf = new byte[noop];
		final byte[] key = {};
		// Each output byte is the input XORed with i*13 and one key byte, then reduced by another
		// key byte, all modulo 256.
		for(int i = 0; i < noop; i++) {
			buf[i] = (byte)(((data[i] & 255) ^ (i * 13 & 255) ^ (key[(i * 7 + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
		}
		int chk = 0;
		// The 16-bit rolling hash (times 31) of the result must match the big-endian last two
		// bytes, or an empty string is returned.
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
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		final String src = TextPicker.numberData;
		// Trailing characters that do not make a full group of four are dropped. Each character is
		// expected to fit in 8 bits, or it would overlap the next field.
		final int count = src.length() / 4;
		TextPicker.numbers = new int[count];
		for(int i = 0; i < count; i++) {
			TextPicker.numbers[i] = ((src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16)
					| (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3));
		}
	}

	public static void initGlobals() {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// Reads fields that the static initializer decoded. MapScreen2.pendingName receives the
		// title fitted to a width constant through GameState.fitText.
		GameMidlet.title = TextPicker.midletName;
		TextPicker.gameTitle = TextPicker.appTitle;
		MapScreen2.pendingName = GameState.fitText(GameMidlet.title, TextPicker.numbers[8]);
	}

	private static void initStrings() {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		TextPicker.midletName = decodeString(new byte[] {});
		TextPicker.appTitle = decodeString(new byte[] {});
		// numberData supplies every numbers lookup in this class, so decoding it has to succeed
		// before initNumbers runs.
		TextPicker.numberData = decodeString(new byte[] { -23, -46, -16, 113, 18, 73, -13, 122, -110, -71, 123, -15,
				103, -62, 104, 46, 57, 2, 0, -103, 34, 25, -93, 47, -62, -119, -85, 24, -105, 18, 88, 115, 73, 114, 80,
				-82, -14, -23, 83, -33, -14, -101, 28, -113, -119, -28, -48, -97, 32, -28, -47, -68, -126, -71, 3, -18,
				-112, -14 });
	}

	public static TextPicker getInstance() {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// Created lazily on first request and shared afterwards, so constructor settings such as
		// rowHeight are fixed from the metrics at that time.
		if(TextPicker.instance == null) {
			TextPicker.instance = new TextPicker();
		}
		return TextPicker.instance;
	}

	public static void fillRectColor(final int x, final int y, final int w, final int h, final int color, final Graphics g) {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// The colour remains set on g after the call, and drawFrame relies on resetting it before
		// its outlines.
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public final int getSelectionDelta() {
		if(TextPicker.noopFlag != TextPicker.noopFlag) {
			final int noop = TextPicker.noopFlag;
		}
		// Without a pointer press, or when no cell is hit, the method returns the reset constant.
		if(GameState.pointerPressed) {
			// Cells to the left are tested from the nearest one outward, down to the first visible
			// cell. A hit returns a negative step: with selection 4 and scroll offset 2, a tap on
			// cell 3 returns -1.
			for(int row = this.selectedIndex - TextPicker.numbers[2]; row >= this.scrollOffset; --row) {
				final int cellRow;
				if(GameState.hitTest(this.x + TextPicker.numbers[9] + (cellRow = row
						- this.scrollOffset) * this.rowHeight, this.y
						+ TextPicker.numbers[9], this.rowHeight, TextPicker.borderColor)) {
					return row - this.selectedIndex;
				}
			}
			int i;
			// The right-hand scan stops at itemCount when every item fits, and otherwise at the
			// end of the visible window.
			if((i = this.itemCount) >= this.visibleCount) {
				i = this.visibleCount + this.scrollOffset;
			}
			for(int row2 = this.selectedIndex + TextPicker.numbers[2]; row2 < i; ++row2) {
				final int cellCol = row2 - this.scrollOffset;
				// Cells after the selection are shifted right by textWidth minus rowHeight,
				// because the selected cell is textWidth wide instead of one cell.
				if(GameState.hitTest(
						this.x + TextPicker.numbers[9] + cellCol * this.rowHeight + (this.textWidth - this.rowHeight),
						this.y + TextPicker.numbers[9], this.rowHeight, TextPicker.borderColor)) {
					return row2 - this.selectedIndex;
				}
			}
		}
		return TextPicker.numbers[1];
	}
}
