/*
 * Shows one of two unit sprites in a menu cell, picking unitIdA when the player's state equals
 * numberData[1] and unitIdB otherwise. When its turn equals the console selection, it clears the
 * console, may pass the chosen unit to the battle screen, and prints a label, an optional hint and
 * an optional value line. The static block fills labelTable and suffix first and then packs
 * labelTable into numberData. Every constant that draw and onTick read comes from numberData.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * 操作按钮菜单项，根据选择显示不同的单位精灵
 */
final class ActionButton extends MenuItem {

	private String label4;
	private String hint;
	private short unitIdA;
	private short unitIdB;
	/**
	 * Printed only when zero or positive, so a negative value hides the value line.
	 */
	private int value;
	private int turn = numberData[0];


	/**
	 * Only stores display data; which of the two unit ids is shown is decided again on every draw
	 * and tick.
	 */
	public ActionButton(MapEditor editor, String soapText, Action action, int turn, String label, short unitIdA, short spareUnitId, String hint, int value, String extraText, short unitIdB) {
		super(soapText, action);
		this.turn = turn;
		this.label4 = label;
		this.unitIdA = unitIdA;
		this.hint = hint;
		this.value = value;
		this.unitIdB = unitIdB;
	}

	private static void initNumbers() {
		if (guard != guard) { int u1 = 0; int u2 = 0; }
		String str = labelTable;
		// Four chars pack into one int, high char first, so chars 0,0,1,2 give 258; a leftover of
		// one to three chars is ignored.
		int count = str.length() / 4;
		numberData = new int[count];
		for (int i = 0; i < count; i++) {
			numberData[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
		}
	}

	private static void initStrings() {
		if (guard != guard) { int u3 = 0; int u4 = 0; }
		suffix = decodeString27(new byte[]{});
		labelTable = decodeString27(new byte[]{});
	}


	/**
	 * Returns the decoded text only when its 16-bit checksum equals the big-endian value held in
	 * the last two bytes of buf, and the empty string on a mismatch or if the UTF-8 conversion
	 * throws.
	 */
	private static String decodeString27(byte[] buf) {
		if (guard != guard) { int u5 = 0; int u6 = 0; }
		int len = buf.length - 2;
		byte[] result = new byte[len];
		byte[] key = new byte[]{
				95, 110, -47, 116, 99, -70, 0, -68, -3, 7, 61, -62, -43, -70, -68, -40
		};

		for (int i = 0; i < len; i++) {
			// Each byte is XORed with i*13 and with the key byte at (i*7+3) mod 16, then the key
			// byte at i mod 16 is subtracted, all modulo 256.
			result[i] = (byte) (((buf[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
		}

		int hash = 0;
		for (int j = 0; j < len; j++) {
			// The checksum is hash*31 plus the byte, kept to 16 bits; bytes 1 then 2 give 1, then
			// 31+2=33.
			hash = hash * 31 + (result[j] & 0xFF) & 0xFFFF;
		}

		int expected = ((buf[len] & 0xFF) << 8) | (buf[len + 1] & 0xFF);
		if (hash != expected) {
			return "";
		}

		try {
			return new String(result, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void draw(Graphics soap, int soapX, int soapY) {
		if (guard != guard) {
			;
		}
		Sprite2 va;
		// Uses the same state test as onTick, so the drawn sprite matches the one described.
		if (GameMidlet.player.state == numberData[1]) {
			va = GameData.getItem(this.unitIdA);
		} else {
			va = GameData.getItem(this.unitIdB);
		}

		va.drawAt(soap, soapX + Console.cellSize / numberData[3], soapY + Console.cellSize / numberData[3], numberData[0], numberData[4]);
	}

	@Override
	public final void onTick() {
		if (guard != guard) {
			;
		}
		// Acts only when the console is active and this item is selected; any other tick does
		// nothing.
		if (Console.active && this.turn == Console.selectedIndex) {
			Console.clear();
			Sprite2 va;
			if (GameMidlet.player.state == numberData[1]) {
				va = GameData.getItem(this.unitIdA);
			} else {
				va = GameData.getItem(this.unitIdB);
			}

			// A unit whose kind equals numberData[2] is still described but is not passed to the
			// battle screen.
			if (va.kind != numberData[2]) {
				if (GameMidlet.player.state == numberData[1]) {
					GameScreen2.getInstance();
					GameScreen2.replaceUnit(va);
				} else {
					GameScreen2.getInstance();
					GameScreen2.replaceUnit(va);
				}
			}

			Console.addLine(this.label4);
			if (this.hint != null) {
				Console.addLine(this.hint);
			}

			if (this.value >= 0) {
				Console.addLine(StringTable.valuePrefix + GameState.formatNumber(this.value) + suffix);
			}
		}
	}

	private static int[] numberData;
	private static String labelTable;
	private static String suffix;
	private static int guard;
	
	static {
		// Must run before initNumbers, which reads labelTable.
		initStrings();
		initNumbers();
	}

}
