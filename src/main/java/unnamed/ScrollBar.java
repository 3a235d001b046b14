/*
 * Draws a vertical scrollbar thumb and keeps its size and offset. setLengths sizes the thumb from
 * the content and track lengths and hides the bar when the content fits. updatePosition records
 * the scroll values and moves the thumb, and drawScrollbar paints it. Both show the thumb only
 * while viewHeight and position differ by more than intTable[2], or while GameState.gridCursor has
 * horizontal velocity or is being dragged. getInstance returns one shared instance, though the
 * constructor is also public.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
   private int viewHeight;
   private int contentLength;
   private int trackLength;
   /**
    * Set in the constructor and by setLengths; while true, nothing is drawn and thumbOffset is not
    * updated.
    */
   private boolean hidden;
   /**
    * Thumb length from setLengths, never below intTable[1] once the content is at least as long as
    * the track.
    */
   private int thumbLength;
   /**
    * Scaled thumb offset; drawScrollbar divides it by intTable[3] before drawing.
    */
   private int thumbOffset;
   private int position;
   private static ScrollBar instance;
   private static int[] intTable;
   private static String encodedStrings;
   private static int opaqueSeed;

   static {
      initEncodedStrings();
      initIntTable();
   }

   public static ScrollBar getInstance() {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      // Created on first call and shared afterwards.
      if (instance == null) {
         instance = new ScrollBar();
      }

      return instance;
   }

   public ScrollBar() {
      this.hidden = intTable[0] != 0;
   }

   public final void drawScrollbar(Graphics graphics, int x, int y) {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      if (
              !this.hidden
                      && (
                      MathUtils.abs(this.viewHeight - this.position) > intTable[2]
                              || GameState.gridCursor.velocityX != 0
                              || GameState.gridCursor.dragging
              )
      ) {
         graphics.setColor(intTable[4]);
         // The clip covers the track height plus intTable[7], starting intTable[1] left of x.
         graphics.setClip(
                 x - intTable[1],
                 intTable[5],
                 intTable[6],
                 this.trackLength + intTable[7]
         );
         // The thumb top is intTable[0] plus thumbOffset divided by intTable[3], and its height is
         // thumbLength.
         graphics.fillRect(
                 x,
                 intTable[0] + this.thumbOffset / intTable[3],
                 intTable[8],
                 this.thumbLength
         );
      }
   }

   public final void setLengths(int contentLength, int trackLength) {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      // Content shorter than the track hides the bar and leaves the stored lengths as they were.
      if (contentLength < trackLength) {
         this.hidden = intTable[1] != 0;
      } else {
         this.hidden = intTable[0] != 0;
         this.contentLength = contentLength;
         this.trackLength = trackLength;
         // Thumb length is the track squared over the content: track 100 and content 400 give 25,
         // while track 10 and content 150 give 100 / 150 = 0, which falls back to intTable[1].
         this.thumbLength = trackLength * trackLength / contentLength;
         if (this.thumbLength <= 0) {
            this.thumbLength = intTable[1];
         }
      }
   }

   private static String decodeString(byte[] data) {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for (int i = 0; i < length; ++i) {
         decoded[i] = (byte) (
                 (
                         (data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255)
                                 - (key[i & 15] & 255)
                 ) & 255
         );
      }

      int hash = 0;

      for (int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 255) & '\uffff';
      }

      hash &= '\uffff';
      int checksum = ((data[length] & 255) << 8 | data[length + 1] & 255) & '\uffff';
      if (hash != checksum) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initEncodedStrings() {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      encodedStrings = decodeString(
              new byte[]{}
      );
   }

   /* Updates the scrollbar thumb offset from the current scroll position */
   public final void updatePosition(int position, int viewHeight) {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      // Stored even while hidden, so drawScrollbar tests the latest values.
      this.position = position;
      this.viewHeight = viewHeight;
      if (
              !this.hidden
                      && (
                      MathUtils.abs(viewHeight - position) > intTable[2]
                              || GameState.gridCursor.velocityX != 0
                              || GameState.gridCursor.dragging
              )
      ) {
         // Multiplying and dividing by the same intTable[3] leaves contentLength unchanged unless
         // the product overflows.
         int scaledContent = this.contentLength * intTable[3] / intTable[3];
         // Evaluation runs left to right, so position * intTable[3] / contentLength is truncated
         // before it is multiplied by trackLength; the offset therefore moves in whole multiples
         // of trackLength.
         this.thumbOffset = position * intTable[3]
                 / scaledContent
                 * (this.trackLength * intTable[3] / intTable[3]);
      }
   }

   private static void initIntTable() {
      int guard = opaqueSeed;
      if (opaqueSeed != opaqueSeed) {
         guard = opaqueSeed;
      }

      String packed = encodedStrings;
      // Four characters make one int, top byte first; leftover characters are dropped.
      int count = packed.length() / 4;
      intTable = new int[count];

      for (int i = 0; i < count; ++i) {
         intTable[i] = packed.charAt(i * 4) << 24
                 | packed.charAt(i * 4 + 1) << 16
                 | packed.charAt(i * 4 + 2) << 8
                 | packed.charAt(i * 4 + 3);
      }
   }
}
