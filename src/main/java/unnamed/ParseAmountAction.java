/*
 * Parses the shared message dialog's text into the grid screen's rowOffset and then confirms exit.
 * Unparsable text returns before either step, so nothing changes.
 */
package unnamed;

final class ParseAmountAction implements Action {
   private static int opaqueGuard;
   private GridInventoryScreen screen;

   ParseAmountAction(GridInventoryScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void execute() {
      int guard = opaqueGuard;

      try {
         this.screen.rowOffset = Integer.parseInt(GameState.messageDialog.getText());
      } catch (Exception e) {
         return;
      }

      this.screen.confirmExit();
   }
}
