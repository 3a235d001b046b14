/*
 * Runs a repeating automation task that, on each update, first asks the parent session whether to
 * switch screens, then either ends itself, steers the game back to the expected level and menu, or
 * runs one play cycle. A cycle picks a random index from values delivered through Signals, sends a
 * move there, and then uses the found item at the stored target position until a time limit or
 * command-driven flags end both phases. Settings are static fields: the static initializer sets
 * defaults and then overwrites them from a stored record, and applySettings writes them back in
 * the same order. Instance timers, the used-index list and the phase flags are shared by update,
 * handleCommand and the helpers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 自动化游戏循环的任务屏幕，按固定间隔执行：
 * 选取目标并放置物品；
 * 达到时间上限时发出提示；
 * 负责将游戏导航到正确的模式并查找目标。
 */
public final class AutoPlay extends Task {
    /**
     * Table indexed throughout the class. decodeConstants fills it from constantsSource, so it
     * must be filled before any constructor or other static code reads an entry.
     */
    private static int[] constants; // decoded from constantsSource
    private static String constantsSource;
    /**
     * Minutes in the run limit; limitMillis is recomputed from it in the constructor, loadSettings
     * and applySettings.
     */
    public static int limitMinutes;
    public static int retryCount;
    public static int cycleCount;
    /**
     * Pause before each useItem call in runCycle; stored in the record as an int.
     */
    public static long delayMillis;
    /**
     * Start of the current timed run; elapsedMillis is measured from it, and resetStartTime and
     * prefixC4 commands move it forward.
     */
    private long startTime3;
    public static boolean autoRepeat;
    public static boolean vibrateEnabled;
    public static boolean soundEnabled;
    public static boolean bonusEnabled;
    /**
     * Time of the last idle nudge in handleIdle, which spaces nudges at least 30 seconds apart.
     */
    private long lastMoveTime;
    /**
     * When both phase flags are set, update clears the session and pops this task.
     */
    private boolean firstPhaseDone;
    private boolean secondPhaseDone;
    /**
     * Counts tick commands in handleCommand and wraps back at constants[16].
     */
    private int hitCount;
    public static int targetX;
    public static int targetY;
    /**
     * Set by handleCommand and consumed at the start of the next runCycle; volatile because the
     * two need not run on the same thread.
     */
    private volatile boolean pendingRetry;
    /**
     * Counts useItem calls; when it reaches constants[8], runCycle resets it and resends the
     * target rectangle.
     */
    private int stepCount;
    private static long limitMillis;
    /**
     * Written by runCycle and read by paintTask, which draws nothing while it is not positive.
     */
    private static long elapsedMillis;
    public static int targetId;
    /**
     * Zero means idle tracking has not started; handleIdle starts it and the above-limit branch of
     * runCycle clears it.
     */
    private long idleSince = 0L;
    /**
     * Indices already picked and then ticked; pickRandomIndex skips them until no unused match
     * remains.
     */
    private final Vector usedIds = new Vector<Integer>();
    private int currentTarget = constants[0];
    /**
     * Set when trySwitchScreen pushes another screen, so the next resetStartTime keeps the running
     * start time; that call then clears it.
     */
    private boolean skipTimerReset;
    /**
     * Candidate level indices for the random level change in handleIdle.
     */
    private static final int[] zoneIds;
    private static String errorPrefixA;
    private static String timeLabel;
    private static String statusLabel;
    private static String noPathMsg;
    private static String noScreenMsg;
    private static String displayName;
    private static String prefixA6;
    private static String keyOne;
    private static String keyTwo;
    private static String tickCommand;
    private static String logSuffix;
    private static String switchedLogPrefix;
    private static String prefixC4;
    private static final Random random;
    private static String storageKey;
    private static String targetName;
    private static String logSeparator;
    private static int opaqueGuard;

    public AutoPlay() {
        // Both timers start at construction, and limitMillis is recomputed so a changed
        // limitMinutes applies to each new instance.
        tickInterval = 20L;
        long now = System.currentTimeMillis();
        startTime3 = now;
        lastMoveTime = now;
        idleSince = 0L;
        limitMillis = limitMinutes * 60000L;
        GameActions conn = GameActions.instance;
        // Only when the game is already on level constants[1] is the target position pushed now;
        // otherwise runCycle or handleRecovery sends it after moving.
        if (conn.getLevelIndex() == constants[1]) {
            resetTarget();
        }
    }

