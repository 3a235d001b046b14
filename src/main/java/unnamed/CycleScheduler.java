/*
 * Runs a repeating cycle of timed key presses on a background thread, built from a comma-separated
 * slot list in `config` that `parseSlots` turns into `Slot` objects. `toggle` parses the list,
 * sets the shared cycle state and `running`, then starts a thread whose `run` presses each slot's
 * channel, holds it, releases it and moves on while `running` stays set. `stop` clears the flag
 * and `wakeWaiters` cuts short any hold blocked on `lock`. `selection` and `config` are kept in
 * one stored record through `save` and `load`. All constants and flag values come from the
 * `numbers` table built when the class loads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class CycleScheduler implements Runnable {

    /**
     * Read by `tryStart`; while set, a matching id does not toggle the cycle.
     */
    static volatile boolean disabled;
    /**
     * Slot list in the form channel:on[:off] per comma-separated entry, persisted together with
     * `selection`.
     */
    public static String config = "";
    public static int selection;
    public static boolean running;
    private static String stopLabel;
    private static String startLabel;
    private static String settingsLabel;
    private static String runningLabel;
    private static String emptyConfigMessage;
    private static String noSlotsMessage;
    private static String startedLabel;
    private static String storageKey;
    private static String encodedNumbers;
    /**
     * Filled by `initNumbers`; every index, default, scale factor and boolean result in this class
     * is taken from these entries.
     */
    private static int[] numbers;
    /**
     * `run` waits on this monitor while a key is held; `waiting` tells `wakeWaiters` that such a
     * wait may be in progress.
     */
    private static final Object lock;
    private static boolean waiting;

    private static CycleScheduler instance;

    public static final class Slot {
        public final int channel;
        public final int onMillis;
        public final int offMillis;

        Slot(int channel, int onMillis, int offMillis) {
            this.channel = channel;
            this.onMillis = onMillis;
            this.offMillis = offMillis;
        }
    }

    /**
     * Written by `toggle` before the worker thread starts, then read and advanced only by that
     * thread.
     */
    private Slot[] slots;
    private int slotIndex;
    private long lastSwitchTime;

    static {
        // `initStrings` must run first because `initNumbers` reads `encodedNumbers`, and `load`
        // needs `storageKey`.
        initStrings();
        initNumbers();
        lock = new Object();
        load();
    }

    /**
     * The first item's label reflects `running` and toggles the cycle. The second refreshes
     * `EntryScreen`.
     */
    public static void showOptions() {
        Vector items = new Vector();
        items.addElement(new MenuItem(running ? stopLabel : startLabel, new StartAction()));
        items.addElement(new MenuItem(settingsLabel, new StopAction()));
        ScrollMenu2.getInstance().setItemsList(items, numbers[0]);
    }

    /**
     * With no stored record, the defaults stay in place.
     */
    public static void load() {
        byte[] record = RecordStorage.readRecord(storageKey);
        if (record == null) return;

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            // Read in the same order `save` writes them. A failure after `readInt` leaves
            // `selection` updated but `config` unchanged.
            selection = in.readInt();
            config = in.readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * Clears the flag that `run` loops on, then wakes a hold in progress so the thread can exit
     * without waiting out `offMillis`.
     */
    static void stop() {
        running = numbers[0] != 0;
        wakeWaiters();
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields ""
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] data = new byte[length];
        byte[] key = new byte[]{};

        for (int i = 0; i < length; ++i) {
            // Because `&` binds tighter than `^`, each byte is XORed with `(i*13)&0xFF` and a key
            // byte at `((i*7+3)&15)`, then a second key byte at `(i&15)` is subtracted, all
            // reduced to 8 bits.
            data[i] = (byte) (((encoded[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 15] & 0xFF) - (key[i & 15] & 0xFF)) & 0xFF);
        }

        int expectedChecksum = 0;
        for (int i = 0; i < length; ++i) {
            // Rolling hash kept to 16 bits, since `&` applies after the addition. Data bytes 1,2
            // give 1, then 1*31+2=33.
            expectedChecksum = expectedChecksum * 31 + (data[i] & 0xFF) & 0xFFFF;
        }

        // The trailing two bytes form a big-endian value, so 0x00,0x21 gives 33 and would match
        // the example above.
        int actualChecksum = (encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF;

        if (expectedChecksum != actualChecksum) {
            return "";
        }

        try {
            return new String(data, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        stopLabel = decodeString(new byte[]{});
        startLabel = decodeString(new byte[]{});
        settingsLabel = decodeString(new byte[]{});
        runningLabel = decodeString(new byte[]{});
        emptyConfigMessage = decodeString(new byte[]{});
        noSlotsMessage = decodeString(new byte[]{});
        startedLabel = decodeString(new byte[]{});
        storageKey = decodeString(new byte[]{});
        encodedNumbers = decodeString(new byte[]{
                -16, -1, -110, 48, 35, 47, -91, -96, -119, -87,
                36, -44, -107, 107, -13, 37, -27, 108, 61, -95,
                19, 127, -11, -17, 119, -103, -12, 89, -92, 122,
                0, -79, -107, -9, 50, -48, -61, -79, 56, 120});
    }

    /**
     * Each non-empty entry is split on colons into channel, on-time and an optional off-time.
     * Missing fields take defaults from `numbers`, and the on-time is multiplied by `numbers[6]`.
     * Returns null rather than an empty array, which `toggle` treats as "no usable slots".
     */
    public static Slot[] parseSlots(String config) {
        Vector slots = new Vector();
        String[] parts = KeyValueStore.split(config, ",");

        for (int i = numbers[0]; i < parts.length; ++i) {
            String part = parts[i].trim();

            if (!part.equals("")) {
                String[] fields = KeyValueStore.split(part, ":");

                int channel = numbers[0];
                int onMillis = numbers[3];
                int offMillis = numbers[0];

                if (fields.length >= numbers[5]) {
                    try {
                        channel = Integer.parseInt(fields[numbers[0]].trim());
                        onMillis = Integer.parseInt(fields[numbers[1]].trim());

                        if (fields.length > numbers[5]) {
                            offMillis = Integer.parseInt(fields[numbers[5]].trim());
                        }
                    } catch (NumberFormatException e) {
                        onMillis = numbers[3];
                    }
                }

                if (onMillis >= 0) {
                    // Off-times below `numbers[7]` are replaced with `numbers[0]`.
                    slots.addElement(new Slot(channel, onMillis * numbers[6], offMillis < numbers[7] ? numbers[0] : offMillis));
                }
            }
        }

        if (slots.isEmpty()) {
            return null;
        }

        Slot[] slotArray = new Slot[slots.size()];
        slots.copyInto(slotArray);
        return slotArray;
    }

    /**
     * Acts as a stop when running. Otherwise it starts only from the game canvas with a non-empty
     * config that yields at least one slot, and reports each refusal through `MessageHelper`.
     */
    public void toggle() {
        if (running) {
            stop();
            showStatus(runningLabel);
            return;
        }

        if (!GameFacade3.instance.isInGameCanvas()) {
            return;
        }

        if (config.equals("")) {
            MessageHelper.sendRequest(emptyConfigMessage);
            return;
        }

        Slot[] parsed = parseSlots(config);
        if (parsed == null) {
            MessageHelper.sendRequest(noSlotsMessage);
            return;
        }

        slots = parsed;
        slotIndex = numbers[0];
        lastSwitchTime = System.currentTimeMillis();
        // Releases an earlier worker that may still be blocked in `lock.wait`.
        wakeWaiters();
        // Set before the thread starts so that `run`'s loop condition holds on its first check.
        running = numbers[1] != 0;
        new Thread(this).start();
        showStatus(startedLabel);
    }

    /**
     * Matches when `selected` equals `selection`, or when `selection` is 0 and `selected` equals
     * `numbers[2]`. A match refreshes `EntryScreen`.
     */
    public static boolean checkSelection(int selected) {
        if (selected != selection && (selection != 0 || selected != numbers[2])) {
            return numbers[0] != 0;
        }

        EntryScreen.getInstance().refresh();
        return numbers[1] != 0;
    }

    public static synchronized CycleScheduler getInstance() {
        if (instance == null) {
            instance = new CycleScheduler();
        }
        return instance;
    }

    public static void save() {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);

            out.writeInt(selection);
            out.writeUTF(config);
            out.flush();

            RecordStorage.writeRecord(storageKey, byteOut.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Notifies only when a waiter was flagged, then clears the flag.
     */
    static void wakeWaiters() {
        if (waiting) {
            synchronized (lock) {
                lock.notifyAll();
            }

            waiting = numbers[0] != 0;
        }
    }

    /**
     * The typed message appears only with sound enabled and a level index other than `numbers[3]`.
     * The notice is always shown.
     */
    private void showStatus(String message) {
        if (GameFacade3.instance.isSoundEnabled() && GameActions.instance.getLevelIndex() != numbers[3]) {
            MessageHelper.showMessageOfType(numbers[4], message);
        }
        GameFacade3.instance.showNotice(message);
    }

    /**
     * Polls every 100 ms. Once a slot's on-time has passed since the last switch, it presses the
     * channel, holds it for up to `offMillis`, releases it, restarts the timer and advances the
     * index, wrapping at the top of the loop.
     */
    @Override
    public void run() {
        while (running) {
            if (slotIndex >= slots.length) {
                slotIndex = numbers[0];
            }

            Slot slot = slots[slotIndex];

            if (System.currentTimeMillis() - lastSwitchTime >= slot.onMillis) {
                GameFacade3.instance.sendKey(slot.channel, numbers[1] != 0);

                if (slot.offMillis > 0) {
                    // Flagged before entering the monitor so that a concurrent `stop` notifies
                    // rather than skipping.
                    waiting = numbers[1] != 0;
                    synchronized (lock) {
                        try {
                            // Returns early when `wakeWaiters` notifies, so a stop releases the
                            // key at once.
                            lock.wait(slot.offMillis);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                GameFacade3.instance.sendKey(slot.channel, numbers[0] != 0);

                lastSwitchTime = System.currentTimeMillis();
                slotIndex += numbers[1];
            }

            CounterMonitor.pause(100L);
        }
    }

    /**
     * Toggles only when not disabled, `selection` is non-zero and `id` equals it.
     */
    public static boolean tryStart(int id) {
        if (!disabled && selection != 0 && id == selection) {
            getInstance().toggle();
            return numbers[1] != 0;
        }

        return numbers[0] != 0;
    }

    // Packs every four chars of the decoded string into one int
    private static void initNumbers() {
        String encoded = encodedNumbers;
        // Integer division drops trailing characters that do not fill a group of four.
        int count = encoded.length() / 4;
        numbers = new int[count];

        for (int i = 0; i < count; ++i) {
            // Big-endian packing: characters 0,0,1,2 give 1<<8|2 = 258.
            numbers[i] = encoded.charAt(i * 4) << 24
                    | encoded.charAt(i * 4 + 1) << 16
                    | encoded.charAt(i * 4 + 2) << 8
                    | encoded.charAt(i * 4 + 3);
        }
    }

    /**
     * Menu action that starts or stops the cycle.
     */
    static final class StartAction implements Action {
        @Override
        public void execute() {
            CycleScheduler.getInstance().toggle();
        }
    }

    /**
     * Menu action that only refreshes `EntryScreen`.
     */
    static final class StopAction implements Action {
        @Override
        public void execute() {
            EntryScreen.getInstance().refresh();
        }
    }
}
