/*
 * Keeps one global set of settings in static fields (version numbers, locale, a numeric switch,
 * region, a flag array, source name and host, and a trailing number) and moves them to and from a
 * single separator-delimited string. serialize writes the fields in a fixed order. load splits
 * such a string and reads each field back from the position given by an intTable entry, keeping
 * the current value when a part is missing or unreadable. reportError resets the fields, then
 * reads a stored string and loads it, while verifyKey serializes and writes it; both log the
 * stored key and the result. The static initializer must decode the text constants and build
 * intTable before any other member runs, because nearly every method reads intTable.
 */
package unnamed;

import java.util.Vector;

public final class Config
{
    public int soundMode;
    public int version;
    public int[] scores;
    public int versionCode;
    private static String logSeparator;
    private static int opaqueGuard;
    private static String defaultSourceHost;
    public static int majorVersion;
    private static String keyPrefix;
    private static String defaultSourceName;
    public static int revision;
    private static String okText;
    private static String verifyMiddle;
    /**
     * Built by initIntTable from intTableSource. Its entries give the field positions, the
     * separator and flag characters, and the value used as the numeric default throughout the
     * class.
     */
    private static int[] intTable;
    public static int buildNumber;
    public static int disabledFlag;
    private static String failText;
    public static int minorVersion;
    public static String sourceHost;
    private static String verifyPrefix;
    public static int trailer;
    private static String defaultLocale;
    public static String sourceName;
    private static String logPrefix;
    /**
     * Its length is always intTable[1]; the static initializer, reset and load are the only
     * writers and each one allocates that length.
     */
    public static boolean[] flags;
    public static String region;
    private static String noMessage;
    private static String intTableSource;
    public static int patchLevel;
    public static String locale;
    
