/*
 * Keeps one shared BaseScreen reference in a mutable static field.
 */
package unnamed;

public final class ImageCache {

    public static BaseScreen instance;
}
