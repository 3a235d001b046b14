/*
 * Builds and sends outgoing packets through one shared sender obtained from getInstance(). Each
 * send method follows the same sequence: open() with a one-byte opcode taken from the
 * opcodeNumbers table, any payload writes, then finish(), so every packet is framed by that pair
 * of inherited calls. Payloads go either through inherited helpers (writeByte, writeShort,
 * writeInt) or straight to the inherited stream's output, where exceptions are caught and dropped
 * so finish() still runs. A few methods also call into GameState before or after the packet, and
 * the opcode table is built once in the static initializer.
 */
package unnamed;

import java.io.IOException;

public final class NetworkSender extends PacketWriter2 {
   private static int opacityFlag;
   /**
    * Lazily created shared sender returned by getInstance().
    */
   private static NetworkSender instance;
   /**
    * Opcode table filled by initOpcodeNumbers(). Send methods read indices up to 28, so it needs
    * at least 29 entries (116 source characters), or a send throws ArrayIndexOutOfBoundsException.
    */
   private static int[] opcodeNumbers;
   /**
    * Text placed between slot and amount in the logAndSendTriple console line.
    */
   private static String separatorText;
   /**
    * Leading text of the logAndSendTriple console line.
    */
   private static String logPrefix;
   /**
    * Text placed between id and value in the logAndSendPair console line.
    */
   private static String valueText;
   /**
    * Leading text of the logAndSendPair console line.
    */
   private static String logPrefixPair;
   /**
    * Source text for opcodeNumbers. It is read only by initOpcodeNumbers, so initStrings must set
    * it first.
    */
   private static String opcodeTable;

   public final void sendIntByte(int id, byte value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // The byte cast keeps only the low 8 bits of the table entry before open() starts the
      // packet.
      this.open((byte)opcodeNumbers[13]);

      // Writes go straight to the stream output. A failure is swallowed, so finish() below closes
      // whatever was written before it.
      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.finish();
   }

