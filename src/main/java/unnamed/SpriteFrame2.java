/*
 * Holds a frame's placement, hit box, image and sheet indices, timing, priority, label and
 * children as public mutable fields with no behavior.
 */
package unnamed;

import java.util.Vector;

public final class SpriteFrame2 {
    public short hitWidth;
    public short offsetY;
    public String label;
    public short hitHeight;
    public int durationMs;
    public short sheetIndex;
    public byte priority;
    public short offsetX;
    public short imageIndex;
    public Vector children;
}
