/*
 * Runs a single background job that requests a record list and sends a point for each record whose
 * value matches a numeric kind. execute sets the shared started flag under the class lock, calls
 * handleEvent and starts a thread running run. run calls awaitResponse, which uses fetchList to
 * clear Signals.queue, raise queueBusy, call sendPlayerLevel and wait for the stop signal's
 * counter to change. Matching DataRecord values then go to sendPoint with a 50 ms pause between
 * sends. run clears started and the session in a finally block, then reports the sent count if
 * TaskRunner2.peek() returns null.
 */
package unnamed;

import java.util.Vector;

public final class ProbeTask implements Action, Runnable {
    private static String encodedConstants;
    private static String failurePrefix;
    /**
     * Fixed per instance and passed to matchesKind by run.
     */
    private final int kind;
    private static int[] intConstants;
    /**
     * Shared by all instances to keep a second job from starting; set in execute and cleared in
     * run's finally block.
     */
    private static boolean started;
    private static int opaqueKey;
    private static String failureSuffix;

    static {
        initStrings();
        initIntConstants();
    }

    public ProbeTask(int kind) {
        this.kind = kind;
    }

    /**
     * Kinds 1 and 2 accept small value sets (kind 2 also an inclusive range), kinds 3 and 4 one
     * value each, and kind 5 accepts either of those; entries 3 and 4 tested for non-zero serve as
     * the match and no-match results.
     */
    public static boolean matchesKind(int kind, int value) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        switch(kind) {
        case 1:
            return value == intConstants[0] || value == intConstants[1] || value == intConstants[2] ? intConstants[3] != 0 : intConstants[4] != 0;
        case 2:
            return value == intConstants[5] || value == intConstants[6] || value >= intConstants[7] && value <= intConstants[8] ? intConstants[3] != 0 : intConstants[4] != 0;
        case 3:
            return value == intConstants[9] ? intConstants[3] != 0 : intConstants[4] != 0;
        case 4:
            return value == intConstants[10] ? intConstants[3] != 0 : intConstants[4] != 0;
        case 5:
            return value != intConstants[9] && value != intConstants[10] ? intConstants[4] != 0 : intConstants[3] != 0;
        default:
            return intConstants[4] != 0;
        }
    }

    @Override
    public final void run() {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        int sent;
        try {
            // The 5000 ms timeout is passed down to fetchList's wait.
            sent = awaitResponse(this.kind, 5000L);
        } finally {
            // The reset happens even if awaitResponse throws, so a later execute can start a new
            // job.
            started = intConstants[4] != 0;
            GameActions.instance.clearSession();
        }

        // The failure text is sent only when TaskRunner2 has nothing to peek, and it carries the
        // number of points sent.
        if (TaskRunner2.peek() == null) {
            MessageHelper.sendRequest((new StringBuilder(failurePrefix)).append(sent).append(failureSuffix).toString());
        }

    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // The final two bytes hold the checksum that is compared after decoding.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        int i;
        for(i = 0; i < length; ++i) {
            decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;

        for(int j = 0; j < length; ++j) {
            checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
        }

        if (checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static int awaitResponse(int kind, long timeout) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // A null list, meaning nothing was stored before the wait ended, returns the starting
        // count unchanged.
        Vector records = fetchList(timeout);
        int count = intConstants[4];
        if (records != null) {
            for(int i = intConstants[4]; i < records.size(); ++i) {
                Object element;
                // Elements that are not DataRecord instances are skipped.
                if ((element = records.elementAt(i)) instanceof DataRecord && matchesKind(kind, ((DataRecord)element).value)) {
                    GameActions.instance.sendPoint(((DataRecord)element).value, intConstants[3]);
                    ++count;
                    // Paces consecutive sends; the pause happens on the job thread, not the
                    // caller's.
                    CounterMonitor.pause(50L);
                }
            }
        }

        return count;
    }

    public static Vector fetchList(long timeout) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // The counter is read before the request is sent, so a reply that bumps it quickly is
        // still seen as a change.
        int counter = Signals.stopSignal.getCounter();
        // Clearing the queue first keeps a list from an earlier request from being returned.
        Signals.queue = null;
        Signals.queueBusy = intConstants[3] != 0;
        GameActions.instance.sendPlayerLevel();
        Signals.stopSignal.awaitChangeFrom(counter, timeout);
        // queueBusy is lowered whether the wait ended by a signal or a timeout, and the returned
        // queue may still be null.
        Signals.queueBusy = intConstants[4] != 0;
        return Signals.queue;
    }

    private static void initStrings() {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        failurePrefix = decodeString(new byte[]{});
        byte[] encoded = new byte[15];
        encoded[0] = (byte)101;
        encoded[1] = (byte)82;
        encoded[2] = (byte)7;
        encoded[3] = (byte)51;
        encoded[4] = (byte)14;
        encoded[5] = (byte)11;
        encoded[6] = (byte)-56;
        encoded[7] = (byte)106;
        encoded[8] = (byte)55;
        encoded[9] = (byte)36;
        encoded[10] = (byte)21;
        encoded[12] = (byte)-49;
        encoded[13] = (byte)127;
        encoded[14] = (byte)127;
        failureSuffix = decodeString(encoded);
        // Must be set here because initIntConstants reads it right after in the static block.
        encodedConstants = decodeString(new byte[]{});
    }

    @Override
    public final void execute() {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // The check and the set happen under one lock, so only one caller gets past until run
        // clears started.
        synchronized(ProbeTask.class) {
            if (started) {
                return;
            }

            started = intConstants[3] != 0;
        }

        // handleEvent runs on the calling thread before the job thread starts.
        GameActions.instance.handleEvent();
        (new Thread(this)).start();
    }

    // Unpacks four chars per int from the decoded constant string.
    private static void initIntConstants() {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        String source = encodedConstants;
        // Characters left over after a multiple of four are ignored.
        int count = source.length() / 4;
        intConstants = new int[count];

        for(int i = 0; i < count; ++i) {
            intConstants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
        }

    }

    /**
     * Works on a list the caller already holds and stops once count reaches limit; single checks
     * only kind entry 11, otherwise entry 13 goes first, then entry 11.
     */
    public static int countMatches(Vector records, int limit, boolean single) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        int count = intConstants[4];
        int[] kinds;
        if (single) {
            kinds = new int[intConstants[3]];
            kinds[intConstants[4]] = intConstants[11];
        } else {
            kinds = new int[intConstants[12]];
            kinds[intConstants[4]] = intConstants[13];
            kinds[intConstants[3]] = intConstants[11];
        }

        int[] kindList = kinds;

        for(int k = intConstants[4]; k < kindList.length; ++k) {
            // count < limit is checked for every record, so once limit is reached no further
            // points are sent for any kind.
            for(int i = intConstants[4]; i < records.size() && count < limit; ++i) {
                Object element;
                if ((element = records.elementAt(i)) instanceof DataRecord && matchesKind(kindList[k], ((DataRecord)element).value)) {
                    GameActions.instance.sendPoint(((DataRecord)element).value, intConstants[3]);
                    ++count;
                    CounterMonitor.pause(50L);
                }
            }
        }

        return count;
    }
}
