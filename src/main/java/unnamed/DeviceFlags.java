/*
 * A single global switch, showStreak, false until some code sets it.
 */
package unnamed;

public final class DeviceFlags {
    public static boolean showStreak;
}
