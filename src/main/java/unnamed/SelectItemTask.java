/*
 * Sends the chosen grid item's status together with the owner's level id and the dialog's current
 * text, then resets the game state.
 */
package unnamed;

final class SelectItemTask implements Action {
   private GridInventoryScreen owner;
   private static int guard;

   SelectItemTask(GridInventoryScreen owner) {
      this.owner = owner;
   }

   @Override
   public final void execute() {
      if(guard != guard) {
         int value = guard;
      }

      Unit2 selected = (Unit2)this.owner.items.elementAt(this.owner.mode);
      PacketWriter.getInstance().sendBytesAndString(this.owner.levelId, selected.status, GameState.messageDialog.getText());
      GameState.resetState();
   }
}
