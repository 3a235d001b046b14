/*
 * Keeps an ordered list of key/value string pairs in two parallel vectors and mirrors them to
 * record storage as key=value lines. load replaces the copy in memory with what storage holds;
 * each change through setEntry, addIfAbsent, remove or importLines rewrites the whole text at
 * once. Index i in keys pairs with index i in values, which every method keeps by changing both
 * together.
 */
package unnamed;

import java.util.Vector;

public final class KeyValueStore {

    private static final String storeKey = "";
    private static final Vector keys = new Vector();
    private static final Vector values = new Vector();

    /**
     * Splits at each occurrence of the separator and keeps empty parts: "a,,b" on "," gives {"a",
     * "", "b"}, and text without the separator gives one element.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int from = 0;
        int next;
        while ((next = text.indexOf(separator, from)) >= 0) {
            parts.addElement(text.substring(from, next));
            from = next + separator.length();
        }
        parts.addElement(text.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static synchronized void load() {
        keys.removeAllElements();
        values.removeAllElements();
        String text = RecordStorage.readString(storeKey);
        if (text != null) {
            parseLines(text);
        }
    }

    public static synchronized int size() {
        return keys.size();
    }

    public static synchronized String getKey(int index) {
        return (String) keys.elementAt(index);
    }

    public static synchronized String getValue(int index) {
        return (String) values.elementAt(index);
    }

    public static synchronized int indexOfKey(String key) {
        return keys.indexOf(key);
    }

    /**
     * The index must already exist, as setElementAt throws otherwise; the new key is not checked
     * against the others.
     */
    public static synchronized void setEntry(int index, String key, String value) {
        keys.setElementAt(key, index);
        values.setElementAt(value, index);
        save();
    }

    public static synchronized void addIfAbsent(String key, String value) {
        if (keys.indexOf(key) < 0) {
            keys.addElement(key);
            values.addElement(value);
            save();
        }
    }

    public static synchronized void remove(String key) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            keys.removeElementAt(index);
            values.removeElementAt(index);
            save();
        }
    }

    public static synchronized String toText() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            buf.append((String) keys.elementAt(i)).append('=').append((String) values.elementAt(i)).append('\n');
        }
        return buf.toString();
    }

    /**
     * Merges into the current entries instead of replacing them, unlike load.
     */
    public static synchronized void importLines(String text) {
        parseLines(text);
        save();
    }

    private static void parseLines(String text) {
        String[] lines = split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            // Lines with no '=' or an empty key before it are skipped; a later line for the same
            // key overwrites the earlier value, so "x=1" then "x=2" leaves x=2.
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            // Only the first '=' splits, so "a=b=c" stores key a with value b=c.
            String value = line.substring(eq + 1).trim();
            int index = keys.indexOf(key);
            if (index >= 0) {
                values.setElementAt(value, index);
            } else {
                keys.addElement(key);
                values.addElement(value);
            }
        }
    }

    private static void save() {
        RecordStorage.writeString(storeKey, toText());
    }
}
