/*
 * Draws a unit's information panel: the unit sprite, an optional badge beside it, the unit's name,
 * a bonus line, an ammo line, a horizontally scrolling text line and, while clicks are locked, one
 * more line. Layout positions and sizes come from constants unpacked at class load and multiplied
 * by BaseScreen3.stepSize, so the layout scales with the screen step. Each optional line advances
 * lineY by one line height, so later lines move up when an earlier one is skipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class StatsPanel extends MenuItem {
   private static int guard;
   private static int[] numbers;
   /**
    * Text drawn after the stat lines; when it is wider than the limit, its scroll offset advances
    * on each draw.
    */
   private final ScrollText hud;
   private static String strings;
   /**
    * The unit whose sprite, name and stats are drawn.
    */
   private final Unit hero;
   /**
    * May be null, in which case no badge is drawn.
    */
   private final MovingCharacter badge;
   /**
    * Separator placed between the two figures on the bonus and ammo lines.
    */
   private static String suffix;

   StatsPanel(String title, Action action, Unit hero, MovingCharacter badge, ScrollText hud) {
      super((String)null, (Action)null);
      this.hero = hero;
      this.badge = badge;
      this.hud = hud;
   }

   private static String decodeString(byte[] data) {
      if(guard != guard) {
         ;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for(int n = 0; n < length; ++n) {
         decoded[n] = (byte)((data[n] & 255 ^ n * 13 & 255 ^ key[n * 7 + 3 & 15] & 255) - (key[n & 15] & 255) & 255);
      }

      int hash = 0;

      for(int n = 0; n < length; ++n) {
         hash = hash * 31 + (decoded[n] & 255) & '\uffff';
      }

      if(hash != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initStrings() {
      if(guard != guard) {
         ;
      }

      // suffix is decoded first. The 38-byte array then holds 36 payload bytes plus the 2 checksum
      // bytes, and draw reads numbers indexes 0 to 8 from its result.
      suffix = decodeString(new byte[]{});
      byte[] data = new byte[38];
      data[0] = (byte)37;
      data[1] = (byte)-36;
      data[2] = (byte)-28;
      data[3] = (byte)2;
      data[4] = (byte)-66;
      data[5] = (byte)74;
      data[6] = (byte)-28;
      data[7] = (byte)-30;
      data[8] = (byte)-25;
      data[9] = (byte)16;
      data[10] = (byte)-56;
      data[11] = (byte)3;
      data[12] = (byte)57;
      data[13] = (byte)-66;
      data[15] = (byte)-93;
      data[16] = (byte)-11;
      data[17] = (byte)12;
      data[18] = (byte)20;
      data[19] = (byte)8;
      data[20] = (byte)-114;
      data[21] = (byte)26;
      data[22] = (byte)-76;
      data[23] = (byte)119;
      data[24] = (byte)-73;
      data[25] = (byte)32;
      data[26] = (byte)24;
      data[27] = (byte)79;
      data[28] = (byte)-55;
      data[29] = (byte)110;
      data[30] = (byte)48;
      data[31] = (byte)76;
      data[32] = (byte)-123;
      data[33] = (byte)124;
      data[34] = (byte)68;
      data[35] = (byte)-29;
      data[36] = (byte)64;
      data[37] = (byte)67;
      strings = decodeString(data);
   }

   private static void initNumbers() {
      if(guard != guard) {
         ;
      }

      String packed = strings;
      int count = packed.length() / 4;
      numbers = new int[count];

      for(int n = 0; n < count; ++n) {
         numbers[n] = packed.charAt(n * 4) << 24 | packed.charAt(n * 4 + 1) << 16 | packed.charAt(n * 4 + 2) << 8 | packed.charAt(n * 4 + 3);
      }

   }

   static {
      initStrings();
      // Runs after initStrings so that strings is already set when it is unpacked.
      initNumbers();
   }

   @Override
   public final void draw(Graphics graphics, int x, int y) {
      if(guard != guard) {
         ;
      }

      Unit unit;
      (unit = this.hero).render(graphics, Console.areaWidth / numbers[0], numbers[1] * BaseScreen3.stepSize, numbers[2] != 0);
      if(this.badge != null) {
         // The badge sits numbers[3] steps to the right of the sprite at the same y and receives
         // the unit's offsetX.
         this.badge.paintWithShadow(graphics, Console.areaWidth / numbers[0] + numbers[3] * BaseScreen3.stepSize, numbers[1] * BaseScreen3.stepSize, unit.offsetX);
      }

      // Both the start y and the line height scale with stepSize; numbers[3] also sets the badge's
      // horizontal gap.
      int lineY = numbers[4] * BaseScreen3.stepSize;
      int lineHeight = numbers[3] * BaseScreen3.stepSize;
      GameState.font.drawText(graphics, StringTable.nameLabel + ((Mover)unit).label, numbers[5], lineY, numbers[5]);
      // For the player's team, the bonus figures come from the global player stats; for other
      // units, they come from the unit's own fields. Either way, the line appears only when at
      // least one figure is positive.
      if(unit.team == GameMidlet.player.team) {
         if(GameMidlet.playerStats.flatBonus > 0 || GameMidlet.playerStats.percentBonus > 0) {
            lineY += lineHeight;
            // The percent figure and "%" are always appended here: flatBonus 5 and percentBonus 0
            // give the label, "5", suffix, then "0%".
            GameState.font.drawText(graphics, (new StringBuffer(String.valueOf(StringTable.labels[numbers[5]]))).append(GameMidlet.playerStats.flatBonus).append(suffix).append(GameMidlet.playerStats.percentBonus).append("%").toString(), numbers[5], lineY, numbers[5]);
         }
      } else if(unit.courseX > 0 || unit.directionIndex > 0) {
         lineY += lineHeight;
         // Unlike the player branch, the percent part is omitted when directionIndex is 0; courseX
         // 4 with directionIndex 0 gives the label, "4", suffix.
         GameState.font.drawText(graphics, (new StringBuffer(String.valueOf(StringTable.labels[numbers[5]]))).append(unit.courseX).append(suffix).append(unit.directionIndex > 0?unit.directionIndex + "%":"").toString(), numbers[5], lineY, numbers[5]);
      }

      // Shown only when ammo or layer is positive; the layer percent is omitted when layer is 0.
      if(unit.ammo > 0 || unit.layer > 0) {
         lineY += lineHeight;
         GameState.font.drawText(graphics, StringTable.labels[numbers[2]] + unit.ammo + suffix + (unit.layer > 0?unit.layer + "%":""), numbers[5], lineY, numbers[5]);
      }

      // The default shift is numbers[5]. The text scrolls only when it is wider than numbers[6]
      // steps, and a negative scrollOffset keeps the default.
      int scrollX = numbers[5];
      if(this.hud.width > numbers[6] * BaseScreen3.stepSize) {
         this.hud.scroll(numbers[7] * BaseScreen3.stepSize);
         if(this.hud.scrollOffset >= 0) {
            scrollX = this.hud.scrollOffset;
         }
      }

      // lineY is advanced inside the call, so this line sits one line below the last line drawn.
      GameState.font.drawText(graphics, this.hud.text, numbers[5] - scrollX, lineY += lineHeight, numbers[5]);
      if(GameScreen2.clickLocked) {
         // Drawn one line further down without updating lineY, so it is the panel's final line.
         GameState.font.drawText(graphics, StringTable.prefix + unit.stats[numbers[8]] + StringTable.chooseName(), numbers[5], lineY + lineHeight, numbers[5]);
      }

   }
}
