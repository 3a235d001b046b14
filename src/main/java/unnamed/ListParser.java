/*
 * Turns a line-based list text into UsageEntry records, using string tables and an integer table
 * decoded once in the static initializer. initStrings must run before initConstants, because the
 * integer table is unpacked from a string decoded there. Only then are the keyword, blank-marker
 * and ignore-marker arrays filled, at indices read from that table. parseEntries and
 * parseSpecialEntries split the text into lines, stop at the first line holding a blank marker,
 * skip lines without a leading "- " or holding an ignore marker, and build one entry per remaining
 * row, with parseEntry and toKeywordIndex finding the keyword that divides a label.
 */
package unnamed;

import java.util.Vector;

public final class ListParser {

    /**
     * Required label prefix in parseEntries when skipLevels is set, and the fixed first field of
     * every entry from parseSpecialEntries.
     */
    private static String listPrefix;
    /**
     * Compared case-insensitively with a marker-free label, which then becomes a bare entry
     * without going through parseEntry.
     */
    private static String noneLabel;
    private static String keywordFirst;
    private static String keywordSecond;
    private static String keywordThird;
    private static String keywordFourth;
    private static String keywordFifth;
    private static String keywordSeventh;
    private static String keywordEighth;
    private static String keywordNinth;
    private static String keywordTenth;
    private static String blankMarkerA;
    private static String blankMarkerB;
    private static String blankMarkerC;
    private static String blankMarkerD;
    private static String ignoreMarkerA;
    private static String ignoreMarkerB;
    private static String ignoreMarkerC;
    private static String ignoreMarkerD;
    private static String ignoreMarkerE;

    private static int unusedFlag = 0;

    private static String[] keywords;
    private static String[] blankMarkers;
    private static String[] ignoreMarkers;
    /**
     * Every index, sentinel and character code in this class is read from this table, so
     * reordering the packed values changes the behaviour of every method at once.
     */
    private static int[] constants;
    private static String constantsData;

    static {
        // Must come first, since initConstants reads constantsData, which is only set inside
        // initStrings.
        initStrings();
        initConstants();
        // The keyword table size is constants[7], the same value that parseEntries uses as the
        // line separator character and stripTrailingComment uses as its cut character.
        int kwLen = constants[7];
        keywords = new String[kwLen];
        keywords[constants[0]] = keywordFirst;
        keywords[constants[1]] = keywordSecond;
        // This slot holds an empty string, so toKeywordIndex maps trimmed empty text to this
        // slot's position instead of trying it as a number.
        keywords[constants[5]] = "";
        keywords[constants[2]] = keywordThird;
        keywords[constants[12]] = keywordFourth;
        keywords[constants[13]] = keywordFifth;
        keywords[constants[14]] = keywordSeventh;
        keywords[constants[15]] = keywordEighth;
        keywords[constants[16]] = keywordNinth;
        keywords[constants[17]] = keywordTenth;
        blankMarkers = new String[constants[12]];
        blankMarkers[constants[0]] = blankMarkerA;
        blankMarkers[constants[1]] = blankMarkerB;
        blankMarkers[constants[5]] = blankMarkerC;
        blankMarkers[constants[2]] = blankMarkerD;
        ignoreMarkers = new String[constants[13]];
        ignoreMarkers[constants[0]] = ignoreMarkerA;
        ignoreMarkers[constants[1]] = ignoreMarkerB;
        ignoreMarkers[constants[5]] = ignoreMarkerC;
        ignoreMarkers[constants[2]] = ignoreMarkerD;
        ignoreMarkers[constants[12]] = ignoreMarkerE;
    }

