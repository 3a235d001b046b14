/*
 * A map marker that draws its tile either from an image looked up in an image archive by tile type
 * at construction, or from the matching GameData.rects frame. Two tile types, chosen by int table
 * entries, also draw text. One shows Context.counterValue above the tile. The other, while
 * FieldScreen.mapKind is non-zero, shows an item icon next to FieldScreen.threatLevel split into
 * up to three colon-separated fields, and records where that label sits in FieldScreen. The int
 * table is packed from a decoded string when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileCell extends MapMarker {
   /**
    * This is null when the archive has no image for the tile type, and paint then falls back to
    * the GameData frame.
    */
   private Image image;
   private static int opaqueFlag;
   private static String emptyText;
   private static String encodedStrings;
   private static int[] encodedInts;

   @Override
   public final void paint(Graphics graphics) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      if (this.image == null) {
         // range is set to the frame's source width only on this path, when no image was loaded.
         this.range = GameData.rects[this.type].srcWidth;
         // Positions are in map units, and multiplying by Sprite.screenHeight converts them to
         // pixels.
         GameData.rects[this.type].drawFrame(graphics, this.posX * Sprite.screenHeight, this.posY * Sprite.screenHeight, encodedInts[1]);
      } else {
         graphics.drawImage(this.image, this.posX * Sprite.screenHeight, this.posY * Sprite.screenHeight, encodedInts[1]);
      }

      if (this.type == encodedInts[2]) {
         GameState.font.drawText(graphics, String.valueOf(Context.counterValue), this.posX * Sprite.screenHeight, this.posY * Sprite.screenHeight - encodedInts[3] * Sprite.screenHeight, encodedInts[4]);
      } else if (this.type == encodedInts[5] && FieldScreen.mapKind != 0) {
         SpriteDrawer frame = FieldScreen.findItemDef(GameDataStore.findCharDefById(FieldScreen.mapKind).frameCount);
         String text = "";
         int hours;
         // The leading field is threatLevel divided by entry 6, and it is shown only when
         // positive.
         if ((hours = FieldScreen.threatLevel / encodedInts[6]) > 0) {
            text = hours + ":";
         }

         int minutes;
         // The middle field is shown when positive, and also when a leading field exists, so it
         // can print as zero: a threatLevel of exactly 2 * entry 6 gives "2:0:0". Fields are not
         // zero-padded.
         if ((minutes = (FieldScreen.threatLevel - hours * encodedInts[6]) / encodedInts[7]) > 0 || hours > 0) {
            text = text + minutes + ":";
         }

         // The remainder after both leading fields is appended in every case except the zero case
         // below.
         int seconds = FieldScreen.threatLevel - hours * encodedInts[6] - minutes * encodedInts[7];
         text = text + seconds;
         // A threatLevel of zero replaces the whole text with emptyText.
         if (FieldScreen.threatLevel == 0) {
            text = emptyText;
         }

         // Records the label's left edge and the row above the tile in map units, dividing the
         // pixel offsets by the scale.
         FieldScreen.pendingCount = this.posX - GameState.smallFont.measureWidth(text) / encodedInts[4] / Sprite.screenHeight;
         FieldScreen.selectedIndex = this.posY - GameData.rects[this.type].srcHeight / Sprite.screenHeight - encodedInts[8];
         // The icon starts left of the tile x by the text width divided by entry 4. It sits above
         // the tile frame by its source height plus entry 8 units, and the text is drawn entry 8
         // units further right.
         GameDataStore.drawItemImage(graphics, frame.spriteId, this.posX * Sprite.screenHeight - GameState.smallFont.measureWidth(text) / encodedInts[4], this.posY * Sprite.screenHeight - GameData.rects[this.type].srcHeight - encodedInts[8] * Sprite.screenHeight, encodedInts[9]);
         GameState.smallFont.drawText(graphics, text, this.posX * Sprite.screenHeight - GameState.smallFont.measureWidth(text) / encodedInts[4] + encodedInts[8] * Sprite.screenHeight, this.posY * Sprite.screenHeight - GameData.rects[this.type].srcHeight - encodedInts[8] * Sprite.screenHeight - BaseScreen3.pendingKey / encodedInts[4] + encodedInts[4], encodedInts[0]);
      }

   }

   public TileCell(int tileType, int x, int y, int variant) {
      // The fourth superclass argument comes from entry 0.
      super(tileType, x, y, encodedInts[0]);
      // The archive is opened just for this lookup and released straight after, so each new tile
      // opens and closes it once.
      ImageArchive.open(Strings.tileImagePath);
      this.image = ImageArchive.getImage(String.valueOf(tileType));
      if (this.image != null) {
         this.image.getWidth();
      }

      ImageArchive.release();
   }

   @Override
   public final void reset() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
   }

   // Packs every four chars of the decoded string into one int.
   private static void initIntTable() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      String s = encodedStrings;
      encodedInts = new int[s.length() / 4];

      for (int i = 0; i < encodedInts.length; ++i) {
         // Each group of four chars becomes one int, and any trailing chars beyond a multiple of
         // four are dropped.
         encodedInts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
      }
   }

   private static void initStrings() {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      emptyText = decodeText(new byte[0]);
      encodedStrings = decodeText(new byte[0]);
   }

   // Decodes an obfuscated constant; the last two bytes hold a checksum, and a mismatch yields "".
   private static String decodeText(byte[] encodedResult) {
      if (opaqueFlag != opaqueFlag) {
         int unused = opaqueFlag;
      }
      byte[] decoded = new byte[encodedResult.length - 2];
      byte[] key = new byte[0];

      for (int i = 0; i < decoded.length; ++i) {
         decoded[i] = (byte) ((encodedResult[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int expectedChecksum = 0;
      int actualChecksum = 0;

      while (actualChecksum < decoded.length) {
         expectedChecksum = (expectedChecksum * 31 + (decoded[actualChecksum] & 255)) & '\uffff';
         ++actualChecksum;
      }

      // The check value is the two bytes following the payload, read big-endian.
      actualChecksum = (encodedResult[decoded.length] & 255) << 8 | encodedResult[decoded.length + 1] & 255;
      if (expectedChecksum != actualChecksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, decoded.length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      // The strings must be decoded before initIntTable reads encodedStrings.
      initStrings();
      initIntTable();
   }
}
