/*
 * Keeps two shared lists of item ids as Short objects, loads them from record storage when the
 * class is first used, and writes them back as comma-separated text through saveSelected and
 * saveEnabled. The static block decodes the storage keys and the number table N before reading
 * storage, because the keys, default values and every loop start depend on them. A stored "-1"
 * marks a list that was saved empty, while a missing or empty record brings back defaults.
 * containsShort answers membership tests on either list.
 */
package unnamed;

import java.util.Vector;

/**
 * 選択中アイテム ID と有効アイテム ID のリストを管理するクラス。
 * 各リストはカンマ区切りの文字列として保存・読み込みされる。
 */
public final class ItemSlots {

    /**
     * Final references; contents are changed in place and never replaced.
     */
    public static final Vector selectedItems = new Vector();
    public static final Vector enabledItems = new Vector();

    private static String KEY_SELECTED_ITEMS;
    private static String KEY_ENABLED_ITEMS;
    private static String NUMBERS;
    private static int[] N;

    // NUMBERS の 4 文字ごとを 1 つの int に展開する
    private static void initNumbers() {
        // Packs four chars per int with the first char highest; leftover chars are ignored.
        String s = NUMBERS;
        int len = s.length() / 4;
        N = new int[len];
        for (int i2 = 0; i2 < len; i2++) {
            N[i2] = s.charAt(i2 * 4) << 24 | s.charAt(i2 * 4 + 1) << 16 | s.charAt(i2 * 4 + 2) << 8
                    | s.charAt(i2 * 4 + 3);
        }
    }

    static {
        initStrings();
        initNumbers();
        // 保存値が無ければ既定値を使い、"-1" は空リストとして扱う
        String selStr = RecordStorage.readString(KEY_SELECTED_ITEMS);
        if (selStr == null || selStr.length() <= 0) {
            // Default selection is the two ids N[3] and N[4], autoboxed to Short as saveShorts'
            // cast expects.
            selectedItems.addElement((short) N[3]);
            selectedItems.addElement((short) N[4]);
        } else if (!selStr.equals("-1")) {
            loadShorts(selectedItems, selStr);
        }
        String enStr = RecordStorage.readString(KEY_ENABLED_ITEMS);
        if (enStr == null || enStr.length() <= 0) {
            // Default enabled list is every id from N[5] through N[6] inclusive; 3 to 5 gives 3,
            // 4, 5, and a start above the end gives none.
            for (int i = N[5]; i <= N[6]; i++) {
                enabledItems.addElement(new Short((short) i));
            }
        } else if (!enStr.equals("-1")) {
            loadShorts(enabledItems, enStr);
        }
    }

    public static void saveSelected() {
        saveShorts(selectedItems, KEY_SELECTED_ITEMS);
    }

    public static void saveEnabled() {
        saveShorts(enabledItems, KEY_ENABLED_ITEMS);
    }

    public static void saveShorts(Vector vector, String key) {
        String data = "";
        // Elements before index N[0] are not written. Negative ids are skipped, so visited ids [4,
        // -1, 7] are saved as "4,7".
        for (int i = N[0]; i < vector.size(); i++) {
            // Every element must be a Short, or the cast throws.
            short itemId = ((Short) vector.elementAt(i)).shortValue();
            if (itemId >= 0) {
                if (!data.equals("")) {
                    data = data + ",";
                }
                data = data + itemId;
            }
        }
        // Writing "-1" for an empty result makes the next load restore an empty list instead of
        // the defaults.
        RecordStorage.writeString(key, data.equals("") ? "-1" : data);
    }

    public static void loadShorts(Vector vector, String data) {
        if (!vector.isEmpty()) {
            vector.removeAllElements();
        }
        // A null or empty result from joinUniqueInts leaves the vector empty.
        String uniqueIds = TextParser.joinUniqueInts(data);
        if (uniqueIds != null && uniqueIds.length() > 0) {
            String[] tokens = TextParser.splitStrings(uniqueIds);
            for (int i = N[0]; i < tokens.length; i++) {
                try {
                    // A token that does not parse as a short is stored as N[2], not dropped, so
                    // each visited token adds exactly one element.
                    vector.addElement(new Short(Short.parseShort(tokens[i].trim())));
                } catch (NumberFormatException nfe) {
                    vector.addElement((short) N[2]);
                }
            }
        }
    }

    public static boolean containsShort(Vector v, int id) {
        for (int i = N[0]; i < v.size(); i++) {
            // Compares after narrowing id to short, so 65537 matches an entry of 1; a hit returns
            // the boolean form of N[1], no hit that of N[0].
            if (((Short) v.elementAt(i)).shortValue() == (short) id) {
                return N[1] != 0;
            }
        }
        return N[0] != 0;
    }

    // 難読化された文字列を復号する。チェックサム不一致時は空文字列を返す
    private static String decodeString(byte[] data) {
        // The last two bytes give the expected 16-bit checksum; a mismatch or a UTF-8 failure
        // gives an empty string.
        int length = data.length - 2;
        byte[] result = new byte[length];
        byte[] keyTable = new byte[]{};
        for (int i = 0; i < length; i++) {
            int enc = data[i] & 0xFF;
            int step = i * 13 & 0xFF;
            int keyIndex = (i * 7 + 3) & 0xF;
            int keyByte = keyTable[keyIndex] & 0xFF;
            int decrypted = (enc ^ step ^ keyByte) - (keyTable[i & 0xF] & 0xFF);
            result[i] = (byte) (decrypted & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (result[i] & 0xFF);
            checksum &= 0xFFFF;
        }
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(result, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        // The keys must exist before the static block reads storage, which is why initStrings runs
        // first.
        KEY_SELECTED_ITEMS = decodeString(new byte[]{});
        KEY_ENABLED_ITEMS = decodeString(new byte[]{});
        NUMBERS = decodeString(new byte[]{});
    }
}
