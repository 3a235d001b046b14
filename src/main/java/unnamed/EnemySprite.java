/*
 * Moves and draws one scripted sprite on the map. Each reset call is one tick: it advances looping
 * counters and then walks the sprite along x through a script of steps. Each step pairs a per-tick
 * x offset in frameOffsets with a tick count in frameHolds. paint reads those counters to choose
 * the animation frame and overlays. Every threshold comes from the static constants table, which
 * the static block fills from a checksummed byte string before any instance exists, so the
 * constructor can read it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class EnemySprite extends Mover {

   /**
    * Starts at constants[0]; after the script ends it is overwritten with the screen's phase
    * number, so the finish handling in reset runs only while it still holds that start value.
    */
   private byte drops;
   public short speed4;
   public byte unitKind;
   public short spriteIndex;
   public byte layer;
   public int hitCount;
   /**
    * Per-step x offsets, indexed by frameIndex4; reset expects this array to be at least as long
    * as frameHolds.
    */
   public short[] frameOffsets;
   /**
    * Ticks left in each step; reset decrements the entries in place, so a script array is used up
    * as it plays.
    */
   public short[] frameHolds;
   private int bobPhase;
   public byte frameIndex4;
   private byte animFrame;
   private byte showShadow;
   private byte fadeTimer;
   private byte showMarker;
   private static int opaqueSelf;
   private static int[] constants;
   private static String encodedStrings;
   
   public EnemySprite(PacketHandler3 handler) {
      this.drops = (byte)constants[0];
      this.showShadow = (byte)constants[1];
      this.showMarker = (byte)constants[1];
      this.fadeTimer = (byte)constants[2];
      this.bobPhase = constants[3];
   }

   @Override
   public final void reset() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      // animFrame loops from constants[3] up to just below constants[0]; paint divides it by
      // constants[7] to pick a levelImages frame.
      this.animFrame += constants[4];
      if(this.animFrame >= constants[0]) {
         this.animFrame = (byte)constants[3];
      }

      // fadeTimer counts up and stops at constants[5]; paint shows a digit overlay only while it
      // is below that.
      if(this.fadeTimer < constants[5]) {
         this.fadeTimer += constants[4];
      }

      this.bobPhase += constants[4];
      if(this.bobPhase >= constants[2]) {
         this.bobPhase = constants[3];
      }

      // timer picks the column of GameScreen3.decodedTable used by paint; it wraps only when it
      // lands exactly on constants[6].
      this.timer += constants[4];
      if(this.timer == constants[6]) {
         this.timer = constants[3];
      }

      // Movement runs only while the sprite is left of one tile column past the map's width, in
      // tile units times tileSize.
      if(this.posX < (LevelMap.mapWidth + constants[4]) * LevelMap.tileSize) {
         // Scripted path: there is a script, the current step is within frameHolds, and the
         // screen's intro has finished.
         if(this.frameHolds != null && this.frameIndex4 < this.frameHolds.length && GameScreen3.getInstance().introTimer <= 0) {
            this.posX += this.frameOffsets[this.frameIndex4];
            // A zero offset means the sprite stands still this tick, so it takes state
            // constants[7]; any other offset gives the moving state constants[4].
            if(this.frameOffsets[this.frameIndex4] == 0) {
               this.state = (byte)constants[7];
            } else {
               this.state = (byte)constants[4];
            }

            this.frameHolds[this.frameIndex4] -= constants[4];
            // When the step's tick count runs out, the sprite moves to the next step, and the new
            // step's offset can trigger one overlay. A zero offset restarts the fade count once it
            // has finished. An offset of constants[7] or constants[9] starts the shadow or marker
            // countdown, each only if it is idle at constants[1].
            if(this.frameHolds[this.frameIndex4] <= 0) {
               this.frameIndex4 += constants[4];
               if(this.frameIndex4 < this.frameOffsets.length) {
                  if(this.fadeTimer == constants[5] && this.frameOffsets[this.frameIndex4] == 0) {
                     this.fadeTimer = (byte)constants[3];
                  } else if(this.showShadow == constants[1] && this.frameOffsets[this.frameIndex4] == constants[7]) {
                     this.showShadow = (byte)constants[8];
                  } else if(this.showMarker == constants[1] && this.frameOffsets[this.frameIndex4] == constants[9]) {
                     this.showMarker = (byte)constants[8];
                  }
               }
            }
         } else {
            // Past the script, or with no script, the sprite takes state constants[3] and keeps
            // drifting by the last step's offset once the intro is over.
            this.state = (byte)constants[3];
            if(this.frameOffsets != null && GameScreen3.getInstance().introTimer <= 0) {
               this.posX += this.frameOffsets[this.frameOffsets.length - constants[4]];
            }

            // When the script has run out, the sprite claims the screen's current phase number and
            // bumps it. Sprites that finish one after another get 0, 1, 2 and so on, starting from
            // whatever phase held.
            if(this.drops == constants[0] && this.frameHolds != null && this.frameIndex4 >= this.frameHolds.length) {
               GameScreen3 screen = GameScreen3.getInstance();
               byte phase = screen.phase;
               screen.phase = (byte)(phase + constants[4]);
               this.drops = phase;
            }
         }

         // showShadow and showMarker are countdowns: set to constants[8] by a step, then lowered
         // one tick at a time, and drawn by paint while they are zero or above.
         if(this.showShadow >= 0) {
            this.showShadow -= constants[4];
         }

         if(this.showMarker >= 0) {
            this.showMarker -= constants[4];
         }
      }

   }

   // Decodes the packed bytes and checks them against the trailing 16-bit checksum.
   private static String decodeString(byte[] data) {
      // The last two bytes of data are a big-endian 16-bit checksum over the decoded bytes, and
      // everything before them is the payload. A checksum mismatch or an encoding failure yields
      // the empty string.
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // Rolling hash kept to 16 bits: decoded bytes {1, 2} give 0*31+1 = 1, then 1*31+2 = 33.
         checksum = checksum * 31 + (decoded[i] & 255) & 65535;
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if(checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void paint(Graphics graphics) {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      SpriteImage sprite;
      // Nothing is drawn when the cached sprite's flags equal constants[1].
      if((sprite = GameData.getTimedCacheA(this.spriteIndex)).flags != constants[1]) {
         // The sprite image is a vertical strip of constants[9] equal frames. The frame row comes
         // from decodedTable[state][timer], and map positions are scaled by Sprite.screenHeight.
         int frameHeight = sprite.height / constants[9];
         graphics.drawRegion(sprite.image, constants[3], GameScreen3.decodedTable[this.state][this.timer] * frameHeight, sprite.width, frameHeight, constants[3], this.posX * Sprite.screenHeight, ((Sprite) this).posY * Sprite.screenHeight, constants[10]);
         // In battle, a nonzero hitCount is drawn as text to the upper left of the sprite.
         if(GameScreen3.getInstance().inBattle && this.hitCount > 0) {
            GameState.font.drawText(graphics, new StringBuilder().append(this.hitCount).toString(), this.posX * Sprite.screenHeight - sprite.width / constants[7] - constants[11] * Sprite.screenHeight, ((Sprite) this).posY * Sprite.screenHeight - BaseScreen3.keyRepeat / constants[7] - constants[12] * Sprite.screenHeight, constants[4]);
         }

         if(this.showShadow >= 0) {
            graphics.drawImage(GameScreen3.backgroundImage, this.posX * Sprite.screenHeight + sprite.width / constants[7], ((Sprite) this).posY * Sprite.screenHeight - frameHeight, constants[10]);
         }

         if(this.fadeTimer < constants[5]) {
            graphics.drawImage(GameScreen3.digitImages[this.fadeTimer / constants[12]], this.posX * Sprite.screenHeight, ((Sprite) this).posY * Sprite.screenHeight, constants[12]);
         }

         if(this.showMarker >= 0) {
            graphics.drawImage(GameScreen3.cardImage, this.posX * Sprite.screenHeight + sprite.width / constants[7], ((Sprite) this).posY * Sprite.screenHeight - frameHeight, constants[10]);
            graphics.drawImage(GameScreen3.levelImages[this.animFrame / constants[7]], this.posX * Sprite.screenHeight - sprite.width / constants[7], ((Sprite) this).posY * Sprite.screenHeight, constants[12]);
         }

         // The bobbing icon marks the sprite whose turnCount matches the player's. bobPhase lifts
         // it by up to constants[2]/constants[7] pixels before wrapping.
         if(this.turnCount == GameMidlet.player.turnCount) {
            graphics.drawImage(GameScreen2.iconImage, this.posX * Sprite.screenHeight, ((Sprite) this).posY * Sprite.screenHeight - frameHeight - this.bobPhase / constants[7] - constants[0] * Sprite.screenHeight, constants[12]);
         }
      }

   }

   // Packs each group of four chars into one int of the constants table.
   private static void initConstants() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      String source = encodedStrings;
      int length = source.length();
      int count = length / 4;
      constants = new int[count];

      for(int i = 0; i < count; ++i) {
         // Each int takes four chars, high char first, and any chars left over after the last full
         // group of four are dropped.
         constants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
      }

   }

   private static void initEncodedStrings() {
      if(opaqueSelf != opaqueSelf) {
         int ignored = opaqueSelf;
      }

      encodedStrings = decodeString(new byte[]{});
   }

   static {
      // encodedStrings must be decoded first, because initConstants reads it.
      initEncodedStrings();
      initConstants();
   }
}
