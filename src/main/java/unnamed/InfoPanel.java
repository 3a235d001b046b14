/*
 * Stands for one battle unit. draw paints the unit's sprite offset into the cell. When the turn
 * byte equals the console selection, onTick passes the unit to the battle screen and prints its
 * name, a formatted pair of slot values, its attribute text and a labelled course value. The
 * static block decodes stringData and unpacks it into numberData, whose entries index the unit's
 * slots and the label table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 信息面板菜单项，显示单位的详细信息
 */
final class InfoPanel extends MenuItem {

	private GameScreen2 battle;
	/**
	 * Compared with Console.selectedIndex; as a byte it can only match selections from -128 to
	 * 127.
	 */
	private final byte turn;
	private final Sprite2 unit;


	InfoPanel(GameScreen2 battle, String soapText, Action action, Sprite2 unit, byte turn) {
		super(soapText, action);
		this.battle = battle;
		this.unit = unit;
		this.turn = turn;
	}


	/**
	 * Gives decoded text only when the 16-bit checksum in the last two bytes matches, and the
	 * empty string otherwise.
	 */
	private static String decodeString28(byte[] buf) {
		if (guard != guard) {
			int u1 = guard;
		}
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

	private static void initStrings() {
		if (guard != guard) {
			int u3 = guard;
		}
		stringData = decodeString28(new byte[]{});
	}

	@Override
	public final void onTick() {
		if (guard != guard) {
			int u5 = guard;
		}
		// Unlike the other slot items, there is no Console.active test here.
		if (this.turn == Console.selectedIndex) {
			GameScreen2.replaceUnit(this.unit);
			Console.clear();
			Console.addLine("" + GameData.getItemName(this.unit));
			Console.addLine(
					StringTable.valuePrefix + GameState.format(this.unit.slots[numberData[1]], this.unit.slots[numberData[3]], numberData[1] != 0));
			Console.addLine(StringTable.attributePrefix + GameData.getItemAttr(this.unit));
			// The label index is the same numberData[1] used as a slot index above.
			Console.addLine(StringTable.labels[numberData[1]] + GameScreen2.scratchUnit.courseX);
		}
	}

	private static int[] numberData;
	private static String stringData;
	private static int guard;
	
	static {
		initStrings();
		initNumbers();
	}

	private static void initNumbers() {
		if (guard != guard) {
			int i1 = guard;
		}
		String str = stringData;
		// Packs each group of four chars into one int, high char first; leftover chars are
		// dropped.
		int count = str.length() / 4;
		numberData = new int[count];
		for (int i = 0; i < count; i++) {
			numberData[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
		}
	}

	@Override
	public final void draw(Graphics soap, int soapX, int soapY) {
		if (guard != guard) {
			int u8 = guard;
		}
		// Both offsets are cellSize divided by numberData[0]; a zero entry would throw
		// ArithmeticException.
		this.unit.drawAt(soap, soapX + Console.cellSize / numberData[0], soapY + Console.cellSize / numberData[0], numberData[1], numberData[2]);
	}
}