    /**
     * Restores the settings from storage under keyPrefix plus keySuffix, logs the key, the store
     * name and the saved text (or noMessage), and then applies the text.
     */
    public static void reportError(final String keySuffix) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        // Resetting first matters because load keeps the current value for any field the saved
        // text lacks, so those fields end up at their defaults rather than at stale values.
        reset();
        final String saved = RecordStorage.readString(Config.keyPrefix.concat(String.valueOf(keySuffix)));
        DebugLog.log(new StringBuilder(Config.logPrefix).append(keySuffix).append(Config.logSeparator).append(RecordStorage.storeName(Config.keyPrefix.concat(String.valueOf(keySuffix)))).append((saved == null) ? Config.noMessage : ": ".concat(String.valueOf(saved))).toString());
        // A null saved string makes load do nothing, which leaves every field at the values reset
        // just set.
        load(saved);
    }
    
    /**
     * Writes the current settings under keyPrefix plus keySuffix and logs the store name, whether
     * the write succeeded, and the serialized text.
     */
    public static void verifyKey(final String keySuffix) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        final String serialized = serialize();
        final boolean written = RecordStorage.writeString(Config.keyPrefix.concat(String.valueOf(keySuffix)), serialized);
        // okText or failText is chosen by the boolean that writeString returned, and the full
        // serialized string is appended after it either way.
        DebugLog.log(new StringBuilder(Config.verifyPrefix).append(keySuffix).append(Config.verifyMiddle).append(RecordStorage.storeName(Config.keyPrefix.concat(String.valueOf(keySuffix)))).append(written ? Config.okText : Config.failText).append(serialized).toString());
    }
    
    /**
     * Returns the part at index, or fallback when the array is too short. An index past the end
     * never throws here.
     */
    static String elementOr(final String[] parts, final int index, final String fallback) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        if (index < parts.length) {
            return parts[index];
        }
        return fallback;
    }
    
    // Packs every four chars of the table source into one int.
    private static void initIntTable() {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        final String intTableSource = Config.intTableSource;
        Config.intTable = new int[intTableSource.length() / 4];
        for (int i = 0; i < Config.intTable.length; ++i) {
            // Each char is shifted into one byte lane, so four chars with codes 0, 0, 0, 5 give
            // the int 5. Chars above 0xFF overlap the next lane. Leftover chars beyond a multiple
            // of four are ignored.
            Config.intTable[i] = (intTableSource.charAt(i * 4) << 24) | (intTableSource.charAt(i * 4 + 1) << 16) | (intTableSource.charAt(i * 4 + 2) << 8) | intTableSource.charAt(i * 4 + 3);
        }
    }
    
    /**
     * Every field uses its own current value as the fallback, so a short or partly malformed
     * string changes only the fields it holds. A null text changes nothing.
     */
    public static void load(final String text) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        if (text != null) {
            // The split character is the same separator that serialize writes between fields.
            final String[] parts = split(text, (char)Config.intTable[3]);
            Config.majorVersion = parseIntOr(parts, Config.intTable[0], Config.majorVersion);
            Config.minorVersion = parseIntOr(parts, Config.intTable[2], Config.minorVersion);
            Config.patchLevel = parseIntOr(parts, Config.intTable[6], Config.patchLevel);
            Config.buildNumber = parseIntOr(parts, Config.intTable[7], Config.buildNumber);
            Config.revision = parseIntOr(parts, Config.intTable[8], Config.revision);
            Config.locale = elementOr(parts, Config.intTable[9], Config.locale);
            Config.disabledFlag = parseIntOr(parts, Config.intTable[10], Config.disabledFlag);
            Config.region = elementOr(parts, Config.intTable[1], Config.region);
            // The flag part is applied only when the string reaches its position, so the flag
            // array stays untouched when that part is absent.
            if (parts.length > Config.intTable[11]) {
                final boolean[] newFlags = new boolean[Config.intTable[1]];
                for (int i = Config.intTable[0]; i < newFlags.length; ++i) {
                    // A character equal to intTable[4] sets the flag from bit 0 of intTable[2];
                    // any other character sets it from bit 0 of intTable[0]. Positions past the
                    // end of the part keep the old flag.
                    newFlags[i] = ((i < parts[Config.intTable[11]].length()) ? (parts[Config.intTable[11]].charAt(i) == Config.intTable[4] ? ((Config.intTable[2] & 1) != 0x0) : ((Config.intTable[0] & 1) != 0x0)) : Config.flags[i]);
                }
                // The new array replaces the old one only after the loop, because the loop still
                // reads old flags for positions the part does not cover.
                Config.flags = newFlags;
            }
            Config.sourceName = elementOr(parts, Config.intTable[12], Config.sourceName);
            Config.sourceHost = elementOr(parts, Config.intTable[13], Config.sourceHost);
            Config.trailer = parseIntOr(parts, Config.intTable[14], Config.trailer);
        }
    }
    
    /**
     * Splits on every occurrence of the separator, keeping empty parts. Text with no separator
     * yields a one-element array, and a trailing separator yields a trailing empty string.
     */
    public static String[] split(final String text, final char separator) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        final Vector<String> parts = new Vector<String>();
        int start = Config.intTable[0];
        while (true) {
            final int index;
            if ((index = text.indexOf(separator, start)) < 0) {
                break;
            }
            parts.addElement(text.substring(start, index));
            // The search resumes intTable[2] characters after the separator.
            start = index + Config.intTable[2];
        }
        // The text after the last separator is always added, so the result is never empty.
        parts.addElement(text.substring(start));
        final String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
    
    /**
     * Sets every private text constant through decodeString. A constant whose bytes fail the
     * checksum becomes the empty string.
     */
    private static void initStrings() {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        final byte[] array = new byte[28];
        array[0] = -19;
        array[1] = 125;
        array[2] = 7;
        array[3] = 74;
        array[4] = -24;
        array[5] = -75;
        array[6] = -85;
        array[7] = 10;
        array[9] = -4;
        array[10] = -109;
        array[11] = -102;
        array[12] = 64;
        array[13] = -4;
        array[14] = 120;
        array[15] = -30;
        array[16] = 124;
        array[17] = -88;
        array[18] = 15;
        array[19] = -100;
        array[20] = -45;
        array[21] = 27;
        array[22] = -68;
        array[23] = -105;
        array[24] = 95;
        array[25] = -51;
        array[26] = 35;
        array[27] = 53;
        Config.defaultLocale = decodeString(array);
        Config.defaultSourceName = decodeString(new byte[] {});
        Config.defaultSourceHost = decodeString(new byte[] {});
        Config.keyPrefix = decodeString(new byte[] {});
        Config.logPrefix = decodeString(new byte[] {});
        final byte[] array6 = new byte[13];
        array6[0] = -94;
        array6[1] = 39;
        array6[2] = -14;
        array6[3] = -1;
        array6[4] = -114;
        array6[5] = -2;
        array6[6] = 90;
        array6[7] = -30;
        array6[9] = -30;
        array6[10] = 80;
        array6[11] = -64;
        array6[12] = 115;
        Config.logSeparator = decodeString(array6);
        Config.noMessage = decodeString(new byte[] {});
        Config.verifyPrefix = decodeString(new byte[] {});
        final byte[] array9 = new byte[13];
        array9[0] = -94;
        array9[1] = 39;
        array9[2] = -20;
        array9[3] = 25;
        array9[4] = -85;
        array9[5] = -70;
        array9[6] = 90;
        array9[7] = -30;
        array9[9] = -30;
        array9[10] = 80;
        array9[11] = 87;
        array9[12] = 52;
        Config.verifyMiddle = decodeString(array9);
        Config.okText = decodeString(new byte[] {});
        Config.failText = decodeString(new byte[] {});
        // intTableSource has to be set here, because initIntTable reads it and runs only after
        // this method.
        Config.intTableSource = decodeString(new byte[] {});
    }
    
    /**
     * Replaces each separator character in text with intTable[15], so a string field cannot add
     * extra parts when the output is split. Null becomes the empty string.
     */
    static String escape(final String text) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        if (text == null) {
            return "";
        }
        return text.replace((char)Config.intTable[3], (char)Config.intTable[15]);
    }
    
    /**
     * Writes the fields in load's field order, each followed by the separator except the final
     * trailer. The flag array goes out as one part of one character per flag.
     */
    public static String serialize() {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        final StringBuffer sb;
        (sb = new StringBuffer()).append(Config.majorVersion).append((char)Config.intTable[3]).append(Config.minorVersion).append((char)Config.intTable[3]).append(Config.patchLevel).append((char)Config.intTable[3]).append(Config.buildNumber).append((char)Config.intTable[3]).append(Config.revision).append((char)Config.intTable[3]);
        sb.append(escape(Config.locale)).append((char)Config.intTable[3]).append(Config.disabledFlag).append((char)Config.intTable[3]).append(escape(Config.region)).append((char)Config.intTable[3]);
        for (int i = Config.intTable[0]; i < Config.flags.length; ++i) {
            // A set flag is written as intTable[4], which load reads as set. A clear flag is
            // written as intTable[5].
            sb.append(Config.flags[i] ? ((char)Config.intTable[4]) : ((char)Config.intTable[5]));
        }
        sb.append((char)Config.intTable[3]).append(escape(Config.sourceName)).append((char)Config.intTable[3]).append(escape(Config.sourceHost)).append((char)Config.intTable[3]).append(Config.trailer);
        return sb.toString();
    }
    
    /**
     * Sets each field back to its default and allocates a fresh flag array, so arrays handed out
     * earlier are not changed.
     */
    public static void reset() {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        Config.majorVersion = Config.intTable[0];
        Config.minorVersion = Config.intTable[0];
        Config.patchLevel = Config.intTable[0];
        Config.buildNumber = Config.intTable[0];
        Config.revision = Config.intTable[0];
        Config.locale = Config.defaultLocale;
        Config.disabledFlag = Config.intTable[0];
        Config.region = "";
        Config.flags = new boolean[Config.intTable[1]];
        Config.sourceName = Config.defaultSourceName;
        Config.sourceHost = Config.defaultSourceHost;
        Config.trailer = Config.intTable[0];
    }
    
    /**
     * Returns whether intTable[2] is nonzero when disabledFlag is 0, and otherwise whether
     * intTable[0] is nonzero.
     */
    public static boolean isDisabled() {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        if (Config.disabledFlag == 0) {
            return Config.intTable[2] != 0;
        }
        return Config.intTable[0] != 0;
    }
    
    /**
     * Trims the part before parsing, so " 12 " gives 12. A missing part or any parse exception,
     * such as for "x", returns fallback.
     */
    static int parseIntOr(final String[] parts, final int index, final int fallback) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        if (index < parts.length) {
            try {
                return Integer.parseInt(parts[index].trim());
            }
            catch (Exception ex) {
                return fallback;
            }
        }
        return fallback;
    }
    
    // Decodes a byte array whose last two bytes hold a checksum; returns "" when it does not match.
    private static String decodeString(final byte[] array) {
        if (Config.opaqueGuard != Config.opaqueGuard) {
            final int opaqueGuard = Config.opaqueGuard;
        }
        // The final two bytes are not payload: they hold the expected checksum, high byte first.
        final int length = array.length - 2;
        final byte[] array2 = new byte[length];
        final byte[] array3 = {};
        int n = 0;
        for (int i = 0; i < length; ++i) {
            array2[i] = (byte)(((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        for (int j = 0; j < length; ++j) {
            // Rolling hash kept to 16 bits. For payload bytes 65 and 66, n becomes 65, then
            // 65*31+66 = 2081, which matches the trailing bytes 0x08 and 0x21.
            n = ((n * 31 + (array2[j] & 0xFF)) & 0xFFFF);
        }
        if (n != (((array[length] & 0xFF) << 8) | (array[length + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, length, "UTF-8");
        }
        catch (Exception ex2) {
            return "";
        }
    }
    
    static {
        // initStrings must run first, because initIntTable reads intTableSource and the lines
        // below need both intTable and the decoded defaults.
        initStrings();
        initIntTable();
        // The numeric settings are left at Java's zero here; only reset sets them from
        // intTable[0].
        Config.locale = Config.defaultLocale;
        Config.region = "";
        Config.flags = new boolean[Config.intTable[1]];
        Config.sourceName = Config.defaultSourceName;
        Config.sourceHost = Config.defaultSourceHost;
    }
}
