/*
 * Holds one shared string constant, startupSuffix, for other classes to read.
 */
package unnamed;

public final class TextTable {

    public static final String startupSuffix = "";
}
