/*
 * Static list helper that takes an item vector, a record vector and a selected index.
 */
package unnamed;

import java.util.Vector;

public final class ListUtil {

    public static void addItems(Vector items, Vector records, int selected) {
    }
}
