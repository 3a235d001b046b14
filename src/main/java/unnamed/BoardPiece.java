/*
 * Holds one board piece: a grid slot derived from its index, a per-piece flag mapping, and a
 * current screen position that eases toward a target position. The static block decodes a byte
 * array into a string and then packs that string into numericTable. Every constructor and method
 * reads its constants from that table, so the two steps must run in that order. Drawing is passed
 * to GameState.boardRenderer with the piece itself. Callers set targetX and targetY and then call
 * stepToTarget once per frame until it reports arrival.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoardPiece
{
   /**
    * Slot in row-major order. The one-argument constructor splits it into row and column, using
    * numericTable[7] as the row width.
    */
   public byte index;
   
   public int side;
   public int row;
   public int column;
   public int targetX;
   public int targetY;
   public int curX;
   public int curY;
   /**
    * Filled by the constructors: an identity mapping over thirteen table-selected slots, or a
    * rotated version of it for flipped pieces.
    */
   public int[] cellFlags;
   public boolean active;
   /**
    * Read only by stepToTarget, where speed / numericTable[8] is the distance that counts as
    * nearly arrived.
    */
   public int speed;
   public byte kind;
   public boolean flipped;

   /**
    * initEncodedText must run first because initNumericTable reads the encodedNumbers string it
    * sets.
    */
   static
   {
      initEncodedText();
      initNumericTable();
   }

   public BoardPiece(byte index, boolean flipped)
   {
      this(index);
      // The flipped mapping rotates the identity mapping by two places. Taking the slots in the
      // order the other constructor fills them ([1],[3],[5],[6]…[13],[2],[4]), each slot takes the
      // value two places earlier, wrapping so that slot [1] gets [2]'s value and slot [3] gets
      // [4]'s.
      if (flipped)
      {
         int[] flags = new int[numericTable[0]];
         flags[numericTable[1]] = numericTable[2];
         flags[numericTable[3]] = numericTable[4];
         flags[numericTable[5]] = numericTable[1];
         flags[numericTable[6]] = numericTable[3];
         flags[numericTable[7]] = numericTable[5];
         flags[numericTable[8]] = numericTable[6];
         flags[numericTable[9]] = numericTable[7];
         flags[numericTable[10]] = numericTable[8];
         flags[numericTable[11]] = numericTable[9];
         flags[numericTable[12]] = numericTable[10];
         flags[numericTable[13]] = numericTable[11];
         flags[numericTable[2]] = numericTable[12];
         flags[numericTable[4]] = numericTable[13];
         cellFlags = flags;
      }
   }

   public BoardPiece(byte index)
   {
      this.index = index;
      kind = (byte)numericTable[1];
      // Column is the remainder and row the quotient by the same width. With a width of 8, for
      // example, index 19 gives column 3 and row 2.
      column = ((this.index % numericTable[7]));
      row = this.index / numericTable[7];
      // The side depends only on whether the column falls before numericTable[5].
      side = ((column < numericTable[5]) ? numericTable[1] : numericTable[3]);
      // Each selected slot maps to its own value. The flipped constructor overwrites this array
      // after this constructor returns.
      int[] flags = new int[numericTable[0]];
      flags[numericTable[1]] = numericTable[1];
      flags[numericTable[3]] = numericTable[3];
      flags[numericTable[5]] = numericTable[5];
      flags[numericTable[6]] = numericTable[6];
      flags[numericTable[7]] = numericTable[7];
      flags[numericTable[8]] = numericTable[8];
      flags[numericTable[9]] = numericTable[9];
      flags[numericTable[10]] = numericTable[10];
      flags[numericTable[11]] = numericTable[11];
      flags[numericTable[12]] = numericTable[12];
      flags[numericTable[13]] = numericTable[13];
      flags[numericTable[2]] = numericTable[2];
      flags[numericTable[4]] = numericTable[4];
      cellFlags = flags;
   }

   // Decodes an obfuscated string; yields "" when the trailing checksum does not match.
   private static String decryptString(byte[] data)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      // The last two bytes are not payload; they hold the checksum compared below.
      int len = data.length - 2;
      byte[] out = new byte[len];
      byte[] key = new byte[16]; // placeholder for the 16-byte string key
      byte[] table = key;
      // Each byte is XORed with idx*13 and with a key byte at (idx*7+3) mod 16. The key byte at
      // idx mod 16 is then subtracted, and the result is masked to one byte.
      for (int idx = 0; idx < len; idx++)
         out[idx] = (byte)(((data[idx] & 0xFF) ^ ((idx * 13) & 0xFF) ^ (table[((idx * 7) + 3) & 0x0F] & 0xFF)) - (table[idx & 0x0F] & 0xFF) & 0xFF);
      int hash = 0;
      for (int k = 0; k < len; k++)
         hash = (hash * 31 + (out[k] & 0xFF)) & 0xFFFF;
      // The stored checksum is big-endian: the byte at len is the high half and the byte at len +
      // 1 is the low half.
      if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF)))
         return "";
      try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
   }

   private static int opaqueState;
   private static int[] numericTable;
   private static String encodedNumbers;

   /**
    * drawOutline, drawIcon and drawBody each hand this piece to the matching
    * GameState.boardRenderer method and keep no drawing state of their own.
    */
   public final void drawOutline(Graphics graphics)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      GameState.boardRenderer.drawPieceOutline(graphics, this);
   }
   
   // Packs each group of four chars into one int.
   private static void initNumericTable()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      String s = encodedNumbers;
      // Any characters left over past a multiple of four are ignored. An empty decoded string
      // gives an empty table, and then any numericTable lookup, such as those in the constructors,
      // throws.
      int count = s.length() / 4;
      numericTable = new int[count];
      for (int idx = 0; idx < count; idx++)
         numericTable[idx] = (s.charAt(idx * 4) << 24) | (s.charAt(idx * 4 + 1) << 16)
            | (s.charAt(idx * 4 + 2) << 8) | s.charAt(idx * 4 + 3);
   }

   public final void drawIcon(Graphics graphics)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      GameState.boardRenderer.drawPieceIcon(graphics, this);
   }

   public final void drawBody(Graphics graphics)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      GameState.boardRenderer.drawPieceBody(graphics, this);
   }

   public final int stepToTarget()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      // The return value is a table constant that tells the caller which case applied: already at
      // the target, just snapped onto it, close, or still moving.
      if ((curX == targetX) && (curY == targetY))
         return numericTable[14];
      // When both remaining gaps divided by numericTable[5] are small, the piece jumps straight to
      // the target. Integer division would otherwise leave steps that are short or zero.
      if (Math.abs((targetX - curX) / numericTable[5]) <= numericTable[3] && Math.abs((targetY - curY) / numericTable[5]) <= numericTable[3])
      {
         curX = targetX;
         curY = targetY;
         return numericTable[1];
      }
      // Each axis moves by its remaining gap divided by numericTable[5], truncated toward zero, so
      // the motion slows as the piece approaches.
      if (curX != targetX)
         curX += (targetX - curX) / numericTable[5];
      if (curY != targetY)
         curY += (targetY - curY) / numericTable[5];
      // Distance is measured after this frame's step, so a piece reports as close on the frame it
      // enters that range.
      if (MathUtils.distance(curX, curY, targetX, targetY) <= speed / numericTable[8])
         return numericTable[5];
      return numericTable[3];
   }

   /**
    * The flipped argument is passed through to the renderer as given; this method does not read
    * the flipped field.
    */
   public final void draw(Graphics graphics, boolean flipped)
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      GameState.boardRenderer.drawPiece(graphics, this, flipped);
   }

   private static void initEncodedText()
   {
      if (opaqueState != opaqueState)
         opaqueState = 0;
      encodedNumbers = decryptString(new byte[] {
         (byte)0x48, (byte)0x9F, (byte)0xAC, (byte)0x14, (byte)0xD3, (byte)0x09, (byte)0x02, (byte)0x00,
         (byte)0x22, (byte)0x31, (byte)0xE2, (byte)0xA4, (byte)0x0F, (byte)0x48, (byte)0x53, (byte)0xEF,
         (byte)0x98, (byte)0x4F, (byte)0x5C, (byte)0xC7, (byte)0xE3, (byte)0x59, (byte)0x52, (byte)0x72,
         (byte)0x72, (byte)0x01, (byte)0x32, (byte)0x7C, (byte)0xFF, (byte)0x98, (byte)0x63, (byte)0x80,
         (byte)0xE8, (byte)0x3F, (byte)0x0C, (byte)0xFC, (byte)0x33, (byte)0xA9, (byte)0xA2, (byte)0xA6,
         (byte)0x42, (byte)0x51, (byte)0x42, (byte)0x00, (byte)0xAF, (byte)0xA8, (byte)0xB3, (byte)0x74,
         (byte)0x38, (byte)0xEF, (byte)0x3C, (byte)0xA8, (byte)0x43, (byte)0xF9, (byte)0xF2, (byte)0x9A,
         (byte)0xD7, (byte)0xE2, (byte)0x55, (byte)0x18, (byte)0xD8, (byte)0xBB, (byte)0x06, (byte)0x5D,
         (byte)0x32, (byte)0xCB
      });
   }
}
