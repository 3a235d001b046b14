/*
 * Deferred action that, when executed, asks the GameScreen2 given at construction to show a dialog
 * for the stored Record.
 */
package unnamed;

final class ApplyItemAction implements Action {
   private final Record entry;
   private GameScreen2 owner;

   ApplyItemAction(GameScreen2 owner, Record entry) {
      this.owner = owner;
      this.entry = entry;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      this.owner.showDialog(this.entry);
   }

   // never assigned; the self-comparison on it is always false
   private static int opaqueGuard;
}
