/*
 * Forwards game queries and outgoing actions to shared game objects through one eagerly created
 * singleton. It reads the message dialog's text, a player stat and the type of the current screen,
 * and hands send calls to Commands, PacketSender, the message dialog or GameScreen3, changing
 * arguments only by a byte cast. The static block decodes a string pool and then unpacks it into
 * numberPool2, which supplies the stat index, the screen event code and the dialog font, so
 * initStrings2 must run before initNumbers2.
 */
package unnamed;

import main.GameMidlet;

public class GameController {

   private static String stringPool2;
   private static int[] numberPool2;
   public static GameController instance = new GameController();
   private static int opaqueFlag2;


   public String getLabel() {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      return GameState.messageDialog.getText();
   }

   public int getBalance() {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      // ScoreTracker2 reads this stat as a balance, both to stop below a reserve and to cap a
      // stake.
      return GameMidlet.player.stats[numberPool2[0]];
   }

   public boolean isOnline() {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      return GameState.currentScreen instanceof GameScreen3;
   }

   public void sendSignal(int ownerId, int eventCode) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      Commands.getInstance().sendPair(ownerId, eventCode);
   }

   public void sendEvent(int ownerId, int eventCode, int value) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      PacketSender.getInstance().sendStatus(ownerId, eventCode, value);
   }

   public void sendCommand(int ownerId, int commandType, int value) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      // commandType is narrowed to a byte, so values outside -128..127 wrap; for example 300
      // becomes 44.
      Commands.getInstance().dispatch(ownerId, (byte)commandType, value);
   }

   public void sendText(int ownerId, int commandType, String text) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      Commands.getInstance().dispatch(ownerId, (byte)commandType, text);
   }

   public void refresh() {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      GameScreen3.getInstance().onEvent(numberPool2[1]);
   }

   public void send(String payload, Action action, String destToken) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      GameState.messageDialog.showWithFont(payload, action, numberPool2[2]);
      // setText runs after showWithFont, so the dialog ends up holding destToken rather than the
      // shown payload, and getLabel then returns destToken.
      GameState.messageDialog.setText(destToken);
   }

   public void sendAlert(int param1, int param2, int param3) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      PacketSender.getInstance().sendTriple(param1, param2, param3);
   }

   public void setLevel(int value) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      GameScreen2.previousMode = value;
   }
   private static void initStrings2() {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      stringPool2 = decodeString2((new byte[]{}));
   }

   private static void initNumbers2() {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      // Each int is packed into four consecutive chars.
      String str = stringPool2;
      // Any trailing chars past a multiple of four are dropped; for example 10 chars yield 2 ints.
      int count = str.length() / 4;
      numberPool2 = new int[count];

      for(int j = 0; j < count; ++j) {
         // Each char supplies one byte, high byte first; for example chars 0, 0, 1, 2 give 258.
         numberPool2[j] = str.charAt(j * 4) << 24 | str.charAt(j * 4 + 1) << 16 | str.charAt(j * 4 + 2) << 8 | str.charAt(j * 4 + 3);
      }

   }

   private static String decodeString2(byte[] src2) {
      if(opaqueFlag2 != opaqueFlag2) {
         ;
      }

      // The last two bytes carry a big-endian checksum, so the payload length is the array length
      // minus two.
      int len = src2.length - 2;
      byte[] decoded2 = new byte[len];
      byte[] keyBytes2 = new byte[]{};

      for(int i = 0; i < len; ++i) {
         // Each byte is XORed with the low byte of i*13 and with one key byte, and then has
         // another key byte subtracted, wrapping to 0..255.
         decoded2[i] = (byte)((src2[i] & 255 ^ i * 13 & 255 ^ keyBytes2[i * 7 + 3 & 15] & 255) - (keyBytes2[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int j = 0; j < len; ++j) {
         // This is a rolling hash kept to 16 bits; for example decoded bytes 65, 66 give 65*31+66
         // = 2081.
         checksum = checksum * 31 + (decoded2[j] & 255) & '\uffff';
      }

      // On a checksum mismatch the result is an empty string, so initNumbers2 builds an empty pool
      // and any later numberPool2 index throws.
      if(checksum != ((src2[len] & 255) << 8 | src2[len + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded2, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      initStrings2();
      initNumbers2();
   }
}