    /**
     * Returns the number that follows the two-character opening marker and ends
     * at the closing marker, or the not-found value.
     */
    public static int extractLeadingNumber(String item) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        if (item == null) return constants[6];
        int len = item.length();
        // Scans left to right and returns at the first complete match, so an earlier opening pair
        // with no valid digits and closer is passed over and the search goes on.
        for (int i = constants[0]; i < len - constants[2]; i++) {
            if (item.charAt(i) != constants[4]) continue;
            if (item.charAt(i + constants[1]) != constants[3]) continue;
            // Digits start constants[5] characters after the first marker character, and the run
            // covers characters in the range constants[9] to constants[10].
            int start = i + constants[5];
            int digitEnd = start;
            while (digitEnd < len
                    && item.charAt(digitEnd) >= constants[9]
                    && item.charAt(digitEnd) <= constants[10]) {
                digitEnd++;
            }
            // A match needs at least one digit and must be closed right after the run by
            // constants[11]; a run that reaches the end of the string is rejected.
            if (digitEnd > start
                    && digitEnd < len
                    && item.charAt(digitEnd) == constants[11]) {
                // A digit run too long for int makes parseIntOrZero return constants[6], the same
                // value as not found, so callers cannot tell the two apart.
                return parseIntOrZero(item.substring(start, digitEnd));
            }
        }
        return constants[6];
    }

    /**
     * Keeps the text before the first separator character and sanitizes it.
     */
    public static String stripTrailingComment(String s) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        if (s == null) return "";
        // Cuts at the first occurrence only, so any later text, including more separators, is
        // dropped; with no separator the whole string is kept.
        int semi = s.indexOf(constants[7]);
        if (semi >= 0) {
            s = s.substring(constants[0], semi);
        }
        return DebugLog.sanitize(s);
    }

    private static void initStrings() {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        listPrefix = decodeString(new byte[] {
        });

        noneLabel = decodeString(new byte[]{
                
        });

        // Keyword markers
        keywordFirst = decodeString(new byte[]{
                
        });
        keywordSecond = decodeString(new byte[]{
                
        });
        keywordThird = decodeString(new byte[]{
                
        });
        keywordFourth = decodeString(new byte[]{
                
        });
        keywordFifth = decodeString(new byte[]{
                
        });
        keywordSeventh = decodeString(new byte[]{
                
        });
        keywordEighth = decodeString(new byte[]{
                
        });
        keywordNinth = decodeString(new byte[]{
                
        });
        keywordTenth = decodeString(new byte[]{
                
        });

        // Blank-check markers
        blankMarkerA = decodeString(new byte[]{
                
        });
        blankMarkerB = decodeString(new byte[]{
                
        });
        blankMarkerC = decodeString(new byte[]{
                
        });
        blankMarkerD = decodeString(new byte[]{
                
        });

        // Ignore markers
        ignoreMarkerA = decodeString(new byte[]{
                
        });
        ignoreMarkerB = decodeString(new byte[]{
                
        });
        ignoreMarkerC = decodeString(new byte[]{
                
        });
        ignoreMarkerD = decodeString(new byte[]{
                
        });
        ignoreMarkerE = decodeString(new byte[]{
                
        });

        // Packed integer constants, four characters per value
        constantsData = decodeString(new byte[]{
                45, 91, 64, 124, 96, -105, 61, 48,
                36, -49, 52, -78, -83, -15, 75, -20,
                -3, -117, -80, 91, 80, -57, 109, 67,
                75, -72, -93, 38, 32, 98, -68, -33,
                -115, -5, -32, -106, -128, 55, -99, 102,
                68, -81, -108, -59, 13, 17, -85, -75,
                93, 43, -48, 54, -16, 103, -51, -67,
                -108, 95, 68, -64, 61, 65, -37, 54,
                109, 27, 0, 53, 32, 87, -3, -23,
                -28, 15, 116, -4, 61, 70});
    }

    private static void initConstants() {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        String encoded = constantsData;
        // Integer division drops any one to three trailing characters that do not form a full
        // group of four.
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            int base = i * 4;
            // Packs four characters big-endian, e.g. characters 0, 0, 1, 2 give 1*256+2 = 258; a
            // character above 255 would overlap its neighbour's bits through the OR.
            int val = (encoded.charAt(base) << 24)
                    | (encoded.charAt(base + 1) << 16)
                    | (encoded.charAt(base + 2) << 8)
                    | encoded.charAt(base + 3);
            constants[i] = val;
        }
    }

    /**
     * Maps a keyword to its 1-based position in the keyword table, or parses it
     * as a number; returns the default value when neither works.
     */
    public static int toKeywordIndex(String txt) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        // Null yields constants[0], the same value as an unknown word, so parseEntry treats both
        // alike.
        if (txt == null) return constants[0];
        // Matching ignores surrounding whitespace and case, but the table entries are compared as
        // stored, so an entry with upper-case letters can never match.
        txt = txt.trim().toLowerCase();
        for (int i = constants[0]; i < keywords.length; i++) {
            // The first equal slot wins, so duplicate keywords resolve to the lowest position,
            // offset by constants[1].
            if (keywords[i].equals(txt)) return i + constants[1];
        }
        // Fall back to a plain number
        try {
            // Any integer text is returned as is, including zero and negatives; parseEntry only
            // counts values above zero as a keyword hit.
            return Integer.parseInt(txt);
        } catch (NumberFormatException ex) {
            return constants[0];
        }
    }

    static int parseIntOrZero(String s) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        try {
            // Catching Exception also covers a null argument, which returns constants[6] like
            // unparseable text.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return constants[6];
        }
    }

    /**
     * Parses the lines of a list into UsageEntry objects, stopping at the first
     * line that contains a blank-check marker.
     *
     * @param listText the raw list text
     * @param skipLevels if true, only entries with a level marker whose label
     *                   starts with the list prefix are kept
     */
    public static Vector parseEntries(String listText, boolean skipLevels) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        Vector out = new Vector();
        if (listText == null) return out;
        // Splitting on a single character keeps empty lines as empty strings, and they are then
        // dropped by the "- " check.
        String[] lines = splitString(listText, (char) constants[7]);
        for (int li = constants[0]; li < lines.length; li++) {
            String row = lines[li].trim();
            if (isBlankLine(row)) {
                // Stops the whole parse, so valid rows after the first blank-marker line are never
                // read.
                break;
            }
            if (!row.startsWith("- ")) continue;
            if (isIgnoredLine(row)) continue;
            // Find the level marker section
            int bracketPos = lastMarkerIndex(row);
            // A row counts as having levels only when lastMarkerIndex finds a marker and the row
            // also holds a constants[8] character somewhere.
            boolean hasBracket = bracketPos != constants[6]
                    && row.indexOf(constants[8]) != constants[6];
            UsageEntry slot = null;
            if (!hasBracket) {
                // No marker: simple label
                if (!skipLevels) {
                    // Drops the first constants[5] characters, the leading prefix that was just
                    // checked.
                    String label = row.substring(constants[5]).trim();
                    if (label.equalsIgnoreCase(noneLabel)) {
                        slot = new UsageEntry(label, "", constants[0], "",
                                constants[0], constants[0]);
                    } else {
                        // Passing constants[6] as the last argument makes parseEntry fall back to
                        // the keyword's own position for the last level.
                        slot = parseEntry(label, constants[0], constants[6]);
                    }
                }
            } else {
                // Has marker: parse label and the two levels after it
                String label = row.substring(constants[5], bracketPos).trim();
                if (!skipLevels || label.startsWith(listPrefix)) {
                    // Reads the text after the marker; the part before the constants[8] character
                    // becomes parseEntry's third argument's partner, the second argument, and the
                    // part after it becomes the third.
                    String inner = row.substring(bracketPos + constants[2]).trim();
                    int comma = inner.indexOf(constants[8]);
                    // Requires non-empty text before the constants[8] character; otherwise no
                    // entry is built for this row.
                    if (comma > 0) {
                        String lastPart = inner.substring(constants[0], comma);
                        int endLvl = parseIntOrZero(lastPart);
                        String midPart = inner.substring(comma + constants[1]);
                        int startLvl = parseIntOrZero(midPart);
                        // A missing or unparseable second number yields constants[6], and this
                        // test then drops the row.
                        if (startLvl > 0) {
                            slot = parseEntry(label, endLvl, startLvl);
                        }
                    }
                }
            }
            // Rows are dropped when parseEntry found no keyword (null) or when the label before
            // the keyword is empty.
            if (slot != null && slot.label.length() > 0) {
                out.addElement(slot);
            }
        }
        return out;
    }

    public static String[] splitString(String s, char sep) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        Vector parts = new Vector();
        // Null gives an array of length constants[0], while an empty string gives one empty
        // element.
        if (s == null) return new String[constants[0]];
        int from = constants[0];
        while (true) {
            int next = s.indexOf(sep, from);
            // The text after the last separator is always added, so "a|b|" split on '|' gives "a",
            // "b" and "".
            if (next < 0) {
                parts.addElement(s.substring(from));
                break;
            }
            parts.addElement(s.substring(from, next));
            // Advancing one past the separator means adjacent separators yield empty elements
            // between them.
            from = next + constants[1];
        }
        String[] arr = new String[parts.size()];
        parts.copyInto(arr);
        return arr;
    }

    private static String decodeString(byte[] encoded) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        // The last two bytes of the input are a big-endian 16-bit checksum and are not part of the
        // payload.
        int payloadLen = encoded.length - 2;
        byte[] buf = new byte[payloadLen];
        byte[] key = new byte[]{};
        for (int i = 0; i < payloadLen; i++) {
            // Each payload byte is XORed with a position-based value and a key byte, then has
            // another key byte subtracted, all masked to 8 bits.
            buf[i] = (byte)((((encoded[i] & 255) ^ ((i * 13) & 255) ^ (key[(i * 7 + 3) & 15] & 255))
                            - (key[i & 15] & 255))
                    & 255);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLen; i++) {
            // Rolling hash kept to 16 bits, e.g. bytes 1 and 2 give 1, then 1*31+2 = 33.
            checksum = (checksum * 31 + (buf[i] & 255)) & 65535;
        }
        int expected = ((encoded[payloadLen] & 255) << 8)
                | (encoded[payloadLen + 1] & 255);
        // A mismatch returns an empty string rather than failing, so callers see an empty value.
        if (checksum != expected) return "";
        try {
            return new String(buf, 0, payloadLen, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public static int lastMarkerIndex(String row) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        // Scans backward, so the rightmost three-character marker is found; the match is the pair
        // constants[3], constants[4], constants[3] at offsets 0, constants[1] and constants[5].
        int pos = row.length() - constants[2];
        while (pos >= 0) {
            if (row.charAt(pos) == constants[3]
                    && row.charAt(pos + constants[1]) == constants[4]
                    && row.charAt(pos + constants[5]) == constants[3]) {
                return pos;
            }
            pos--;
        }
        return constants[6];
    }

    public static boolean isIgnoredLine(String line) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        // Markers are looked up as substrings of the normalized line, so a marker anywhere in the
        // line counts.
        String normalized = TermClassifier.normalizeKey(line);
        for (int i = constants[0]; i < ignoreMarkers.length; i++) {
            // Both results come from comparing table values with zero: constants[1] on a hit,
            // constants[0] otherwise.
            if (normalized.indexOf(ignoreMarkers[i]) >= 0) return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public static boolean isBlankLine(String line) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        // Same substring test as isIgnoredLine, but against the blank-marker table.
        String normalized = TermClassifier.normalizeKey(line);
        for (int i = constants[0]; i < blankMarkers.length; i++) {
            if (normalized.indexOf(blankMarkers[i]) >= 0) return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public static UsageEntry parseEntry(String text, int defaultStartLevel, int defaultEndLevel) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        // An empty field, e.g. from two adjacent separators, equals the empty keyword slot, so it
        // is matched by position rather than parsed as a number.
        String[] fields = splitString(text, (char) constants[3]);
        int separatorIdx = constants[6];
        int primaryLevel = constants[0];
        for (int i = constants[0]; i < fields.length; i++) {
            int level = toKeywordIndex(fields[i]);
            // The first field with a positive result divides the text; later keyword-like fields
            // go into the second text unchanged.
            if (level > 0) {
                separatorIdx = i;
                primaryLevel = level;
                break;
            }
        }
        // Text with no keyword field yields null, which parseEntries treats as no entry.
        if (separatorIdx == constants[6]) return null;
        StringBuffer labelBuf = new StringBuffer();
        for (int i = constants[0]; i < separatorIdx; i++) {
            if (labelBuf.length() > 0) labelBuf.append((char) constants[3]);
            labelBuf.append(fields[i]);
        }
        StringBuffer obscBuf = new StringBuffer();
        for (int i = separatorIdx + constants[1]; i < fields.length; i++) {
            if (obscBuf.length() > 0) obscBuf.append((char) constants[3]);
            obscBuf.append(fields[i]);
        }
        // constants[6] acts as the "not given" sentinel; any other value, even zero, overrides the
        // keyword position.
        int startLvl = defaultEndLevel != constants[6] ? defaultEndLevel : primaryLevel;
        return new UsageEntry(labelBuf.toString().trim(), obscBuf.toString().trim(),
                primaryLevel, "", defaultStartLevel, startLvl);
    }

    public static Vector parseSpecialEntries(String text) {
        if (unusedFlag != unusedFlag) { unusedFlag = 0; }
        Vector out = new Vector();
        if (text == null) return out;
        String[] lines = splitString(text, (char) constants[7]);
        for (int li = constants[0]; li < lines.length; li++) {
            String line = lines[li].trim();
            if (isBlankLine(line)) break;
            if (!line.startsWith("- ") || isIgnoredLine(line)) continue;
            // The body is expected to read as item text, a separator, a number, constants[8], a
            // number, a separator, then the label.
            String body = line.substring(constants[5]).trim();
            int commaIdx = body.indexOf(constants[8]);
            if (commaIdx <= 0) continue;
            // lastIndexOf returns -1 when no separator precedes the comma character, making
            // lastSpace 0, which the next check rejects.
            int lastSpace = body.lastIndexOf(constants[3], commaIdx - constants[1]) + constants[1];
            int rightSpace = body.indexOf(constants[3], commaIdx + constants[1]);
            // Also rejects a body with no separator after the comma character, where indexOf
            // returns -1.
            if (lastSpace <= 0 || rightSpace <= commaIdx) continue;
            // The item text is only checked for being non-empty; it is not parsed or stored.
            String itemNumStr = body.substring(constants[0], lastSpace - constants[1]).trim();
            int startLvl = parseIntOrZero(body.substring(lastSpace, commaIdx));
            int endLvl = parseIntOrZero(body.substring(commaIdx + constants[1], rightSpace));
            String label = body.substring(rightSpace + constants[1]).trim();
            if (itemNumStr.length() == 0 || label.length() == 0) continue;
            if (endLvl <= 0) continue;
            // Every special entry shares listPrefix as its label, with the parsed label as its
            // second text and the second number as its level.
            out.addElement(new UsageEntry(listPrefix, label, endLvl, "", startLvl, endLvl));
        }
        return out;
    }
}
