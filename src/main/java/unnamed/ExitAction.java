/*
 * Action that sends the request's level id, its row offset narrowed to a byte and the message
 * dialog's current text through the packet writer. The text is read before the dialog is closed.
 */
package unnamed;

final class ExitAction implements Action {
   private GridInventoryScreen request;
   private static int guard;

   ExitAction(GridInventoryScreen request) {
      this.request = request;
   }

   @Override
   public final void execute() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      PacketWriter.getInstance().sendBytesAndString(this.request.levelId, (byte)this.request.rowOffset, GameState.messageDialog.getText());
      GameState.closeDialog();
   }
}
