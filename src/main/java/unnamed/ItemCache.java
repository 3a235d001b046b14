/*
 * Offers setState, which ignores its arguments and always answers false.
 */
package unnamed;

public final class ItemCache {

    public static boolean setState(int id, byte type, String[] options) {
        return false;
    }
}
