/*
 * Draws one construction site on the field map: an icon, the level when the cursor is on its tile,
 * the building being built and, for the selected site, a progress gauge, a remaining-time text and
 * gauge, and speed-up buttons. paint only reads the public fields and turns grid positions into
 * pixels by multiplying them by Sprite.screenHeight. It skips most drawing when the site lies
 * outside the camera's horizontal span. Every constant comes from numberTable, which the static
 * initializer builds by decoding stringTable2 first and then packing its characters into ints, so
 * that order must hold.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//--- 建築状況スプライトクラス ---------------------------------------------------------------------
public final class ConstructionSprite extends MapMarker {
	//--- フィールド  ----------------------------------------------------------------
	/** 建設中のタイルID. */
	public short targetId = (short) numberTable[0];
	/** 建設中のタイルX座標. */
	public int tileX;
	/** 建設中のタイルY座標. */
	public int tileY;
	/** 建設中の建設物ID. */
	public int typeId;
	/** 建設中の建設物のレベル. */
	public byte level;
	/** 表示フラグ. */
	public boolean visible;
	/** 建設フラグ. */
	public byte state;
	/** 進捗度. */
	public byte progress;
	/** 建設物アニメーションフレーム. */
	public int frame;
	/** 表示カウンタ. */
	public int count;
	/** 残り時間(秒). */
	public short remaining;
	/** スピードアップボタン表示フラグ(提供時間). */
	public boolean showLeft;
	/** スピードアップボタン表示フラグ(即時提供). */
	public boolean showRight;
	/** 開始時刻. */
	public long startTime;
	public byte extra;
	/** 有効フラグ. */
	public boolean enabled;

	//--- コンストラクタ  --------------------------------------------------------------
	public ConstructionSprite() {
		// Instance setup runs after class initialization, so numberTable is already filled here
		// and in the targetId initializer.
		visible = numberTable[1] != 0;
	}

	//--- 描画  ----------------------------------------------------------------------

	private static String stringTable2;
	private static int opaqueValue;

	/**
	 * Recovers text from a byte array whose last two bytes hold a big-endian checksum of the
	 * decoded bytes. On a checksum mismatch or a failed UTF-8 conversion it returns an empty
	 * string rather than throwing.
	 */
	private static String decodeString2(byte[] data) {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		int len = data.length - 2;
		byte[] b = new byte[len];
		byte[] k = {};
		// Each byte is XORed with (i*13) and a key byte chosen by (i*7+3)&15, then reduced by the
		// key byte at i&15, keeping the low 8 bits.
		for (int i = 0; i < len; i++) b[i] = (byte)((data[i]&0xff ^ (i*13)&0xff ^ k[(i*7+3)&15]&0xff) - k[i&15]&0xff);
		int sum = 0;
		// Rolling checksum: sum*31 plus the byte, kept to 16 bits so that it can be compared with
		// the two trailing bytes.
		for (int i = 0; i < len; i++) sum = ((sum*31 + (b[i]&0xff)) & 0xffff);
		int cs = ((data[len]&0xff)<<8) | (data[len+1]&0xff);
		if (sum != cs) return "";
		try { return new String(b, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
	}

	private static void initStrings() {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		// Fills stringTable2, which initNumbers later reads as the raw source of numberTable.
		stringTable2 = decodeString2(new byte[] {
		});
	}

	static {
		// initStrings must run before initNumbers because initNumbers reads stringTable2.
		initStrings();
		initNumbers();
	}

	/**
	 * 建設中の状況描画.
	 * @param g 描画クラス
	 */
	@Override
	public final void paint(Graphics g) {
		// The count label at the end of this method sits outside the on-screen test, so it is
		// drawn on every call.
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		// 画面上からキャラが離れている場合は表示しない
		if (super.posX * Sprite.screenHeight >= Camera.getInstance().currentX - numberTable[2]
				&& tileX * Sprite.screenHeight <= Camera.getInstance().currentX + GameState.screenWidth + numberTable[2]) {
		// 建設中アイコンの表示
		if (visible) {
			// The construction icon is drawn offset from the sprite position by numberTable[3] and
			// numberTable[4] grid units.
			g.drawImage(FieldScreen.selectionImage,
					(super.posX - numberTable[3]) * Sprite.screenHeight,
                    (super.posY - numberTable[4]) * Sprite.screenHeight, numberTable[1]);
		}
		// 現在選択中のマップ情報取得
		int x = FieldScreen.cursor.row;
		// The cursor's row is compared with tileX and its col with tileY in the tests below.
		int y = FieldScreen.cursor.col;
		// 選択中のタイルならレベルを表示
		if (tileX == x && tileY == y) {
			// The level byte is drawn as plain decimal text above the site.
			GameState.font.drawText(g, new StringBuilder().append(level).toString(),
					super.posX * Sprite.screenHeight, (super.posY - numberTable[5]) * Sprite.screenHeight,
					numberTable[6]);
		}
		// 建設中の場合のみ表示
		if (typeId != numberTable[0]) {
			// The definition looked up by typeId supplies both the animated building sprite and
			// the timing values in pixelData that the gauges use.
			CharacterDef def = GameDataStore.findCharDefById(typeId);
			def.paint(g, frame, super.posX * Sprite.screenHeight,
                    super.posY * Sprite.screenHeight, numberTable[7]);
			// 時間の取得
			int timeGold = def.pixelData[0] * numberTable[8] + def.pixelData[1] * numberTable[8];
			// 無料提供時間のみ
			if ((remaining <= timeGold || def.pixelData[1] == numberTable[0])
					&& state != numberTable[9] && remaining >= 0) {
				// 提供時間を取り払うボタンを表示
				if (showRight) {
					// The buttons and details are drawn only when remaining is non-negative, state
					// differs from numberTable[9], and either remaining is within (pixelData[0] +
					// pixelData[1]) * numberTable[8] or pixelData[1] equals numberTable[0].
					g.drawImage(FieldScreen.panelImages[numberTable[10]],
							(super.posX + numberTable[11]) * Sprite.screenHeight,
                            (super.posY - numberTable[12]) * Sprite.screenHeight,
                            numberTable[13]);
				}
				// 無料ボタンを表示
				if (showLeft) {
					g.drawImage(FieldScreen.panelImages[numberTable[1]], (super.posX - numberTable[14]) * Sprite.screenHeight,
							super.posY * Sprite.screenHeight, numberTable[13]);
				}
				// 選択中の場合のみ詳細を表示
				if ((tileX == x && tileY == y) || (targetId != numberTable[0] && targetId == FieldScreen.selectedCell)) {
					// The detail panel is anchored at the cursor cell by default. When targetId
					// matches FieldScreen.selectedCell, it moves to this site's own tile instead.
					int cloudX = x * numberTable[15] * Sprite.screenHeight;
					int cloudY = y * numberTable[15] * Sprite.screenHeight;
					if (targetId != numberTable[0] && targetId == FieldScreen.selectedCell) {
						cloudX = tileX * numberTable[15] * Sprite.screenHeight;
						cloudY = tileY * numberTable[15] * Sprite.screenHeight;
					}
					// 建設物の描画
					def.paint(g, numberTable[14], cloudX - numberTable[13],
							cloudY - numberTable[16] * Sprite.screenHeight, numberTable[7]);
					// 進捗ゲージを描画(背景)
					g.setColor(numberTable[10]);
					// The background, fill and frame of each gauge share one origin and width, so
					// changing one offset means changing all three.
					g.fillRect(cloudX - numberTable[17] * Sprite.screenHeight,
							cloudY - numberTable[18] * Sprite.screenHeight,
							numberTable[19] * Sprite.screenHeight, numberTable[11] * Sprite.screenHeight);
					// 進捗ゲージを描画
					g.setColor(numberTable[20]);
					// The fill width is progress * numberTable[22] / numberTable[9] in integer
					// math, truncated before it is scaled to pixels.
					g.fillRect(cloudX - numberTable[13] * Sprite.screenHeight,
							cloudY - numberTable[21] * Sprite.screenHeight,
							(progress * numberTable[22] / numberTable[9])
									* Sprite.screenHeight,
							numberTable[13] * Sprite.screenHeight);
					// 進捗ゲージを描画(枠)
					g.setColor(numberTable[23]);
					g.drawRect(cloudX - numberTable[17] * Sprite.screenHeight,
							cloudY - numberTable[18] * Sprite.screenHeight,
							numberTable[19] * Sprite.screenHeight, numberTable[17] * Sprite.screenHeight);
					// 残り時間を描画
					long time = def.pixelData[0] * numberTable[8] * numberTable[8] - startTime;
					// time is pixelData[0] * numberTable[8] squared minus startTime, and time2 is
					// the scaled duration minus remaining. Either one being non-positive switches
					// the text to a fixed message below.
					long time2 = def.pixelData[0] * numberTable[8] - remaining;
					String time2Str = "";
					if (time < 0) {
						time = 0;
					}
					// The value is split into hours, minutes and seconds with no zero padding, so
					// 3725 shows as "1:2:5".
					long hour = time / 60 / 60;
					long min = time / 60 % 60;
					long sec = time % 60;
					time2Str += hour + ":" + min + ":" + sec;
					// This placeholder replaces the clock text once either time value reaches zero
					// or below.
					if (time2 <= 0 || time <= 0) {
						time2Str = Texts.mailSubjectPrefix;
					}
					GameState.font.drawText(g, time2Str, cloudX + numberTable[11] * Sprite.screenHeight,
							cloudY - numberTable[24] * Sprite.screenHeight, numberTable[1]);

					// 残り時間ゲージの長さを計算
					int gauxX2;
					// The integer division by the total duration happens before the multiplication
					// by numberTable[22], so the length is truncated early.
					if ((gauxX2 = remaining * numberTable[9] / (def.pixelData[0] * numberTable[8])
							* numberTable[22] / numberTable[9]) == 0) {
						// A zero length is raised to numberTable[10] so that a sliver still shows.
						gauxX2 = numberTable[10];
					}
					if (gauxX2 >= numberTable[22]) {
						// Lengths at or above the full width numberTable[22] are capped at
						// numberTable[25].
						gauxX2 = numberTable[25];
					}
					if (def.pixelData[0] * numberTable[8] - remaining < 0) {
						// When remaining exceeds the total duration, the gauge is forced to the
						// full width numberTable[22].
						gauxX2 = numberTable[22];
					}
					// 残り時間のゲージを描画(背景)
					g.setColor(numberTable[10]);
					g.fillRect(cloudX - numberTable[17] * Sprite.screenHeight,
							cloudY - numberTable[26] * Sprite.screenHeight,
							numberTable[19] * Sprite.screenHeight, numberTable[11]
									* Sprite.screenHeight);
					// 残り時間のゲージを描画
					g.setColor(numberTable[27], numberTable[27], numberTable[1]);
					// This fill uses a three-component colour, while the other gauge parts use a
					// single packed colour value.
					g.fillRect(cloudX - numberTable[13] * Sprite.screenHeight,
							cloudY - numberTable[19] * Sprite.screenHeight, gauxX2
									* Sprite.screenHeight, numberTable[13]
									* Sprite.screenHeight);
					// 残り時間のゲージを描画(枠)
					g.setColor(numberTable[23]);
					g.drawRect(cloudX - numberTable[17] * Sprite.screenHeight,
							cloudY - numberTable[26] * Sprite.screenHeight,
							numberTable[19] * Sprite.screenHeight, numberTable[17]
									* Sprite.screenHeight);
					// ボタンを表示
					int step = numberTable[1];
					// step records whether the right button row is shown, because the left
					// button's x offset depends on it.
					if (showRight) {
						step = numberTable[10];
						// The right button shifts further right by numberTable[28] when the left
						// button is also shown.
						FieldScreen.overlayPanel.drawRow(numberTable[10], cloudX + (numberTable[11]
								+ (showLeft ? numberTable[28] : numberTable[1]))
								* Sprite.screenHeight, cloudY - numberTable[29] * Sprite.screenHeight,
								numberTable[1], g);
					}
					if (showLeft) {
						// The left button moves left by step * numberTable[28], making room when
						// the right button occupies the space.
						FieldScreen.overlayPanel.drawRow(numberTable[1], cloudX + (numberTable[17]
								- step * numberTable[28]) * Sprite.screenHeight,
								cloudY - numberTable[29] * Sprite.screenHeight, numberTable[1], g);
					}
				}
			}
		}
		}
		// カウントを表示
		GameState.smallFont.drawText(g, String.valueOf(count), super.posX
				* Sprite.screenHeight, (super.posY - numberTable[30]) * Sprite.screenHeight,
				numberTable[6]);
	}

	private static int[] numberTable;

	/**
	 * Packs every four characters of stringTable2 into one int, first character in the high byte.
	 * Any leftover characters beyond a multiple of four are ignored.
	 */
	private static void initNumbers() {
		if (opaqueValue != opaqueValue) { int value = opaqueValue; }
		String s = stringTable2;
		int n = s.length() / 4;
		numberTable = new int[n];
		for (int i = 0; i < n; i++) {
			numberTable[i] = (s.charAt(i*4) << 24) | (s.charAt(i*4+1) << 16)
				| (s.charAt(i*4+2) << 8) | s.charAt(i*4+3);
		}
	}
}
