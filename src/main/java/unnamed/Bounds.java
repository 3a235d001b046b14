/*
 * Holds a rectangle's x, y, width and height; the constructor ignores its layout and flag
 * arguments and leaves index at zero.
 */
package unnamed;

public final class Bounds {

   public int x;
   public int y;
   public int width;
   public int height;
   public int index;


   public Bounds(TextPicker layout, int x, int y, int width, int height, boolean flag) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }
}
