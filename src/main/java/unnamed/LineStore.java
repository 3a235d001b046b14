/*
 * Keeps an ordered, numbered list of text lines and parses a line into numbered items. add and
 * getLine share the entries vector under the object lock and treat line numbers as starting at 1
 * in their bounds checks. parseLine fetches a line and hands it to parseArguments, which cuts the
 * argument section out of the text using markers from the static table. It then splits that
 * section and keeps each piece that starts with a number followed by text.
 */
package unnamed;

import java.util.Vector;

public final class LineStore {
   /**
    * A raw Vector accessed only through this object's synchronized methods.
    */
   private final Vector entries = new Vector();
   private static String headerMarker;
   private static int opaqueGuard;
   private static String argsStartMarker;
   private static String packedTable;
   private static int[] intTable;

   public synchronized String getLine(int lineNumber) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      // Numbers outside 1 to the current size, including 0 and negatives, give an empty string
      // instead of throwing.
      return lineNumber > 0 && lineNumber <= this.entries.size() ? (String)this.entries.elementAt(lineNumber - intTable[0]) : "";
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

   public synchronized int add(String line) {
      if (opaqueGuard != opaqueGuard) {
         int var3 = opaqueGuard;
      }

      // Null is stored as an empty string, and the returned size is the number getLine accepts for
      // the line just added.
      this.entries.addElement(line == null ? "" : line);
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

   /**
    * Not synchronized itself; getLine takes the lock for the read, and the parsing then works on
    * the returned string.
    */
   public IndexedLine[] parseLine(int lineNumber) {
      if (opaqueGuard != opaqueGuard) {
         int var2 = opaqueGuard;
      }

      return parseArguments(this.getLine(lineNumber));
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

   public static IndexedLine[] parseArguments(String text) {
      if (opaqueGuard != opaqueGuard) {
         int var10 = opaqueGuard;
      }

      // Null or blank text gives an array sized by table entry 1 rather than null.
      if (text == null) {
         return new IndexedLine[intTable[1]];
      } else {
         String trimmed;
         if ((trimmed = text.trim()).length() == 0) {
            return new IndexedLine[intTable[1]];
         } else {
            // The section starts table entry 2 chars after headerMarker when it is present,
            // otherwise at entry 1. It ends at argsStartMarker, else at the first "(", else at the
            // end of the text.
            int pos = trimmed.indexOf(headerMarker);
            int cursor;
            if (pos >= 0) {
               cursor = pos + intTable[2];
            } else {
               cursor = intTable[1];
            }

            if ((pos = trimmed.indexOf(argsStartMarker, cursor)) < 0) {
               pos = trimmed.indexOf("(", cursor);
            }

            if (pos < 0) {
               pos = trimmed.length();
            }

            // The section is split on the char held in table entry 3.
            String[] parts = Config.split(trimmed.substring(cursor, pos).trim(), (char)intTable[3]);
            Vector lines = new Vector();

            for (pos = intTable[1]; pos < parts.length; ++pos) {
               String part;
               // Pieces that are empty after trimming are skipped.
               if ((part = parts[pos].trim()).length() != 0) {
                  // Skip the leading run of characters in the numeric range.
                  for (cursor = intTable[1]; cursor < part.length() && part.charAt(cursor) >= intTable[4] && part.charAt(cursor) <= intTable[5]; ++cursor) {
                  }

                  // A piece with no leading run of chars in the range from entry 4 to entry 5 is
                  // dropped.
                  if (cursor != 0) {
                     String lineText;
                     // The text after the number is trimmed, and a piece with nothing after its
                     // number is dropped.
                     if ((lineText = part.substring(cursor).trim()).length() > 0) {
                        try {
                           // A number too large for an int throws NumberFormatException, and that
                           // piece is silently dropped.
                           lines.addElement(new IndexedLine(Integer.parseInt(part.substring(intTable[1], cursor)), lineText));
                        } catch (NumberFormatException e) {
                        }
                     }
                  }
               }
            }

            // The results keep the order in which the pieces appear in the text.
            IndexedLine[] result = new IndexedLine[lines.size()];
            lines.copyInto(result);
            return result;
         }
      }
   }

   static {
      initStrings();
      initIntTable();
   }

   /**
    * An immutable pair holding a parsed number and the text that followed it.
    */
   public static final class IndexedLine {
      public final int index;
      public final String text;
      private static int opaqueGuard;

      public IndexedLine(int index, String text) {
         this.index = index;
         this.text = text;
      }

      /**
       * Prints the index, a single space, then the text.
       */
      @Override
      public String toString() {
         if (opaqueGuard != opaqueGuard) {
            int var2 = opaqueGuard;
         }

         return this.index + " " + this.text;
      }
   }
}
