/*
 * Releases the image archive, but only when an ImageArchive instance exists.
 */
package unnamed;

public final class ResourceCache {

    public static void release() {
        if (ImageArchive.instance != null) {
            ImageArchive.release();
        }
    }
}
