/*
 * Forwards record reads and writes by name to RecordStorage and returns its results.
 */
package unnamed;

public final class Storage {

    public static final String mainStoreName = "";

    public static byte[] openStore(String name) {
        return RecordStorage.readRecord(name);
    }

    public static boolean write(String name, byte[] data) {
        return RecordStorage.writeRecord(name, data);
    }
}
