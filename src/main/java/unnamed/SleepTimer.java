/*
 * Runs a countdown on a background thread. When it expires, the thread sends emptyMessage, submits
 * the login screen, waits while paused, then resets the game and restarts itself with the next
 * delay. Static volatile flags coordinate callers with the thread: running keeps the loop alive,
 * paused marks the wait after expiry, and cancelled ends that wait early. schedule and resume
 * either reassign paused during a wait or start a timer. takeDelay hands out the one-shot
 * pendingDelay, or 15 seconds if none is queued. getRemainingText and formatTime render the time
 * left.
 */
package unnamed;

public final class SleepTimer implements Runnable {
    public static volatile boolean paused;
    private static volatile boolean cancelled;
    private static long startTime;
    private static String reminderPrefix;
    public static volatile boolean running;

    private static String emptyMessage;
    private static long pendingDelay;
    private static long timeoutMs;
    private static int opaqueSeed;
    static {
        initStrings();
        initConstants();
        // -1 means no delay is queued; takeDelay treats any negative value as absent.
        pendingDelay = -1L;
    }
    public static long takeDelay()
    {
        // E.g. after schedule(30000), the first takeDelay returns 30000 and the next returns
        // 15000, because pendingDelay is reset to -1 here.
        final long delay = (pendingDelay >= 0) ? pendingDelay : 15000L;
        pendingDelay = -1L;
        return delay;
    }
    /**
     * Stops TaskRunner2 tasks as well; cancelled is only touched while paused, which is when the
     * thread sits in its wait loop and checks it.
     */
    public static void resetState()
    {
        pendingDelay = -1L;
        TaskRunner2.stopAll();
        if(paused) {
            cancelled = constants[1] != 0;
        }
        running = constants[0] != 0;
    }
    public static void resume(final long delayMs)
    {
        if(paused) {
            paused = constants[0] != 0;
            return;
        }
        start(delayMs);
    }
    public static void schedule(final long delayMs)
    {
        // Stored before the paused check so the next restart uses this delay even when no new
        // thread starts now.
        pendingDelay = delayMs;
        if(paused) {
            paused = constants[0] != 0;
            return;
        }
        if(!running) {
            start(delayMs);
        }
    }
    public static String getRemainingText()
    {
        final int remaining;
        // startTime stays 0 until run records it after its setup pauses, so null is returned
        // during setup, when not running, or once time is up.
        if(running && startTime > 0L) {
            // E.g. timeoutMs 60000 with 15500 ms elapsed gives 44500 / 1000 = 44 seconds,
            // truncated by integer division.
            remaining = (int)((timeoutMs - (System.currentTimeMillis() - startTime)) / 1000L);
            if(remaining > 0) {
                return new StringBuilder(reminderPrefix).append(formatTime(remaining)).toString();
            }
        }
        return null;
    }
    private static int[] constants;
    private static String encodedConstants;
    static void start(final long delayMs)
    {
        timeoutMs = delayMs;
        // timeoutMs is updated regardless, but a thread starts only when TaskRunner2.peek() is
        // non-null and running is not set, so repeated calls do not spawn a second timer.
        if(TaskRunner2.peek() != null && !running) {
            // Zeroed so getRemainingText shows nothing until the new thread records its real
            // start.
            startTime = 0L;
            running = constants[1] != 0;
            cancelled = constants[0] != 0;
            new Thread(new SleepTimer()).start();
        }
    }
    public static String formatTime(final int totalSeconds)
    {
        // constants[2] splits off seconds and minutes, constants[3] divides out hours and
        // constants[4] wraps them; any field below constants[5] gets a leading "0".
        final int secs = totalSeconds % constants[2];
        final int mins = (totalSeconds / constants[2]) % constants[2];
        final int hours = (totalSeconds / constants[3]) % constants[4];
        final String hh = (hours < constants[5]) ? "0" : "";
        final String mm = (mins < constants[5]) ? "0" : "";
        final String ss = (secs < constants[5]) ? "0" : "";
        // Leading zero-valued units are omitted, so the largest nonzero unit decides whether one,
        // two or three fields are shown.
        if(hours > 0) {
            return hh + hours + ":" + mm + mins + ":" + ss + secs;
        }
        if(mins > 0) {
            return mm + mins + ":" + ss + secs;
        }
        return ss + secs;
    }
    public static void cancel()
    {
        // Drops any queued delay; cancelled is only set while a wait is underway.
        pendingDelay = -1L;
        if(paused) {
            cancelled = constants[1] != 0;
        }
    }
    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeString(final byte[] bs)
    {
        final int len = bs.length - 2;
        final byte[] decoded = new byte[len];
        final byte[] key = new byte[]{};
        for(int k = 0; k < len; k++) {
            decoded[k] = (byte)(((bs[k] & 0xFF) ^ ((k * 13) & 0xFF) ^ (key[(k * 7 + 3) & 0x0F] & 0xFF)) - (key[k & 0x0F] & 0xFF) & 0xFF);
        }
        int sum = 0;
        for(int j = 0; j < len; j++) {
            sum = sum * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        }
        if(sum != (((bs[len] & 0xFF) << 8) | (bs[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch(final Exception ex) {
            return "";
        }
    }
    private static void initStrings()
    {
        byte[] data = new byte[27];
data[0] = 51;
data[1] = -54;
data[2] = -38;
data[3] = 94;
data[4] = 103;
data[5] = 60;
data[6] = 76;
data[8] = -9;
data[9] = 82;
data[10] = 89;
data[11] = 10;
data[12] = -71;
data[13] = -14;
data[14] = 103;
data[15] = 31;
data[16] = -23;
data[17] = 43;
data[18] = -113;
data[19] = -19;
data[20] = 40;
data[21] = 102;
data[22] = 75;
data[23] = -124;
data[24] = -17;
data[25] = -21;
data[26] = 76;
        reminderPrefix = decodeString(data);
        emptyMessage = decodeString(new byte[]{});
        encodedConstants = decodeString(new byte[]{});
    }
    // Packs every four characters of the encoded string into one int.
    private static void initConstants()
    {
        final String s = encodedConstants;
        final int n = s.length() / 4;
        constants = new int[n];
        for(int k = 0; k < n; k++) {
            constants[k] = (s.charAt(k * 4) << 24) | (s.charAt(k * 4 + 1) << 16) | (s.charAt(k * 4 + 2) << 8) | s.charAt(k * 4 + 3);
        }
    }
    @Override
    public final void run()
    {
        CounterMonitor.pause(2000L);
        // The game is reset unless the game screen is already showing and the socket is
        // disconnected.
        if(!GameResetter.isInGameScreen() || SocketConnection2.getInstance().isConnected()) {
            GameResetter.resetGame();
            CounterMonitor.pause(2000L);
        }
        GameState.refresh();
        // Recorded after the setup pauses, so the countdown excludes them.
        startTime = System.currentTimeMillis();
        // Polls every 100 ms; another caller changing running ends the loop without triggering
        // expiry.
        while(running) {
            if(System.currentTimeMillis() - startTime > timeoutMs) {
                paused = constants[1] != 0;
                MessageHelper.sendRequest(emptyMessage);
                LoginScreen.getInstance().submit();
                final long waitStart = System.currentTimeMillis();
                // Wait up to a minute while paused, unless cancelled meanwhile.
                do {
                    if(cancelled) {
                        running = constants[0] != 0;
                        paused = constants[0] != 0;
                        cancelled = constants[0] != 0;
                        return;
                    }
                    CounterMonitor.pause(100L);
                } while(paused && System.currentTimeMillis() - waitStart <= 60000L);
                // paused having changed means another caller ended the wait, so the thread waits a
                // further 2 seconds; otherwise the wait timed out and paused is reassigned here.
                if(!paused) {
                    CounterMonitor.pause(2000L);
                } else {
                    paused = constants[0] != 0;
                }
                // running is reassigned before start is called, which lets start's running check
                // pass and launch the next thread with the queued delay or 15 seconds; this thread
                // then ends.
                if(running) {
                    running = constants[0] != 0;
                    GameResetter.resetGame();
                    start(takeDelay());
                }
                return;
            }
            CounterMonitor.pause(100L);
        }
    }
}
