/*
 * Holds a static debug switch and a timestamped, size-capped log buffer that callers feed through
 * logError, logGrid, setFileName and log. The static initializer has a required order: initStrings
 * runs first because initIntConstants reads encodedConstants, and the constant table must exist
 * before loadDebugFlag and the fileLogging expression index into it. Every public entry point
 * checks DEBUG first, so when it is off nothing is buffered or written. When fileLogging is also
 * on, log rewrites the whole buffer to a file under the storage directory after each message. It
 * switches to a per-player file name once the player's label is known.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;

import main.GameMidlet;

/**
 * Minimal runtime log used by the engine for timestamped error output.
 * When debugging is enabled it keeps a rolling in-memory buffer and optionally
 * rewrites that buffer to a local file.
 */
public final class DebugLog {
    /**
     * Set once in the static block from loadDebugFlag and gates every public logging method.
     */
    public static final boolean DEBUG;
    private static String gridSepA;
    private static String errorPrefix;
    /**
     * Public, but written only by setFileName, and only while DEBUG is on.
     */
    public static String fileName;
    private static String gridPrefix;
    private static String gridSepD;
    private static String logPathPrefix;
    private static String fileSetPrefix;
    /**
     * Stays null until the first file write builds it, then is replaced once by the per-player
     * path.
     */
    private static String logPath;
    private static String gridSepH;
    private static String gridSepF;
    private static int opaqueKey;
    /**
     * Unpacked from encodedConstants; every numeric index, threshold and character in this class
     * comes from it, so it needs at least 22 entries because logGrid reads entry 21.
     */
    private static int[] intConstants;
    private static String logFileSuffix;
    private static String gridSepE;
    /**
     * Set by loadDebugFlag from the marker resource's header; when true, the fileLogging
     * expression uses its first constant instead of its second.
     */
    private static boolean resourceMismatch;
    private static String gridSepG;
    private static String gridSepC;
    private static String encodedConstants;
    public static final boolean fileLogging;
    private static String gridSepB;
    /**
     * Latches after the per-player log path is built, so that path is computed at most once.
     */
    private static boolean pathResolved;
    private static String resourceName;
    private static String logFileExtension;
    /**
     * Shared rolling buffer, appended to and trimmed only inside the synchronized log method.
     */
    private static final StringBuffer logBuffer;

    static {
        initStrings();
        initIntConstants();
        // DEBUG is assigned inside the condition, so loadDebugFlag runs exactly once and sets
        // resourceMismatch before it is tested; the result is the low bit of one of two table
        // constants.
        fileLogging = (DEBUG = loadDebugFlag()) && !resourceMismatch ? (intConstants[10] & 1) != 0 : (intConstants[0] & 1) != 0;
        logBuffer = new StringBuffer();
    }

    // Debugging is on when the marker resource exists; its header decides whether file logging is suppressed.
    private static boolean loadDebugFlag() {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        try {
            InputStream stream;
            // A null stream means the resource is absent, which falls through to the final return.
            if ((stream = DebugLog.class.getResourceAsStream(resourceName)) != null) {
                // Only a single read into a fixed-size header is made; a short read sends
                // resourceMismatch to its second branch whatever the bytes are.
                byte[] header = new byte[intConstants[8]];
                int read = stream.read(header);
                stream.close();
                resourceMismatch = read == intConstants[8] && header[intConstants[0]] == intConstants[9] && header[intConstants[10]] == intConstants[11] && header[intConstants[12]] == intConstants[9] ? (intConstants[10] & 1) != 0 : (intConstants[0] & 1) != 0;
                // A found resource decides DEBUG from table entry 10 alone, independent of the
                // header check.
                return intConstants[10] != 0;
            }
        } catch (Throwable ignored) {
        }

        // An absent resource, or any exception while reading it, ends here.
        return intConstants[0] != 0;
    }

