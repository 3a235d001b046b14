package unnamed;

import java.util.Vector;

public final class LineStore {
   private final Vector entries = new Vector();
   private static String headerMarker;
   private static int opaqueGuard;
   private static String argsStartMarker;
   private static String packedTable;
   private static int[] intTable;

   public synchronized String getLine(int var1) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      return var1 > 0 && var1 <= this.entries.size() ? (String)this.entries.elementAt(var1 - intTable[0]) : "";
   }

   // Unpacks four chars per int from the decoded table string.
   private static void initIntTable() {
      if (opaqueGuard != opaqueGuard) {
         int var2 = opaqueGuard;
      }

      String var0;
      int var1 = (var0 = packedTable).length() / 4;
      intTable = new int[var1];

      for (int var3 = 0; var3 < var1; ++var3) {
         intTable[var3] = var0.charAt(var3 * 4) << 24 | var0.charAt(var3 * 4 + 1) << 16 | var0.charAt(var3 * 4 + 2) << 8 | var0.charAt(var3 * 4 + 3);
      }

   }

   public synchronized int add(String var1) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      this.entries.addElement(var1 == null ? "" : var1);
      return this.entries.size();
   }

   private static void initStrings() {
      if (opaqueGuard != opaqueGuard) {
         int var0 = opaqueGuard;
      }

      headerMarker = decodeString(new byte[]{});
      argsStartMarker = decodeString(new byte[]{});
      packedTable = decodeString(new byte[]{});
   }

   public IndexedLine[] parseLine(int var1) {
      if (opaqueGuard != opaqueGuard) {
         int var2 = opaqueGuard;
      }

      return parseArguments(this.getLine(var1));
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decodeString(byte[] var0) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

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
         } catch (Exception var2) {
            return "";
         }
      }
   }

   public static IndexedLine[] parseArguments(String var0) {
      if (opaqueGuard != opaqueGuard) {
         int var10 = opaqueGuard;
      }

      if (var0 == null) {
         return new IndexedLine[intTable[1]];
      } else {
         String var1;
         if ((var1 = var0.trim()).length() == 0) {
            return new IndexedLine[intTable[1]];
         } else {
            int var2 = var1.indexOf(headerMarker);
            int var3;
            if (var2 >= 0) {
               var3 = var2 + intTable[2];
            } else {
               var3 = intTable[1];
            }

            if ((var2 = var1.indexOf(argsStartMarker, var3)) < 0) {
               var2 = var1.indexOf("(", var3);
            }

            if (var2 < 0) {
               var2 = var1.length();
            }

            String[] var11 = Config.split(var1.substring(var3, var2).trim(), (char)intTable[3]);
            Vector var4 = new Vector();

            for (var2 = intTable[1]; var2 < var11.length; ++var2) {
               String var6;
               if ((var6 = var11[var2].trim()).length() != 0) {
                  // Skip the leading run of characters in the numeric range.
                  for (var3 = intTable[1]; var3 < var6.length() && var6.charAt(var3) >= intTable[4] && var6.charAt(var3) <= intTable[5]; ++var3) {
                  }

                  if (var3 != 0) {
                     String var5;
                     if ((var5 = var6.substring(var3).trim()).length() > 0) {
                        try {
                           var4.addElement(new IndexedLine(Integer.parseInt(var6.substring(intTable[1], var3)), var5));
                        } catch (NumberFormatException var9) {
                        }
                     }
                  }
               }
            }

            IndexedLine[] var12 = new IndexedLine[var4.size()];
            var4.copyInto(var12);
            return var12;
         }
      }
   }

   static {
      initStrings();
      initIntTable();
   }

   public static final class IndexedLine {
      public final int index;
      public final String text;
      private static int opaqueGuard;

      public IndexedLine(int var1, String var2) {
         this.index = var1;
         this.text = var2;
      }

      @Override
      public String toString() {
         if (opaqueGuard != opaqueGuard) {
            int var2 = opaqueGuard;
         }

         return this.index + " " + this.text;
      }
   }
}
