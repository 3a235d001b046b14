/*
 * Holds one shared InfoScreen reference in a static field.
 */
package unnamed;

public final class InfoScreen {

    public static InfoScreen instance;
}
