/*
 * Holds a shared slot for a DetailScreen; nothing here assigns it.
 */
package unnamed;

public final class DetailScreen {

    public static DetailScreen instance;
}
