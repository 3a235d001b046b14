/*
 * Runs a batch task that spends three separate counts (needN, needO, needP) by sending game
 * commands, driven through update. While isLoaded reports false it finishes once every count is
 * spent, works the targets in gatherTargets when the level index equals numbers[4], and otherwise
 * lets collectNextItem open the list entry at listIndex and wait in waitForChange for that level
 * to come up. gatherTargets either sends needN commands by id or walks the unit array, spending
 * needP and needO on accepted sprites that show the right markers. finish logs what is left,
 * retreats, returns to level numbers[5] and pops this task from TaskRunner2 if it is on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GatherTask extends AbstractBatchTask {
   /**
    * Remaining count; each command sent subtracts numbers[3], and paintTask shows it only while it
    * is above zero.
    */
   private int needN;
   private int needO;
   private int needP;
   /**
    * Once set, gatherTargets skips its startDelay pause; collectNextItem sets it to numbers[0] !=
    * 0 after a successful wait.
    */
   private boolean opened;
   private String lastMessage = "";

   /**
    * Filled once by the static initializer from numberTable; every index read in this class comes
    * from here.
    */
   private static int[] numbers;

   private static String displayName;

   private static String idleFinishText;

   private static String listEndPrefix;

   private static String listEndSuffix;

   private static String openLogPrefix;

   private static String noChangeLogPrefix;

   private static String noChangeLogSuffix;

   private static String doneNText;

   private static String donePText;

   private static String doneOText;

   private static String roundLogPrefix;

   private static String roundLogMiddle;

   private static String roundLogSuffix;

   private static String finishLogPrefix;

   private static String finishLogN;

   private static String finishLogO;

   private static String finishLogP;

   private static String stopWaitCommand;

   private static String playerLabel;

   private static String labelN;

   private static String labelO;

   private static String labelP;

   private static String numberTable;

   /**
    * Polled by waitForChange and cleared by handleCommand; volatile so a write from another thread
    * reaches the polling loop.
    */
   private volatile boolean waiting;

   private static long openDelay;

   private static long startDelay;

   private static long sendDelay;

   private static long targetDelay;

   private static long roundDelay;

   private static long waitTimeout;

   private static long retreatTimeout;

   /**
    * Index of the list entry collectNextItem opens next; it moves past null entries, entries whose
    * wait fails, and each finished gatherTargets pass.
    */
   private int listIndex;

   private static int opaqueGuard;

   public GatherTask(int needN, int needO, int needP) {
      // Each count is raised to at least numbers[0], so any smaller request starts at numbers[0].
      this.needN = Math.max(numbers[0], needN);
      this.needO = Math.max(numbers[0], needO);
      this.needP = Math.max(numbers[0], needP);
   }

   @Override
   protected boolean acceptEntry(ConstructionSprite sprite) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // A sprite whose typeId is numbers[1] or whose frame is numbers[2] gets numbers[0] != 0 and
      // any other gets numbers[3] != 0; gatherTargets spends counts only on sprites for which this
      // is true.
      return sprite.typeId == numbers[1] || sprite.frame == numbers[2] ? numbers[0] != 0 : numbers[3] != 0;
   }

   @Override
   protected boolean handleCommand(String command) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // stopWaitCommand is consumed only while waitForChange is polling: clearing waiting lets the
      // loop exit on its next check, and the command is not passed to the superclass; in every
      // other case super handles it.
      if (this.waiting && command.equals(stopWaitCommand)) {
         this.waiting = numbers[0] != 0;
         return numbers[3] != 0;
      } else {
         return super.handleCommand(command);
      }
   }

   void collectNextItem() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      GameActions actions = GameActions.instance;
      GameFacade5 facade = GameFacade5.INSTANCE;
      // A failed move to level numbers[5] returns without touching listIndex, so the same entry is
      // tried on the next call.
      if (actions.getLevelIndex() != numbers[5]) {
         if (!TaskRunner.cleanUpAndMove(numbers[5])) {
            return;
         }

         CounterMonitor.pause(1000L);
      }

      actions.notifyGame(numbers[6], numbers[7]);
      actions.sendRect(numbers[6], numbers[7], numbers[8], numbers[0]);
      CounterMonitor.pause(openDelay);
      // The counter is read before refreshView, so a change caused by the refresh is not missed;
      // the wait gives up after 15 seconds.
      if (!facade.hasPending()) {
         int count = MenuStates.SKIN_C.getCounter();
         facade.refreshView();
         MenuStates.SKIN_C.awaitChangeFrom(count, 15000L);
      }

      if (facade.isCurrentState()) {
         facade.finishCurrent();
      }

      Unit[] items = facade.getListItems();
      // Running past the end of the list ends the task, and the list length goes into the message.
      if (this.listIndex >= items.length) {
         this.finish(new StringBuilder(listEndPrefix).append(items.length).append(listEndSuffix).toString());
      } else {
         Mover item;
         if ((item = items[this.listIndex]) == null) {
            this.listIndex += numbers[3];
         } else {
            DebugLog.log(new StringBuilder(openLogPrefix).append(item.label).append(" (").append(this.listIndex + numbers[3]).append("/").append(
                  items.length).append(")").toString());
            if (actions.hasSecondary()) {
               actions.clearSession();
            }

            // A successful wait leaves listIndex where it is, so this entry is used again, while a
            // timeout or a stop skips to the next one.
            facade.setSoundEnabled(item.turnCount);
            if (this.waitForChange()) {
               this.opened = numbers[0] != 0;
               actions.clearSession();
            } else {
               DebugLog.log(new StringBuilder(noChangeLogPrefix).append(item.label).append(noChangeLogSuffix).toString());
               this.listIndex += numbers[3];
            }
         }
      }
   }

   @Override
   protected void update() throws Exception {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      GameActions actions;
      if (!(actions = GameActions.instance).isLoaded()) {
         // Counts at zero or below mean nothing is left, so the task ends before any level check.
         if (this.needN <= 0 && this.needO <= 0 && this.needP <= 0) {
            this.finish(idleFinishText);
         } else if (actions.getLevelIndex() == numbers[4]) {
            this.gatherTargets();
         } else {
            this.collectNextItem();
         }
      }
   }

   static {
      // initStrings must run first because initNumbers reads numberTable, which initStrings sets.
      initStrings();
      initNumbers();
      // Delays in milliseconds; waitTimeout bounds waitForChange and retreatTimeout bounds
      // checkRetreat's wait.
      openDelay = 1500L;
      startDelay = 2500L;
      sendDelay = 1000L;
      targetDelay = 750L;
      roundDelay = 2000L;
      waitTimeout = 30000L;
      retreatTimeout = 15000L;
   }

   // Packs every four chars of the number table into one int.
   private static void initNumbers() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      String table = numberTable;
      // Characters past the last full group of four are dropped, so a 10-character table gives 2
      // ints.
      int count = table.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         // Each character sits one byte step from the next, so only the low 8 bits of each stay
         // apart; a wider character spills into its neighbour's bits through the OR.
         numbers[index] = table.charAt(index * 4) << 24 | table.charAt(index * 4 + 1) << 16 | table.charAt(index * 4 + 2) << 8
               | table.charAt(index * 4 + 3);
      }

   }

   // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
   private static String decodeText(byte[] data) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // The last two bytes hold a big-endian 16-bit checksum and the rest is the payload.
      int length = data.length - 2;
      byte[] plain = new byte[length];
      byte[] key = {};

      int index;
      int value;
      for(index = 0; index < length; ++index) {
         // Each payload byte is unmixed with its index times 13 and two key bytes, one at (7·index
         // + 3) mod 16 and one at index mod 16.
         value = index * 7 + 3 & 15;
         value = (((index * 13 & 255 ^ data[index] & 255) ^ key[value] & 255) - (key[index & 15] & 255)) & 255;
         plain[index] = (byte)value;
      }

      int checksum = 0;

      for(index = 0; index < length; ++index) {
         // Base-31 rolling hash kept to 16 bits by the mask; payload bytes 1 then 2 give 0·31 + 1
         // = 1, then 1·31 + 2 = 33.
         checksum = checksum * 31 + (plain[index] & 255) & '\uffff';
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         String text;
         try {
            // If the decode throws, the result is an empty string and no exception reaches the
            // caller.
            text = new String(plain, 0, length, "UTF-8");
         } catch (Exception e) {
            text = "";
         }

         return text;
      }
   }

   void gatherTargets() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      GameActions actions = GameActions.instance;
      GameFacade5 facade = GameFacade5.INSTANCE;
      if (actions.hasSecondary()) {
         actions.clearSession();
      }

      // The startDelay pause happens only on the first call after opened was cleared.
      if (!this.opened) {
         this.opened = numbers[3] != 0;
         CounterMonitor.pause(startDelay);
      }

      // needN has priority: while it is above zero the unit walk is skipped.
      if (this.needN > 0) {
         // ensureQuota runs only when the value for id numbers[9] is zero or below.
         if (facade.getValueById(numbers[9]) <= 0) {
            this.ensureQuota(numbers[9]);
         }

         while(this.needN > 0) {
            // Stops once another task is on top of TaskRunner2 and keeps the remaining count for a
            // later call.
            if (TaskRunner2.peek() != this) {
               return;
            }

            facade.sendCommand(numbers[3], numbers[9]);
            this.needN -= numbers[3];
            this.advanceCounter();
            CounterMonitor.pause(sendDelay);
         }

         this.finish(doneNText);
      } else {
         ConstructionSprite[] units = facade.getUnits();

         for(int index = numbers[0]; index < units.length; ++index) {
            if (TaskRunner2.peek() != this) {
               return;
            }

            ConstructionSprite unit;
            if ((unit = units[index]) != null) {
               if (this.acceptEntry(unit)) {
                  // One unit can take both a P and an O command in the same pass; each branch ends
                  // the task and returns as soon as its own count reaches zero.
                  if (this.needP > 0 && unit.showLeft) {
                     if (facade.getValueById(numbers[10]) <= 0) {
                        this.ensureQuota(numbers[10]);
                     }

                     facade.sendCommand(index, numbers[10]);
                     this.needP -= numbers[3];
                     this.countB += numbers[3];
                     this.advanceCounter();
                     CounterMonitor.pause(targetDelay);
                     if (this.needP <= 0) {
                        this.finish(donePText);
                        return;
                     }
                  }

                  if (this.needO > 0 && unit.showRight) {
                     if (facade.getValueById(numbers[11]) <= 0) {
                        this.ensureQuota(numbers[11]);
                     }

                     facade.sendCommand(index, numbers[11]);
                     this.needO -= numbers[3];
                     this.countA += numbers[3];
                     this.advanceCounter();
                     CounterMonitor.pause(targetDelay);
                     if (this.needO <= 0) {
                        this.finish(doneOText);
                        return;
                     }
                  }
               }
            }
         }

         // Reached only after a full pass that did not finish: it logs what is left, pauses,
         // retreats if still on level numbers[4], and moves listIndex so collectNextItem opens the
         // next entry.
         DebugLog.log(new StringBuilder(roundLogPrefix).append(this.needP).append(roundLogMiddle).append(this.needO).append(roundLogSuffix).toString());
         CounterMonitor.pause(roundDelay);
         this.checkRetreat();
         this.listIndex += numbers[3];
      }
   }

   void checkRetreat() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // Acts only on level numbers[4]: it restarts, and resets players if the runner is not ready
      // within retreatTimeout.
      if (GameActions.instance.getLevelIndex() == numbers[4]) {
         GameFacade5.INSTANCE.restartGame();
         if (!TaskRunner.waitUntilReady(retreatTimeout)) {
            GameActions.instance.resetPlayers();
         }
      }

   }

   void finish(String message) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      // Keeps the reason, then logs it together with all three remaining counts.
      this.lastMessage = message;
      DebugLog.log(new StringBuilder(finishLogPrefix).append(message).append(finishLogN).append(this.needN).append(finishLogO).append(this.needO).append(finishLogP).append(this.needP).append(")").toString());
      this.checkRetreat();
      if (GameActions.instance.getLevelIndex() != numbers[5]) {
         TaskRunner.cleanUpAndMove(numbers[5]);
      }

      // The pop is guarded so that a task not on top of the stack stays in place.
      if (TaskRunner2.peek() == this) {
         TaskRunner2.pop();
      }

   }

   @Override
   public String toString() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      return displayName;
   }

   private static void initStrings() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      displayName = decodeText(new byte[0]);
      idleFinishText = decodeText(new byte[]{(byte)158, (byte)121, (byte)172, (byte)0, (byte)237, (byte)111, (byte)39, (byte)202, (byte)92, (byte)24, (byte)130, (byte)187, (byte)20, (byte)221, (byte)250, (byte)66, (byte)215});
      listEndPrefix = decodeText(new byte[0]);
      listEndSuffix = decodeText(new byte[0]);
      openLogPrefix = decodeText(new byte[0]);
      noChangeLogPrefix = decodeText(new byte[0]);
      noChangeLogSuffix = decodeText(new byte[0]);
      doneNText = decodeText(new byte[0]);
      donePText = decodeText(new byte[0]);
      doneOText = decodeText(new byte[0]);
      roundLogPrefix = decodeText(new byte[0]);
      roundLogMiddle = decodeText(new byte[0]);
      roundLogSuffix = decodeText(new byte[0]);
      finishLogPrefix = decodeText(new byte[0]);
      finishLogN = decodeText(new byte[0]);
      finishLogO = decodeText(new byte[0]);
      finishLogP = decodeText(new byte[0]);
      stopWaitCommand = decodeText(new byte[0]);
      playerLabel = decodeText(new byte[0]);
      labelN = decodeText(new byte[0]);
      labelO = decodeText(new byte[0]);
      labelP = decodeText(new byte[0]);
      numberTable = decodeText(new byte[]{(byte)90, (byte)214, (byte)227, (byte)167, (byte)10, (byte)98, (byte)245, (byte)40, (byte)84, (byte)48, (byte)225, (byte)239, (byte)119, (byte)0, (byte)11, (byte)154, (byte)138, (byte)6, (byte)19, (byte)118, (byte)253, (byte)243, (byte)232, (byte)206, (byte)67, (byte)71, (byte)114, (byte)133, (byte)135, (byte)208, (byte)59, (byte)187, (byte)250, (byte)118, (byte)67, (byte)82, (byte)45, (byte)3, (byte)24, (byte)77, (byte)115, (byte)23, (byte)2, (byte)42, (byte)215, (byte)224, (byte)235, (byte)77, (byte)42, (byte)166, (byte)115, (byte)152, (byte)36, (byte)172});
   }

   @Override
   public void paintTask(Graphics graphics, int y) {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      String name;
      if ((name = GameFacade5.INSTANCE.getPlayerName()) != null) {
         HudRenderer.drawText(graphics, new StringBuilder(playerLabel).append(name).toString(), y);
         // Each line drawn moves y down 14 pixels, and counts at zero or below are not drawn.
         y += 14;
      }

      if (this.needN > 0) {
         HudRenderer.drawText(graphics, new StringBuilder(labelN).append(this.needN).toString(), y);
         y += 14;
      }

      if (this.needO > 0) {
         HudRenderer.drawText(graphics, new StringBuilder(labelO).append(this.needO).toString(), y);
         y += 14;
      }

      if (this.needP > 0) {
         HudRenderer.drawText(graphics, new StringBuilder(labelP).append(this.needP).toString(), y);
      }

   }

   // True once the mode switches; false on timeout, on stop command or when the event count changes.
   boolean waitForChange() {
      if (opaqueGuard != opaqueGuard) {
         int unused = opaqueGuard;
      }

      this.waiting = numbers[3] != 0;

      timedOut: {
         interrupted: {
            try {
               // The deadline exits to timedOut, a cleared flag or a changed Signals count exits
               // to interrupted, and reaching level numbers[4] ends the loop; the finally clears
               // waiting on every path.
               long deadline = System.currentTimeMillis() + waitTimeout;
               int startCount = Signals.instance.getCount();

               while(true) {
                  if (System.currentTimeMillis() >= deadline) {
                     break timedOut;
                  }

                  if (!this.waiting || Signals.instance.getCount() != startCount) {
                     break interrupted;
                  }

                  if (GameActions.instance.getLevelIndex() == numbers[4]) {
                     break;
                  }

                  // Checks every 100 ms.
                  CounterMonitor.pause(100L);
               }
            } finally {
               this.waiting = numbers[0] != 0;
            }

            // Reached only when the level reached numbers[4].
            return numbers[3] != 0;
         }

         // Both failure exits return numbers[0] != 0.
         return numbers[0] != 0;
      }

      return numbers[0] != 0;
   }
}
