/*
 * Holds one player's settings in static fields and moves them to and from a per-player record
 * stored as semicolon-separated text. load resets every field to its default before overlaying
 * saved values, and saveConfig writes them back in the same field order. validate checks
 * user-entered text against bounds from the static table. Defaults, bounds, field positions and
 * calendar fields all come from a table unpacked in the static initialiser, so nothing here works
 * before that block has run.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class GameSettings {
   private static int opaqueGuard;
   private static String keyPrefix;
   private static String invalidValue;
   private static String rangeError;
   private static String okValue;
   private static String levelNameOne;
   private static String levelNameTwo;
   private static String levelNameThree;
   private static String packedNumbers;
   public static final String[] levelNames;
   public static int primaryLimit;
   public static int secondaryLimit;
   public static int tertiaryLimit;
   public static boolean firstFlag;
   public static boolean secondFlag;
   public static int levelIndex;
   private static int[] intTable;

   /**
    * The record key is keyPrefix plus the player name, and a null name becomes the text "null".
    * The six fields are written in the order load reads them back, with each flag stored as table
    * entry 2 when set and entry 1 when clear.
    */
   public static boolean saveConfig(String playerName) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      return RecordStorage.writeString(keyPrefix.concat(String.valueOf(playerName)), primaryLimit + ";" + secondaryLimit + ";" + tertiaryLimit + ";" + (firstFlag ? intTable[2] : intTable[1]) + ";" + (secondFlag ? intTable[2] : intTable[1]) + ";" + levelIndex + ";");
   }

   public static String validate(String primaryText, String secondaryText, String tertiaryText) {
      int var3;
      if ((var3 = opaqueGuard) != opaqueGuard) {
         var3 = opaqueGuard;
      }

      int primary = parseIntOrDefault(primaryText);
      int secondary = parseIntOrDefault(secondaryText);
      int tertiary = parseIntOrDefault(tertiaryText);
      // The checks run in order and the first failure wins: a primary outside 1 to entry 7 gives
      // invalidValue, then a secondary outside 0 to entry 3 gives rangeError. If both pass,
      // okValue is returned only when tertiary is zero or below, otherwise null. Text that cannot
      // be parsed counts as table entry 8.
      return primary > 0 && primary <= intTable[7] ? (secondary >= 0 && secondary <= intTable[3] ? (tertiary <= 0 ? okValue : null) : rangeError) : invalidValue;
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decodeString(byte[] var0) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      // As in the other decoders, the last two bytes hold the 16-bit checksum of the decoded
      // payload and are not part of the result.
      int var1 = var0.length - 2;
      byte[] var5 = new byte[var1];
      byte[] var6 = new byte[]{};

      for (int var2 = 0; var2 < var1; ++var2) {
         var5[var2] = (byte)((var0[var2] & 255 ^ var2 * 13 & 255 ^ var6[var2 * 7 + 3 & 15] & 255) - (var6[var2 & 15] & 255) & 255);
      }

      int var4 = 0;

      for (int var7 = 0; var7 < var1; ++var7) {
         var4 = var4 * 31 + (var5[var7] & 255) & '\uffff';
      }

      if (var4 != ((var0[var1] & 255) << 8 | var0[var1 + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(var5, 0, var1, "UTF-8");
         } catch (Exception var3) {
            return "";
         }
      }
   }

   // Unpacks four chars per int from the decoded table string.
   private static void initIntTable() {
      if (opaqueGuard != opaqueGuard) {
         int var2 = opaqueGuard;
      }

      String var0;
      int var1 = (var0 = packedNumbers).length() / 4;
      intTable = new int[var1];

      for (int var3 = 0; var3 < var1; ++var3) {
         // Chars are packed big-endian four at a time, so a string whose length is not a multiple
         // of four loses its trailing chars.
         intTable[var3] = var0.charAt(var3 * 4) << 24 | var0.charAt(var3 * 4 + 1) << 16 | var0.charAt(var3 * 4 + 2) << 8 | var0.charAt(var3 * 4 + 3);
      }
   }

   static int parseIntAt(String[] parts, int index, int fallback) {
      if (opaqueGuard != opaqueGuard) {
         int var4 = opaqueGuard;
      }

      try {
         // An index past the end, a null element or text that is not an integer all yield the
         // fallback, so a short or damaged record keeps the earlier values. Surrounding spaces are
         // ignored.
         return index < parts.length ? Integer.parseInt(parts[index].trim()) : fallback;
      } catch (Exception e) {
         return fallback;
      }
   }

   /**
    * Returns how many milliseconds remain until the given hour today, with the smaller calendar
    * fields cleared. With rollOver false, a time already reached gives 0. With rollOver true it
    * moves to the next day: a target of 1000 and a now of 1500 give 1000 + 86400000 - 1500 =
    * 86399500.
    */
   public static long millisUntilTime(long nowMillis, int hour, boolean rollOver) {
      if (opaqueGuard != opaqueGuard) {
         int var6 = opaqueGuard;
      }

      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(new Date(nowMillis));
      // The calendar field numbers come from table entries 9 to 12; the first receives the hour
      // and the other three are set to entry 1.
      calendar.set(intTable[9], hour);
      calendar.set(intTable[10], intTable[1]);
      calendar.set(intTable[11], intTable[1]);
      calendar.set(intTable[12], intTable[1]);
      long targetMillis = calendar.getTime().getTime();
      if (!rollOver && nowMillis >= targetMillis) {
         return 0L;
      } else {
         if (targetMillis <= nowMillis) {
            // One day is added as a fixed 86400000 ms rather than through the calendar.
            targetMillis += 86400000L;
         }

         return targetMillis - nowMillis;
      }
   }

   /**
    * Null or non-numeric text lands in the catch and gives table entry 8 instead of throwing.
    */
   static int parseIntOrDefault(String text) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      try {
         return Integer.parseInt(text.trim());
      } catch (Exception e) {
         return intTable[8];
      }
   }

   public static void load(String playerName) {
      if (opaqueGuard != opaqueGuard) {
         int var6 = opaqueGuard;
      }

      // Defaults are applied first, so a player with no saved record, or with missing fields, gets
      // the defaults rather than the previous player's values.
      primaryLimit = intTable[0];
      secondaryLimit = intTable[1];
      tertiaryLimit = intTable[0];
      boolean defaultFlag = intTable[1] != 0;
      firstFlag = intTable[1] != 0;
      secondFlag = defaultFlag;
      levelIndex = intTable[1];
      String saved;
      if ((saved = RecordStorage.readString(keyPrefix.concat(String.valueOf(playerName)))) != null) {
         String[] parts;
         // Field positions in the split record are table entries 1 to 6, matching the order
         // saveConfig writes. Each field falls back to the value just set.
         primaryLimit = parseIntAt(parts = KeyValueStore.split(saved, ";"), intTable[1], primaryLimit);
         secondaryLimit = parseIntAt(parts, intTable[2], secondaryLimit);
         tertiaryLimit = parseIntAt(parts, intTable[3], tertiaryLimit);
         // The stored number selects entry 2 when it equals entry 2 and entry 1 otherwise, and the
         // flag is bit 0 of the chosen entry.
         firstFlag = ((parseIntAt(parts, intTable[4], intTable[1]) == intTable[2] ? intTable[2] : intTable[1]) & 1) != 0;
         secondFlag = ((parseIntAt(parts, intTable[5], intTable[1]) == intTable[2] ? intTable[2] : intTable[1]) & 1) != 0;
         // A saved level index outside levelNames, such as a negative value or one equal to its
         // length, is replaced by table entry 1, so levelIndex can always index levelNames.
         if ((levelIndex = parseIntAt(parts, intTable[6], levelIndex)) < 0 || levelIndex >= levelNames.length) {
            levelIndex = intTable[1];
         }
      }

   }

   private static void initStrings() {
      if (opaqueGuard != opaqueGuard) {
         int var0 = opaqueGuard;
      }

      // All string constants are produced here before initIntTable runs, because it needs
      // packedNumbers.
      keyPrefix = decodeString(new byte[]{});
      invalidValue = decodeString(new byte[]{});
      byte[] var10 = new byte[48];
      var10[0] = 14;
      var10[1] = -47;
      var10[2] = 63;
      var10[3] = 8;
      var10[4] = -125;
      var10[5] = -102;
      var10[6] = 71;
      var10[7] = -122;
      var10[8] = -64;
      var10[9] = 52;
      var10[10] = -46;
      var10[11] = -71;
      var10[12] = -101;
      var10[13] = 91;
      var10[14] = 110;
      var10[15] = 17;
      var10[16] = -12;
      var10[17] = 1;
      var10[18] = -49;
      var10[19] = -50;
      var10[20] = 122;
      var10[21] = 6;
      var10[22] = -122;
      var10[23] = 36;
      var10[24] = -42;
      var10[25] = 72;
      var10[26] = -121;
      var10[27] = 106;
      var10[28] = -50;
      var10[29] = -33;
      var10[30] = 8;
      var10[31] = -63;
      var10[32] = 83;
      var10[34] = 8;
      var10[35] = 121;
      var10[36] = 114;
      var10[37] = -10;
      var10[38] = 110;
      var10[39] = -19;
      var10[40] = -26;
      var10[41] = 24;
      var10[42] = -21;
      var10[44] = -98;
      var10[45] = -43;
      var10[46] = -49;
      var10[47] = 104;
      rangeError = decodeString(var10);
      okValue = decodeString(new byte[]{});
      levelNameOne = decodeString(new byte[]{});
      levelNameTwo = decodeString(new byte[]{});
      byte[] var1 = new byte[25];
      var1[0] = -97;
      var1[2] = 101;
      var1[3] = 126;
      var1[4] = 12;
      var1[5] = -99;
      var1[6] = -122;
      var1[7] = -33;
      var1[8] = -84;
      var1[9] = 71;
      var1[10] = -46;
      var1[11] = -72;
      var1[12] = -10;
      var1[13] = 118;
      var1[14] = -37;
      var1[15] = -33;
      var1[16] = -21;
      var1[17] = 31;
      var1[18] = -44;
      var1[19] = 73;
      var1[20] = -14;
      var1[21] = 123;
      var1[22] = 85;
      var1[23] = 94;
      var1[24] = 51;
      levelNameThree = decodeString(var1);
      packedNumbers = decodeString(new byte[]{});
   }

   static {
      initStrings();
      initIntTable();
      // The names array is sized by table entry 4 and filled at entries 1, 2 and 3; any other slot
      // stays null.
      String[] names = new String[intTable[4]];
      names[intTable[1]] = levelNameOne;
      names[intTable[2]] = levelNameTwo;
      names[intTable[3]] = levelNameThree;
      levelNames = names;
      // Defaults are also set at class load, so the public fields have values even if load is
      // never called.
      primaryLimit = intTable[0];
      secondaryLimit = intTable[1];
      tertiaryLimit = intTable[0];
      levelIndex = intTable[1];
   }
}
