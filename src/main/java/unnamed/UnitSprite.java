/*
 * Draws a map unit as an image with optional effect copies at random offsets, a level number and,
 * while a countdown runs, a timer label. reset is meant to be called repeatedly: at most once per
 * second it lowers ticksLeft, sends a network message when the countdown hits zero, and on the
 * first call after the image is cached sizes the spread and generates the random offsets that
 * paint later reads. paint draws only when the unit is flagged by type or its horizontal extent
 * overlaps the camera window.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitSprite extends MapMarker {
   public short imageId;
   public int ticksLeft;
   /**
    * Zero means the spread has not yet been computed from the cached image.
    */
   private int spreadX;
   public byte[] offsetX;
   public byte[] offsetY;
   /**
    * Starts at zero, so the first reset call always passes the one-second test.
    */
   public long lastTickTime;
   private static int[] numbers;
   public short frameCount;
   private int spreadY;
   public short effectId;
   private static String numberData;
   public short level;
   private static int opaqueGuard;

   // Decodes an obfuscated string; yields an empty string when the checksum does not match.
   private static String decode(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Payload length excludes the two trailing checksum bytes.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255)) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & 0xffff;
      }

      // A mismatched checksum gives an empty string, and initNumbers then builds an empty array.
      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   // Unpacks four chars of the decoded string into each int.
   private static void initNumbers() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String data = numberData;
      // Any incomplete final group of four chars is ignored.
      int count = data.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         numbers[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
      }

   }

   static {
      initStrings();
      initNumbers();
   }

   public UnitSprite() {
      this.spreadX = numbers[0];
      this.spreadY = numbers[0];
   }

   @Override
   public final void reset() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Throttles the countdown to one step per 1000 ms, however often reset is called.
      if(System.currentTimeMillis() - this.lastTickTime >= 1000L) {
         if(this.ticksLeft > 0) {
            this.ticksLeft -= numbers[1];
            // Exact equality, so the message is sent only on the step that lands on zero.
            if(this.ticksLeft == 0) {
               NetworkSender sender;
               (sender = NetworkSender.getInstance()).open((byte)numbers[2]);
               sender.finish();
            }
         }

         this.lastTickTime = System.currentTimeMillis();
         SpriteImage image;
         // Waits until the cached image reports a width, and computes the spread only once.
         if((image = GameDataStore.getCacheEntry(this.imageId)).width > 0 && this.spreadX == 0) {
            this.spreadX = image.width / numbers[3] << numbers[1];
            this.spreadY = image.height / numbers[4];
            UnitSprite sprite = this;
            if(this.frameCount > 0) {
               // Random count starting at numbers[3]; each offset is a random value within the
               // spread less numbers[5], shifted by that range divided by numbers[4], then
               // truncated to a byte.
               int count = MathUtils.randomInt(numbers[3]) + numbers[3];
               this.offsetX = new byte[count];
               this.offsetY = new byte[count];

               for(int index = numbers[0]; index < count; ++index) {
                  sprite.offsetX[index] = (byte)(MathUtils.randomInt(sprite.spreadX - numbers[5]) - (sprite.spreadX - numbers[5]) / numbers[4]);
                  sprite.offsetY[index] = (byte)(MathUtils.randomInt(sprite.spreadY - numbers[5]) - (sprite.spreadY - numbers[5]) / numbers[4]);
               }
            }
         }
      }

   }

   @Override
   public final void paint(Graphics graphics) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Units with type of 0 or more always draw; others draw only if their scaled x plus or minus
      // spreadX divided by numbers[4] overlaps the camera's x range.
      if(this.type >= 0 || this.posX * Sprite.screenHeight + this.spreadX / numbers[4] >= Camera.getInstance().currentX && this.posX * Sprite.screenHeight - this.spreadX / numbers[4] <= Camera.getInstance().currentX + GameState.screenWidth) {
         GameDataStore.drawItemImage(graphics, this.imageId, this.posX * Sprite.screenHeight, this.posY * Sprite.screenHeight, numbers[6]);
         if(this.frameCount > 0 && this.offsetX != null) {
            for(int index = numbers[0]; index < this.offsetX.length; ++index) {
               // Effect copies are placed above the image by its height over numbers[4] plus
               // numbers[7], moved by each stored offset.
               GameDataStore.drawItemImage(graphics, this.effectId, this.posX * Sprite.screenHeight + this.offsetX[index], this.posY * Sprite.screenHeight - (GameDataStore.getCacheEntry(this.imageId).height / numbers[4] + numbers[7]) + this.offsetY[index], numbers[3]);
            }
         }

         // Labels sit above the image; an active countdown pushes them up by an extra pendingKey.
         int labelOffset = GameDataStore.getCacheEntry(this.imageId).height + BaseScreen3.lastKey;
         if(this.ticksLeft > 0) {
            labelOffset += BaseScreen3.pendingKey;
         }

         GameDataStore.drawItemImage(graphics, this.effectId, (this.posX - numbers[8]) * Sprite.screenHeight, this.posY * Sprite.screenHeight - labelOffset, numbers[3]);
         GameState.font.drawText(graphics, (new StringBuilder("")).append(this.level).toString(), this.posX * Sprite.screenHeight, this.posY * Sprite.screenHeight - labelOffset - BaseScreen3.lastKey / numbers[4], numbers[0]);
         if(this.ticksLeft > 0) {
            // Splits ticksLeft into three fields by numbers[9] and numbers[10]; the fields are
            // joined without zero padding.
            int hours = this.ticksLeft / numbers[9];
            int minutes = (this.ticksLeft - hours * numbers[9]) / numbers[10];
            int seconds = this.ticksLeft - hours * numbers[9] - minutes * numbers[10];
            GameState.smallFont.drawText(graphics, hours + ":" + minutes + ":" + seconds, (this.posX + numbers[3]) * Sprite.screenHeight, this.posY * Sprite.screenHeight - labelOffset + GameState.font.getLineHeight() / numbers[4] + numbers[4] * Sprite.screenHeight, numbers[4]);
         }
      }

   }

   private static void initStrings() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      numberData = decode(new byte[]{});
   }
}
