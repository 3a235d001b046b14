/*
 * Holds an icon width and height as shared mutable statics.
 */
package unnamed;

public final class IconMetrics {
    public static int iconWidth;
    public static int iconHeight;
}
