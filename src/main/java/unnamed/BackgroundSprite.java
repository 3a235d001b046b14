/*
 * Draws the level map background image at the item's position. The static block decodes stringData
 * and then packs it into numberData. numberData supplies the constructor's second super argument
 * and the image anchor. initNumbers reads stringData, so initStrings has to run before it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 背景精灵菜单项，在地图背景上绘制图片
 */
final class BackgroundSprite extends MenuItem {
	
	private static String stringData;
	private static int guard;
	private static int[] numberData;
	static {
		initStrings();
		initNumbers();
	}


	BackgroundSprite(MapScreen mapScreen, String soapText, int soapIndex) {
		super(soapText, numberData[0]);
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

	private static void initStrings() {
		if (guard != guard) { int u3 = guard; }
		stringData = decodeString26(new byte[]{});
	}

	/**
	 * Uses the same byte transform as the other menu items, then checks the 16-bit checksum held
	 * in the last two bytes, and returns the empty string on a mismatch or a failed conversion.
	 */
	private static String decodeString26(byte[] buf) {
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

	@Override
	public final void draw(Graphics soap, int soapX, int soapY) {
		if (guard != guard) { int u7 = guard; }
		// numberData[1] is passed as the Graphics anchor flags for the background image.
		soap.drawImage(LevelMap.background, soapX, soapY, numberData[1]);
	}

}
