/*
 * Stands for a battle slot that draws a unit and, when selected on an active console, describes
 * it. If the stored unit's kind equals numberData[0], both draw and onTick use the unit looked up
 * by unitId instead. If that unit also has that kind, nothing is drawn or printed. The described
 * unit is passed to the battle screen, and then its label, an optional slot pair, an optional
 * variant and the player's status are printed. One more detail line appears while
 * GameScreen2.clickLocked is set. The static block builds a 26-byte array, decodes it and unpacks
 * it into numberData.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * 单位槽位菜单项，显示一个单位，选中时输出其信息
 */
final class TowerSlot extends MenuItem {
	
	private GameScreen2 battle;
	private Sprite2 unit;
	private int slot;
	private short unitId;
	/**
	 * The formatted slot pair is printed only when mode equals numberData[0].
	 */
	private int mode;


	public TowerSlot(GameScreen2 battle, String soap, ButtonAction action, Sprite2 unit, short unitId,
			int slot, int mode, int soapType) {
		super(soap, action);
		this.battle = battle;
		this.unit = unit;
		this.unitId = unitId;
		this.slot = slot;
		this.mode = mode;
	}

	@Override
	public final void onTick() {
		if (guard != guard) { int u1 = guard; }
		if (Console.active && this.slot == Console.selectedIndex) {
			Sprite2 va = this.unit;
			// The fallback to unitId applies only when the stored unit has the marker kind;
			// otherwise the stored unit itself is shown.
			if (this.unit.kind == numberData[0]) {
				va = GameData.getItem(this.unitId);
			}

			if (va.kind != numberData[0]) {
				
				GameScreen2.replaceUnit(va);
				Console.clear();
				Console.addLine(va.label);
				if (this.mode == numberData[0]) {
					Console.addLine(GameState.format(va.slots[numberData[1]], va.slots[numberData[2]], numberData[1] != 0));
				}

				if (va.frameIndex == numberData[0]) {
					// The cast is taken only when frameIndex equals numberData[0]; a unit there
					// that is not a SpriteLayer would throw ClassCastException.
					Console.addLine(StringTable.labels[numberData[1]] + ((SpriteLayer) va).variant);
				}

				Console.addLine(StringTable.statusPrefix + GameMidlet.player.text);
				if (GameScreen2.clickLocked) {
					// Printed only while clickLocked is set, and it reads player stat
					// numberData[3].
					Console.addLine(StringTable.detailPrefix + GameMidlet.player.stats[numberData[3]] + " " + StringTable.getDisplayName());
				}
			}

		}
	}

	private static void initStrings() {
		if (guard != guard) { int u3 = guard; }
		// Position 20 is never assigned and keeps Java's default of zero; the last two bytes act
		// as the checksum, so 24 bytes are decoded.
		byte[] decls = new byte[26];
		decls[0] = -67;
		decls[1] = 113;
		decls[2] = -30;
		decls[3] = 37;
		decls[4] = -17;
		decls[5] = 110;
		decls[6] = 108;
		decls[7] = -44;
		decls[8] = -68;
		decls[9] = -2;
		decls[10] = -117;
		decls[11] = 100;
		decls[12] = -114;
		decls[13] = 88;
		decls[14] = -58;
		decls[15] = 24;
		decls[16] = 46;
		decls[17] = -32;
		decls[18] = 85;
		decls[19] = 49;
		decls[21] = -15;
		decls[22] = 127;
		decls[23] = -31;
		decls[24] = 76;
		decls[25] = -10;
		stringData = decodeString25(decls);
	}


	@Override
	public final void draw(Graphics soap, int soapX, int soapY) {
		if (guard != guard) { int u5 = guard; }
		Sprite2 va = this.unit;
		if (this.unit.kind == numberData[0]) {
			va = GameData.getItem(this.unitId);
		}

		if (va.kind != numberData[0]) {
			// Uses the same fallback test as onTick, so the drawn unit is the one described.
			va.drawImage(soap, soapX + Console.cellSize / numberData[4], soapY + Console.cellSize / numberData[4], numberData[3]);
		}

	}

	/**
	 * Returns the text only when the 16-bit checksum in the last two bytes matches, and the empty
	 * string on a mismatch or a failed conversion.
	 */
	private static String decodeString25(byte[] buf) {
		if (guard != guard) { int u7 = guard; }
		int len = buf.length - 2;
		byte[] result = new byte[len];
		byte[] key = new byte[]{};

		for (int i = 0; i < len; i++) {
			result[i] = (byte) (((buf[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
		}

		int hash = 0;
		for (int j = 0; j < len; j++) {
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

	private static void initNumbers() {
		if (guard != guard) { int u9 = guard; }
		String str = stringData;
		int count = str.length() / 4;
		numberData = new int[count];
		for (int i = 0; i < count; i++) {
			// Packs four chars into one int, high char first; chars 0,0,0,5 give 5.
			numberData[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
		}
	}

	private static int[] numberData;
	private static String stringData;
	private static int guard;
	static {
		// initStrings must come first because initNumbers reads stringData.
		initStrings();
		initNumbers();
	}
}
