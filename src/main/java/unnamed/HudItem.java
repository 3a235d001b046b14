/*
 * A menu entry whose draw ignores the label and paints a frame from MapScreen's shared infoPanel
 * at the given position. Which frame is drawn, and the other drawFrame arguments, come from the
 * class's number table. The MapScreen argument is not stored, and the action goes to MenuItem
 * unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HudItem extends MenuItem
{
  HudItem(final MapScreen mapScreen, final String label, final Action action) {
    super(label, action);
  }

  @Override
  public final void draw(final Graphics graphics, final int x, final int y) {
    // All three table entries are fixed at class load, so every HudItem draws the same frame at
    // its own x and y.
    MapScreen.infoPanel.drawFrame(HudItem.numberTable[0], x, y, HudItem.numberTable[1], HudItem.numberTable[2], graphics);
  }

  private static int[] numberTable;
  private static String encodedString;

  static {
    initStrings();
    initNumbers();
  }

  // Unpacks the decoded string into ints, four chars per value.
  private static void initNumbers() {
    final String value = HudItem.encodedString;
    // Integer division drops any chars past the last full group of four, so a string of three
    // chars gives an empty table.
    HudItem.numberTable = new int[value.length() / 4];
    for (int i = 0; i < HudItem.numberTable.length; ++i) {
      final int[] numberTable = HudItem.numberTable;
      final int n = i;
      final int n2 = value.charAt(i * 4) << 24;
      final char char1 = value.charAt(i * 4 + 1);
      final int n3 = 16;
      final int n4 = n2 | char1 << n3;
      final int n5 = i * 4 + 2;
      final int n6 = 8;
      final char char2 = value.charAt(n5);
      final int n7 = 0;
      // For example, chars 0, 0, 1, 2 pack to 0x00000102, which is 258.
      numberTable[n] = (n4 | char2 << n6) | value.charAt(i * 4 + 3 + n7);
    }
  }

  private static void initStrings() {
    HudItem.encodedString = decodeString(new byte[]{});
  }

  // Decodes the bytes and checks the trailing 16-bit checksum.
  private static String decodeString(final byte[] array) {
    final int n = array.length - 2;
    final byte[] array2 = new byte[n];
    final byte[] array3 = {};
    for (int i = 0; i < n; ++i) {
      array2[i] = (byte)(((((array[i] & 0xFF) ^ i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF)) & 0xFF);
    }
    int n2 = 0;
    for (int j = 0; j < n; ++j) {
      n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
    }
    final int n3 = (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
    if (n2 != n3) {
      return "";
    }
    try {
      return new String(array2, 0, n, "UTF-8");
    }
    catch (Exception ex) {
      return "";
    }
  }
}