    public static void logError(String message, Throwable error) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        if (DEBUG) {
            // The line is the prefix, the caller's text, a colon and the Throwable's toString, and
            // log then adds the timestamp.
            log((new StringBuilder(errorPrefix)).append(message).append(": ").append(error).toString());
        }

    }

    // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // The last two bytes are a big-endian 16-bit checksum, not payload.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        int i;
        for(i = 0; i < length; ++i) {
            // Each byte is XORed with a position term (i*13) and one key byte, then has a second
            // key byte subtracted, all modulo 256.
            decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int checksum = 0;

        for(int j = 0; j < length; ++j) {
            // Rolling hash that multiplies by 31, adds the byte and keeps the low 16 bits; decoded
            // bytes {1, 2} give 1, then 31+2 = 33.
            checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
        }

        if (checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
            return "";
        } else {
            try {
                // Any exception from the UTF-8 conversion also yields the empty string.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static String twoDigits(int value) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // Values below table entry 18 get a leading "0"; values at or above it are printed
        // unchanged.
        return value < intConstants[18] ? (new StringBuilder("0")).append(value).toString() : String.valueOf(value);
    }

    private static void initStrings() {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // Each field is decoded independently with its own trailing checksum, so a mismatch
        // empties only that field.
        resourceName = decodeString(new byte[]{});
        byte[] encoded = new byte[13];
        encoded[0] = (byte)-63;
        encoded[1] = (byte)81;
        encoded[2] = (byte)114;
        encoded[3] = (byte)31;
        encoded[4] = (byte)-11;
        encoded[5] = (byte)45;
        encoded[6] = (byte)-78;
        encoded[8] = (byte)-47;
        encoded[9] = (byte)-41;
        encoded[10] = (byte)-1;
        encoded[11] = (byte)56;
        encoded[12] = (byte)-119;
        logFileSuffix = decodeString(encoded);
        logPathPrefix = decodeString(new byte[]{});
        encoded = new byte[6];
        encoded[1] = (byte)86;
        encoded[2] = (byte)102;
        encoded[3] = (byte)2;
        encoded[4] = (byte)-85;
        encoded[5] = (byte)-126;
        logFileExtension = decodeString(encoded);
        fileSetPrefix = decodeString(new byte[]{});
        gridPrefix = decodeString(new byte[]{});
        gridSepA = decodeString(new byte[]{});
        gridSepB = decodeString(new byte[]{});
        gridSepC = decodeString(new byte[]{});
        gridSepD = decodeString(new byte[]{});
        gridSepE = decodeString(new byte[]{});
        gridSepF = decodeString(new byte[]{});
        gridSepG = decodeString(new byte[]{});
        gridSepH = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        // Must be assigned here because initIntConstants reads it next in the static block.
        encodedConstants = decodeString(new byte[]{});
    }

    /**
     * Cells are treated as row-major with the given width; the caller must pass a row for which
     * the indexed rows fall inside cells.
     */
    public static void logGrid(int first, int second, int third, int width, int row, short[] cells, int sixth, int seventh) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        if (DEBUG) {
            StringBuffer currentRow = new StringBuffer();
            StringBuffer previousRow = new StringBuffer();

            for(int column = intConstants[0]; column < width; ++column) {
                currentRow.append(cells[(row - intConstants[10]) * width + column]).append((char)intConstants[17]);
                // The earlier row is collected only when row exceeds entry 10; otherwise
                // previousRow stays empty in the output.
                if (row > intConstants[10]) {
                    previousRow.append(cells[(row - intConstants[12]) * width + column]).append((char)intConstants[17]);
                }
            }

            // The third argument is logged twice, the second time divided by entry 21 minus entry
            // 10; width and row are appended with nothing between them.
            log((new StringBuilder(gridPrefix)).append(first).append(gridSepA).append(second).append(gridSepB).append(third).append(gridSepC).append(third / intConstants[21] - intConstants[10]).append(gridSepD).append(width).append("").append(row).append(gridSepE).append(sixth).append(gridSepF).append(seventh).append(gridSepG).append(currentRow).append(gridSepH).append(previousRow).toString());
        }

    }

    public static void setFileName(String name) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        // When DEBUG is off, both the field update and the log entry are skipped.
        if (DEBUG) {
            fileName = name;
            log((new StringBuilder(fileSetPrefix)).append(name).toString());
        }

    }

    // Unpacks four chars per int from the decoded constant string.
    private static void initIntConstants() {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        String source = encodedConstants;
        // Trailing characters beyond a multiple of four are ignored, so a 9-char string gives two
        // ints.
        int count = source.length() / 4;
        intConstants = new int[count];

        for(int i = 0; i < count; ++i) {
            // The chars are shifted by 24, 16, 8 and 0 and ORed, so each must be below 256 or it
            // overlaps its neighbour's byte.
            intConstants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
        }

    }

    /**
     * Replaces each character outside three inclusive table ranges with one replacement char and
     * keeps the length, so log can put the player's label into a file path.
     */
    static String sanitize(String text) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        StringBuffer result = new StringBuffer();

        for(int i = intConstants[0]; i < text.length(); ++i) {
            char c;
            result.append((c = text.charAt(i)) >= intConstants[1] && c <= intConstants[2] || c >= intConstants[3] && c <= intConstants[4] || c >= intConstants[5] && c <= intConstants[6] ? c : (char)intConstants[7]);
        }

        return result.toString();
    }

    /**
     * Synchronized so concurrent callers cannot interleave appends, trims and file writes on the
     * shared buffer.
     */
    public static synchronized void log(String message) {
        if (opaqueKey != opaqueKey) {
            int key = opaqueKey;
        }

        if (DEBUG) {
            Calendar now = Calendar.getInstance();
            // Each entry is three two-digit Calendar fields joined by the entry-14 char, then the
            // entry-17 char, the message and a terminating entry-18 char.
            logBuffer.append(twoDigits(now.get(intConstants[13]))).append((char)intConstants[14]).append(twoDigits(now.get(intConstants[15]))).append((char)intConstants[14]).append(twoDigits(now.get(intConstants[16]))).append((char)intConstants[17]).append(message).append((char)intConstants[18]);
            // Past the entry-19 limit, all but the last entry-20 characters are dropped, oldest
            // first; with limit 1000 and keep 500, a 1200-char buffer loses its first 700.
            if (logBuffer.length() > intConstants[19]) {
                logBuffer.delete(intConstants[0], logBuffer.length() - intConstants[20]);
            }

            // With file logging off, entries stay in memory only.
            if (!fileLogging) {
                return;
            }

            if (logPath == null) {
                // Fallback path used until a player label is available.
                logPath = FileUtil.getStorageDirectory() + logFileSuffix;
            }

            // The path switches once the global player exists with a non-empty label; earlier
            // entries still appear in the new file because the full buffer is rewritten.
            if (!pathResolved && GameMidlet.player != null && ((Mover)GameMidlet.player).label != null && ((Mover)GameMidlet.player).label.length() > 0) {
                pathResolved = intConstants[10] != 0;
                logPath = FileUtil.getStorageDirectory() + logPathPrefix + sanitize(((Mover)GameMidlet.player).label) + logFileExtension;
            }

            // Writes the whole buffer on every call, so the file mirrors the trimmed in-memory
            // log.
            FileUtil.writeText(logPath, logBuffer.toString());
        }

    }
}
