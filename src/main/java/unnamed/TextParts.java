/*
 * Holds one shared string constant, suffix, for other classes to read.
 */
package unnamed;

public final class TextParts {

    public static final String suffix = "";
}
