/*
 * Holds one shared instance and three static arrays of positions.
 */
package unnamed;

public final class ArrowLayout {

    public static ArrowLayout instance;
    public static Position[] arrowPositions;
    public static Position[] hitPositions;
    public static Position[] labelPositions;
}
