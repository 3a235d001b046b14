/*
 * Holds a row, a column and a layer, and when executed sends all three in that order through the
 * PacketSender singleton's sendTriple; the screen argument is not stored.
 */
package unnamed;

final class PlaceTileAction implements Action {
   private int layer;
   private int row;
   private static int opaqueGuard;
   private int col;

   public PlaceTileAction(GameScreen2 screen, int row, int col, int layer) {
      this.row = row;
      this.col = col;
      this.layer = layer;
   }

   @Override
   public final void execute() {
      int guard = opaqueGuard;
      PacketSender.getInstance().sendTriple(this.row, this.col, this.layer);
   }
}