   public final void sendShort(short value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[20]);
      this.writeShort(value);
      this.finish();
   }

   public final void sendInt(int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[4]);
      this.writeInt(value);
      this.finish();
   }

   public static NetworkSender getInstance() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // The sender is created on the first call, and later calls return the same object, so all
      // callers share one sender.
      if(instance == null) {
         instance = new NetworkSender();
      }

      return instance;
   }

   public final void sendReset() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[3]);
      this.finish();
   }

   public final void sendIntAndByte(int id, int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[16]);

      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.finish();
   }

   public final void sendIndex(int index) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[22]);
      this.writeByte(index);
      this.finish();
   }

   /**
    * Fills the log fragments and opcodeTable. This must run before initOpcodeNumbers, which reads
    * opcodeTable.
    */
   private static void initStrings() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      logPrefix = decodeString(new byte[0]);
      separatorText = decodeString(new byte[]{(byte)233, (byte)5, (byte)172, (byte)79, (byte)8, 0});
      logPrefixPair = decodeString(new byte[0]);
      valueText = decodeString(new byte[0]);
      opcodeTable = decodeString(new byte[0]);
   }

   /**
    * Payload is an int id followed by two separately written bytes. On IOException the packet is
    * still finished with whatever was written.
    */
   public final void sendIntBytes(int id, int first, int second) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[7]);

      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(first);
         super.stream.getOutput().writeByte(second);
      } catch (IOException e) {
         ;
      }

      this.finish();
   }

   // Decodes the bytes and checks them against the trailing 16-bit checksum.
   private static String decodeString(byte[] encoded) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // The last two bytes hold the checksum, so only the first length bytes are payload.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; ++index) {
         // Each byte is XORed with the low byte of index*13 and with the key byte at
         // (index*7+3)&15. Then the key byte at index&15 is subtracted, and the result is masked
         // to 0..255.
         decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[(index * 7 + 3 & 15)] & 255) - (key[(index & 15)] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // Rolling hash kept in 16 bits: for decoded bytes {1, 2} it goes 0*31+1 = 1, then 1*31+2
         // = 33.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      // The stored checksum is big-endian, so 33 must be stored as 0x00, 0x21. Any mismatch
      // returns an empty string instead of throwing.
      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            // The catch covers UnsupportedEncodingException. Malformed UTF-8 is replaced by the
            // String constructor rather than thrown.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public final void sendShortAndFlush(short value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[0]);
      this.writeShort(value);
      this.finish();
      // The wait alert is shown only after the packet is finished. sendFlush and sendStop do the
      // same under their own opcodes.
      GameState.showAlert(StringTable.waitMessage);
   }

   public final void sendIntPair(int id, int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[12]);

      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.finish();
   }

   public final void sendFlush() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[2]);
      this.finish();
      GameState.showAlert(StringTable.waitMessage);
   }

   // Packs every four characters of the decoded table into one opcode.
   private static void initOpcodeNumbers() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      String source = opcodeTable;
      int count = source.length() / 4;
      opcodeNumbers = new int[count];

      for(int index = 0; index < count; ++index) {
         // Characters combine big-endian: chars 0,0,0,5 give 5 and chars 0,0,1,0 give 256. A
         // length of 10 gives count 2, and the last two characters are ignored.
         opcodeNumbers[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   public final void sendStop() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[1]);
      this.finish();
      GameState.showAlert(StringTable.waitMessage);
   }

   public final void sendIndexAlt(int index) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[21]);
      this.writeByte(index);
      this.finish();
   }

   public final void sendTwoInts(int mode, int extra) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[19]);
      this.writeByte(mode);
      // The second byte is sent only when mode equals table entry 18, so the payload is one or two
      // bytes depending on mode.
      if(mode == opcodeNumbers[18]) {
         this.writeByte(extra);
      }

      this.finish();
   }

   public final void sendPairB(int id, int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[15]);

      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.finish();
   }

   public final void sendShortAfterEvent(short value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // The UI reset happens before the packet is opened, not after it is sent.
      GameState.resetUi();
      this.open((byte)opcodeNumbers[25]);
      this.writeShort(value);
      this.finish();
   }

   public final void sendShortByteInt(short itemId, byte slot, int count) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // Payload layout is a short item id, then slot and count written as bytes. Write failures
      // are swallowed before finish().
      this.open((byte)opcodeNumbers[5]);

      try {
         super.stream.getOutput().writeShort(itemId);
         super.stream.getOutput().writeByte(slot);
         super.stream.getOutput().writeByte(count);
      } catch (IOException e) {
         ;
      }

      this.finish();
      // GameState.refresh() runs only after the packet is finished.
      GameState.refresh();
   }

   /**
    * Same mode-then-optional-extra layout as sendTwoInts, under opcode entry 24.
    */
   public final void sendIndexPairB(int mode, int extra) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[24]);
      this.writeByte(mode);
      if(mode == opcodeNumbers[18]) {
         this.writeByte(extra);
      }

      this.finish();
   }

   /**
    * Same mode-then-optional-extra layout as sendTwoInts, under opcode entry 17.
    */
   public final void sendIndexPairC(int mode, int extra) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[17]);
      this.writeByte(mode);
      if(mode == opcodeNumbers[18]) {
         this.writeByte(extra);
      }

      this.finish();
   }

   public final void sendIndexB(int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[11]);
      this.writeInt(value);
      this.finish();
   }

   public final void logAndSendPair(int id, int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // The console line is logPrefixPair, id, valueText, value, and it is built before the packet
      // is opened.
      System.out.println((new StringBuilder(logPrefixPair)).append(id).append(valueText).append(value).toString());
      this.open((byte)opcodeNumbers[9]);

      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(value);
      } catch (IOException e) {
         ;
      }

      this.finish();
   }

   public final void sendIndexC(int index) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[27]);
      // The payload byte is table entry 28.
      this.writeByte(opcodeNumbers[28]);
      this.finish();
   }

   public final void sendIntPairB(int id, int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[10]);

      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.finish();
   }

   public final void logAndSendTriple(int id, int slot, int amount) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // The log shows slot and amount but not id, while the packet carries id, slot and amount,
      // with amount written as a short.
      System.out.println((new StringBuilder(logPrefix)).append(slot).append(separatorText).append(amount).toString());
      this.open((byte)opcodeNumbers[8]);

      try {
         super.stream.getOutput().writeInt(id);
         super.stream.getOutput().writeByte(slot);
         super.stream.getOutput().writeShort(amount);
      } catch (IOException e) {
         ;
      }

      this.finish();
   }

   public final void sendIndexD(int index) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[26]);
      this.writeByte(index);
      this.finish();
   }

   /**
    * Same mode-then-optional-extra layout as sendTwoInts, under opcode entry 23.
    */
   public final void sendIndexPairD(int mode, int extra) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[23]);
      this.writeByte(mode);
      if(mode == opcodeNumbers[18]) {
         this.writeByte(extra);
      }

      this.finish();
   }

   public final void sendShortB(short value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      this.open((byte)opcodeNumbers[6]);
      this.writeShort(value);
      this.finish();
   }

   public final void sendMessageInt(SaveData target, int value) {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      // Refresh runs before the packet is opened. The payload is target.flags followed by value,
      // each written with writeByte.
      GameState.refresh();
      this.open((byte)opcodeNumbers[14]);

      try {
         super.stream.getOutput().writeByte(target.flags);
         super.stream.getOutput().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.finish();
   }

   static {
      // Order matters because initOpcodeNumbers reads opcodeTable, which initStrings sets.
      initStrings();
      initOpcodeNumbers();
   }
}
