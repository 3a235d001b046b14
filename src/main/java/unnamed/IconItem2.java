/*
 * A menu entry drawn as a SpriteDrawer icon instead of text. One constructor takes a ready Action.
 * The other passes label and argument to MenuItem's int-based constructor, with numberTable[0] in
 * place of the kind it receives. draw passes the position plus two table constants to the icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class IconItem2 extends MenuItem
{
  private SpriteDrawer icon;

  private static int[] numberTable;
  private static String encodedString;

  public IconItem2(final MapScreen mapScreen, final String label, final Action action, final SpriteDrawer icon) {
    super(label, action);
    this.icon = icon;
  }

  public IconItem2(final MapScreen mapScreen, final String label, final int kind, final int argument, final SpriteDrawer icon) {
    // The JVM initializes the class, running the static block, before creating its first instance,
    // so numberTable is already filled here. The kind parameter is not read.
    super(label, IconItem2.numberTable[0], argument);
    this.icon = icon;
  }

  @Override
  public final void draw(final Graphics graphics, final int x, final int y) {
    // icon is assigned only in the constructors, so draw always uses the SpriteDrawer given at
    // creation.
    this.icon.draw(graphics, x, y, IconItem2.numberTable[1], IconItem2.numberTable[2]);
  }

  static {
    initStrings();
    initNumbers();
  }

  // Unpacks the decoded string into ints, four chars per value.
  private static void initNumbers() {
    final String value = IconItem2.encodedString;
    IconItem2.numberTable = new int[value.length() / 4];
    for (int i = 0; i < IconItem2.numberTable.length; ++i) {
      final int[] numberTable = IconItem2.numberTable;
      final int n = i;
      final int n2 = value.charAt(i * 4) << 24;
      final char char1 = value.charAt(i * 4 + 1);
      final int n3 = 16;
      final int n4 = n2 | char1 << n3;
      final int n5 = i * 4 + 2;
      final int n6 = 8;
      final char char2 = value.charAt(n5);
      final int n7 = 0;
      numberTable[n] = (n4 | char2 << n6) | value.charAt(i * 4 + 3 + n7);
    }
  }

  private static void initStrings() {
    IconItem2.encodedString = decodeString(new byte[]{});
  }

  // Decodes the bytes and checks the trailing 16-bit checksum.
  private static String decodeString(final byte[] array) {
    final int n = array.length - 2;
    final byte[] array2 = new byte[n];
    final byte[] array3 = {};
    for (int i = 0; i < n; ++i) {
      // Each key index is reduced modulo 16 with & 0xF before the key array is read.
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
