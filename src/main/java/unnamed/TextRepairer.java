package unnamed;

/**
 * Rewrites the tail of the last line of a text according to a mode that is
 * persisted through {@link RecordStorage}. When no rule applies the original
 * text is returned unchanged.
 *
 * <p>Symbol tables are indexed by mode.
 */
public final class TextRepairer {
private static int cachedMode;
private static boolean modeLoaded;

private static String primaryTokenA;
private static String tokenB;
private static String mapTable;
private static String tokenC;
private static String modeStoreKey;
private static String lookupTable;
private static String pairTable;
private static String charSet;
private static String secondaryTokenA;
private static String encodedIntTable;

private static int lastLength;
private static final String[] symbolsA;
private static final String[] tokensB;
private static int[] intConstants;
private static final int INT_0=0,INT_1=1,INT_2=2,INT_3=3,INT_4=4,INT_5=5,INT_6=6;

private static int opaqueFlag = 0;

static {
  initStrings();
  initIntConstants();

  symbolsA = new String[intConstants[INT_3]];
  symbolsA[intConstants[INT_1]] = tokenC;
  symbolsA[intConstants[INT_0]] = primaryTokenA;
  tokensB = new String[intConstants[INT_3]];
  tokensB[intConstants[INT_1]] = secondaryTokenA;
  tokensB[intConstants[INT_0]] = tokenB;
  cachedMode = intConstants[INT_2];
}

// Unpacks four chars of encodedIntTable into each int constant.
private static void initIntConstants() {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    String enc = encodedIntTable;
    int n = enc.length() / 4;
    int[] arr = new int[n];
    for (int _i = 0; _i < n; _i++) {
        arr[_i] = ((enc.charAt(_i * 4) << 24) | (enc.charAt(_i * 4 + 1) << 16)
                 | (enc.charAt(_i * 4 + 2) << 8) | enc.charAt(_i * 4 + 3));
    }
    intConstants = arr;
}

/**
 * Looks at the last line of the text. If its last char is one of the mode's
 * symbols, a marker char before it is replaced through the lookup table and the
 * symbol is dropped; otherwise, if the last two chars form a known pair, they
 * are replaced by the mapped char.
 * Returns the modified full text, or the original text if nothing applies.
 */
public static String repairTail(String text, int modeIndex) {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    int len = text.length();
    if (len < intConstants[INT_3]) return text;

    int lastNewline = text.lastIndexOf(intConstants[INT_4]);
    int start = (lastNewline >= 0) ? lastNewline + intConstants[INT_0] : intConstants[INT_1];
    if (start >= len) return text;
    String tail = text.substring(start, len);
    int tailLen = tail.length();
    if (tailLen < intConstants[INT_3]) return text;

    int idx = symbolsA[modeIndex].indexOf(tail.charAt(tailLen - intConstants[INT_0]));
    if (idx >= 0) {
        int fromIdx = findMarker(tail, tailLen - intConstants[INT_0]);
        if (fromIdx < 0) return text;
        char fromChar = tail.charAt(fromIdx);
        char toChar = lookupTable.charAt(indexInCharSet(fromChar) * intConstants[INT_5] + idx);
        String prefix = text.substring(intConstants[INT_1], start);
        String body = tail.substring(intConstants[INT_1], tailLen - intConstants[INT_0]);
        return prefix + body.substring(intConstants[INT_1], fromIdx) + toChar + body.substring(fromIdx + intConstants[INT_0]);
    } else {
        String last2 = tail.substring(tailLen - intConstants[INT_3], tailLen);
        for (int i = intConstants[INT_1]; i < intConstants[INT_6]; i++) {
            if (last2.equals(pairTable.charAt(i) + "" + tokensB[modeIndex].charAt(i))) {
                String res = String.valueOf(mapTable.charAt(i));
                return len == intConstants[INT_3] ? res : (text.substring(intConstants[INT_1], len - intConstants[INT_3]) + res);
            }
        }
    }
    return text;
}

// Finds the index of a char from charSet before endIndex, or intConstants[INT_2] if none is found.
private static int findMarker(String tail, int endIndex) {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    if (endIndex < intConstants[INT_3]) {
        if (indexInCharSet(tail.charAt(intConstants[INT_1])) >= 0) return intConstants[INT_1];
        return intConstants[INT_2];
    }
    char before = tail.charAt(endIndex - intConstants[INT_0]);
    if (indexInCharSet(before) >= 0 && endIndex <= intConstants[INT_3]) {
        for (int k = intConstants[INT_1]; k < endIndex; k++) {
            if (indexInCharSet(tail.charAt(k)) >= 0) return k;
        }
        return intConstants[INT_2];
    }
    int start = endIndex - intConstants[INT_3];
    for (int i = start; i >= 0; i--) {
        if (indexInCharSet(tail.charAt(i)) >= 0) return i;
    }
    return intConstants[INT_2];
}

/**
 * Repairs the editor's text for the current mode and writes it back if it
 * changed.
 */
public static void fixText(TextEditor editor) {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    int mode = getMode();
    if (mode == intConstants[INT_0] || mode == intConstants[INT_3]) {
        String old = editor.getText();
        String fixed = repairText(old, mode);
        if (!fixed.equals(old)) {
            editor.setText(fixed);
        }
    }
}

/**
 * Repairs the provided text for the given mode, otherwise the original text is
 * returned. Text whose length equals that of the previous call is returned
 * unchanged to avoid repeated work.
 */
public static String repairText(String text, int mode) {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    if (mode == intConstants[INT_0] || mode == intConstants[INT_3]) {
        int len = text.length();
        if (lastLength == len) return text;
        lastLength = len;
        String fixed = repairTail(text, mode - intConstants[INT_0]);
        return fixed;
    }
    return text;
}

/**
 * Persists the given mode and updates the in-memory cache so subsequent calls
 * to {@link #getMode()} return immediately.
 */
public static void setMode(int mode) {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    modeLoaded = (intConstants[INT_0] != 0);
    cachedMode = mode;
    String storeKey = modeStoreKey;
    byte[] record = new byte[intConstants[INT_0]];
    record[intConstants[INT_1]] = (byte) mode;
    RecordStorage.writeRecord(storeKey, record);
}

/**
 * Returns the persisted mode, loading it lazily from {@link RecordStorage}.
 * The value is cached after the first read.
 */
public static int getMode() {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    if (!modeLoaded) {
        modeLoaded = (intConstants[INT_0] != 0);
        byte[] record = RecordStorage.readRecord(modeStoreKey);
        cachedMode = (record != null && record.length > 0) ? (int) record[intConstants[INT_1]] : intConstants[INT_2];
    }
    return cachedMode;
}

private static int indexInCharSet(char c) {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    return charSet.indexOf(c);
}

private static String decodeBytes(byte[] data) {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    int n = data.length - 2;  // last 2 bytes are checksum
    byte[] out = new byte[n];
    byte[] k = {};
    for (int i = 0; i < n; i++) {
        int v = ((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF);
        out[i] = (byte) (v & 0xFF);
    }
    // 校验
    int csum = 0;
    for (int i = 0; i < n; i++) {
        csum = ((csum * 31) + (out[i] & 0xFF)) & 0xFFFF;
    }
    int expected = ((data[n] & 0xFF) << 8) | (data[n + 1] & 0xFF);
    if (csum != expected) return "";
    try { return new String(out, 0, n, "UTF-8"); } catch (Exception __e) { return ""; }
}

private static void initStrings() {
    if (opaqueFlag != opaqueFlag) {
        int _u = opaqueFlag; // never true
    }
    modeStoreKey = decodeBytes(new byte[]{});
    charSet = decodeBytes(new byte[]{});
    lookupTable = decodeBytes(new byte[]{ 58, -72, 12, -104, 82, 20, -8, 23, -100, -93,
        -22, 95, -88, -118, 57, -124, -52, 113, -28, -119,
        75, 121, 110, -98, -30, 125, 49, -83, 75, 98,
        1, -5, -102, 4, -114, 95, 78, -125, 66, -73,
        -59, -61, 73, 7, 9, 106, 59, -41, -78, -90,
        -126, -23, -20, -29, -50, 127, 0, 51, -103, 7,
        -38, 40, -97, -113, 117, -106, 86, 25, 60, -57,
        -38, 57, 26, -123, -33, 95, -13, -60, -101, -74,
        60, -24, 37, -105, 34, 4, -6, 1, -93, -119,
        -61, 100, -74, -94, 66, -109, -4, 65, 6, 121,
        91, 123, 94, -114, -122, -125, 10, -111, -86, -72,
        91, 61, -126, 38, -2, 79, 102, -3, -96, -117,
        -86, 21, 51, -81, 96, -112, 11, -57, 72, 120,
        -108, 99, -46, -85, 118, -79, 52, -27, 83, -11,
        14, 50, -79, 27, 76, -114, -98, 9, -52, -45,
        -18, 31, 114, 19, -71, 21, 58, -56, -73, -115,
        18, -118, 14, -33, -30, 3, -2, 55, -103, 67,
        -54, 124, -120, 48, -69, 86, 47, 38, -42, -121,
        -71, 61, 97, -2, -22, 106, 24, -17, -93, -83,
        41, -33, -6, 73, -18, 127, 111, 99, -118, 113,
        -12, 84, 49, 99, 104, -87, 27, 55, 87, 71,
        87, -55, -116, 116, -120, 125, 74, 53, 114, -113,
        0, 15, 43, -25, 87, -104, 116, 36, -44, 20,
        -8, 41, 122, -27, -2, 27, -27, 18, -111, 96,
        44, -111, -79, 41, 43, 46, 14, 62, 91, 115,
        -38, 122, 26, -21, 94, 109, 53, -73, 46, -66,
        -105, 77, 17, -8, -38, 122, -102, 31, -77, -119,
        -37, 118, -31, 40, -28, 40, 98, 123, -119, 65,
        -28, 60, 3, -91, 23, 98, 1, -4, -68, 126,
        93, -71, -100, 82, -98, 79, -17, -61, 73, -10,
        -22, 120, -14, -3, 66, -49, -66, 15, 15, -67,
        -32, 96, 106, -43, -30, 111, 32, 61, 75, -121,
        101, -72, 84, -52, 18, -21, 45, -15, 116, -80,
        102, 65 });
    pairTable = decodeBytes(new byte[]{});
    mapTable = decodeBytes(new byte[]{});
    tokenC = decodeBytes(new byte[]{});
    primaryTokenA = decodeBytes(new byte[]{ -84, 41, -100, 4, 6, 0, 51 });
    secondaryTokenA = decodeBytes(new byte[]{});
    tokenB = decodeBytes(new byte[]{});
    encodedIntTable = decodeBytes(new byte[]{ 127, 27, 79, 121, 49, 110, 95, 80, -68, 65, -15, 113, -88, -108, 57, 123, -81, -53, -65, -90, 1, 62, 15, 0, -87, -80, -28, -21, -99, 5, -60, 122, -34, -90 });
}

}
