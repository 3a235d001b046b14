/*
 * Holds the bot's settings in static fields that every class reads and writes directly. All
 * settings are stored together as one record with no field tags. loadSettings must therefore read
 * the same fields, in the same order and with the same types, that saveSettings writes them. A
 * missing record, or any error while reading or writing, is swallowed and leaves the fields as
 * they were.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The settings of the scripted bot that PreferencesForm edits: the server URL, the start and target
 * level, the step list and its mode, the handler kind and the option flags. They are kept in the
 * record store and read back when the class loads.
 */
public final class ScriptedBot {
    /**
     * Record name used by both loadSettings and saveSettings, so both address the same record.
     */
    private static final String storageKey = "";

    public static String baseUrl = "";
    public static int startLevel;
    public static int targetLevel;
    public static String stepSpec = "";
    public static int stepMode;
    public static int handlerKind;
    public static boolean logEnabled;
    public static boolean autoRepeat;
    public static boolean fastMode;
    public static boolean autoHandleMatch;

    static {
        // Runs once when the class is first used, so the stored values are in place before any
        // other code reads a field.
        loadSettings();
    }

    private static void loadSettings() {
        byte[] data = RecordStorage.readRecord(storageKey);
        if (data == null) {
            return;
        }
        // Every value goes into a local first and is assigned only after the whole record has
        // parsed. A short or corrupt record therefore leaves all fields at their defaults rather
        // than half-updated.
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Read order must match the write order in saveSettings field for field.
            String url = in.readUTF();
            int start = in.readInt();
            int target = in.readInt();
            String steps = in.readUTF();
            int mode = in.readInt();
            int kind = in.readInt();
            boolean log = in.readBoolean();
            boolean repeat = in.readBoolean();
            boolean fast = in.readBoolean();
            boolean match = in.readBoolean();
            in.close();
            baseUrl = url;
            startLevel = start;
            targetLevel = target;
            stepSpec = steps;
            stepMode = mode;
            handlerKind = kind;
            logEnabled = log;
            autoRepeat = repeat;
            fastMode = fast;
            autoHandleMatch = match;
        } catch (Exception e) {
        }
    }

    /**
     * Adding, removing or reordering a field means changing both methods; otherwise stored records
     * no longer read back as expected.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF throws for a string whose encoded form is longer than 65535 bytes. The
            // catch below then swallows it and nothing is saved.
            out.writeUTF(baseUrl);
            out.writeInt(startLevel);
            out.writeInt(targetLevel);
            out.writeUTF(stepSpec);
            out.writeInt(stepMode);
            out.writeInt(handlerKind);
            out.writeBoolean(logEnabled);
            out.writeBoolean(autoRepeat);
            out.writeBoolean(fastMode);
            out.writeBoolean(autoHandleMatch);
            // Flushed before taking the bytes, so everything written is in the array handed to
            // RecordStorage.
            out.flush();
            RecordStorage.writeRecord(storageKey, bytes.toByteArray());
            out.close();
        } catch (Exception e) {
        }
    }
}
