/*
 * Stands for one record placed on the map. draw looks up the character definition by the record's
 * code, paints it in the cell, and prints the record's size near the cell's far edges. onTick
 * prints the record's name and size when its index equals the console selection. numberData,
 * filled in the static block from decoded stringData, supplies the super argument, the paint and
 * text parameters and the text offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上单位槽位菜单项，显示地图上的某个单位
 */
final class UnitSlot extends MenuItem {

	private final int index;
	private final Record piece;

	/**
	 * The record is kept by reference, so changes to its name or size show on the next draw or
	 * tick.
	 */
	UnitSlot(MapScreen mapScreen, String soapText, int soap, int soapIndex, Record piece, int index) {
		super(soapText, numberData[0], soapIndex);
		this.piece = piece;
		this.index = index;
	}

	@Override
	public final void draw(Graphics soap, int soapX, int soapY) {
		if (guard != guard) { int u1 = guard; }
		// The definition is looked up again on every draw using the record's code.
		GameDataStore.findCharDefById((int) piece.code).paint(soap, numberData[1], soapX + Console.cellSize / numberData[2], soapY + Console.cellSize / numberData[2], numberData[3]);
		GameState.font.drawText(soap, String.valueOf(piece.size), soapX + Console.cellSize - numberData[4], soapY + Console.cellSize - numberData[5], numberData[2]);
	}

	@Override
	public final void onTick() {
		if (guard != guard) { int u3 = guard; }
		// Compares index with the raw selection and skips the Console.active test that
		// ReserveUnitSlot makes.
		if (index == Console.selectedIndex) {
			Console.clear();
			Console.addLine(this.piece.name);
			Console.addLine(StringTable.soapActionHeader + this.piece.size);
		}
	}


	private static void initStrings() {
		if (guard != guard) { int u5 = guard; }
		stringData = decodeString23(new byte[]{});
	}


	/**
	 * Gives decoded text only when the checksum in the last two bytes matches, and the empty
	 * string otherwise.
	 */
	private static String decodeString23(byte[] buf) {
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
		// Every four chars form one int, high char first; a remainder of one to three chars is
		// dropped.
		int count = str.length() / 4;
		numberData = new int[count];
		for (int i = 0; i < count; i++) {
			numberData[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
		}
	}


	private static int[] numberData;
	private static String stringData;
	private static int guard;
	
	static {
		// initNumbers depends on stringData, so this order must stay.
		initStrings();
		initNumbers();
	}
	
}
