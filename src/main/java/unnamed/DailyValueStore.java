/*
 * Deletes every record store whose name starts with the prefix and returns how many went.
 */
package unnamed;

public final class DailyValueStore {

    public static int removeByPrefix(String prefix) {
        String[] names = RecordStorage.listStoreNames();
        int removed = 0;
        for (int i = 0; i < names.length; i++) {
            // For example, the prefix "day" with stores "day1", "day2" and "set" removes two.
            if (names[i].startsWith(prefix)) {
                RecordStorage.deleteStore(names[i]);
                removed++;
            }
        }
        return removed;
    }
}
