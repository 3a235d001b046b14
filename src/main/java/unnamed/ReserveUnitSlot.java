/*
 * Stands for one record in FieldScreen's stock list. The constructor fetches the record at index.
 * draw paints its item definition and prints its size inset from the cell's far edges. onTick
 * prints the item label and an adjusted quantity when selected. These entries are numbered after
 * FieldScreen.getItems(), so index is compared with the selection minus that list's size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 储备库存中的单位槽位菜单项，显示储备队列中的某个棋子
 */
final class ReserveUnitSlot extends MenuItem {

	private final int index;
	private Record piece;

	ReserveUnitSlot(MapScreen mapScreen, String soapText, int soap, int soapIndex, int index) {
		// numberData is already filled because the static block runs before any instance is built.
		super(soapText, numberData[0], soapIndex);
		this.index = index;
		// index must lie within stockItems or elementAt throws; the record fetched here is kept
		// even if the list changes later.
		this.piece = (Record) FieldScreen.stockItems.elementAt(index);
	}


	private static void initNumbers() {
		if (guard != guard) { int u1 = guard; }
		String str = stringData;
		int count = str.length() / 4;
		numberData = new int[count];
		for (int i = 0; i < count; i++) {
			numberData[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
		}
	}

	@Override
	public final void onTick() {
		if (guard != guard) { int u3 = guard; }
		// With 3 field items and a selection of 5, only the slot with index 2 responds.
		if (Console.active && index == Console.selectedIndex - FieldScreen.getItems().size()) {
			Console.clear();
			Console.addLine(FieldScreen.findItemDef(this.piece.code).label);
			SpriteDrawer va = FieldScreen.findItemDef(this.piece.code);
			// The record's size is reduced by the length of one queue chosen by the definition's
			// layer. For layer numberData[6] that is queue numberData[7], and for layer
			// numberData[7] it is queue numberData[2]. Any other layer shows the raw size.
			int qty = this.piece.size;
			if (va.layer == numberData[6]) {
				qty -= FieldScreen.queues[numberData[7]].size();
			} else if (va.layer == numberData[7]) {
				qty -= FieldScreen.queues[numberData[2]].size();
			}

			Console.addLine(StringTable.soapActionHeader + qty);
		}
	}

	private static String decodeString24(byte[] buf) {
		if (guard != guard) { int u5 = guard; }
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
		if (guard != guard) { int u7 = guard; }
		stringData = decodeString24(new byte[]{});
	}

	private static int[] numberData;
	private static String stringData;
	private static int guard;

	static {
		initStrings();
		initNumbers();
	}

	@Override
	public final void draw(Graphics soap, int soapX, int soapY) {
		if (guard != guard) { int u9 = guard; }
		FieldScreen.findItemDef(this.piece.code).draw(soap, soapX + Console.cellSize / numberData[1], soapY + Console.cellSize / numberData[1], numberData[2], numberData[3]);
		// The size text sits numberData[4] and numberData[5] pixels back from the cell's far
		// edges, with numberData[1] as its anchor.
		GameState.font.drawText(soap, String.valueOf(this.piece.size), soapX + Console.cellSize - numberData[4], soapY + Console.cellSize - numberData[5], numberData[1]);
	}

}
