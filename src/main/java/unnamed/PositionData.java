/*
 * Plain holder for a current x, y position and a starting x, y.
 */
package unnamed;

public final class PositionData {

   public int x;
   public int y;
   public int startX;
   public int startY;
}