    /**
     * 通知游戏目标位置并发送目标区域。
     */
    private void resetTarget() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // The game is notified of the position before the rectangle at that position is sent;
        // resetTarget does nothing else.
        GameActions.instance.notifyGame(targetX, targetY);
        GameActions.instance.sendRect(targetX, targetY, constants[2], constants[3]);
    }

    /**
     * 从持久存储加载已保存的配置；记录损坏时删除该记录。
     */
    public static void loadSettings() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        byte[] settings;
        // With no stored record the defaults from the static initializer stay in place.
        if ((settings = RecordStorage.readRecord(storageKey)) != null) {
            try {
                DataInputStream stream;
                // Read order must match saveSettings exactly: four ints, then four booleans.
                limitMinutes = (stream = new DataInputStream(new ByteArrayInputStream(settings))).readInt();
                delayMillis = stream.readInt();
                AutoPlay.retryCount = stream.readInt();
                AutoPlay.cycleCount = stream.readInt();
                AutoPlay.bonusEnabled = stream.readBoolean();
                AutoPlay.soundEnabled = stream.readBoolean();
                AutoPlay.vibrateEnabled = stream.readBoolean();
                AutoPlay.autoRepeat = stream.readBoolean();
                stream.close();
            } catch (Exception ex) {
                // Any read failure, including a record that is too short, deletes the store;
                // fields read before the failure keep their new values.
                RecordStorage.deleteStore(storageKey);
            }
        }
        // Recomputed even when no record was found, so limitMillis always reflects the current
        // limitMinutes.
        limitMillis = limitMinutes * 60000L;
    }

    /**
     * 将当前自动化设置写入持久存储。
     */
    public static void saveSettings() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeInt(limitMinutes);
            // delayMillis is narrowed to int to match the readInt in loadSettings.
            out.writeInt((int) delayMillis);
            out.writeInt(retryCount);
            out.writeInt(cycleCount);
            out.writeBoolean(bonusEnabled);
            out.writeBoolean(soundEnabled);
            out.writeBoolean(vibrateEnabled);
            out.writeBoolean(autoRepeat);
            out.flush();
            RecordStorage.writeRecord(storageKey, stream.toByteArray());
            out.close();
            stream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * 轮询游戏状态，直到对应状态结束或超时。
     */
    private static boolean waitForState(int state, long timeoutMs) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Polls every 100 ms until the deadline passes.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            GameFacade4 game = GameFacade4.instance;
            boolean reached;
            // State 0 waits for the game to stop being locked, constants[4] waits for the result
            // view to end, and any other value waits for the editor to end.
            if (state == 0) {
                reached = !game.isLocked();
            } else if (state == constants[4]) {
                reached = !game.isInResult();
            } else {
                reached = !game.isInEditor();
            }
            if (reached) {
                // Success returns constants[4] != 0 and a timeout returns constants[3] != 0;
                // callers pause two seconds only when the result is true.
                return constants[4] != 0;
            }
            CounterMonitor.pause(100L);
        }
        return constants[3] != 0;
    }

    /**
     * 返回默认重试阈值。
     */
    static int getRetryCount(AutoPlay autoPlay) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Ignores both its argument and the retryCount field and returns table entry
        // constants[10], the same entry that seeds retryCount in the static initializer.
        return constants[10];
    }

    private static void decodeConstants() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        String s = constantsSource;
        // Packs four chars into each int, high to low; chars past the last full group of four are
        // dropped. For example, chars 0, 0, 1, 2 give 0x0102, which is 258. A char above 0xFF
        // overlaps its neighbour's byte after the shift.
        int count = s.length() / 4;
        constants = new int[count];
        for (int k = 0; k < count; k++) {
            constants[k] = (s.charAt(k*4) << 24) | (s.charAt(k*4+1) << 16)
                         | (s.charAt(k*4+2) << 8) | s.charAt(k*4+3);
        }
    }

    static {
        // initStrings must run first because it sets constantsSource, and decodeConstants must run
        // before anything indexes constants.
        initStrings();
        decodeConstants();
        // Array size comes from constants[18]; only the listed slots are assigned, and any others
        // stay 0.
        int[] zones = new int[constants[18]];
        zones[constants[3]] = constants[3];
        zones[constants[4]] = constants[4];
        zones[constants[2]] = constants[2];
        zones[constants[13]] = constants[13];
        zones[constants[12]] = constants[12];
        zones[constants[11]] = constants[11];
        zones[constants[19]] = constants[19];
        zones[constants[6]] = constants[6];
        zones[constants[7]] = constants[7];
        zones[constants[9]] = constants[16];
        zones[constants[16]] = constants[18];
        zoneIds = zones;
        random = new Random();
        limitMinutes = constants[20];
        delayMillis = 150L;
        retryCount = constants[10];
        cycleCount = constants[21];
        autoRepeat = constants[4] != 0;
        targetId = constants[0];
        targetX = constants[22];
        targetY = constants[23];
        // Runs last so stored settings override the defaults just assigned.
        loadSettings();
    }

    /**
     * 启动自动化任务。
     */
    public static void launch() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Each call schedules a fresh instance with reset timers and an empty used-index list.
        TaskRunner2.schedule(new AutoPlay());
    }

    private void runCycle() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // A retry requested by a tick command takes the whole cycle: the flag is cleared and a new
        // target is chosen.
        if (pendingRetry) {
            pendingRetry = constants[3] != 0;
            chooseTarget(getRetryCount(this));
            return;
        }
        // The item rounds run only while the game score is above the getRetryCount threshold;
        // otherwise the branch below navigates and picks a target.
        if (isAboveLimit()) {
            idleSince = 0L;
            elapsedMillis = System.currentTimeMillis() - startTime3;
            // The alert fires only when the task is active and the elapsed time has reached the
            // limit; both phase flags are then set from constants[4] for update to check.
            if (isActive() && elapsedMillis >= limitMillis) {
                playAlert();
                firstPhaseDone = constants[4] != 0;
                secondPhaseDone = constants[4] != 0;
            } else {
                // An id below constants[5] means no target was found yet, so the id is looked up
                // by targetName on each cycle until found.
                if (targetId < constants[5]) {
                    targetId = ItemList.get(targetName);
                }
                if (targetId >= constants[5]) {
                    GameActions.instance.notifyGame(targetX, targetY);
                    // Each unfinished phase waits delayMillis and then uses the item with its own
                    // code, constants[6] or constants[7].
                    if (!firstPhaseDone) {
                        CounterMonitor.pause(delayMillis);
                        GameFacade4.instance.useItem(targetId, constants[6]);
                        stepCount += constants[4];
                    }
                    if (!secondPhaseDone) {
                        CounterMonitor.pause(delayMillis);
                        GameFacade4.instance.useItem(targetId, constants[7]);
                        stepCount += constants[4];
                    }
                    // Every constants[8] steps the target rectangle is sent again.
                    if (stepCount >= constants[8]) {
                        stepCount = constants[3];
                        GameActions.instance.sendRect(targetX, targetY, constants[2], constants[3]);
                    }
                    touch();
                }
            }
        } else {
            // Below the threshold: idle handling first, then the current level and last state are
            // captured so waitForStateAndPos can wait up to 5 s for the game to move past them
            // after the move is sent.
            handleIdle();
            int mode = GameActions.instance.getLevelIndex();
            int score = GameActions.instance.getLastState();
            if (chooseTarget(getRetryCount(this)) && TaskRunner.waitForStateAndPos(mode, score, 5000L)) {
                CounterMonitor.pause(1000L);
                resetTarget();
                resetStartTime();
            }
        }
    }

    /**
     * 根据父屏幕的状态尝试切换到下一个屏幕。
     */
    boolean trySwitchScreen() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        Task screen;
        int state;
        // Parent state comes from Session2.remainingTimeState or SessionState.getMode, or is
        // constants[3] for any other parent; state 0 means no switch.
        if ((state = (screen = getParent()) instanceof Session2 ? ((Session2) screen).remainingTimeState() : (screen instanceof SessionState ? ((SessionState) screen).getMode() : constants[3])) == 0) {
            return constants[3] != 0;
        }
        // State constants[2] logs the parent, clears the session and pops this task.
        if (state == constants[2]) {
            DebugLog.log(errorPrefixA.concat(String.valueOf(screen)));
            GameActions.instance.clearSession();
            TaskRunner2.pop();
            return constants[4] != 0;
        }
        // The replacement comes from ProviderHolder for a Session2 parent and from
        // EventHooks.screenHandler otherwise; the parent's deadline is extended even if no
        // replacement is found.
        Task next = screen instanceof Session2 ? ProviderHolder.getSecondaryScreen() : (
                EventHooks.screenHandler == null ? null : EventHooks.screenHandler.createScreen(constants[3] != 0));
        if (screen instanceof Session2) {
            ((Session2) screen).extendDeadline();
        } else {
            ((SessionState) screen).refreshDeadline();
        }
        if (next == null) {
            DebugLog.log(noScreenMsg);
            return constants[3] != 0;
        }
        // The log records the parent and the whole seconds since startTime3.
        DebugLog.log(new StringBuilder(switchedLogPrefix)
                .append(screen).append(logSeparator).append((System.currentTimeMillis() - startTime3)/1000L).append("").toString());
        // Set before the push so the timer survives the switch when resetStartTime is next called.
        skipTimerReset = constants[4] != 0;
        GameActions.instance.clearSession();
        TaskRunner2.push(next);
        return constants[4] != 0;
    }

    /**
     * Initialize all obfuscated string constants, including constantsSource,
     * which decodeConstants() reads afterwards.
     */
    private static void initStrings() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Every label is decoded once during class initialization; constantsSource comes last
        // because decodeConstants reads it next.
        displayName    = decodeString68(new byte[]{});
        errorPrefixA        = decodeString68(new byte[]{});
        noScreenMsg      = decodeString68(new byte[]{});
        switchedLogPrefix      = decodeString68(new byte[]{});
        logSeparator    = decodeString68(new byte[]{});
        targetName        = decodeString68(new byte[]{});
        noPathMsg     = decodeString68(new byte[]{});
        logSuffix     = decodeString68(new byte[]{});
        tickCommand          = decodeString68(new byte[]{});
        prefixA6       = decodeString68(new byte[]{});
        keyOne          = decodeString68(new byte[]{});
        keyTwo       = decodeString68(new byte[]{(byte)0x00,(byte)0xdd,(byte)0xb1,(byte)0xf1,(byte)0x56,(byte)0xac,(byte)0x29,(byte)0x02,(byte)0x65,(byte)0x61,(byte)0x5f,(byte)0x91,(byte)0x7b,(byte)0x37,(byte)0x57,(byte)0x5f,(byte)0x7b,(byte)0xc3,(byte)0x2d,(byte)0xa8});
        prefixC4       = decodeString68(new byte[]{});
        timeLabel          = decodeString68(new byte[]{});
        statusLabel            = decodeString68(new byte[]{});
        storageKey           = decodeString68(new byte[]{});
        constantsSource   = decodeString68(new byte[]{});
    }

    /**
     * Records the id and position of the configured target item once it is reported.
     */
    @Override
    protected void onStatus(int itemId, String itemName) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Only while no target id is known; the first reported item whose label equals targetName
        // is taken.
        if (targetId < constants[5] && targetName.equals(GameFacade4.instance.getLabel(itemId))) {
            targetId = itemId;
            int[] position;
            // Entry constants[3] of the position is used as X and constants[4] as Y; a null
            // position keeps the previous coordinates.
            if ((position = GameFacade4.instance.getPosition(itemId)) != null) {
                targetX = position[constants[3]];
                targetY = position[constants[4]];
            }
        }
    }

    /**
     * 绘制自动化指标：剩余时间和游戏分数。
     */
    @Override
    protected void paintTask(Graphics g, int startY) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Remaining seconds are (limitMillis - elapsedMillis) / 1000; for example, a 600000 ms
        // limit with 150000 ms elapsed passes 450 to formatTime. The value turns negative once the
        // limit has passed.
        if (elapsedMillis > 0L) {
            HudRenderer.drawText(g, new StringBuilder(
                timeLabel).append(SleepTimer.formatTime(
                            (int) ((limitMillis - elapsedMillis) / 1000L))).toString(), startY);
            HudRenderer.drawText(g, new StringBuilder(
                statusLabel).append(GameFacade4.instance.getScore()).toString(), startY + constants[17]);
        }
    }

    /**
     * 创建并返回自动化游戏屏幕实例。
     */
    public static Task create() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        return new AutoPlay();
    }

    /**
     * 随机选取一个匹配的索引：先按一种取值查找，找不到再按另一种取值查找。
     */
    public static int pickRandomIndex(int[] weights, int start, Vector visited, Random rng) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        int result;
        // constants[0] marks no match; entries equal to constants[2] are preferred, and entries
        // equal to constants[4] are the fallback.
        if ((result = findMatchingIndex(weights, start, visited, rng, constants[2])) != constants[0]) {
            return result;
        }
        return findMatchingIndex(weights, start, visited, rng, constants[4]);
    }

    /**
     * 发送目标选取请求并等待最多 5 秒以收集结果。
     */
    boolean chooseTarget(int startIndex) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Starts as the no-match marker, so a timeout below leads to the failure log.
        int txn = constants[0];
        // Values are cleared and the signal counter recorded before setVolume is called, so only a
        // change after this point counts as a reply.
        Signals.values = null;
        int counter = Signals.valuesSignal.getCounter();
        Signals.valuesBusy = constants[4] != 0;
        GameFacade4.instance.setVolume(constants[1]);
        if (Signals.valuesSignal.awaitChangeFrom(counter, 5000L)) {
            // If every match has been used, the used list is emptied and the pick retried once,
            // making earlier indices eligible again.
            if ((txn = pickRandomIndex(Signals.values, startIndex, usedIds, random)) == constants[0] && !usedIds.isEmpty()) {
                usedIds.removeAllElements();
                txn = pickRandomIndex(Signals.values, startIndex, usedIds, random);
            }
            Signals.values = null;
        } else {
            // On a 5 s timeout the busy flag is cleared here.
            Signals.valuesBusy = constants[3] != 0;
        }
        // The 3.5 s pause runs on both the success and failure paths.
        CounterMonitor.pause(3500L);
        if (txn == constants[0]) {
            DebugLog.log(new StringBuilder(
                    noPathMsg).append(startIndex).append(logSuffix).toString());
            return constants[3] != 0;
        }
        // The pick is remembered so a later tick command can mark it used, then the map size and
        // the move are sent.
        currentTarget = txn;
        GameActions.instance.setMapSize(constants[14], constants[15]);
        GameActions.instance.sendMove(constants[1], txn);
        return constants[4] != 0;
    }

    static int findMatchingIndex(int[] weights, int start, Vector visited, Random rng, int mode) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        int count = constants[3];
        // Sized to the whole array so every match fits; null weights give an empty list and the
        // no-match result.
        int[] matches = new int[weights == null ? constants[3] : weights.length];
        // The scan starts at start + constants[4], so entries up to start are never chosen.
        // contains boxes k to an Integer, matching the values handleCommand adds.
        for (int k = start + constants[4]; weights != null && k < weights.length; k++) {
            if (weights[k] == mode && (visited == null || !visited.contains(k))) {
                matches[count++] = k;
            }
        }
        if (count == 0) {
            return constants[0];
        }
        // Uniform choice: with matches at positions 3 and 7, count is 2 and nextInt(2) returns
        // either with equal chance.
        return matches[rng.nextInt(count)];
    }

    private void handleIdle() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        long now = System.currentTimeMillis();
        // The first call only starts the idle clock and the nudge clock.
        if (idleSince == 0L) {
            lastMoveTime = idleSince = now;
        } else if (now - idleSince > 180000L) {
            idleSince = now;
            int newMode;
            do {
                newMode = zoneIds[random.nextInt(zoneIds.length)];
            } while (newMode == GameActions.instance.getLevelIndex());
            // The 3.5 s pause follows only a successful prepareSlot.
            if (TaskRunner.prepareSlot(newMode)) {
                CounterMonitor.pause(3500L);
            }
        } else if (GameFacade4.instance.isInMenu() && now - lastMoveTime > 30000L) {
            lastMoveTime = now;
            int x = GameActions.instance.getWidth();
            int y = GameActions.instance.getHeight();
            GameActions.instance.notifyGame(x, y);
            GameActions.instance.sendRect(x, y, constants[2], constants[3]);
        }
    }

    /**
     * 返回自动化屏幕的名称。
     */
    @Override
    public String toString() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        return displayName;
    }

    /**
     * 主自动化循环；在每次迭代中处理屏幕切换、结束、恢复和目标选择。
     */
    @Override
    public void update() throws Exception {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // A screen switch takes priority over every other step in this update.
        if (trySwitchScreen()) {
            return;
        }
        // Ending requires both phases; the session is cleared and there is a one-second pause
        // before the pop.
        if (firstPhaseDone && secondPhaseDone) {
            GameActions.instance.clearSession();
            CounterMonitor.pause(1000L);
            TaskRunner2.pop();
        } else if (isIdleFor(180000L)) {
            onIdleTimeout();
        } else if (!(GameFacade4.instance.isInMenu() || GameActions.instance.isCurrentTarget(Context.getInstance())) || GameActions.instance.getLevelIndex() != constants[1]) {
            if (GameActions.instance.isSoundManagerScreen()) {
                GameActions.instance.checkConnection();
            } else if (GameActions.instance.isTabScreen()) {
                GameActions.instance.clearTabs();
            } else {
                handleRecovery();
            }
        } else {
            runCycle();
        }
    }

    /**
     * Decode an obfuscated string encoded with the scrambled byte layout encoder.
     * Layout: [0..L-1] = transformed payload bytes, [L..L+1] = checksum (big-endian).
     * 
     * @param encoded byte array with payload followed by checksum
     * @return decoded string, or empty string if checksum fails
     */
    private static String decodeString68(final byte[] encoded) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        int payloadLen = encoded.length - 2;
        byte[] result = new byte[payloadLen];
        byte[] keygenVM = new byte[]{};
        for (int i = 0; i < payloadLen; i++) {
            int a = encoded[i] & 0xFF;
            // Each byte is XORed with i*13 and one key byte, then a second key byte is subtracted
            // modulo 256.
            int b = i*13 & 0xFF;
            int c = keygenVM[(i*7+3) & 15] & 0xFF;
            int d = a ^ b ^ c;
            d = (d - (keygenVM[i & 15] & 0xFF)) & 0xFF;
            result[i] = (byte) d;
        }
        int checksum = 0;
        for (int i = 0; i < payloadLen; i++) {
            // The checksum is a rolling 16-bit value, times 31 plus each decoded byte, compared
            // with the last two bytes read high byte first.
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int cHi = encoded[payloadLen] & 0xFF;
        int cLo = encoded[payloadLen+1] & 0xFF;
        if (checksum != ((cHi << 8) | cLo)) {
            return "";
        }
        try {
            return new String(result, 0, payloadLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    void resetStartTime() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // The start time stays put only for the single call that follows a screen switch; the flag
        // is cleared on every call.
        if (!skipTimerReset) {
            startTime3 = System.currentTimeMillis();
        }
        skipTimerReset = constants[3] != 0;
    }

    private void handleRecovery() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Nothing happens on the game screen; otherwise only the first matching state below is
        // handled per update.
        if (!GameResetter.isInGameScreen()) {
            GameActions self = GameActions.instance;
            GameFacade4 g = GameFacade4.instance;
            int mode = self.getLevelIndex();
            // In the menu but on a slot that is not an input slot, players are reset.
            if (g.isInMenu() && !TaskRunner.isInputSlot(mode)) {
                self.resetPlayers();
                CounterMonitor.pause(2000L);
            } else if (g.isInMenu() || g.isInDialog()) {
                handleIdle();
                int score = self.getLastState();
                // Like the below-threshold path of runCycle, but it waits up to 15 s and re-aims
                // only if the level is constants[1] and the score is above the threshold.
                if (chooseTarget(getRetryCount(this)) && TaskRunner.waitForStateAndPos(mode, score, 15000L) && self.getLevelIndex() == constants[1] && isAboveLimit()) {
                    CounterMonitor.pause(3500L);
                    resetTarget();
                    resetStartTime();
                }
            } else if (g.isLocked()) {
                g.openPanel();
                if (waitForState(constants[3], 15000L)) {
                    CounterMonitor.pause(2000L);
                }
            } else if (g.isInResult()) {
                g.clearFlags();
                if (waitForState(constants[4], 15000L)) {
                    CounterMonitor.pause(2000L);
                }
            } else if (g.isInEditor()) {
                self.sendWait(constants[9]);
                if (waitForState(constants[2], 15000L)) {
                    CounterMonitor.pause(2000L);
                }
            } else if (self.isShopState()) {
                // startTime is the inherited Task field, not startTime3; at least two seconds must
                // pass since it before cleanUpAndMove.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < 2000L) {
                    CounterMonitor.pause(2000L - elapsed);
                }
                if (TaskRunner.cleanUpAndMove(constants[1])) {
                    CounterMonitor.pause(3500L);
                }
            } else if (isIdleFor(60000L)) {
                onIdleTimeout();
            } else if (mode != constants[0] && !TaskRunner.isInputSlot(mode)) {
                self.resetPlayers();
                CounterMonitor.pause(2000L);
            }
        }
    }

    public static boolean applySettings(String minutes, String delay, String retries, String cycles, boolean repeat, boolean vibrate, boolean sound, boolean bonus) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        try {
            // All four values are parsed before any is assigned, so a bad or null string changes
            // nothing and returns constants[3] != 0.
            int parsedMinutes = Integer.parseInt(minutes.trim());
            int parsedDelay = Integer.parseInt(delay.trim());
            int parsedRetries = Integer.parseInt(retries.trim());
            int parsedCycles = Integer.parseInt(cycles.trim());
            limitMinutes = parsedMinutes;
            delayMillis = parsedDelay;
            retryCount = parsedRetries;
            cycleCount = parsedCycles;
            AutoPlay.autoRepeat = repeat;
            AutoPlay.vibrateEnabled = vibrate;
            AutoPlay.soundEnabled = sound;
            AutoPlay.bonusEnabled = bonus;
            // The limit in milliseconds is recomputed and the new settings persisted before
            // reporting success.
            limitMillis = limitMinutes * 60000L;
            saveSettings();
            return constants[4] != 0;
        } catch (Exception ex) {
            return constants[3] != 0;
        }
    }

    void playAlert() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Sound and bonus together use code constants[11], sound alone constants[12], bonus alone
        // constants[13]; with neither there is no alert. Each waits up to 15 s.
        if (bonusEnabled && soundEnabled) {
            ProbeTask.awaitResponse(constants[11], 15000L);
        } else if (soundEnabled) {
            ProbeTask.awaitResponse(constants[12], 15000L);
        } else if (bonusEnabled) {
            ProbeTask.awaitResponse(constants[13], 15000L);
        }
    }

    boolean isAboveLimit() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // The comparison uses getRetryCount, which is table entry constants[10], not the
        // retryCount setting.
        if (GameFacade4.instance.getScore() > getRetryCount(this)) {
            return constants[4] != 0;
        }
        return constants[3] != 0;
    }

    @Override
    public boolean handleCommand(String event) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // A tick counts toward hitCount; at constants[16] ticks the counter resets, the alert
        // plays and both phases are marked. Otherwise the current pick is marked used and a retry
        // is requested for the next runCycle.
        if (event.startsWith(tickCommand)) {
            touch();
            hitCount += constants[4];
            if (hitCount >= constants[16]) {
                hitCount = constants[3];
                playAlert();
                firstPhaseDone = constants[4] != 0;
                secondPhaseDone  = constants[4] != 0;
            } else {
                if (currentTarget >= 0) {
                    usedIds.addElement(currentTarget);
                }
                pendingRetry = constants[4] != 0;
            }
            // startSignal is advanced for every tick, which then returns constants[3] != 0.
            Signals.startSignal.increment();
            return constants[3] != 0;
        }
        String lower;
        // Other events are matched in lower case; a prefixA6 event marks the first phase for
        // keyOne or the second for keyTwo, and one with neither key is still consumed.
        if ((lower = event.toLowerCase()).startsWith(prefixA6)) {
            if (lower.indexOf(keyOne) != constants[0]) {
                firstPhaseDone = constants[4] != 0;
            } else if (lower.indexOf(keyTwo) != constants[0]) {
                secondPhaseDone = constants[4] != 0;
            }
        } else if ((vibrateEnabled || autoRepeat) && lower.startsWith(prefixC4)) {
            if (vibrateEnabled && lower.indexOf(keyOne) != constants[0]) {
                startTime3 = System.currentTimeMillis();
            } else if (autoRepeat && lower.indexOf(keyTwo) != constants[0]) {
                startTime3 = System.currentTimeMillis();
            }
        } else {
            // Events matching no prefix go to the Task handler, but constants[4] != 0 is returned
            // for every event that is not a tick.
            super.handleCommand(event);
        }
        return constants[4] != 0;
    }
}
