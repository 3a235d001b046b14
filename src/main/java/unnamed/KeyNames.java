/*
 * Holds one constant string key for shared use.
 */
package unnamed;

public final class KeyNames {

    public static final String startupKey = "";
}
