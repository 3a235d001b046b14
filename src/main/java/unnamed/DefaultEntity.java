/*
 * A periodic task that first keeps the game on the level stored in its table and then, while on
 * that level, sends a rectangle action at most once a minute, up to a fixed number of times.
 * update switches between these two modes and shares the attempt counter and the next-attempt
 * timestamp between calls. The display name and readiness come from static data built once when
 * the class loads.
 */
package unnamed;

public final class DefaultEntity extends Task {
   private static String displayName;
   private static int opaqueGuard;
   private static String packedTable;
   private int attempts;
   private long nextAttemptTime;
   private static int[] intTable;

   /**
    * When the level is wrong, a successful move pushes the next attempt a minute out, so the
    * action does not fire right after arriving. A failed move waits five seconds before the next
    * update retries. On the right level, an attempt at t=0 sets the next one to t=60000, so a call
    * at t=59999 does nothing.
    */
   @Override
   protected void update() {
      if (opaqueGuard != opaqueGuard) {
         int var4 = opaqueGuard;
      }

      GameActions actions;
      if ((actions = GameActions.instance).getLevelIndex() != intTable[1]) {
         if (TaskRunner.cleanUpAndMove(intTable[1])) {
            this.nextAttemptTime = System.currentTimeMillis() + 60000L;
         } else {
            CounterMonitor.pause(5000L);
         }

      } else {
         long now;
         // The clock is read only when attempts remain, and the counter grows by table entry 0
         // rather than by a literal 1.
         if (this.attempts < intTable[2] && (now = System.currentTimeMillis()) >= this.nextAttemptTime) {
            this.attempts += intTable[0];
            this.nextAttemptTime = now + 60000L;
            actions.sendRect(actions.getHeight(), actions.getWidth(), intTable[3], intTable[4]);
         }

      }
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decodeString51(byte[] var0) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      // The last two input bytes hold a big-endian 16-bit checksum, so an input shorter than two
      // bytes fails here with a negative array size.
      int var1 = var0.length - 2;
      byte[] var5 = new byte[var1];
      byte[] var6 = new byte[]{};

      for (int var2 = 0; var2 < var1; ++var2) {
         var5[var2] = (byte)((var0[var2] & 255 ^ var2 * 13 & 255 ^ var6[var2 * 7 + 3 & 15] & 255) - (var6[var2 & 15] & 255) & 255);
      }

      int var4 = 0;

      for (int var7 = 0; var7 < var1; ++var7) {
         // The checksum is a base-31 rolling hash kept to 16 bits: decoded bytes {1, 2} give 1,
         // then 1*31+2 = 33, so the trailer must be 0x00, 0x21.
         var4 = var4 * 31 + (var5[var7] & 255) & '\uffff';
      }

      if (var4 != ((var0[var1] & 255) << 8 | var0[var1 + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(var5, 0, var1, "UTF-8");
         } catch (Exception var2) {
            return "";
         }
      }
   }

   // Unpacks four chars per int from the decoded table string.
   private static void initIntTable() {
      int var2;
      if ((var2 = opaqueGuard) != opaqueGuard) {
         var2 = opaqueGuard;
      }

      String var0 = packedTable;
      // Each group of four chars becomes one int with the first char in the top byte, so chars 0,
      // 0, 1, 2 give 258. Chars past the last full group are dropped.
      int var3 = (var2 = var0.length()) / 4;
      intTable = new int[var3];

      for (int var5 = 0; var5 < var3; ++var5) {
         var2 = var5 * 4;
         int var9 = var5 * 4 + 1;
         int var11 = var5 * 4 + 2;
         int var1 = var5 * 4 + 3;
         int var4 = var0.charAt(var2) << 24;
         int var10 = var0.charAt(var9) << 16;
         int var7 = var0.charAt(var11) << 8;
         int var6 = var0.charAt(var1);
         intTable[var5] = var4 | var10 | var7 | var6;
      }

   }

   private static void initStrings() {
      int var2;
      if ((var2 = opaqueGuard) != opaqueGuard) {
         var2 = opaqueGuard;
      }

      byte[] var0 = new byte[25];
      var0[0] = 27;
      var0[1] = 11;
      var0[2] = -4;
      var0[3] = 42;
      var0[4] = 8;
      var0[5] = -10;
      var0[6] = 62;
      var0[7] = 122;
      var0[8] = 112;
      var0[9] = -24;
      var0[10] = -83;
      var0[11] = -60;
      var0[12] = 90;
      var0[13] = 52;
      var0[14] = -48;
      var0[16] = 111;
      var0[17] = -90;
      var0[18] = 77;
      var0[19] = 21;
      var0[20] = 122;
      var0[21] = 72;
      var0[22] = -31;
      var0[23] = 94;
      var0[24] = 51;
      displayName = decodeString51(var0);
      packedTable = decodeString51(new byte[]{});
   }

   @Override
   public String toString() {
      if (opaqueGuard != opaqueGuard) {
         int var2 = opaqueGuard;
      }

      return displayName;
   }

   /**
    * Ready exactly when table entry 0 is non-zero; the table is only assigned during class
    * loading, so the answer does not change afterwards.
    */
   @Override
   public boolean isReady() {
      if (opaqueGuard != opaqueGuard) {
         int var2 = opaqueGuard;
      }

      return intTable[0] != 0;
   }

   static {
      // initStrings must run first because initIntTable reads packedTable, which is null until
      // then.
      initStrings();
      initIntTable();
   }
}
