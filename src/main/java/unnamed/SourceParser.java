/*
 * Splits text into named page-range entries, assigns entry names to categories, summarises them,
 * checks page totals for two modes, and reads a binary archive of string pairs and coded keys.
 * Every literal string and numeric constant comes from encoded tables that each class decodes once
 * in its own static block, and initNumbers always runs after initStrings. Text flows through
 * parseEntries to parseEntry, and summarize then uses categoryOf and containsAny to fill a
 * Summary. Bytes flow through readArchive into an Archive, which findEntry, allEntriesMatch and
 * isSpecialArchive inspect with TermClassifier.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public final class SourceParser {
    /**
     * Holds one parsed line: a name, the suffix parseEntry found (or ""), a number taken from the
     * name, and a begin/end page pair whose difference summarize stores as the entry's size.
     */
    public static final class ParsedEntry {
        public final String name;
        public final String suffix;
        private int start;
        public final int end;
        private static int[] NUMBER_POOL;
        private static String NUMBER_POOL_DATA;

        static {
            // initStrings must run first: initNumbers reads NUMBER_POOL_DATA, which stays null
            // until initStrings assigns it, so reversing these calls would fail inside
            // data.length().
            initStrings();
            initNumbers();
        }

        /**
         * Parameter order differs from field order: the second argument fills start, the fourth
         * and fifth the page range; parseEntries passes pool entry 0 for all three numbers when a
         * line has no usable range.
         */
        ParsedEntry(String name, int start, String suffix, int begin, int end) {
            this.name = name;
            this.start = start;
            this.suffix = suffix;
            this.begin = begin;
            this.end = end;
        }

        // Numeric constants are packed four chars per value in an encoded string.
        private static void initNumbers() {
            String data = NUMBER_POOL_DATA;
            // Integer division drops trailing chars that don't fill a group of four; a 10-char
            // string gives two values, and its last two chars are ignored.
            int count = data.length() / 4;
            NUMBER_POOL = new int[count];
            for (int i = 0; i < count; i++) {
                // The four chars are shifted by 24, 16, 8 and 0 bits and OR-ed, so chars below 256
                // form one big-endian int: chars 0, 0, 1, 44 give 256 + 44 = 300; a char of 256 or
                // more overlaps its neighbour's bits.
                NUMBER_POOL[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                        | data.charAt(i * 4 + 3);
            }
        }

        // Decodes an encoded string whose last two bytes hold a checksum; returns "" on mismatch.
        private static String decode(byte[] data) {
            // The final two bytes are not payload; they hold a big-endian 16-bit checksum of the
            // decoded bytes.
            int length = data.length - 2;
            byte[] out = new byte[length];
            byte[] key = {};
            for (int i = 0; i < length; i++) {
                // Java binds & tighter than ^, so each byte is XOR-ed with (i*13 mod 256) and with
                // key byte (i*7+3) mod 16, and then key byte i mod 16 is subtracted modulo 256;
                // the masks keep both key indexes within 0..15.
                out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff)
                        - (key[i & 0xf] & 0xff) & 0xff);
            }
            int checksum = 0;
            for (int i = 0; i < length; i++) {
                // Rolling hash: multiply by 31, add the unsigned byte, keep the low 16 bits;
                // decoded bytes 1 and 2 give 1*31 + 2 = 33, so the trailing bytes would have to be
                // 0 and 33.
                checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
            }
            // A mismatch returns "", so callers cannot tell a table that fails the check from one
            // that decodes to an empty string.
            if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
                return "";
            }
            try {
                // The catch turns any exception from the UTF-8 conversion into "" as well.
                return new String(out, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        private static void initStrings() {
            NUMBER_POOL_DATA = decode(new byte[]{});
        }

        /**
         * Returns the truth of pool entry 0 for an empty or reversed range (begin >= end) and of
         * pool entry 1 otherwise; summarize skips every entry for which this returns true.
         */
        public boolean isZeroLength() {
            if (begin >= end) {
                return NUMBER_POOL[0] != 0;
            }
            return NUMBER_POOL[1] != 0;
        }

        /**
         * Declared after the methods, but as a final field it is still assigned exactly once, in
         * the constructor.
         */
        public final int begin;
    }

    /**
     * Outcome of resolveRange or resolveCount: a main page count with its start page, an optional
     * second block in extraPageCount and extraStartPage, and errorMessage, which the success paths
     * shown here set to null.
     */
    public static final class ParseResult {
        public final int startPage;
        public final int countActe;
        public final int pageCount;
        public final String errorMessage;
        private static int[] NUMBER_POOL;
        private static String NUMBER_POOL_DATA;
        private static String SEPARATOR;
        private static String EXTRA_PREFIX;

        static {
            // Same order rule as in ParsedEntry: strings before numbers.
            initStrings();
            initNumbers();
        }

        ParseResult(int startPage, int countActe, int pageCount, String errorMessage) {
            this.startPage = startPage;
            this.countActe = countActe;
            this.pageCount = pageCount;
            this.errorMessage = errorMessage;
        }

        /**
         * Same packing as ParsedEntry.initNumbers; this class reads only index 0, in error().
         */
        private static void initNumbers() {
            String data = NUMBER_POOL_DATA;
            int count = data.length() / 4;
            NUMBER_POOL = new int[count];
            for (int i = 0; i < count; i++) {
                NUMBER_POOL[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                        | data.charAt(i * 4 + 3);
            }
        }

        private static void initStrings() {
            // SEPARATOR joins a count and its start page in describe(); EXTRA_PREFIX introduces
            // the second block.
            SEPARATOR = decode(new byte[]{});
            EXTRA_PREFIX = decode(new byte[]{});
            NUMBER_POOL_DATA = decode(new byte[]{64, 99, 125, 75, 0, 0});
        }

        /**
         * Builds "pageCount SEPARATOR startPage" and appends the extra block only when
         * extraPageCount is positive; countActe and errorMessage never appear in the text.
         */
        public String describe() {
            return pageCount + SEPARATOR + startPage
                    + (extraPageCount > 0 ? (EXTRA_PREFIX + extraPageCount + SEPARATOR + extraStartPage) : "");
        }

        /**
         * All three numbers get the same pool entry 0, so an error is told apart from a success by
         * a non-null errorMessage rather than by the numbers.
         */
        static ParseResult error(String m) {
            return new ParseResult(NUMBER_POOL[0], NUMBER_POOL[0], NUMBER_POOL[0], m);
        }

        // Decodes an encoded string whose last two bytes hold a checksum; returns "" on mismatch.
        private static String decode(byte[] data) {
            // Same decoding scheme as ParsedEntry.decode.
            int length = data.length - 2;
            byte[] out = new byte[length];
            byte[] key = {};
            for (int i = 0; i < length; i++) {
                out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff)
                        - (key[i & 0xf] & 0xff) & 0xff);
            }
            int checksum = 0;
            for (int i = 0; i < length; i++) {
                checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
            }
            if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
                return "";
            }
            try {
                return new String(out, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Stays 0 unless the grouped branch of resolveRange sets it after construction; describe()
         * treats 0 or less as no extra block.
         */
        public int extraStartPage;
        public int extraPageCount;
    }

    /**
     * Collects, per category index from categoryOf, the size and suffix of the last entry seen in
     * that category. It also keeps the distinct codes passed to addValue, in first-seen order, and
     * counts named entries that matched no category.
     */
    public static final class Summary {
        public int skippedCount;
        /**
         * Raw Vector of Integer: addValue keeps it free of duplicates and valueAt casts each
         * element back, so only Integer values may be stored here.
         */
        public final Vector values = new Vector();
        public final int[] counts;
        public final String[] labels;
        private static int[] NUMBER_POOL;
        private static String NUMBER_POOL_DATA;

        static {
            initStrings();
            initNumbers();
        }

        public Summary() {
            // One slot per category in both arrays; summarize indexes them directly with
            // categoryOf's result.
            counts = new int[NUMBER_POOL[0]];
            String[] emptyLabels = new String[NUMBER_POOL[0]];
            // The slots named by pool entries 1 to 7 start as ""; any other slot stays null until
            // summarize writes a suffix there.
            emptyLabels[NUMBER_POOL[1]] = "";
            emptyLabels[NUMBER_POOL[2]] = "";
            emptyLabels[NUMBER_POOL[3]] = "";
            emptyLabels[NUMBER_POOL[4]] = "";
            emptyLabels[NUMBER_POOL[5]] = "";
            emptyLabels[NUMBER_POOL[6]] = "";
            emptyLabels[NUMBER_POOL[7]] = "";
            labels = emptyLabels;
        }

        /**
         * Same packing as ParsedEntry.initNumbers.
         */
        private static void initNumbers() {
            String data = NUMBER_POOL_DATA;
            int count = data.length() / 4;
            NUMBER_POOL = new int[count];
            for (int i = 0; i < count; i++) {
                NUMBER_POOL[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                        | data.charAt(i * 4 + 3);
            }
        }

        // Decodes an encoded string whose last two bytes hold a checksum; returns "" on mismatch.
        private static String decode(byte[] data) {
            int length = data.length - 2;
            byte[] out = new byte[length];
            byte[] key = {};
            for (int i = 0; i < length; i++) {
                out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff)
                        - (key[i & 0xf] & 0xff) & 0xff);
            }
            int checksum = 0;
            for (int i = 0; i < length; i++) {
                checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
            }
            if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
                return "";
            }
            try {
                return new String(out, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        private static void initStrings() {
            NUMBER_POOL_DATA = decode(new byte[]{});
        }

        public int valueAt(int index) {
            // Throws ArrayIndexOutOfBoundsException for an index outside 0..values.size()-1.
            return ((Integer) values.elementAt(index)).intValue();
        }

        void addValue(int v) {
            Integer boxed = Integer.valueOf(v);
            // contains compares with Integer.equals, so a code is kept only once however many
            // entries map to it.
            if (!values.contains(boxed)) {
                values.addElement(boxed);
            }
        }
    }

    /**
     * In-memory form of readArchive's input: header fields, a Vector of two-string entries, and
     * the parallel arrays keys and valueCodes, where valueCodes[i] belongs to keys[i].
     */
    public static final class Archive {
        public final String name;
        public String version = "";
        public int magic;
        public int flags;
        public int sectionCount;
        public final Vector entries;
        /**
         * keys and valueCodes must keep the same length, since flagFor reads valueCodes at the
         * index where keys matched; readArchive replaces both together.
         */
        public String[] keys;
        public byte[] valueCodes;
        private static int[] NUMBER_POOL;
        private static String NUMBER_POOL_DATA;
        private static String SEPARATOR;

        static {
            initStrings();
            initNumbers();
        }

        Archive(String name) {
            entries = new Vector();
            // These default arrays, sized by pool entry 0, remain when the stream declares no key
            // set.
            keys = new String[NUMBER_POOL[0]];
            valueCodes = new byte[NUMBER_POOL[0]];
            this.name = name;
        }

        // Decodes an encoded string whose last two bytes hold a checksum; returns "" on mismatch.
        private static String decode(byte[] data) {
            int length = data.length - 2;
            byte[] out = new byte[length];
            byte[] key = {};
            for (int i = 0; i < length; i++) {
                out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff)
                        - (key[i & 0xf] & 0xff) & 0xff);
            }
            int checksum = 0;
            for (int i = 0; i < length; i++) {
                checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
            }
            if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
                return "";
            }
            try {
                return new String(out, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        private static void initStrings() {
            SEPARATOR = decode(new byte[]{});
            // initNumbers reads NUMBER_POOL_DATA, so this has to run before it, as the static
            // block arranges.
            NUMBER_POOL_DATA = decode(new byte[]{85, -40, 62, 107, 82, 82, -58, 4, 0, 1});
        }

        private static void initNumbers() {
            String data = NUMBER_POOL_DATA;
            int count = data.length() / 4;
            NUMBER_POOL = new int[count];
            for (int i = 0; i < count; i++) {
                NUMBER_POOL[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                        | data.charAt(i * 4 + 3);
            }
        }

        public String describeEntry(int index) {
            // Each element is the String[] pair built by readArchive; the two slots chosen by pool
            // entries 0 and 1 are joined with SEPARATOR, and findEntry and allEntriesMatch search
            // this joined text.
            String[] entry = (String[]) entries.elementAt(index);
            return entry[NUMBER_POOL[0]] + SEPARATOR + entry[NUMBER_POOL[1]];
        }

        public int flagFor(String key, int fallback) {
            // Returns the code of the first key for which TermClassifier.containsNormalized, given
            // the stored key first and the query second, holds; later matches are ignored, and
            // fallback comes back when nothing matches.
            for (int i = NUMBER_POOL[0]; i < keys.length; i++) {
                if (TermClassifier.containsNormalized(keys[i], key)) {
                    return valueCodes[i];
                }
            }
            return fallback;
        }
    }

    /**
     * Adds pool entry 10, the same value both resolve methods divide by when deriving their
     * RANGE_MODE page count.
     */
    public static int addOffset(int value) {
        return value + NUMBER_POOL[10];
    }

    /**
     * Checks whether the available counts cover pageCount and returns either derived page blocks
     * or an error: mode "" tests variantA, RANGE_MODE tests countActe and variantB and needs at
     * least one flag set, and any other mode is an error.
     */
    public static ParseResult resolveRange(int pageCount, String mode, int variantA,
                                           int countActe, int variantB,
                                           boolean tacCountECount, boolean tacBCodeDCount) {
        // "".equals(mode) is false for null, so a null mode falls through to the final error,
        // whose message then contains "null".
        if ("".equals(mode)) {
            // pageCount is split into whole groups of pool entry 18; the remainder, plus pool
            // entry 19 minus pool entry 4, is divided by pool entry 19 to count smaller groups.
            int maxStartPage = pageCount / NUMBER_POOL[18];
            int availableStartPages = (pageCount - maxStartPage * NUMBER_POOL[18] + NUMBER_POOL[19] - NUMBER_POOL[4])
                    / NUMBER_POOL[19];
            // variantA must be at least maxStartPage large groups plus availableStartPages small
            // groups, measured in the same units as pageCount.
            if (variantA < maxStartPage * NUMBER_POOL[18] + availableStartPages * NUMBER_POOL[19]) {
                return ParseResult.error(ERROR_TOO_FEW);
            }
            // With no whole large group, only the small groups are reported and no extra block is
            // set.
            if (maxStartPage == 0) {
                return new ParseResult(NUMBER_POOL[20], NUMBER_POOL[4], availableStartPages, null);
            }
            // Otherwise the large groups form the main block and the small groups go into the
            // extra block, which describe() shows only when availableStartPages is positive.
            ParseResult r = new ParseResult(NUMBER_POOL[21], NUMBER_POOL[4], maxStartPage, null);
            r.extraStartPage = NUMBER_POOL[20];
            r.extraPageCount = availableStartPages;
            return r;
        }
        if (RANGE_MODE.equals(mode)) {
            if (tacCountECount || tacBCodeDCount) {
                // Plain int addition: if variantB + countActe exceeds Integer.MAX_VALUE it wraps
                // negative, and any non-negative pageCount is then rejected here.
                if (variantB + countActe < pageCount) {
                    return ParseResult.error(ERROR_TOTAL_SHORT);
                }
                // Passing the sum test is not enough: countActe alone must reach pageCount, and
                // variantB is never checked on its own in this method.
                if (countActe >= pageCount) {
                    return new ParseResult(NUMBER_POOL[22], NUMBER_POOL[8],
                            (pageCount + NUMBER_POOL[9]) / NUMBER_POOL[10], null);
                }
                return ParseResult.error(ERROR_COUNT_SHORT);
            }
            return ParseResult.error(ERROR_NONE_ENABLED);
        }
        // The offending mode is quoted in the message, between the prefix and a closing double
        // quote.
        return ParseResult.error(RANGE_UNSUPPORTED_PREFIX + mode + "\"");
    }

    /**
     * Runs the same mode and flag checks as resolveRange but returns a single page block with no
     * extra block; in RANGE_MODE the flags decide which single count must also reach pageCount.
     */
    public static ParseResult resolveCount(int pageCount, String mode, int variantA,
                                           int countActe, int variantB,
                                           boolean tacCountECount, boolean tacBCodeDCount) {
        if ("".equals(mode)) {
            if (variantA < pageCount) {
                return ParseResult.error(ERROR_TOO_FEW);
            }
            // The count here is (pageCount + pool entry 15) / pool entry 16, with start page and
            // second value taken from pool entries 14 and 4.
            ParseResult r = new ParseResult(NUMBER_POOL[14], NUMBER_POOL[4],
                    (pageCount + NUMBER_POOL[15]) / NUMBER_POOL[16], null);
            return r;
        }
        if (RANGE_MODE.equals(mode)) {
            if (tacCountECount || tacBCodeDCount) {
                if (variantB + countActe < pageCount) {
                    return ParseResult.error(ERROR_TOTAL_SHORT);
                }
                // Derived the same way as resolveRange's RANGE_MODE count, so both methods report
                // the same page count for the same pageCount.
                int maxPages = (pageCount + NUMBER_POOL[9]) / NUMBER_POOL[10];
                // When both flags are set this branch wins: variantB alone must reach pageCount,
                // and countActe matters only through the sum test.
                if (tacCountECount) {
                    if (variantB < pageCount) {
                        return ParseResult.error(ERROR_VARIANT_B_SHORT);
                    }
                    ParseResult r = new ParseResult(NUMBER_POOL[17], NUMBER_POOL[8], maxPages, null);
                    return r;
                }
                // Reached only with tacBCodeDCount set, so countActe must reach pageCount on its
                // own.
                if (countActe < pageCount) {
                    return ParseResult.error(ERROR_COUNT_SHORT);
                }
                ParseResult r = new ParseResult(NUMBER_POOL[17], NUMBER_POOL[8], maxPages, null);
                return r;
            }
            return ParseResult.error(ERROR_NONE_ENABLED);
        }
        return ParseResult.error(COUNT_UNSUPPORTED_PREFIX + mode + "\"");
    }

    /**
     * Returns pool entry 0's truth for null names, names outside the length bounds from pool
     * entries 12 and 13, or names missing either character from pool entries 1 and 2. A remaining
     * name returns pool entry 4's truth if its lowercase form contains any of the three markers,
     * checked in order, and pool entry 0's otherwise.
     */
    public static boolean isValidCandidate(String rawName) {
        if (rawName == null || rawName.length() < NUMBER_POOL[12]) {
            return NUMBER_POOL[0] != 0;
        }
        if (rawName.length() > NUMBER_POOL[13]) {
            return NUMBER_POOL[0] != 0;
        }
        // indexOf(int) searches for a character code, so pool entries 1 and 2 act as characters
        // here.
        if (rawName.indexOf(NUMBER_POOL[2]) < 0 || rawName.indexOf(NUMBER_POOL[1]) < 0) {
            return NUMBER_POOL[0] != 0;
        }
        // Lowercasing uses the default locale, and the markers are then compared case-sensitively
        // against the result.
        String lower = rawName.toLowerCase();
        if (lower.indexOf(CANDIDATE_MARKER1) >= 0) {
            return NUMBER_POOL[4] != 0;
        }
        if (lower.indexOf(CANDIDATE_MARKER2) >= 0) {
            return NUMBER_POOL[4] != 0;
        }
        if (lower.indexOf(CANDIDATE_MARKER3) >= 0) {
            return NUMBER_POOL[4] != 0;
        }
        return NUMBER_POOL[0] != 0;
    }

    /**
     * Turns text into ParsedEntry objects, at most one per line that starts with ENTRY_PREFIX
     * after trimming; null input gives an empty Vector, and a line whose parsing throws is dropped
     * without any record.
     */
    public static Vector parseEntries(String rawText) {
        Vector entries = new Vector();
        if (rawText == null) {
            return entries;
        }
        String[] lines = KeyValueStore.split(rawText, "\n");
        for (int i = NUMBER_POOL[0]; i < lines.length; i++) {
            try {
                String line = lines[i].trim();
                if (!line.startsWith(ENTRY_PREFIX)) {
                    continue;
                }
                // The positions of the pool-1 and pool-2 characters are checked next: a line where
                // either position equals pool entry 3, or where the second is not after the first,
                // is still kept, named by the whole line, with the pool-0 placeholder numbers.
                int parenStart = line.indexOf(NUMBER_POOL[1]);
                int braceStart = line.indexOf(NUMBER_POOL[2]);
                if (parenStart == NUMBER_POOL[3] || braceStart == NUMBER_POOL[3] || braceStart <= parenStart) {
                    entries.addElement(new ParsedEntry(line, NUMBER_POOL[0], "", NUMBER_POOL[0], NUMBER_POOL[0]));
                    continue;
                }
                // The name keeps everything before the pool-1 character, including ENTRY_PREFIX.
                String name = line.substring(NUMBER_POOL[0], parenStart).trim();
                // The range text starts pool entry 4 characters after that position and is cut
                // just before RANGE_TERMINATOR when it occurs.
                String rangesPart = line.substring(parenStart + NUMBER_POOL[4]).trim();
                int commaIndex = rangesPart.indexOf(RANGE_TERMINATOR);
                if (commaIndex != NUMBER_POOL[3]) {
                    rangesPart = rangesPart.substring(NUMBER_POOL[0], commaIndex).trim();
                }
                // Split at the first pool-2 character; if that character was cut away with the
                // terminator, indexOf gives -1, substring throws, and the catch below drops the
                // line.
                int dashIndex = rangesPart.indexOf(NUMBER_POOL[2]);
                // Integer.parseInt rejects an empty or non-numeric half with
                // NumberFormatException, which also drops the line.
                int beginPage = Integer.parseInt(rangesPart.substring(NUMBER_POOL[0], dashIndex).trim());
                int endPage = Integer.parseInt(rangesPart.substring(dashIndex + NUMBER_POOL[4]).trim());
                // A null from parseEntry means no suffix pattern applied; the fallback keeps the
                // whole name with an empty suffix and the same page range.
                ParsedEntry entry = parseEntry(name, beginPage, endPage);
                if (entry == null) {
                    entry = new ParsedEntry(name, NUMBER_POOL[0], "", beginPage, endPage);
                }
                entries.addElement(entry);
            } catch (Exception e) {
                // malformed lines are skipped
            }
        }
        return entries;
    }

    /**
     * Tries SUFFIXES in array order and acts only on the first suffix rawName ends with; it never
     * moves on to a later suffix, so when parsing under that first match fails it returns null.
     */
    static ParsedEntry parseEntry(String rawName, int pageBegin, int pageEnd) {
        for (int i = NUMBER_POOL[0]; i < SUFFIXES.length; i++) {
            if (rawName.endsWith(SUFFIXES[i])) {
                String base = rawName.substring(NUMBER_POOL[0], rawName.length() - SUFFIXES[i].length()).trim();
                // The number is whatever follows the last pool-5 character in the name with its
                // suffix removed: for a base "ab<c> 12", where <c> is that character, total is 12
                // and the name is "ab".
                int lastAtt = base.lastIndexOf(NUMBER_POOL[5]);
                if (lastAtt == NUMBER_POOL[3]) {
                    return null;
                }
                try {
                    int total = Integer.parseInt(base.substring(lastAtt + NUMBER_POOL[4]).trim());
                    String actName = base.substring(NUMBER_POOL[0], lastAtt).trim();
                    return new ParsedEntry(actName, total, SUFFIXES[i], pageBegin, pageEnd);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan in which the first matching index wins; when none match it returns pool entry 3,
     * the value parseEntries also compares positions against.
     */
    public static int findEntry(Archive archive) {
        for (int i = NUMBER_POOL[0]; i < archive.entries.size(); i++) {
            if (TermClassifier.containsNormalized(archive.describeEntry(i), FIND_TEXT)) {
                return i;
            }
        }
        return NUMBER_POOL[3];
    }

    public static boolean allEntriesMatch(Archive archive) {
        // An archive with no entries returns pool entry 0's truth, the same result as a failed
        // match.
        if (archive.entries.size() == 0) {
            return NUMBER_POOL[0] != 0;
        }
        for (int i = NUMBER_POOL[0]; i < archive.entries.size(); i++) {
            // The first entry whose joined text lacks REQUIRED_TEXT ends the scan.
            if (!TermClassifier.containsNormalized(archive.describeEntry(i), REQUIRED_TEXT)) {
                return NUMBER_POOL[0] != 0;
            }
        }
        return NUMBER_POOL[4] != 0;
    }

    /**
     * Any one of three tests decides it: name or version equals SPECIAL_NAME ignoring case, or
     * magic equals pool entry 12; version is "" when readArchive never set it.
     */
    public static boolean isSpecialArchive(Archive archive) {
        if (archive == null) {
            return NUMBER_POOL[0] != 0;
        }
        if (SPECIAL_NAME.equalsIgnoreCase(archive.name)
                || SPECIAL_NAME.equalsIgnoreCase(archive.version)
                || archive.magic == NUMBER_POOL[12]) {
            return NUMBER_POOL[4] != 0;
        }
        return NUMBER_POOL[0] != 0;
    }

    /**
     * Walks entries in order and skips those isZeroLength marks. For each categorised entry it
     * overwrites counts and labels at its category, so when two entries share a category the later
     * one wins.
     */
    public static Summary summarize(Vector entries) {
        Summary summary = new Summary();
        for (int i = NUMBER_POOL[0]; i < entries.size(); i++) {
            ParsedEntry entry = (ParsedEntry) entries.elementAt(i);
            if (entry.isZeroLength()) {
                continue;
            }
            int index = categoryOf(entry.name);
            if (index < 0) {
                // Only entries whose category index is negative add to skippedCount; entries
                // dropped by isZeroLength are not counted at all.
                summary.skippedCount += NUMBER_POOL[4];
                continue;
            }
            // Size is end minus begin: begin 3 and end 10 store 7.
            summary.counts[index] = entry.end - entry.begin;
            summary.labels[index] = entry.suffix;
            // Index 0 maps to pool entry 4, index pool-4 to pool entry 8, index pool-9 to itself,
            // index pool-11 to pool entry 10, and every other index to pool entry 6; addValue then
            // keeps each code once.
            summary.addValue(index == 0 ? NUMBER_POOL[4]
                           : index == NUMBER_POOL[4] ? NUMBER_POOL[8]
                           : index == NUMBER_POOL[9] ? NUMBER_POOL[9]
                           : index == NUMBER_POOL[11] ? NUMBER_POOL[10] : NUMBER_POOL[6]);
        }
        return summary;
    }

    /**
     * Lowercases and trims the name, then checks groups 1 to 7 in a fixed order and returns the
     * category of the first group with a key in the name. A name holding keys from several groups
     * therefore gets the earliest group's category. Null, out-of-bounds or unmatched names return
     * pool entry 3.
     */
    public static int categoryOf(String rawName) {
        if (rawName == null) {
            return NUMBER_POOL[3];
        }
        String normalized = rawName.toLowerCase().trim();
        // The length bounds, pool entries 6 and 7, apply after trimming.
        if (normalized.length() < NUMBER_POOL[6] || normalized.length() > NUMBER_POOL[7]) {
            return NUMBER_POOL[3];
        }
        // The key arrays are rebuilt on every call, and keys are compared case-sensitively against
        // the lowercased name.
        String[] group1 = new String[NUMBER_POOL[8]];
        group1[NUMBER_POOL[0]] = GROUP1_KEY1;
        group1[NUMBER_POOL[4]] = GROUP1_KEY2;
        if (containsAny(normalized, group1)) {
            return NUMBER_POOL[4];
        }
        String[] group2 = new String[NUMBER_POOL[6]];
        group2[NUMBER_POOL[0]] = GROUP2_KEY1;
        group2[NUMBER_POOL[4]] = GROUP2_KEY2;
        group2[NUMBER_POOL[8]] = GROUP2_KEY3;
        if (containsAny(normalized, group2)) {
            return NUMBER_POOL[8];
        }
        String[] group3 = new String[NUMBER_POOL[6]];
        group3[NUMBER_POOL[0]] = GROUP3_KEY1;
        group3[NUMBER_POOL[4]] = GROUP3_KEY2;
        group3[NUMBER_POOL[8]] = GROUP3_KEY3;
        if (containsAny(normalized, group3)) {
            return NUMBER_POOL[6];
        }
        String[] group4 = new String[NUMBER_POOL[9]];
        group4[NUMBER_POOL[0]] = GROUP4_KEY1;
        group4[NUMBER_POOL[4]] = GROUP4_KEY2;
        group4[NUMBER_POOL[8]] = GROUP4_KEY3;
        group4[NUMBER_POOL[6]] = GROUP4_KEY4;
        if (containsAny(normalized, group4)) {
            return NUMBER_POOL[9];
        }
        String[] group5 = new String[NUMBER_POOL[4]];
        group5[NUMBER_POOL[0]] = GROUP5_KEY1;
        if (containsAny(normalized, group5)) {
            return NUMBER_POOL[10];
        }
        String[] group6 = new String[NUMBER_POOL[9]];
        group6[NUMBER_POOL[0]] = GROUP6_KEY1;
        group6[NUMBER_POOL[4]] = GROUP6_KEY2;
        group6[NUMBER_POOL[8]] = GROUP6_KEY3;
        group6[NUMBER_POOL[6]] = GROUP6_KEY4;
        if (containsAny(normalized, group6)) {
            return NUMBER_POOL[11];
        }
        String[] group7 = new String[NUMBER_POOL[10]];
        group7[NUMBER_POOL[0]] = GROUP7_KEY1;
        group7[NUMBER_POOL[4]] = GROUP7_KEY2;
        group7[NUMBER_POOL[8]] = GROUP7_KEY3;
        group7[NUMBER_POOL[6]] = GROUP7_KEY4;
        group7[NUMBER_POOL[9]] = GROUP7_KEY5;
        if (containsAny(normalized, group7)) {
            return NUMBER_POOL[0];
        }
        return NUMBER_POOL[3];
    }

    /**
     * Each fragment is tested as a substring of target in array order; the first hit returns pool
     * entry 4's truth, and no hit, including an empty array, returns pool entry 0's.
     */
    static boolean containsAny(String target, String[] fragments) {
        for (int i = NUMBER_POOL[0]; i < fragments.length; i++) {
            if (target.indexOf(fragments[i]) >= 0) {
                return NUMBER_POOL[4] != 0;
            }
        }
        return NUMBER_POOL[0] != 0;
    }

    /**
     * Runs TermClassifier.normalizeKey and then removes every occurrence of the four characters
     * given by pool entries 5, 23, 24 and 25, keeping all other characters in their order.
     */
    static String normalize(String value) {
        String normalized = TermClassifier.normalizeKey(value);
        StringBuffer out = new StringBuffer();
        for (int i = NUMBER_POOL[0]; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            if (ch == NUMBER_POOL[5] || ch == NUMBER_POOL[23] || ch == NUMBER_POOL[24] || ch == NUMBER_POOL[25]) {
                continue;
            }
            out.append(ch);
        }
        return out.toString();
    }

    /**
     * Compares both names after normalize; a null left returns pool entry 0's truth without
     * normalizing either side, while right is passed to normalize whatever its value.
     */
    public static boolean isSameName(String left, String right) {
        if (left != null && normalize(left).equals(normalize(right))) {
            return NUMBER_POOL[4] != 0;
        }
        return NUMBER_POOL[0] != 0;
    }

    /**
     * Reads a fixed layout in order: a UTF version, an int magic, a flags byte, a section-count
     * byte and a short entry count, then the entries, then a byte-counted key set. Any read error,
     * such as running out of data, returns null.
     */
    public static Archive readArchive(String name, byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Archive archive = new Archive(name);
            archive.version = in.readUTF();
            archive.magic = in.readInt();
            archive.flags = in.readByte();
            archive.sectionCount = in.readByte();
            short entryCount = in.readShort();
            // The whole header is read before this check, so a non-zero flags byte rejects the
            // archive without reading any entries.
            if (archive.flags != 0) {
                return null;
            }
            // A negative count from the signed short makes this loop run zero times.
            for (int i = NUMBER_POOL[0]; i < entryCount; i++) {
                // Each entry starts with a short that is read and discarded so the stream stays
                // aligned with the two strings after it.
                in.readShort();
                String[] pair = new String[NUMBER_POOL[8]];
                pair[NUMBER_POOL[0]] = in.readUTF();
                pair[NUMBER_POOL[4]] = in.readUTF();
                archive.entries.addElement(pair);
            }
            // readByte is signed, so a count byte of 128 or more reads as negative and, like zero,
            // leaves the default keys and valueCodes in place.
            int setCount = in.readByte();
            if (setCount > 0) {
                archive.keys = new String[setCount];
                archive.valueCodes = new byte[setCount];
                for (int i = NUMBER_POOL[0]; i < setCount; i++) {
                    // In the stream each code byte comes before its key string.
                    archive.valueCodes[i] = in.readByte();
                    archive.keys[i] = in.readUTF();
                }
            }
            return archive;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Built in the static block after both init calls; its order sets which suffix parseEntry
     * tries first.
     */
    private static String[] SUFFIXES;
    private static int[] NUMBER_POOL;
    private static String NUMBER_POOL_DATA;
    private static String ENTRY_PREFIX;
    private static String RANGE_TERMINATOR;
    private static String GROUP1_KEY1;
    private static String GROUP1_KEY2;
    private static String GROUP2_KEY1;
    private static String GROUP2_KEY2;
    private static String GROUP2_KEY3;
    private static String GROUP3_KEY1;
    private static String GROUP3_KEY2;
    private static String GROUP3_KEY3;
    private static String GROUP4_KEY1;
    private static String GROUP4_KEY2;
    private static String GROUP4_KEY3;
    private static String GROUP4_KEY4;
    private static String GROUP5_KEY1;
    private static String GROUP6_KEY1;
    private static String GROUP6_KEY2;
    private static String GROUP6_KEY3;
    private static String GROUP6_KEY4;
    private static String GROUP7_KEY1;
    private static String GROUP7_KEY2;
    private static String GROUP7_KEY3;
    private static String GROUP7_KEY4;
    private static String GROUP7_KEY5;
    private static String CANDIDATE_MARKER1;
    private static String CANDIDATE_MARKER2;
    private static String CANDIDATE_MARKER3;
    private static String ERROR_TOO_FEW;
    private static String RANGE_MODE;
    private static String COUNT_UNSUPPORTED_PREFIX;
    private static String ERROR_NONE_ENABLED;
    private static String ERROR_TOTAL_SHORT;
    private static String ERROR_VARIANT_B_SHORT;
    private static String ERROR_COUNT_SHORT;
    private static String RANGE_UNSUPPORTED_PREFIX;
    private static String SPECIAL_NAME;
    private static String FIND_TEXT;
    private static String REQUIRED_TEXT;
    private static String SUFFIX1;
    private static String SUFFIX2;

    static {
        // Both init calls must come before the SUFFIXES setup, which reads NUMBER_POOL for its
        // size and indexes and copies SUFFIX1, SUFFIX2 and RANGE_MODE.
        initStrings();
        initNumbers();
        String[] suffixes = new String[NUMBER_POOL[9]];
        suffixes[NUMBER_POOL[0]] = SUFFIX1;
        suffixes[NUMBER_POOL[4]] = SUFFIX2;
        // RANGE_MODE serves both as a suffix here and as the mode name tested by resolveRange and
        // resolveCount.
        suffixes[NUMBER_POOL[8]] = RANGE_MODE;
        suffixes[NUMBER_POOL[6]] = "";
        SUFFIXES = suffixes;
    }

    /**
     * Each string constant of the outer class is decoded here once, before any static method can
     * use it.
     */
    private static void initStrings() {
        ENTRY_PREFIX = decode(new byte[]{});
        RANGE_TERMINATOR = decode(new byte[]{});
        GROUP1_KEY1 = decode(new byte[]{});
        GROUP1_KEY2 = decode(new byte[]{});
        GROUP2_KEY1 = decode(new byte[]{});
        GROUP2_KEY2 = decode(new byte[]{});
        GROUP2_KEY3 = decode(new byte[]{});
        GROUP3_KEY1 = decode(new byte[]{});
        GROUP3_KEY2 = decode(new byte[]{});
        GROUP3_KEY3 = decode(new byte[]{});
        GROUP4_KEY1 = decode(new byte[]{});
        GROUP4_KEY2 = decode(new byte[]{});
        GROUP4_KEY3 = decode(new byte[]{});
        GROUP4_KEY4 = decode(new byte[]{});
        GROUP5_KEY1 = decode(new byte[]{});
        GROUP6_KEY1 = decode(new byte[]{});
        GROUP6_KEY2 = decode(new byte[]{});
        GROUP6_KEY3 = decode(new byte[]{});
        GROUP6_KEY4 = decode(new byte[]{});
        GROUP7_KEY1 = decode(new byte[]{});
        GROUP7_KEY2 = decode(new byte[]{});
        GROUP7_KEY3 = decode(new byte[]{});
        GROUP7_KEY4 = decode(new byte[]{});
        GROUP7_KEY5 = decode(new byte[]{});
        CANDIDATE_MARKER1 = decode(new byte[]{});
        CANDIDATE_MARKER2 = decode(new byte[]{});
        CANDIDATE_MARKER3 = decode(new byte[]{});
        ERROR_TOO_FEW = decode(new byte[]{});
        RANGE_MODE = decode(new byte[]{});
        COUNT_UNSUPPORTED_PREFIX = decode(new byte[]{});
        ERROR_NONE_ENABLED = decode(new byte[]{});
        ERROR_TOTAL_SHORT = decode(new byte[]{});
        ERROR_VARIANT_B_SHORT = decode(new byte[]{});
        ERROR_COUNT_SHORT = decode(new byte[]{});
        RANGE_UNSUPPORTED_PREFIX = decode(new byte[]{});
        SPECIAL_NAME = decode(new byte[]{});
        FIND_TEXT = decode(new byte[]{});
        REQUIRED_TEXT = decode(new byte[]{});
        SUFFIX1 = decode(new byte[]{});
        SUFFIX2 = decode(new byte[]{-29, 71, 73, 34, 93, 0, -52});
        NUMBER_POOL_DATA = decode(new byte[]{});
    }

    // Numeric constants are packed four chars per value in an encoded string.
    private static void initNumbers() {
        // Same packing as ParsedEntry.initNumbers; the five copies in this file must agree if the
        // table format changes.
        String data = NUMBER_POOL_DATA;
        int count = data.length() / 4;
        NUMBER_POOL = new int[count];
        for (int i = 0; i < count; i++) {
            NUMBER_POOL[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                    | data.charAt(i * 4 + 3);
        }
    }

    // Decodes an encoded string whose last two bytes hold a checksum; returns "" on mismatch.
    private static String decode(byte[] data) {
        // Same scheme as ParsedEntry.decode; the five decoder copies in this file must change
        // together, or tables written for one will fail the checksum in another.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
