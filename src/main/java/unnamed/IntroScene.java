/*
 * Runs a timed start-up screen: paint clears the screen, draws the splash image once ticks passes
 * a threshold and overlays the global state, while update advances ticks and at set counts either
 * returns to the game screen or loads saves and hands off to the login flow. All fields are static
 * and shared by the one instance from getInstance. show resets the counter, so the timing in
 * update starts from there. finishIntro is the common exit, reached from update or from commands
 * 50 and 51.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene extends BaseScreen {
   /**
    * Constants parsed from numberData; every threshold, index and flag below reads them, so they
    * must be filled before any other member runs.
    */
   private static int[] numbers;
   /**
    * Exits set this to null, after which paint only clears the background.
    */
   private static Image splashImage;
   private static int opaqueGuard;
   private static String numberData;
   private static String storeName;
   private static String imagePath;
   public static IntroScene instance;
   /**
    * Reset in show, raised by numbers[1] on every update and compared with numbers[2] and
    * numbers[4] to time the transitions.
    */
   private static int ticks;

   private static void initStrings() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      storeName = decode(new byte[]{});
      imagePath = decode(new byte[]{});
      numberData = decode(new byte[]{});
   }

   // Decodes an obfuscated string; yields an empty string when the checksum does not match.
   private static String decode(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // The last two bytes of data carry the checksum, so only the bytes before them are decoded.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255)) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // Rolling hash kept to 16 bits; decoded bytes 1 and 2 give 0 to 1 to 33, so the trailer
         // must read 0x00 0x21.
         checksum = checksum * 31 + (decoded[index] & 255) & 0xffff;
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   static {
      // Strings first, because initNumbers parses numberData, and both before ticks reads
      // numbers[7].
      initStrings();
      initNumbers();
      ticks = numbers[7];

      try {
         // On an IOException splashImage stays null and paint skips drawing it.
         splashImage = Image.createImage(StringTable.lookupEntry() + imagePath);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void paint(Graphics graphics) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      TextPicker.fillRectColor(numbers[0], numbers[0], GameState.screenWidth, GameState.instance.getHeight(), numbers[0], graphics);
      if(ticks > numbers[1] && splashImage != null) {
         graphics.drawImage(splashImage, GameState.screenWidth >> numbers[1], GameState.screenHeight >> numbers[1], numbers[6]);
      }

      GameState.drawState(graphics);
   }

   @Override
   public final void update() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // A returning board mode equal to numbers[3] goes straight back to the game screen; a zero
      // mode waits for ticks to equal numbers[4], so the save loading is tied to that one tick
      // value.
      if(ticks > numbers[2]) {
         if(BoardScreen.lastMode != 0) {
            if(BoardScreen.lastMode == numbers[3]) {
               GameScreen2.getInstance().show();
               splashImage = null;
               BoardScreen.lastMode = numbers[0];
               DisplayManager.showMainScreen();
            }
         } else if(ticks == numbers[4]) {
            LoginScreen.getInstance().loadSave();
            GridScreen.getInstance().loadSave();
            // Without auto-login the flag is set, the store named storeName is deleted and the
            // intro ends with choice numbers[0]; otherwise the login screen shows unless the
            // scrollable menu is already current.
            if(!LoginScreen.autoLogin) {
               LoginScreen.autoLogin = numbers[1] != 0;
               GameData.deleteStore(storeName);
               finishIntro(numbers[0]);
            } else {
               LoginScreen.getInstance().loadResources();
               if(ScrollableMenuScreen.getInstance() != GameState.currentScreen) {
                  LoginScreen.getInstance().show();
               }

               splashImage = null;
            }
         }
      } else if(BoardScreen.lastMode != 0 && ticks == 0) {
         GameScreen2.getInstance().show();
         splashImage = null;
         BoardScreen.lastMode = numbers[0];
         DisplayManager.showMainScreen();
      }

      ticks += numbers[1];
   }

   @Override
   public final void show() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      BoardScreen.listening = numbers[0] != 0;
      ticks = numbers[0];
      if(BoardScreen.lastMode != 0) {
         // Gives paint an image after an earlier pass may have nulled splashImage.
         splashImage = BaseScreen.borderImageBottom;
      }

      super.show();
   }

   private static void finishIntro(int choice) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      GameState.clearState();
      // The choice is stored in slot numbers[5] and persisted before the login screen takes over.
      GridScreen.getInstance().states[numbers[5]] = choice;
      GridScreen.getInstance().saveScore(numbers[0]);
      LoginScreen.getInstance().loadResources();
      LoginScreen.getInstance().show();
      splashImage = null;
   }

   public static IntroScene getInstance() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(instance == null) {
         instance = new IntroScene();
      }

      return instance;
   }

   @Override
   public final void onCommand(int command, int argument) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      switch(command) {
      case 50:
         finishIntro(numbers[0]);
         return;
      case 51:
         finishIntro(numbers[1]);
      default:
      }
   }

   // Unpacks four chars of the decoded string into each int.
   private static void initNumbers() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String data = numberData;
      // Integer division drops trailing chars; nine chars give two ints.
      int count = data.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         // Chars fill from high to low byte; chars 0, 0, 1, 2 give 258.
         numbers[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
      }

   }
}
