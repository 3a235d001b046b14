/*
 * Static wrappers over record storage. They write an empty main store, open a named record as a
 * data stream, delete one store, or delete every listed store. openInput returns null when the
 * record has no data, so callers must check for null before reading.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Records {

    public static void createDefaults() {
        Storage.write(Storage.mainStoreName, new byte[0]);
    }

    public static DataInputStream openInput(String name) {
        byte[] data = RecordStorage.readRecord(name);
        if (data == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static void delete(String name) {
        RecordStorage.deleteStore(name);
    }

    public static void deleteAll() {
        String[] names = RecordStorage.listStoreNames();
        for (int i = 0; i < names.length; i++) {
            RecordStorage.deleteStore(names[i]);
        }
    }
}
