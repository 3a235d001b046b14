/*
 * Answers every permission check with false and ignores every reported level and score.
 */
package unnamed;

public final class AccessGuard {

    public static boolean isPermittedList(int id, byte type, String[] options, String title, String subtitle) {
        return false;
    }

    public static void report(int level, int score) {
    }
}
