/*
 * Prepares the game at startup when executed. It prints a decoded message, sets the startup and
 * camera-lock flags from one unpacked int, and clears the tutorial. It then points the map
 * screen's primary item at its main menu, shows the game screen and initializes field sprites.
 * Both the message and packedNumbers are decoded in the static initializer before execute can run.
 * The listener given to the constructor is not kept.
 */
package unnamed;

public final class StartupTask implements Action {
   private static String printedText;
   private static String packedNumbers;
   private static int[] numbers;
   private static int guard;

   public StartupTask(CommandListenerB listener) {
   }

   // Returns an empty string when the trailing checksum does not match.
   private static String decode(byte[] encoded) {
      if(guard != guard) {
         int value = guard;
      }

      int length = encoded.length - 2;
      byte[] plain = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         plain[index] = (byte)((encoded[index] & 0xFF ^ 13 * index & 0xFF ^ key[7 * index + 3 & 15] & 0xFF) - (key[index & 15] & 0xFF) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (plain[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            String text = new String(plain, 0, length, "UTF-8");
            return text;
         } catch (Exception e) {
            String fallback = "";
            return fallback;
         }
      }
   }

   // Every four characters form one int.
   private static void unpackNumbers() {
      if(guard != guard) {
         int value = guard;
      }

      String source = packedNumbers;
      // Leftover characters after the last full group of four are dropped.
      int count = source.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         numbers[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   private static void initStrings() {
      if(guard != guard) {
         int value = guard;
      }

      // Sixteen payload bytes followed by two checksum bytes.
      byte[] encodedText = new byte[18];
      encodedText[0] = 6;
      encodedText[1] = -55;
      encodedText[2] = -93;
      encodedText[3] = 21;
      encodedText[4] = 74;
      encodedText[5] = -59;
      encodedText[6] = 23;
      encodedText[7] = -26;
      encodedText[8] = 113;
      encodedText[9] = 15;
      encodedText[10] = -59;
      encodedText[11] = -64;
      encodedText[12] = -17;
      encodedText[13] = 127;
      encodedText[14] = 61;
      encodedText[15] = 113;
      encodedText[16] = -127;
      printedText = decode(encodedText);
      // Four payload bytes decode to at most four characters, so numbers holds at most one int,
      // the only one execute reads.
      byte[] encodedNumbers = new byte[6];
      encodedNumbers[0] = -103;
      encodedNumbers[1] = 104;
      encodedNumbers[2] = 2;
      encodedNumbers[3] = -76;
      packedNumbers = decode(encodedNumbers);
   }

   @Override
   public final void execute() {
      if(guard != guard) {
         int value = guard;
      }

      System.out.println(printedText);
      // startupFlag and Camera.locked always get the same value, both tested against numbers[0].
      GameState.startupFlag = numbers[0] != 0;
      GameState.tutorial = null;
      Camera.locked = numbers[0] != 0;
      ((BaseScreen3)MapScreen2.getInstance()).primaryItem = MapScreen2.getInstance().mainMenu;
      // onShow runs after the primary item is set, and sprite setup comes last.
      GameScreen2.getInstance().onShow();
      FieldScreen.getInstance().initSprites();
   }

   static {
      initStrings();
      unpackNumbers();
   }
}
