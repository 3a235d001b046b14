/*
 * Shared delay value and an option parser that returns false for every input.
 */
package unnamed;

public final class OptionRegistry {

    public static int delay;

    public static boolean parseArgs(int id, byte type, String[] options) {
        return false;
    }
}
