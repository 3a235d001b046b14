package unnamed;

import java.util.Vector;

/**
 * Finds a unit on the current map by its label.
 */
public final class ItemList {
    // The id of the first unit on the map with this label, or -1 when there is none.
    public static int get(String name) {
        Vector sprites = LevelMap.sprites;
        synchronized (sprites) {
            for (int i = 0; i < sprites.size(); i++) {
                Object sprite = sprites.elementAt(i);
                // Calling equals on name means a null name throws, while a unit with a null label
                // simply does not match.
                if (sprite instanceof Unit && name.equals(((Unit) sprite).label)) {
                    return ((Unit) sprite).turnCount;
                }
            }
        }
        return -1;
    }
}
