package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Shared state and helpers for the route and attack tasks: messages queued
 * from other players, players that announced themselves, and timing values.
 */
public final class BotScheduler {

    private static String modeName0, modeName1, modeName2, modeNameOther;
    private static String queuePrefix, queueLogPrefix, queueLogSuffix;
    private static String assignKeyword, assignPrefix, assignLogPrefix, assignLogMiddle, assignValueSeparator;
    private static String refreshKeyword, refreshLogPrefix, refreshLogSuffix, enterPlaceLog;
    private static String recordTag;
    private static String stopKeyword, stopLog, startLog;
    private static String notReadyLog, readyLog, readyTimeoutLog, waitReadyFailLog;
    private static String constantsEncoded;

    private static int[] constants;

    // ---- задержки и лимиты (значения в миллисекундах) ----
    static long quickDelayMs, actionDelayMs, moveDelayMs;
    static long waitTimeoutMs, longWaitMs, longestWaitMs;
    static long idleLimitMs;
    private static long restCooldownMs;
    static long tickIntervalMs, shortTickMs, batchWaitMs, cycleWaitMs;
    static long retryPauseMs, eventGapMs, sleepMs;
    private static long battleWaitMs;
    private static long readyTimeoutMs;

    static Random random;

    private static final Vector pendingMessages;
    private static final Vector activeIds;
    private static final Hashtable levelById;

    static volatile boolean needsRefresh;

    static volatile long lastPauseTime;

    static {
        initStrings();
        initIntTable();
        quickDelayMs = 1000L;
        actionDelayMs = 3000L;
        moveDelayMs = 4000L;
        waitTimeoutMs = 60000L;
        longWaitMs = 90000L;
        longestWaitMs = 180000L;
        idleLimitMs = 5000L;
        restCooldownMs = 10L * 60L * 1000L;
        tickIntervalMs = 1000L;
        shortTickMs = 2000L;
        batchWaitMs = 90000L;
        cycleWaitMs = 4L * 60L * 1000L;
        retryPauseMs = 10000L;
        eventGapMs = 2000L;
        sleepMs = 1500L;
        random = new Random();
        pendingMessages = new Vector();
        activeIds = new Vector();
        levelById = new Hashtable();
        battleWaitMs = 15000L;
        readyTimeoutMs = 20000L;
    }

    private BotScheduler() {
    }

    private static String decodeString(byte[] p) {
        int l = p.length - 2;
        byte[] out = new byte[l];
        byte[] k = {};
        for (int i = 0; i < l; i++) {
            out[i] = (byte) (((p[i] & 0xFF) ^ ((i * 13) & 0xFF)
                    ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF));
        }
        int sum = 0;
        for (int i = 0; i < l; i++) sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        int h = ((p[l] & 0xFF) << 8) | (p[l + 1] & 0xFF);
        if (sum != h) return "";
        try { return new String(out, 0, l, "UTF-8"); } catch (Exception e) { return ""; }
    }

