/*
 * Shows a framed text box. setContent wraps the text and sets its width, height and countdown.
 * tick counts the countdown down and, on GameScreen3, pulls the box back inside the screen. draw
 * paints the frame, a style image and the wrapped lines. drawFrame is public and static, and it
 * draws a rectangle of any size in a given style from corner sprites, fills and edge strips. The
 * static initializer decodes numberText into numberTable and then loads the corner sheets and
 * style images, which are indexed by style, so style must be a valid index into them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//*** メッセージボックスクラス ***************************************************************
public final class MessageBox {
	/**
	 * x and y are the anchor point. draw scales them by a step and puts the bottom edge of the box
	 * at y.
	 */
	public int x;
	public int y;
	/**
	 * width is derived by setContent and used by draw to place the frame.
	 */
	private int width;
	public int height;
	/** 描画テキスト. */
	public String[] lines;

	private static String decodedText;
	/**
	 * Countdown read by tick. A value below zero never changes, so such a box never reports
	 * expiry.
	 */
	private int delay;
	private byte style = (byte)numberTable[0];
	private static SpriteSheet[] corners;
	private static Image[] images;
	private static short border;

	//--- コンストラクタ  ---------------------------------------------------------------
	/** コンストラクタ. */
	public MessageBox() {
	}

	/** コンストラクタ. */
	public MessageBox(int delay, String text, byte style) {
		// style is set before setContent, which does not read it, and draw uses it to index
		// corners and images.
		this.style = style;
		setContent(delay, text);
	}

	//--- 座標の設定 -----------------------------------------------------------------
	public final void setPosition(int x, int y) {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		this.x = x;
		this.y = y;
	}

	//--- 時間の更新  ---------------------------------------------------------------
	/**
	 * 時間の更新.
	 */
	public final boolean tick() {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		// Counts down by numberTable[1] only while positive. The expiry test below needs delay to
		// land exactly on zero.
		if (delay > 0) {
			delay -= numberTable[1];
		}
		if (delay == 0) {
			return numberTable[1] != 0;
		}
		if (GameState.currentScreen == GameScreen3.instance) {
			// Clamping applies only on GameScreen3: the top edge (y - height) is kept on screen,
			// and x is kept within numberTable[3] of both sides.
			if (y - height < 0) {
				y = height + numberTable[2];
			}
			if (x - numberTable[3] < 0) {
				x = numberTable[4];
			}
			if ((x + numberTable[3]) > GameState.screenWidth) {
				x = GameState.screenWidth - numberTable[5];
			}
		}
		
		return numberTable[0] != 0;
	}

	public final void setContent(int delay, String text) {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		// The starting width is numberTable[6] * stepSize, and the wrap width is that minus
		// numberTable[7] of padding.
		width = numberTable[6] * BaseScreen3.stepSize;
		lines = GameState.font.wrapLines(text, width
				- numberTable[7]);
		// The height is one row per wrapped line plus numberTable[8] of padding twice. It is at
		// least border shifted left by numberTable[1], so the corner sprites still fit.
		height = BaseScreen3.keyRepeat * lines.length + numberTable[8] + numberTable[8];
		if (height < border << numberTable[1]) {
			height = border << numberTable[1];
		}
		// A single-line message shrinks to its measured text width plus numberTable[9], then is
		// raised to the minimum width below.
		if (lines.length == numberTable[1]) {
			width = GameState.font.measureWidth(lines[numberTable[0]]) + numberTable[9];
		}
		if (width < numberTable[3] * BaseScreen3.stepSize) {
			width = numberTable[3] * BaseScreen3.stepSize;
		}
		// The countdown is armed only after the size is computed.
		this.delay = delay;
	}

	//--- 描画  ---------------------------------------------------------------------
	/** インスタンスの描画. */
	public final void draw(Graphics g) {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		int step = BaseScreen3.stepSize;
		// On GameScreen3, x and y are multiplied by numberTable[1] instead of stepSize.
		if (GameState.currentScreen == GameScreen3.instance) {
			step = numberTable[1];
		}
		// The frame is shifted left by width / numberTable[10], and its colours depend on whether
		// style equals numberTable[1].
		MessageBox.drawFrame(g, x * step - width / numberTable[10], y * step
				- height, width, height,
				(style == numberTable[1]) ? numberTable[11] : numberTable[12],
				(style == numberTable[1]) ? numberTable[13]
						: numberTable[1], style);
		g.drawImage(images[style], x * step, y * step - numberTable[1],
				numberTable[14]);
		// テキスト描画
		byte stepY = BaseScreen3.keyRepeat;
		for (int i = numberTable[0]; i < lines.length; i++) {
			// The two width terms cancel, so each line is drawn at x * step. Lines stack by
			// keyRepeat around the box's vertical midpoint.
			GameState.font.drawText(g, lines[i], x * step - width / numberTable[10] + width / numberTable[10], y * step - height / numberTable[10]
					+ i * stepY - lines.length * stepY / numberTable[10], numberTable[10]);
		}
	}

	//--- 枠線の描画  --------------------------------------------------------------------
	/**
	 * 枠線の描画.
	 * @param g      描画対象
	 * @param x      X座標
	 * @param y      Y座標
	 * @param width  幅
	 * @param height 高さ
	 * @param colorDefault 基本色
	 * @param colorFrame   枠線色
	 * @param style        スタイル
	 */
	public static void drawFrame(Graphics g, int x, int y, int width,
			int height, int colorDefault, int colorFrame, byte style) {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		// The four corners come from rows of the style's sprite sheet, and their cells are border
		// by border in size.
		corners[style].drawRow(numberTable[0], x, y, numberTable[0], g);
		corners[style].drawRow(numberTable[1],
				x + width - border, y, numberTable[0], g);
		corners[style].drawRow(numberTable[15], x, y + height
				- border, numberTable[0], g);
		corners[style].drawRow(numberTable[10],
				x + width - border, y + height - border, numberTable[0], g);
		// 背景
		g.setColor(colorDefault);
		// The top and bottom strips fill between the corners, and the middle block fills the full
		// width between them.
		g.fillRect(x + border, y, width - (border << numberTable[1]), border);
		g.fillRect(x + border, y + height - border,
				width - (border << numberTable[1]), border - numberTable[1]);
		g.fillRect(x, y + border, width, height - (border << numberTable[1]));
		// 枠線
		g.setColor(colorFrame);
		// The edge strips are numberTable[1] thick and drawn over the fills in colorFrame.
		g.fillRect(x + border, y, width - (border << numberTable[1]),
				numberTable[1]);
		g.fillRect(x + border, y + height - numberTable[1], width
				- (border << numberTable[1]), numberTable[1]);
		g.fillRect(x, y + border, numberTable[1],
				height - (border << numberTable[1]));
		g.fillRect(x + width - numberTable[1], y + border,
				numberTable[1], height- (border << numberTable[1]));
	}

	//--- 文字列定数 -------------------------------------------------------------------------
	private static int[] numberTable;
	private static String numberText;
	private static int opaqueValue;

	/**
	 * Same scheme as the decoder in ConstructionSprite: the last two bytes hold a 16-bit checksum,
	 * and a mismatch or failed UTF-8 conversion gives an empty string.
	 */
	private static String decodeString(byte[] data) {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		int len = data.length - 2;
		byte[] b = new byte[len];
		byte[] k = {};
		for (int i = 0; i < len; i++) b[i] = (byte)((data[i]&0xff ^ (i*13)&0xff ^ k[(i*7+3)&15]&0xff) - k[i&15]&0xff);
		int sum = 0;
		for (int i = 0; i < len; i++) sum = ((sum*31 + (b[i]&0xff)) & 0xffff);
		int cs = ((data[len]&0xff)<<8) | (data[len+1]&0xff);
		if (sum != cs) return "";
		try { return new String(b, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
	}

	/**
	 * Packs four characters of numberText per int with the high byte first. Leftover characters
	 * are dropped.
	 */
	private static void initNumbers() {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		String s = numberText;
		int n = s.length() / 4;
		numberTable = new int[n];
		for (int i = 0; i < n; i++) {
			numberTable[i] = (s.charAt(i*4) << 24) | (s.charAt(i*4+1) << 16)
				| (s.charAt(i*4+2) << 8) | s.charAt(i*4+3);
		}
	}

	/**
	 * Sets decodedText, later used as an image name, and numberText, the source of numberTable.
	 */
	private static void initTable() {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		decodedText = decodeString(new byte[] {
		});
		byte[] encoded = new byte[77];
		encoded[0] = 57;
		encoded[1] = 58;
		encoded[2] = 126;
		encoded[3] = 22;
		encoded[4] = -15;
		encoded[5] = -104;
		encoded[6] = 2;
		encoded[7] = -4;
		encoded[8] = 108;
		encoded[9] = -92;
		encoded[11] = -119;
		encoded[12] = 56;
		encoded[13] = -116;
		encoded[14] = 6;
		encoded[15] = 32;
		encoded[16] = -23;
		encoded[17] = -22;
		encoded[18] = -114;
		encoded[19] = -26;
		encoded[20] = -63;
		encoded[21] = -56;
		encoded[22] = 82;
		encoded[23] = -13;
		encoded[24] = 60;
		encoded[25] = -108;
		encoded[26] = -48;
		encoded[27] = -29;
		encoded[28] = -56;
		encoded[29] = 92;
		encoded[30] = 54;
		encoded[31] = 123;
		encoded[32] = -103;
		encoded[33] = -102;
		encoded[34] = -34;
		encoded[35] = -6;
		encoded[36] = 17;
		encoded[37] = 56;
		encoded[38] = -94;
		encoded[39] = 79;
		encoded[40] = 12;
		encoded[41] = -60;
		encoded[42] = -96;
		encoded[43] = 33;
		encoded[44] = -104;
		encoded[45] = -95;
		encoded[46] = 37;
		encoded[47] = -3;
		encoded[48] = 24;
		encoded[49] = 15;
		encoded[50] = 122;
		encoded[51] = -90;
		encoded[52] = -92;
		encoded[53] = -85;
		encoded[54] = -73;
		encoded[55] = -86;
		encoded[56] = -97;
		encoded[57] = 115;
		encoded[58] = 112;
		encoded[59] = -80;
		encoded[60] = 20;
		encoded[61] = 122;
		encoded[62] = -106;
		encoded[63] = -14;
		encoded[64] = 121;
		encoded[65] = 122;
		encoded[66] = 45;
		encoded[67] = 86;
		encoded[68] = -79;
		encoded[69] = 88;
		encoded[70] = -57;
		encoded[71] = 59;
		encoded[72] = -84;
		encoded[73] = 100;
		encoded[74] = 72;
		encoded[75] = 80;
		encoded[76] = 110;
		numberText = decodeString(encoded);
	}

	static {
		// initTable must precede initNumbers, and numberTable must exist before the arrays are
		// sized and border is set.
		initTable();
		initNumbers();
		corners = new SpriteSheet[numberTable[10]];
		images = new Image[numberTable[10]];
		// The archive stays open only while the corner sheets and images load, and it is released
		// right after.
		ImageArchive.open(StringTable.archiveName);
		border = (short)numberTable[16];
		corners[numberTable[0]] = SpriteSheet.load("", border, border);
		corners[numberTable[1]] = SpriteSheet.load("", border, border);
		images[numberTable[0]] = ImageArchive.getImage("");
		images[numberTable[1]] = ImageArchive.getImage(decodedText);
		ImageArchive.release();
	}
}
