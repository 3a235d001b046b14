/*
 * Stores string keys mapped to int values in two layers. values receives every accepted put, while
 * keys and recentValues record puts only when persist is set, keeping the first-insertion order in
 * keys. size, getKeyAt and getValueAt read only that ordered layer, while get reads the full map.
 * clear empties only the ordered layer, so get still returns earlier values afterwards. Every
 * public method is synchronized on the class, so the Vector and the Hashtable change together.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SettingsStore {
    /**
     * Insertion-ordered key list paired with recentValues; index i here is the index used by
     * getValueAt and getKeyAt.
     */
    private static final Vector keys = new Vector();
    private static final Hashtable recentValues = new Hashtable();
    public static boolean persist;
    private static int opaqueSeed;
    private static String stringTable;
    private static final Hashtable values;
    private static int[] constants;


    static {
        initStringTable();
        initConstants();
        // Needs constants filled first, hence the order initStringTable, initConstants, then this
        // assignment.
        persist = constants[2] != 0;
        values = new Hashtable();
    }
    public static synchronized int size() { return keys.size(); }
    private static void initStringTable()
    {
        stringTable = decodeString(new byte[]{});
    }
    public static synchronized void clear()
    {
        keys.removeAllElements();
        recentValues.clear();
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
    // Packs every four characters of the string table into one int.
    private static void initConstants()
    {
        final String s = stringTable;
        final int n = s.length() / 4;
        constants = new int[n];
        for(int k = 0; k < n; k++) {
            constants[k] = (s.charAt(k * 4) << 24) | (s.charAt(k * 4 + 1) << 16) | (s.charAt(k * 4 + 2) << 8) | s.charAt(k * 4 + 3);
        }
    }
    /**
     * index must lie within 0..size()-1, or Vector.elementAt throws
     * ArrayIndexOutOfBoundsException; a key without a value yields the fallback constants[1].
     */
    public static synchronized int getValueAt(final int index)
    {
        final Integer val;
        if((val = (Integer)recentValues.get(keys.elementAt(index))) != null) {
            return val.intValue();
        }
        return constants[1];
    }
    public static synchronized void put(final String key, final int value)
    {
        // Null keys and values below constants[0] are dropped silently, with no change to either
        // layer.
        if(key != null && value >= constants[0]) {
            values.put(key, value);
            if(persist) {
                // Checking recentValues first keeps each key only once in keys; a repeated put
                // updates the value but leaves its position unchanged.
                if(!recentValues.containsKey(key)) {
                    keys.addElement(key);
                }
                recentValues.put(key, value);
            }
        }
    }
    public static synchronized int get(final String key)
    {
        final Integer val;
        if((val = (Integer)values.get(key)) != null) {
            return val.intValue();
        }
        // Absent keys, including those never put or rejected by put, read as constants[1].
        return constants[1];
    }
    public static synchronized String getKeyAt(final int index) { return (String)keys.elementAt(index); }
}
