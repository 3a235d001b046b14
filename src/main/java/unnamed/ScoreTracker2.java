/*
 * Runs a background task that repeats a staking cycle at one game level. update reads the balance
 * through GameController, sends the current stake as a text command and moves or re-notifies the
 * game when needed. onStatus reads status lines to learn which of two tags the last result
 * carried, and either resets the stake to base or multiplies it. Both methods share the static
 * amount, count, mode, phase, state and flag fields. base and multiplier are kept in a record
 * store, and the static block sets the defaults 10000 and 2.1 before loadSettings, so a stored
 * record overrides them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ScoreTracker2 extends Task {

   private static String menuName;
   private static String displayName;
   private static String exitMessage;
   private static String tagA;
   private static String tagB;
   private static String keyName;
   private static String prefixA5;
   private static String prefixB5;
   private static long lastCheckTime;
   public static float base;
   public static float multiplier;
   private static String saveFileName;
   private static String labelA;
   private static String labelB;
   private static String labelC;
   private static String labelD;
   private static String labelE;
   private static String labelF;
   /**
    * Holds the current stake; it starts at base and grows by multiplier while count is positive.
    */
   private static float amount;
   private static int count;
   private static int mode;
   /**
    * phase drives the handshake between onStatus and update: a prefixA5 line arms it, update
    * places the stake and moves to numberPool[3], and a prefixB5 line settles it back.
    */
   private static int phase;
   /**
    * numberPool[1] acts as the "not yet known" value; it is replaced from SettingsStore or from a
    * matching list entry.
    */
   private static int state;
   private static boolean flag;
   private static String encodedNumbers;
   private static int[] numberPool;
   private static int opaqueFlag3;


   public ScoreTracker2() {
      // The fields are static, so every new instance restarts the progression for all instances.
      this.resetState();
   }

   private static void initNumbers11() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      // Each int is packed into four consecutive chars.
      String encoded = encodedNumbers;
      int total = encoded.length() / 4;
      numberPool = new int[total];

      for(int i = 0; i < total; ++i) {
         numberPool[i] = encoded.charAt(i * 4) << 24 | encoded.charAt(i * 4 + 1) << 16 | encoded.charAt(i * 4 + 2) << 8 | encoded.charAt(i * 4 + 3);
      }

   }

   public static void saveSettings() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // base is written truncated to an int, so 10000.7 is stored as 10000; loadSettings reads
         // it back as a float.
         out.writeInt((int)base);
         out.writeFloat(multiplier);
         out.flush();
         RecordStorage.writeRecord(saveFileName, bytes.toByteArray());
         out.close();
         bytes.close();
      } catch (Exception e) {
         ;
      }
   }

   public static void launch() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      // The constructor calls resetState, so a relaunch starts again from base.
      TaskRunner2.schedule(new ScoreTracker2());
      MessageHelper.showMessage(menuName);
   }

   private static void initStrings() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      menuName = decodeString67(new byte[]{});
      displayName = decodeString67(new byte[]{});
      saveFileName = decodeString67(new byte[]{});
      labelA = decodeString67(new byte[]{});
      labelB = decodeString67(new byte[]{});
      labelD = decodeString67(new byte[]{});
      labelE = decodeString67(new byte[]{});
      labelF = decodeString67(new byte[]{});
      labelC = decodeString67(new byte[]{});
      keyName = decodeString67(new byte[]{});
      prefixA5 = decodeString67(new byte[]{});
      prefixB5 = decodeString67(new byte[]{});
      tagA = decodeString67(new byte[]{});
      tagB = decodeString67(new byte[]{});
      exitMessage = decodeString67(new byte[]{});
      encodedNumbers = decodeString67(new byte[]{(byte)78, (byte)98, (byte)-7, (byte)-79, (byte)-92, (byte)-2, (byte)126, (byte)-49, (byte)-12, (byte)-102, (byte)-27, (byte)69, (byte)-35, (byte)92, (byte)112, (byte)2, (byte)-98, (byte)-78, (byte)9, (byte)96, (byte)83, (byte)109, (byte)81, (byte)56, (byte)107, (byte)-21, (byte)112, (byte)-37, (byte)45, (byte)-116, (byte)3, (byte)-35, (byte)62, (byte)77, (byte)-110, (byte)-109, (byte)119, (byte)-99, (byte)-95, (byte)46, (byte)91, (byte)-81, (byte)0, (byte)-92, (byte)124, (byte)-72, (byte)-112, (byte)-96, (byte)62, (byte)-102, (byte)-119, (byte)1
      });
   }

   private void throttle(GameActions game) {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      if(game.isNotBusy()) {
         long now = System.currentTimeMillis();
         long waited = now - this.startTime;
         // While not busy, the task waits until at least 3 s have passed since startTime; for
         // example after 1200 ms it pauses another 1800 ms.
         if(waited < 3000L) {
            CounterMonitor.pause(3000L - waited);
         }
      }

      // When moveTo succeeds, lastCheckTime is refreshed so that update does not re-notify for
      // another 30 s; a failure retries after a shorter 2 s pause.
      if(TaskRunner.moveTo(numberPool[5], numberPool[9], numberPool[10])) {
         lastCheckTime = System.currentTimeMillis();
         CounterMonitor.pause(3000L);
      } else {
         CounterMonitor.pause(2000L);
      }

   }

   @Override
   protected void update() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      // After 3 minutes without touch, the game is reset and the task sleeps for 16 s instead of
      // acting.
      if(this.isIdleFor(180000L)) {
         GameResetter.resetIfNotInGame();
         SleepTimer.resume(16000L);
      } else {
         GameActions game = GameActions.instance;
         if(!game.isLoaded()) {
            // The branch order matters: first leave the sound-manager screen, then stake while
            // isNotBusy is false at the target level, and otherwise use throttle to move there.
            if(game.isSoundManagerScreen() && game.getLevelIndex() != numberPool[5]) {
               game.checkConnection();
            } else if(!game.isNotBusy() && game.getLevelIndex() == numberPool[5]) {
               int balance = GameController.instance.getBalance();
               // Once the balance falls to the reserve numberPool[6] or below, every task stops
               // and exitMessage is sent.
               if(balance <= numberPool[6]) {
                  TaskRunner2.stopAll();
                  MessageHelper.sendRequest(exitMessage);
                  return;
               }

               if(state == numberPool[1]) {
                  state = SettingsStore.get(keyName);
               }

               if(phase == numberPool[2]) {
                  if(state >= numberPool[7] && mode > 0) {
                     // The stake is capped at the balance above the reserve; for example a balance
                     // of 50000 with a reserve of 20000 limits an amount of 44100 to 30000.
                     float base = (float)(GameController.instance.getBalance() - numberPool[6]);
                     if(amount > base) {
                        amount = base;
                     }

                     if(amount > 3.0E7F) {
                        amount = 3.0E7F;
                     }

                     this.touch();
                     // touch marks activity for the idle check, and the stake is rounded up to a
                     // whole number before it is sent as text under the current mode.
                     GameController.instance.sendText(numberPool[8], mode, String.valueOf((int)Math.ceil((double)amount)));
                  } else {
                     // Without a known state at or above numberPool[7], or without a mode, the
                     // progression goes back to base.
                     this.resetState();
                  }

                  phase = numberPool[3];
               }

               // This re-notifies the game of the target position at most once every 30 s.
               if(System.currentTimeMillis() - lastCheckTime > 30000L) {
                  lastCheckTime = System.currentTimeMillis();
                  game.notifyGame(numberPool[9], numberPool[10]);
                  game.sendRect(numberPool[9], numberPool[10], numberPool[2], numberPool[0]);
               }
            } else {
               this.throttle(game);
            }
         }

      }
   }

   private static String decodeString67(byte[] data) {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      int len = data.length - 2;
      byte[] out = new byte[len];
      byte[] keys = new byte[]{};

      for(int i = 0; i < len; ++i) {
         out[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ keys[i * 7 + 3 & 15] & 255) - (keys[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int j = 0; j < len; ++j) {
         checksum = checksum * 31 + (out[j] & 255) & '\uffff';
      }

      if(checksum != ((data[len] & 255) << 8 | data[len + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(out, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static void resetState() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      amount = base;
      // Everything returns to its starting values: amount to base, counters to numberPool[0] and
      // state to its "unknown" value.
      count = numberPool[0];
      mode = numberPool[0];
      phase = numberPool[0];
      state = numberPool[1];
      flag = numberPool[0] != 0;
   }

   @Override
   protected void onStatus(int requestId, String payload) {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      if(state == numberPool[1]) {
         // findEntry returns a Unit, which this assignment shows to be a Mover, and its label is
         // matched against keyName to learn state.
         Mover entry = findEntry(requestId);
         if(entry != null && keyName.equals(entry.label)) {
            state = requestId;
         }
      }

      if(phase == 0) {
         if(payload.startsWith(prefixA5)) {
            phase = numberPool[2];
            flag = numberPool[0] != 0;
         } else if(!flag) {
            phase = numberPool[3];
         }
      } else if(phase == numberPool[3] && payload.startsWith(prefixB5)) {
         flag = numberPool[3] != 0;
         // lastIndexOf takes a char code here; the range check keeps substring from throwing, and
         // an out-of-range start gives an empty tag.
         int start = payload.lastIndexOf(numberPool[4]) + numberPool[2];
         String tag = start > 0 && start <= payload.length()?payload.substring(start):"";
         // A repeat of the previous tag resets count and amount, while a switch from the other tag
         // increases count; any other tag clears mode.
         if(tag.equalsIgnoreCase(tagA)) {
            if(mode == numberPool[2]) {
               count = numberPool[0];
               amount = base;
            } else if(mode == numberPool[3]) {
               count += numberPool[3];
            }

            mode = numberPool[2];
         } else if(tag.equalsIgnoreCase(tagB)) {
            if(mode == numberPool[3]) {
               count = numberPool[0];
               amount = base;
            } else if(mode == numberPool[2]) {
               count += numberPool[3];
            }

            mode = numberPool[3];
         } else {
            mode = numberPool[0];
         }

         if(count > 0) {
            // The stake grows only while count is positive; for example 10000 at 2.1 becomes about
            // 21000 and then 44100.
            amount *= multiplier;
         }

         phase = numberPool[0];
      }

   }

   @Override
   public String toString() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      return displayName;
   }

   private static Unit findEntry(int requestId) {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      Vector entries = GameActions.instance.copyList();

      // The list is copied first, and the first Unit whose turnCount equals requestId wins.
      for(int i = numberPool[0]; i < entries.size(); ++i) {
         Object obj = entries.elementAt(i);
         if(obj instanceof Unit && ((Mover)obj).turnCount == requestId) {
            return (Unit)obj;
         }
      }

      return null;
   }

   public static String formatStats(float amount, float multiplier, int count) {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      float next = amount;
      int cost;
      int total = cost = (int)amount;

      // The loop compounds the stake for rounds numberPool[2] through count; for example from
      // 10000 at 2.1, two rounds give costs of about 21000 and 44100 and a total of 75100. A
      // smaller count skips the loop, leaves cost and total at amount, and is displayed as
      // numberPool[3].
      if(count >= numberPool[2]) {
         for(int round = numberPool[2]; round <= count; ++round) {
            cost = (int)Math.ceil((double)(next *= multiplier));
            total += cost;
         }
      } else {
         count = numberPool[3];
      }

      // The last figure is 1.95 times the final cost; for example 44100 gives 85995.
      return (new StringBuilder(labelA)).append(GameState.formatNumber((int)amount)).append(labelB).append(multiplier).append(labelD).append(count).append(labelE).append(GameState.formatNumber(cost)).append(labelF).append(GameState.formatNumber(total)).append(labelC).append(GameState.formatNumber((int)((double)cost + (double)cost * 0.95D))).toString();
   }

   static void loadSettings() {
      if(opaqueFlag3 != opaqueFlag3) {
         ;
      }

      byte[] data = RecordStorage.readRecord(saveFileName);
      if(data != null) {
         try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            base = (float)in.readInt();
            multiplier = in.readFloat();
            in.close();
         } catch (Exception e) {
            // A record that cannot be parsed is deleted, and base and multiplier keep their
            // current values.
            RecordStorage.deleteStore(saveFileName);
         }

      }
   }

   static {
      // The numbers are parsed from encodedNumbers, so the strings are decoded first; the defaults
      // are set before loadSettings so that a stored record overrides them.
      initStrings();
      initNumbers11();
      base = 10000.0F;
      multiplier = 2.1F;
      state = numberPool[1];
      loadSettings();
   }
}