    static int[] parseRecord(String text) {
        String[] parts = ListParser.splitString(text, (char) constants[6]);
        if (parts.length >= constants[7] && recordTag.equals(parts[constants[1]])) {
            try {
                int[] record = new int[constants[7]];
                record[constants[1]] = Integer.parseInt(parts[constants[0]]);
                record[constants[0]] = Integer.parseInt(parts[constants[3]]);
                record[constants[3]] = parts.length >= constants[2]
                        ? parseIntOr(parts[constants[7]], constants[5]) : constants[5];
                return record;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static boolean handleCommand(String command) {
        if (command != null && stopKeyword.equalsIgnoreCase(command.trim())) {
            Object top = TaskRunner2.peek();
            if (top instanceof RouteTask) {
                TaskRunner2.stopAll();
                MessageHelper.showMessage(stopLog);
            } else {
                TaskRunner2.stopAll();
                TaskRunner2.schedule(new RouteTask());
                MessageHelper.sendRequest(startLog);
            }
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    static boolean hasEntity(int id) {
        if (findEntityById(id) != null) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    public static void onChatMessage(int sender, String text) {
        if (text == null || sender == GameFacade4.instance.getHealth()) return;
        String t = text.trim();
        if (assignKeyword.equals(t) || t.startsWith(assignPrefix)) {
            int lv = t.length() > constants[4] ? parseIntOr(t.substring(constants[4]).trim(), constants[5]) : constants[5];
            synchronized (activeIds) {
                Integer key = sender;
                if (lv == constants[0] || lv == constants[3]) levelById.put(key, lv);
                if (!activeIds.contains(key)) {
                    activeIds.addElement(key);
                    DebugLog.log(assignLogPrefix + sender + assignLogMiddle + (lv > 0 ? assignValueSeparator + lv : ""));
                }
            }
            return;
        }
        if (refreshKeyword.equals(t) && TaskRunner2.peek() instanceof RouteTask) {
            DebugLog.log(refreshLogPrefix + sender + refreshLogSuffix);
            needsRefresh = constants[0] != 0;
        }
    }

    static boolean waitForReady() {
        long until = System.currentTimeMillis() + readyTimeoutMs;
        while (!GameFacade4.instance.isConnected() && System.currentTimeMillis() < until) {
            CounterMonitor.pause(100L);
        }
        if (GameFacade4.instance.isConnected()) {
            return constants[0] != 0;
        }
        DebugLog.log(waitReadyFailLog);
        return constants[1] != 0;
    }

    static String modeName(int mode) {
        if (mode == 0) return modeName0;
        if (mode == constants[0]) return modeName1;
        if (mode == constants[2]) return modeName2;
        return modeNameOther;
    }

    public static boolean isReady(long time) {
        if (lastPauseTime != 0L && time - lastPauseTime < restCooldownMs) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    static void clearPending() {
        synchronized (pendingMessages) { pendingMessages.removeAllElements(); }
    }

    static boolean removePending(int source, String tag) {
        synchronized (pendingMessages) {
            for (int i = constants[1]; i < pendingMessages.size(); i++) {
                Object[] msg = (Object[]) pendingMessages.elementAt(i);
                if (((Integer) msg[constants[1]]).intValue() == source && tag.equals(msg[constants[0]])) {
                    pendingMessages.removeElementAt(i);
                    return constants[0] != 0;
                }
            }
            return constants[1] != 0;
        }
    }

    static boolean isCompatible(int mode, int myLevel, int otherLevel) {
        if (mode != constants[0] && mode != constants[2] && (myLevel == otherLevel
                || myLevel != constants[0] && myLevel != constants[3]
                || otherLevel != constants[0] && otherLevel != constants[3])) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public static boolean handleRequest(int playerId) {
        Task task = TaskRunner2.peek();
        int accept = !(task instanceof RouteTask)
                && (!(task instanceof AttackTask) || ((AttackTask) task).mode != constants[2]
                        || ((AttackTask) task).targetId != playerId)
                ? constants[1] : constants[0];
        if (accept != 0) {
            DebugLog.log(enterPlaceLog + playerId);
            GameFacade4.instance.acceptRequest(playerId);
        }
        return (accept & 1) != 0;
    }

    static int parseIntOr(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    public static boolean ensureConnected() {
        if (GameFacade4.instance.isInBattle()) {
            return constants[0] != 0;
        }
        if (!GameFacade4.instance.canJoin()) {
            DebugLog.log(notReadyLog);
            return constants[1] != 0;
        }
        if (!waitForReady()) {
            GameFacade4.instance.clearPending();
            return constants[1] != 0;
        }
        GameFacade4.instance.joinBattle();
        long until = System.currentTimeMillis() + battleWaitMs;
        while (!GameFacade4.instance.isInBattle() && System.currentTimeMillis() < until) {
            CounterMonitor.pause(100L);
        }
        if (GameFacade4.instance.isInBattle()) {
            DebugLog.log(readyLog);
            return constants[0] != 0;
        }
        GameFacade4.instance.clearPending();
        DebugLog.log(readyTimeoutLog);
        return constants[1] != 0;
    }

    static Object[] takePendingByPrefix(String prefix) {
        synchronized (pendingMessages) {
            for (int i = constants[1]; i < pendingMessages.size(); i++) {
                Object[] msg = (Object[]) pendingMessages.elementAt(i);
                if (((String) msg[constants[0]]).startsWith(prefix)) {
                    pendingMessages.removeElementAt(i);
                    return msg;
                }
            }
            return null;
        }
    }

    static Unit findEntityById(int id) {
        Vector entities = GameActions.instance.copyList();
        for (int i = constants[1]; i < entities.size(); i++) {
            Object o = entities.elementAt(i);
            if (o instanceof Unit && ((Unit) o).turnCount == id) {
                return (Unit) o;
            }
        }
        return null;
    }

    static void clearActive() {
        synchronized (activeIds) {
            activeIds.removeAllElements();
            levelById.clear();
        }
    }

    private static void initStrings() {
        modeName0 = decodeString(new byte[] { 0, 17, -66, -127, 101, 115, -109, 24, 127, 116, 22, -13, 28, 13, -109, 10, 91, 31, 31, -16, -100 });
        modeName1 = decodeString(new byte[]{});
        modeName2 = decodeString(new byte[]{});
        modeNameOther = decodeString(new byte[]{});
        queuePrefix = decodeString(new byte[]{});
        queueLogPrefix = decodeString(new byte[]{});
        queueLogSuffix = decodeString(new byte[]{});
        assignKeyword = decodeString(new byte[]{});
        assignPrefix = decodeString(new byte[]{});
        assignLogPrefix = decodeString(new byte[]{});
        assignLogMiddle = decodeString(new byte[]{});
        assignValueSeparator = decodeString(new byte[]{});
        refreshKeyword = decodeString(new byte[]{});
        refreshLogPrefix = decodeString(new byte[]{});
        refreshLogSuffix = decodeString(new byte[]{});
        enterPlaceLog = decodeString(new byte[]{});
        recordTag = decodeString(new byte[]{});
        stopKeyword = decodeString(new byte[]{});
        stopLog = decodeString(new byte[]{});
        startLog = decodeString(new byte[]{});
        notReadyLog = decodeString(new byte[]{});
        readyLog = decodeString(new byte[]{});
        readyTimeoutLog = decodeString(new byte[]{});
        waitReadyFailLog = decodeString(new byte[]{});
        constantsEncoded = decodeString(new byte[]{});
    }

    public static boolean queueMessage(int source, String msg, String tag) {
        if (MessageRouter.route(source, msg, tag)) return constants[0] != 0;
        if (tag != null && tag.startsWith(queuePrefix)) {
            DebugLog.log(queueLogPrefix + msg + " (" + source + queueLogSuffix + tag);
            synchronized (pendingMessages) {
                Object[] entry = new Object[constants[3]];
                entry[constants[1]] = source;
                entry[constants[0]] = tag.substring(constants[2]).trim();
                pendingMessages.addElement(entry);
            }
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    static int[] copyActiveIds() {
        int[] ids;
        synchronized (activeIds) {
            ids = new int[activeIds.size()];
            for (int i = constants[1]; i < ids.length; i++) {
                ids[i] = (Integer) activeIds.elementAt(i);
            }
        }
        return ids;
    }

    static int levelOf(int id, Unit unit) {
        int level;
        synchronized (activeIds) {
            Integer stored = (Integer) levelById.get(Integer.valueOf(id));
            level = stored != null ? stored.intValue()
                    : unit == null ? constants[1] : (int) unit.level;
        }
        return level;
    }

    static int[] randomOffsets() {
        int start = random.nextInt(constants[3]);
        int[] offsets = new int[constants[3]];
        for (int i = constants[1]; i < constants[3]; i++) {
            offsets[i] = constants[8] + (start + i) % constants[3];
        }
        return offsets;
    }

    // Integer constants are unpacked from an encoded string, four chars per value.
    private static void initIntTable() {
        String p = constantsEncoded;
        int n = p.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; i++)
            constants[i] = (p.charAt(4 * i) << 24) | (p.charAt(4 * i + 1) << 16)
                    | (p.charAt(4 * i + 2) << 8) | p.charAt(4 * i + 3);
    }

    public static final class RouteTask extends Task {

        private static String routeName;
        private static String finishLogPrefix, finishLogSeparator, releaseMessage;
        private static String skipCommandMarker, skipLogPrefix, skipLogMiddle, skipLogSuffix;
        private static String routePrefix, clearMessage, openMessage, timeoutReason;
        private static String tryLogPrefix, tryArgsPrefix, failLogPrefix, failLogSuffix;
        private static String noPageLog, noPageLogSuffix, statusPrefix, pageLogPrefix, pageLogSuffix;
        private static String rejectLogPrefix, missingRecordText, unknownUnitText, blockedText;
        private static String acceptLogPrefix, acceptSuffixA, acceptSuffixB;
        private static String ownerGoneKey, ownerGoneReason, errorPrefix, deadlineReason, stalledReason;
        private static String routeConstantsEncoded;
        private static int[] routeConstants;

        static {
            initStrings();
            initIntTable();
        }

        private long retryAt;
        private int attemptCount;
        private long lastRefresh;
        private int pageId = routeConstants[0];
        private int pageIndex;
        private int completedCount;
        private long deadline;
        private long nextSendTime;
        private int targetType;
        private volatile String lastError;
        private boolean finished;
        private int[] route;
        private int state;
        private volatile int hitCount;
        private int currentTaskId = routeConstants[0];
        private int[] candidates;
        private int maxHits;

        private static String decodeString(byte[] p) {
            int l = p.length - 2;
            byte[] out = new byte[l];
            byte[] k = {};
            for (int i = 0; i < l; i++) {
                out[i] = (byte) (((p[i] & 0xFF) ^ ((i * 13) & 0xFF)
                        ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF));
            }
            int sum = 0;
            for (int i = 0; i < l; i++) sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
            int h = ((p[l] & 0xFF) << 8) | (p[l + 1] & 0xFF);
            if (sum != h) return "";
            try { return new String(out, 0, l, "UTF-8"); } catch (Exception e) { return ""; }
        }

        @Override
        protected boolean handleCommand(String command) {
            if (command.indexOf(skipCommandMarker) >= 0) {
                nextSendTime = System.currentTimeMillis() + BotScheduler.actionDelayMs;
                DebugLog.log(skipLogPrefix + command + skipLogMiddle
                        + BotScheduler.actionDelayMs + skipLogSuffix);
                return routeConstants[2] != 0;
            }
            return super.handleCommand(command);
        }

        private static void initStrings() {
            routeName = decodeString(new byte[]{});
            finishLogPrefix = decodeString(new byte[]{});
            finishLogSeparator = decodeString(new byte[]{});
            releaseMessage = decodeString(new byte[]{});
            skipCommandMarker = decodeString(new byte[] { 24, 6, -60, 39, -29, -69, -49, 33, 79, 0, 97, -12, -85, 7, 68, -39, 100, -66, 82, 51, 42, -21, -120, 110, 14, 105, -65, 123, 77 });
            skipLogPrefix = decodeString(new byte[]{});
            skipLogMiddle = decodeString(new byte[]{});
            skipLogSuffix = decodeString(new byte[]{});
            routePrefix = decodeString(new byte[]{});
            clearMessage = decodeString(new byte[]{});
            openMessage = decodeString(new byte[]{});
            timeoutReason = decodeString(new byte[]{});
            tryLogPrefix = decodeString(new byte[] { -106, 68, -47, 105, 64, 42, 77, 7, 94, 89, 110, -12, 57, 89, 96, 72, 81, -83, 0, -71, 42, 80, -109, 81, 31, 54, -68, 36, -21, -126, -47, -61, -36, -54, -91, -80, 13 });
            tryArgsPrefix = decodeString(new byte[]{});
            failLogPrefix = decodeString(new byte[]{});
            failLogSuffix = decodeString(new byte[]{});
            noPageLog = decodeString(new byte[]{});
            noPageLogSuffix = decodeString(new byte[]{});
            statusPrefix = decodeString(new byte[]{});
            pageLogPrefix = decodeString(new byte[]{});
            pageLogSuffix = decodeString(new byte[]{});
            rejectLogPrefix = decodeString(new byte[]{});
            missingRecordText = decodeString(new byte[]{});
            unknownUnitText = decodeString(new byte[] { 97, 125, -94, -35, 26, 0, -116, 30, -90, -58, -78, 77, -92, -115, -31, -117, -55, -2, 7, -16, -100, 84, -108, 61, -51, -84 });
            blockedText = decodeString(new byte[]{});
            acceptLogPrefix = decodeString(new byte[]{});
            acceptSuffixA = decodeString(new byte[]{});
            acceptSuffixB = decodeString(new byte[]{});
            ownerGoneKey = decodeString(new byte[]{});
            ownerGoneReason = decodeString(new byte[]{});
            errorPrefix = decodeString(new byte[] { 99, -40, -124, 18, -84, 124, -60, 33, 76, 0, -41, 15, -71, -117, -66, 72, -72, 38, 90, 52, -100, 44, -108, 81, 28, 70, -68, 2, -122, -67, -4 });
            deadlineReason = decodeString(new byte[] { 103, 106, -94, -22, -84, 0, -59, 33, 76, 10, -61, -125 });
            stalledReason = decodeString(new byte[]{});
            routeConstantsEncoded = decodeString(new byte[]{});
        }

        void cancelStaleRequests() {
            Object[] p;
            while ((p = BotScheduler.takePendingByPrefix(routePrefix)) != null) {
                int s = ((Integer) p[routeConstants[1]]).intValue();
                if (s != currentTaskId) GameFacade4.instance.sendMessage(s, clearMessage);
            }
        }

        @Override
        protected void update() {
            long now = System.currentTimeMillis();
            GameActions actions = GameActions.instance;
            touch();
            if (actions.isLoaded()) return;
            if (state != routeConstants[2] && state != 0) cancelStaleRequests();
            switch (state) {
                case 0:
                    tryAcquirePage(now);
                    return;
                case 1:
                    runPhase(now);
                    return;
                case 2:
                    if (BotScheduler.ensureConnected()) {
                        GameFacade4.instance.sendMessage(currentTaskId, openMessage);
                        deadline = now + BotScheduler.batchWaitMs;
                        state = routeConstants[5];
                        return;
                    }
                    GameFacade4.instance.sendMessage(currentTaskId, clearMessage);
                    currentTaskId = routeConstants[0];
                    state = routeConstants[1];
                    return;
                case 3:
                    if (!GameFacade4.instance.isInBattle()) { BotScheduler.ensureConnected(); return; }
                    if (BotScheduler.hasEntity(currentTaskId)) {
                        deadline = now + BotScheduler.cycleWaitMs;
                        state = routeConstants[3];
                        return;
                    }
                    if (now >= deadline) {
                        finishWithReason(timeoutReason);
                        return;
                    }
                    break;
                case 4:
                    checkHits(now);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onStop() {
            if (currentTaskId > 0 && !finished) {
                GameFacade4.instance.sendMessage(currentTaskId, releaseMessage);
            }
        }

        void tryAcquirePage(long now) {
            if (now < retryAt) return;
            if (pageId > 0 && GameActions.instance.getLevelIndex() == routeConstants[6]
                    && GameActions.instance.getLastState() == pageId && route != null) {
                GameFacade4.instance.updateView(route[routeConstants[1]], route[routeConstants[2]]);
                state = routeConstants[2];
                return;
            }
            int id = pageId > 0 ? pageId : candidates[pageIndex];
            if (GameFacade4.instance.ensureConnected(routeConstants[6], id)) {
                pageId = id;
                CounterMonitor.pause(BotScheduler.sleepMs);
                route = GameFacade4.instance.pickRandomCell(BotScheduler.random);
                if (route != null) GameFacade4.instance.updateView(route[routeConstants[1]], route[routeConstants[2]]);
                DebugLog.log(tryLogPrefix + id
                        + (route == null ? "" : tryArgsPrefix + route[routeConstants[1]] + "," + route[routeConstants[2]]));
                BotScheduler.clearPending();
                state = routeConstants[2];
                return;
            }
            DebugLog.log(failLogPrefix + id + failLogSuffix);
            pageId = routeConstants[0];
            pageIndex += routeConstants[2];
            if (pageIndex >= candidates.length) {
                pageIndex = routeConstants[1];
                retryAt = now + BotScheduler.retryPauseMs;
            }
        }

        @Override
        public int getCount() {
            return completedCount;
        }

        void finishWithReason(String reason) {
            DebugLog.log(finishLogPrefix + currentTaskId + finishLogSeparator + reason);
            if (!finished && currentTaskId > 0) {
                GameFacade4.instance.sendMessage(currentTaskId, releaseMessage);
            }
            completedCount += routeConstants[2];
            currentTaskId = routeConstants[0];
            state = routeConstants[1];
        }

        @Override
        public String toString() {
            return routeName;
        }

        private static void initIntTable() {
            String p = routeConstantsEncoded;
            int n = p.length() / 4;
            routeConstants = new int[n];
            for (int i = 0; i < n; i++)
                routeConstants[i] = (p.charAt(4 * i) << 24) | (p.charAt(4 * i + 1) << 16)
                        | (p.charAt(4 * i + 2) << 8) | p.charAt(4 * i + 3);
        }

        void runPhase(long now) {
            GameActions a = GameActions.instance;
            if (a.getLevelIndex() != routeConstants[6] || a.getLastState() != pageId) {
                DebugLog.log(noPageLog + pageId + noPageLogSuffix);
                state = routeConstants[1];
                return;
            }
            if (BotScheduler.needsRefresh && now - lastRefresh >= BotScheduler.eventGapMs) {
                BotScheduler.needsRefresh = routeConstants[1] != 0;
                lastRefresh = now;
                GameFacade4.instance.setStatusText(statusPrefix + GameFacade4.instance.getLevel());
                DebugLog.log(pageLogPrefix + GameFacade4.instance.getLevel() + pageLogSuffix + pageId);
            }
            Object[] pending = BotScheduler.takePendingByPrefix(routePrefix);
            if (pending == null) return;
            int source = (Integer) pending[routeConstants[1]];
            int[] rec = BotScheduler.parseRecord((String) pending[routeConstants[2]]);
            Unit u = BotScheduler.findEntityById(source);
            int entityLevel = rec != null && rec[routeConstants[7]] > 0 ? rec[routeConstants[7]]
                    : u == null ? routeConstants[1] : (int) u.level;
            if (rec == null || u == null
                    || !BotScheduler.isCompatible(rec[routeConstants[1]],
                            GameFacade4.instance.getLevel(), entityLevel)) {
                DebugLog.log(rejectLogPrefix + source + ": "
                        + (rec == null ? missingRecordText : (u == null ? unknownUnitText : blockedText)));
                GameFacade4.instance.sendMessage(source, clearMessage);
                return;
            }
            currentTaskId = source;
            targetType = rec[routeConstants[1]];
            maxHits = Math.min(rec[routeConstants[2]], routeConstants[8]);
            hitCount = routeConstants[1];
            attemptCount = routeConstants[1];
            finished = routeConstants[1] != 0;
            lastError = null;
            if (targetType == routeConstants[2]) {
                DebugLog.log(acceptLogPrefix + source + ": " + BotScheduler.modeName(targetType)
                        + " " + maxHits + acceptSuffixA);
                state = routeConstants[7];
                return;
            }
            DebugLog.log(acceptLogPrefix + source + ": " + BotScheduler.modeName(targetType)
                    + " " + maxHits + acceptSuffixB);
            GameFacade4.instance.sendMessage(source, openMessage);
            deadline = now + BotScheduler.cycleWaitMs;
            state = routeConstants[3];
        }

        @Override
        public boolean isReady() {
            return routeConstants[2] != 0;
        }

        @Override
        public void markStarted() {
            super.markStarted();
            state = routeConstants[1];
            pageId = routeConstants[0];
            candidates = BotScheduler.randomOffsets();
            pageIndex = routeConstants[1];
            currentTaskId = routeConstants[0];
            BotScheduler.needsRefresh = routeConstants[1] != 0;
            BotScheduler.clearPending();
            LicenseGuard.licensed = routeConstants[2] != 0;
        }

        void checkHits(long now) {
            if (BotScheduler.removePending(currentTaskId, ownerGoneKey)) {
                finishWithReason(ownerGoneReason);
                return;
            }
            if (lastError != null) {
                finishWithReason(errorPrefix + lastError);
                return;
            }
            if (now >= deadline) {
                finishWithReason(deadlineReason);
                return;
            }
            if (!BotScheduler.hasEntity(currentTaskId) && now - (deadline - BotScheduler.cycleWaitMs) > 10000L) {
                finishWithReason(stalledReason);
                return;
            }
            if (targetType == routeConstants[7]) {
                if (hitCount >= maxHits) {
                    if (!finished) {
                        finished = routeConstants[2] != 0;
                        GameFacade4.instance.sendMessage(currentTaskId, releaseMessage);
                    }
                } else if (now >= nextSendTime && attemptCount - hitCount < routeConstants[5]) {
                    GameFacade3.instance.sendPointer(currentTaskId, routeConstants[4]);
                    attemptCount += routeConstants[2];
                    nextSendTime = now + BotScheduler.actionDelayMs;
                }
            }
        }

        @Override
        protected boolean onRequest(int source, int target, int msgCode, String text) {
            if (state != routeConstants[3]) return routeConstants[1] != 0;
            if (msgCode == routeConstants[0]) {
                lastError = text;
                return routeConstants[2] != 0;
            }
            if (source == GameFacade4.instance.getHealth() && target == currentTaskId
                    && msgCode == routeConstants[4]) {
                hitCount += routeConstants[2];
            }
            return routeConstants[1] != 0;
        }
    }

    public static final class AttackTask extends Task {

        private static String taskLabelPrefix, finishLog, releaseLogPrefix, releaseLogSuffix, releaseMessage,
            blockMarker, blockLogPrefix, blockLogMiddle, blockLogSuffix,
            flushCommand, stateCommand, stateExclude, errorMarker,
            hitLogPrefix, errorLogPrefix, killLogPrefix, progressLogMiddle, killLogSuffix,
            statusText, idleLog, markedKey, retryLogPrefix, retryLogSuffixA, retryLogSuffixB,
            checkedKey, skipLogSuffix, noSlotsText, notReadyText, giveUpPrefix,
            scanLogPrefix, scanLogSuffix, exhaustedReason, routeFailPrefix, routeFailSuffix, routeStartLog,
            pickLogPrefix, pickLogSuffix, attackStatusPrefix, noTargetLog, noTargetMiddle, noTargetSuffix,
            doneKey, stopLogPrefix, stopLogSuffix, fullTextPrefix, fullText, errorReasonPrefix,
            timeoutText, hitsText, idleText, progressText, refreshReason, cycleLogPrefix, sweepReason,
            dropLogPrefix, dropLogMiddle;

        private static int[] attackConstants;
        private static String constantsEncoded;

        static {
            initStrings();
            initIntTable();
        }

        private String message;
        private int state;
        private int index;
        private int[] candidates;
        private int targetCount;
        private int subState;
        private int count;
        private boolean flagged;
        int targetId;
        private long nextSendTime;
        private boolean marked;
        private long nextTickTime;
        private volatile boolean stopRequested;
        final int mode;
        private int phase;
        private boolean checked;
        private long lastHitTime;
        private Vector skipped = new Vector();
        private long deadline;
        private volatile int partialHits;
        private volatile int hits;
        private volatile String lastError;

        public AttackTask(int mode, int targetCount) {
            targetId = attackConstants[0];
            message = "";
            this.mode = mode;
            this.targetCount = targetCount;
        }

        void advanceScan(long now) {
            if (!canStart()) return;
            if (index >= candidates.length) {
                finishWithError(exhaustedReason);
                return;
            }
            int id = candidates[index];
            index += attackConstants[2];
            if (!GameFacade4.instance.ensureConnected(attackConstants[12], id)) {
                DebugLog.log(routeFailPrefix + id + routeFailSuffix);
                return;
            }
            CounterMonitor.pause(BotScheduler.sleepMs);
            BotScheduler.clearActive();
            phase = attackConstants[2];
            GameFacade4.instance.setStatusText(statusText);
            DebugLog.log(routeStartLog + id);
            deadline = System.currentTimeMillis() + BotScheduler.moveDelayMs;
            state = attackConstants[2];
        }

        @Override
        public String toString() {
            return taskLabelPrefix + BotScheduler.modeName(mode);
        }

        void finishWithError(String reason) {
            BotScheduler.lastPauseTime = System.currentTimeMillis();
            finish(reason);
        }

        private static void initStrings() {
            taskLabelPrefix = decodeString(new byte[]{});
            finishLog = decodeString(new byte[]{});
            releaseLogPrefix = decodeString(new byte[]{});
            releaseLogSuffix = decodeString(new byte[]{});
            releaseMessage = decodeString(new byte[]{});
            blockMarker = decodeString(new byte[] { 3, 58, 67, -9, -33, -97, 0, 20, -58, -89, 21, -122, 109, -9, -109, 18, 63, -62, 81, -21, -42, -49, 39, 65, -123, -84, 63, 123, 77 });
            blockLogPrefix = decodeString(new byte[]{});
            blockLogMiddle = decodeString(new byte[]{});
            blockLogSuffix = decodeString(new byte[]{});
            flushCommand = decodeString(new byte[]{});
            stateCommand = decodeString(new byte[]{});
            stateExclude = decodeString(new byte[]{});
            errorMarker = decodeString(new byte[]{});
            hitLogPrefix = decodeString(new byte[]{});
            errorLogPrefix = decodeString(new byte[]{});
            killLogPrefix = decodeString(new byte[]{});
            progressLogMiddle = decodeString(new byte[]{});
            killLogSuffix = decodeString(new byte[]{});
            statusText = decodeString(new byte[]{});
            idleLog = decodeString(new byte[] { -122, -61, -95, -36, -60, -97, 0, 109, -54, -34, -26, -122, 92, 69, 44, -93, -119, -104, 114, 38, 36, 99, 2, 70, -3, -82, 123, 86, -86, 39, -93, 96, 4, 11, -10, -28, 82, -66, -38, 115, 46 });
            markedKey = decodeString(new byte[]{});
            retryLogPrefix = decodeString(new byte[]{});
            retryLogSuffixA = decodeString(new byte[]{});
            retryLogSuffixB = decodeString(new byte[]{});
            checkedKey = decodeString(new byte[]{});
            skipLogSuffix = decodeString(new byte[]{});
            noSlotsText = decodeString(new byte[]{});
            notReadyText = decodeString(new byte[]{});
            giveUpPrefix = decodeString(new byte[]{});
            scanLogPrefix = decodeString(new byte[]{});
            scanLogSuffix = decodeString(new byte[]{});
            exhaustedReason = decodeString(new byte[]{});
            routeFailPrefix = decodeString(new byte[]{});
            routeFailSuffix = decodeString(new byte[]{});
            routeStartLog = decodeString(new byte[]{});
            pickLogPrefix = decodeString(new byte[] { -122, -61, -95, -36, -60, -97, 0, 109, -19, -53, 10, -16, 18, 118, 39, -33, 63, -47, 66 });
            pickLogSuffix = decodeString(new byte[]{});
            attackStatusPrefix = decodeString(new byte[]{});
            noTargetLog = decodeString(new byte[]{});
            noTargetMiddle = decodeString(new byte[]{});
            noTargetSuffix = decodeString(new byte[]{});
            doneKey = decodeString(new byte[]{});
            stopLogPrefix = decodeString(new byte[] { -122, -61, -95, -36, -60, -97, 112, -112, -98, -108, -30, -12, 18, 118, -101, 34, -114, 123, -95, -44, -125, 70, 80, -91, -57, 86, -74, -3, 113, -85, 72, -65, -95, -5, 99, -54, 115, 118, 99, 0, 73, 78, 76, 95, 115, 113, 7, 66, -97, 111, 49, -101, 75, 111, -46, -27 });
            stopLogSuffix = decodeString(new byte[]{});
            fullTextPrefix = decodeString(new byte[]{});
            fullText = decodeString(new byte[]{});
            errorReasonPrefix = decodeString(new byte[]{});
            timeoutText = decodeString(new byte[]{});
            hitsText = decodeString(new byte[]{});
            idleText = decodeString(new byte[]{});
            progressText = decodeString(new byte[]{});
            refreshReason = decodeString(new byte[]{});
            cycleLogPrefix = decodeString(new byte[] { -122, -61, -95, -36, -60, -97, 4, 20, -57, -35, -18, -122, 101, -9, -110, 0, -125, 123, -80, -44, -126, 78, 45, -91, 122, 121 });
            sweepReason = decodeString(new byte[]{});
            dropLogPrefix = decodeString(new byte[]{});
            dropLogMiddle = decodeString(new byte[]{});
            constantsEncoded = decodeString(new byte[]{});
        }

        @Override
        protected boolean handleCommand(String command) {
            if (command.indexOf(blockMarker) >= 0) {
                nextSendTime = System.currentTimeMillis() + BotScheduler.actionDelayMs;
                DebugLog.log(blockLogPrefix + command + blockLogMiddle
                        + BotScheduler.actionDelayMs + blockLogSuffix);
                return attackConstants[2] != 0;
            }
            if (command.startsWith(flushCommand)) {
                Signals.flushSignal.increment();
                return attackConstants[2] != 0;
            }
            if (command.startsWith(stateCommand) && command.indexOf(stateExclude) != attackConstants[0]) {
                stopRequested = attackConstants[2] != 0;
                return attackConstants[2] != 0;
            }
            if (mode == attackConstants[6] && state == attackConstants[7]
                    && command.indexOf(errorMarker) >= 0) {
                lastError = command;
                return attackConstants[2] != 0;
            }
            return super.handleCommand(command);
        }

        private static String decodeString(byte[] p) {
            int l = p.length - 2;
            byte[] out = new byte[l];
            byte[] k = {};
            for (int i = 0; i < l; i++) {
                out[i] = (byte) (((p[i] & 0xFF) ^ ((i * 13) & 0xFF)
                        ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF));
            }
            int sum = 0;
            for (int i = 0; i < l; i++) sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
            int h = ((p[l] & 0xFF) << 8) | (p[l + 1] & 0xFF);
            if (sum != h) return "";
            try { return new String(out, 0, l, "UTF-8"); } catch (Exception e) { return ""; }
        }

        @Override
        protected void update() {
            long now = System.currentTimeMillis();
            switch (state) {
                case 0:
                    advanceScan(now);
                    return;
                case 1:
                    touch();
                    if (now >= deadline) {
                        state = attackConstants[1];
                        return;
                    }
                    if (phase == attackConstants[2] && BotScheduler.copyActiveIds().length == 0
                            && deadline - now < BotScheduler.moveDelayMs / 2L) {
                        phase = attackConstants[1];
                        GameFacade4.instance.setStatusText(statusText);
                        DebugLog.log(idleLog);
                        return;
                    }
                    break;
                case 2:
                    findNextTarget(now);
                    return;
                case 3:
                    touch();
                    if (BotScheduler.removePending(targetId, markedKey)) {
                        if (mode == attackConstants[2]) {
                            DebugLog.log(new StringBuilder(retryLogPrefix).append(targetId).append(retryLogSuffixA).toString());
                            state = attackConstants[6];
                            return;
                        }
                        DebugLog.log(new StringBuilder(retryLogPrefix).append(targetId).append(retryLogSuffixB).toString());
                        deadline = now + BotScheduler.longWaitMs;
                        state = attackConstants[9];
                        return;
                    }
                    if (!BotScheduler.removePending(targetId, checkedKey) && now < deadline) {
                        break;
                    }
                    DebugLog.log(new StringBuilder(retryLogPrefix).append(targetId).append(skipLogSuffix).toString());
                    skipped.addElement(targetId);
                    targetId = attackConstants[0];
                    state = attackConstants[1];
                    return;
                case 4:
                    if (!TaskRunner.prepareSlot(attackConstants[10])) { finish(noSlotsText); return; }
                    if (!BotScheduler.waitForReady()) { GameFacade4.instance.clearPending(); finish(notReadyText); return; }
                    GameFacade4.instance.notifyListener(targetId);
                    deadline = System.currentTimeMillis() + BotScheduler.longWaitMs;
                    state = attackConstants[9];
                    return;
                case 5:
                    if (BotScheduler.hasEntity(targetId)) {
                        touch();
                        deadline = now + BotScheduler.longestWaitMs;
                        state = attackConstants[8];
                        return;
                    }
                    if (now >= deadline) {
                        finish(giveUpPrefix + targetId);
                        return;
                    }
                    break;
                case 6:
                    startHolding(now);
                    return;
                case 7:
                    processCollection(now);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void markStarted() {
            super.markStarted();
            state = attackConstants[5];
            candidates = BotScheduler.randomOffsets();
            index = attackConstants[5];
            skipped.removeAllElements();
            targetId = attackConstants[0];
            hits = attackConstants[5];
            partialHits = attackConstants[5];
            count = attackConstants[5];
            marked = attackConstants[5] != 0;
            flagged = attackConstants[5] != 0;
            lastError = null;
            stopRequested = attackConstants[5] != 0;
            checked = attackConstants[5] != 0;
            subState = attackConstants[5];
            BotScheduler.clearPending();
        }

        void abandonTarget(String reason) {
            GameFacade4 session = GameFacade4.instance;
            int idx = session.indexOfEntity(targetId);
            if (idx >= 0) {
                DebugLog.log(dropLogPrefix + targetId + dropLogMiddle + idx + ") " + reason);
                session.sendTimer(idx);
            }
            session.refreshCurrentScreen();
        }

        void processCollection(long now) {
            if (hits >= targetCount) {
                finish(progressText + hits + "/" + targetCount);
                return;
            }
            if (lastError != null) {
                finish(errorReasonPrefix + lastError);
                return;
            }
            if (now < nextTickTime) return;
            GameFacade4 session = GameFacade4.instance;
            switch (subState) {
                case 0:
                    session.resumeSession();
                    nextTickTime = now + BotScheduler.tickIntervalMs;
                    subState = attackConstants[2];
                    return;
                case 1:
                    abandonTarget(refreshReason);
                    subState = attackConstants[1];
                    return;
                case 2:
                    session.triggerAction(targetId);
                    count += attackConstants[2];
                    DebugLog.log(cycleLogPrefix + targetId + progressLogMiddle + count + "/" + targetCount);
                    nextTickTime = now + BotScheduler.shortTickMs;
                    subState = attackConstants[13];
                    return;
                case 3:
                    session.resumeSession();
                    nextTickTime = now + BotScheduler.shortTickMs;
                    subState = attackConstants[6];
                    return;
                default:
                    abandonTarget(sweepReason);
                    hits += attackConstants[2];
                    touch();
                    subState = attackConstants[1];
                    break;
            }
        }

        @Override
        public int getCount() {
            if (mode == attackConstants[1]) {
                return partialHits;
            }
            return hits;
        }

        boolean canStart() {
            if (!checked && (mode == attackConstants[2] || mode == 0)
                    && GameFacade3.instance.getVolume() < attackConstants[11]) {
                checked = attackConstants[2] != 0;
                DebugLog.log(scanLogPrefix + GameFacade3.instance.getVolume() + scanLogSuffix + BotScheduler.modeName(mode));
                String error = Session.tryConnect();
                if (error != null) {
                    finish(error);
                    return attackConstants[5] != 0;
                }
            }
            return attackConstants[2] != 0;
        }

        int getCooldownType() {
            if (mode == attackConstants[2]) {
                return attackConstants[3];
            }
            return attackConstants[4];
        }

        void finish(String text) {
            message = text;
            DebugLog.log(finishLog + text);
            stopAttacking();
            TaskRunner2.pop();
        }

        @Override
        protected boolean onRequest(int source, int target, int msgCode, String text) {
            if (mode == attackConstants[1] && targetId > 0
                    && msgCode == attackConstants[4] && source == targetId
                    && target == GameFacade4.instance.getHealth()) {
                partialHits += attackConstants[2];
                DebugLog.log(hitLogPrefix + partialHits + "/" + targetCount);
                return attackConstants[5] != 0;
            }
            if (state != attackConstants[8]) return attackConstants[5] != 0;
            if (msgCode == attackConstants[0]) {
                lastError = text;
                DebugLog.log(errorLogPrefix + text);
                return attackConstants[2] != 0;
            }
            int myId = GameFacade4.instance.getHealth();
            if (source == myId && msgCode == getCooldownType()) {
                hits += attackConstants[2];
                lastHitTime = System.currentTimeMillis();
                DebugLog.log(killLogPrefix + BotScheduler.modeName(mode) + progressLogMiddle
                        + hits + "/" + targetCount + killLogSuffix + count + ")");
            } else if (source == targetId && target == myId
                    && msgCode == attackConstants[4]) {
                partialHits += attackConstants[2];
            }
            return attackConstants[5] != 0;
        }

        void startHolding(long now) {
            if (BotScheduler.removePending(targetId, doneKey)) flagged = attackConstants[2] != 0;
            if (stopRequested) {
                stopAttacking();
                DebugLog.log(stopLogPrefix + BotScheduler.modeName(mode) + stopLogSuffix);
                String error = Session.tryConnect();
                finish(error != null ? error : (fullTextPrefix + getCount() + "/" + targetCount));
                return;
            }
            if (getCount() >= targetCount) { finish(fullText + getCount() + "/" + targetCount); return; }
            if (lastError != null) { finish(errorReasonPrefix + lastError); return; }
            if (now >= deadline) { finish(timeoutText + getCount() + "/" + targetCount); return; }
            if (mode == attackConstants[1]) {
                if (flagged) {
                    finish(hitsText + partialHits + "/" + targetCount);
                    return;
                }
            } else if (count - hits >= attackConstants[13]) {
                if (now - Math.max(lastHitTime, nextSendTime) > BotScheduler.idleLimitMs) {
                    finish(idleText);
                    return;
                }
            } else if (now >= nextSendTime) {
                GameFacade3.instance.sendPointer(targetId, getCooldownType());
                count += attackConstants[2];
                touch();
                nextSendTime = now + (mode == attackConstants[2]
                        ? BotScheduler.quickDelayMs : BotScheduler.actionDelayMs);
            }
        }

        void findNextTarget(long now) {
            int[] active = BotScheduler.copyActiveIds();
            int myLevel = GameFacade4.instance.getLevel();
            for (int i = attackConstants[5]; i < active.length; i++) {
                Unit u = BotScheduler.findEntityById(active[i]);
                if (u == null || skipped.contains(new Integer(active[i]))) continue;
                if (!BotScheduler.isCompatible(mode, myLevel, BotScheduler.levelOf(active[i], u))) continue;
                targetId = active[i];
                DebugLog.log(pickLogPrefix + ((Mover) u).label + " (" + targetId + pickLogSuffix + GameActions.instance.getLastState());
                if (mode == attackConstants[6]) {
                    subState = attackConstants[5];
                    nextTickTime = 0L;
                    state = attackConstants[7];
                    return;
                }
                BotScheduler.clearPending();
                GameFacade4.instance.sendMessage(targetId, attackStatusPrefix + mode + " " + targetCount + " " + myLevel);
                deadline = now + BotScheduler.waitTimeoutMs;
                state = attackConstants[13];
                return;
            }
            DebugLog.log(noTargetLog + GameActions.instance.getLastState() + ": " + active.length + noTargetMiddle
                    + BotScheduler.modeName(mode) + noTargetSuffix);
            state = attackConstants[5];
        }

        void stopAttacking() {
            if (marked || targetId <= 0) return;
            marked = attackConstants[2] != 0;
            DebugLog.log(releaseLogPrefix + targetId + releaseLogSuffix);
            GameFacade4.instance.sendMessage(targetId, releaseMessage);
        }

        private static void initIntTable() {
            String p = constantsEncoded;
            int n = p.length() / 4;
            attackConstants = new int[n];
            for (int i = 0; i < n; i++)
                attackConstants[i] = (p.charAt(4 * i) << 24) | (p.charAt(4 * i + 1) << 16)
                        | (p.charAt(4 * i + 2) << 8) | p.charAt(4 * i + 3);
        }

        @Override
        protected void onStop() {
            stopAttacking();
        }
    }
}
