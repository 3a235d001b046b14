/*
 * An animated effect that draws frames of the AnimatedSprite found by frameId and removes itself
 * from its LevelMap list when it ends. When state2 is 0, paint() first moves the effect to a
 * tracked sprite plus its offsets, then draws the current frame. reset() advances the frame
 * counter and detaches once the counter reaches the animation's frame count or the animation can
 * no longer be found. state2 also selects which of four LevelMap lists the object is removed from.
 * Default offsets, kind and starting frame come from a static int table built at class load.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation extends Mover {
   private static String decodedStrings;
   private static int[] numericTable;
   private static int opacityFlag;
   /**
    * Id of the sprite to follow when state2 is 0.
    */
   public int sourceIndex;
   public short offsetX;
   public short offsetY;
   /**
    * Current frame, advanced in reset() and passed to drawFrame().
    */
   private byte frameIndex3;
   /**
    * Selects both tracking (only 0 follows a sprite) and the LevelMap list: 0 sprites, 1 effects,
    * 2 extraSprites, 3 overlaySprites.
    */
   public byte state2;
   public short frameId;

   public SpriteAnimation() {
      // Needs at least two table entries. Entry 0 seeds both offsets and the starting frame.
      this.offsetY = this.offsetX = (short)numericTable[0];
      this.kind = (byte)numericTable[1];
      this.frameIndex3 = (byte)numericTable[0];
   }

   private static void initDecodedStrings() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      decodedStrings = decodeString(new byte[0]);
   }

   @Override
   public final void paint(Graphics graphics) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // Drawing is skipped only while menuTimer is positive and the item grid menu is the active
      // menu.
      if(GameState.menuTimer <= 0 || GameState.activeMenu != ItemGridMenu.getInstance()) {
         AnimatedSprite animation = GameData.findSlotById(this.frameId);
         // If no animation matches frameId, nothing is drawn, but the effect stays in its list.
         if(animation != null) {
            if(this.state2 == 0) {
               Sprite anchor;
               // If the followed sprite is gone, the effect removes itself instead of drawing at a
               // stale position.
               if((anchor = LevelMap.findSpriteById(this.sourceIndex)) == null) {
                  this.detachFromList();
                  return;
               }

               // Example: an anchor at (40, 20) with offsets (3, -5) gives a draw position of (43,
               // 15).
               this.posX = anchor.posX + this.offsetX;
               this.posY = anchor.posY + this.offsetY;
            }

            animation.drawFrame(graphics, this.posX, this.posY, this.frameIndex3);
            return;
         }
      }

   }

   @Override
   public final void reset() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      AnimatedSprite animation;
      if((animation = GameData.findSlotById(this.frameId)) != null) {
         // The step is table entry 2. A missing animation skips straight to detaching.
         this.frameIndex3 += numericTable[2];
         // The effect stays alive while the counter is a valid index into animIndices. For
         // example, length 4 keeps frames 0 to 3.
         if(this.frameIndex3 < animation.animIndices.length) {
            return;
         }
      }

      this.detachFromList();
   }

   // Packs every four characters of the decoded string into one int.
   private static void initNumericTable() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      String source = decodedStrings;
      int count = source.length() / 4;
      numericTable = new int[count];

      for(int index = 0; index < count; ++index) {
         numericTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   private void detachFromList() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // Any state2 outside 0 to 3 removes nothing, leaving the object in whatever list holds it.
      switch(this.state2) {
      case 0:
         LevelMap.sprites.removeElement(this);
         return;
      case 1:
         LevelMap.effects.removeElement(this);
         return;
      case 2:
         LevelMap.extraSprites.removeElement(this);
         return;
      case 3:
         LevelMap.overlaySprites.removeElement(this);
      default:
      }
   }

   // Decodes the bytes and checks them against the trailing 16-bit checksum.
   private static String decodeString(byte[] encoded) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[(index * 7 + 3 & 15)] & 255) - (key[(index & 15)] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // A checksum mismatch yields an empty string and therefore an empty numericTable.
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

   static {
      // initNumericTable reads decodedStrings, so it must come second.
      initDecodedStrings();
      initNumericTable();
   }
}
