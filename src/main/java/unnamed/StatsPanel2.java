/*
 * A menu item with no label or action that draws six labelled status bars in one column, filled
 * from a CellData. Their values are rowSpan, column, state, row, colSpan and kind, in that order.
 * The first label also has the cell id appended. Layout comes from the console area size, the
 * bottom bar height, the touch zone and the progress bar image height, with integer divisions
 * taken from the constants table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class StatsPanel2 extends MenuItem {
   private final CellData data;
   private static int opaqueFlag;
   private static String decodedStrings;
   private static int[] constants;

   StatsPanel2(GameScreen2 screen, String title, Action action, CellData data) {
      // The title and action arguments are ignored; only the CellData is kept.
      super((String)null, (Action)null);
      this.data = data;
   }

   @Override
   public final void draw(Graphics graphics, int x, int y) {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // left is the area width divided by constants[0], plus constants[1]; for a width of 240 with
      // constants 2 and 6, that gives 126.
      int left = Console.areaWidth / constants[0] + constants[1];
      int rowHeight;
      // rowHeight is the height left after the bottom bar and the shifted touch zone, divided by
      // constants[1]. top is rowHeight and the bar image height, each divided by constants[0]
      // before subtracting, so truncation happens twice.
      int top = (rowHeight = (Console.areaHeight - BaseScreen.bottomBarHeight - (BaseScreen3.touchZone << constants[2])) / constants[1]) / constants[0] - GameScreen2.progressBarImage.getHeight() / constants[0];
      GameScreen2.drawStatusBar(graphics, StringTable.labels[constants[3]] + this.data.id, left, top, this.data.rowSpan);
      // top keeps growing by rowHeight through the += steps, so each bar sits one row lower than
      // the one before.
      GameScreen2.drawStatusBar(graphics, StringTable.labels[constants[2]], left, top += rowHeight, this.data.column);
      GameScreen2.drawStatusBar(graphics, StringTable.labels[constants[0]], left, top += rowHeight, this.data.state);
      GameScreen2.drawStatusBar(graphics, StringTable.labels[constants[4]], left, top += rowHeight, this.data.row);
      GameScreen2.drawStatusBar(graphics, StringTable.labels[constants[5]], left, top += rowHeight, this.data.colSpan);
      // The last bar adds rowHeight without storing it, since no bar follows.
      GameScreen2.drawStatusBar(graphics, StringTable.labels[constants[6]], left, top + rowHeight, this.data.kind);
   }

   static {
      initDecodedStrings();
      // initConstants reads decodedStrings, so decoding comes first.
      initConstants();
   }

   private static void initConstants() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      String source;
      int count = (source = decodedStrings).length() / 4;
      constants = new int[count];

      for(int index = 0; index < count; ++index) {
         // The first char fills the highest byte; chars 0, 0, 1, 2 unpack to 258.
         constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   private static void initDecodedStrings() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      decodedStrings = decodeString38(new byte[0]);
   }

   private static String decodeString38(byte[] encoded) {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // The two trailing bytes are the checksum, not payload.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; index++) {
         decoded[index] = (byte)(((encoded[index] & 255 ^ (index * 13 & 255) ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255));
      }

      int checksum = 0;
      for(int index = 0; index < length; index++) {
         // The hash (times 31 plus each byte) is kept to 16 bits and compared with the trailing
         // bytes read big-endian.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}
