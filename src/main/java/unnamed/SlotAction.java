/*
 * Plays a stored sound for a numbered slot when one exists, or sends the slot number as a command
 * otherwise, and in both cases then sets the owner's prompt mode. The sound is looked up by the
 * slot index written as decimal text, and the result is compared with the constant numbers[0] to
 * detect a missing sound.
 */
package unnamed;

final class SlotAction implements Action {
   private SoundPlayer owner;
   private static String strings;
   /**
    * The slot number, used both as the sound lookup key and as the command value.
    */
   private final byte index;
   private static int guard;
   private static int[] numbers;

   SlotAction(SoundPlayer owner, byte index) {
      this.owner = owner;
      this.index = index;
   }

   static {
      initStrings();
      initNumbers();
   }

   private static void initNumbers() {
      if(guard != guard) {
         ;
      }

      String packed = strings;
      int count = packed.length() / 4;
      numbers = new int[count];

      for(int n = 0; n < count; ++n) {
         // Combines four chars into one int, high char first; chars 0, 0, 1, 0 give 256.
         numbers[n] = packed.charAt(n * 4) << 24 | packed.charAt(n * 4 + 1) << 16 | packed.charAt(n * 4 + 2) << 8 | packed.charAt(n * 4 + 3);
      }

   }

   private static void initStrings() {
      if(guard != guard) {
         ;
      }

      strings = decodeString(new byte[]{});
   }

   @Override
   public final void execute() {
      if(guard != guard) {
         ;
      }

      int slot;
      // Index 3 is looked up as the string "3". A result equal to numbers[0] means the sound is
      // treated as absent, and the index is sent as a command instead.
      if((slot = SoundPlayer.instance.indexOfSound(String.valueOf(this.index))) == numbers[0]) {
         Commands.getInstance().send(this.index);
      } else {
         // The position returned by indexOfSound is used directly as an element index into the
         // owner's sound data vector.
         byte[] sound = (byte[])SoundPlayer.accessSoundData(this.owner).elementAt(slot);
         SoundPlayer.instance.play(sound);
      }

      // This runs after either branch, so the mode changes whether the sound was played or the
      // command was sent.
      this.owner.promptMode = numbers[1];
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
         // The 31-multiplier hash is masked to 16 bits after each byte; bytes 1 and 2 give 33.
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
}
