/*
 * Two shared constant texts, one for hints and one for loading.
 */
package unnamed;

public final class Resources {

    public static final String hintText = "";
    public static final String loadingText = "";
}
