/*
 * Holds an image together with its raw bytes, frame index and size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Sprite3 {
    public Image image;
    public byte[] data;
    public short frameIndex;
    public short width;
    public short height;
}
