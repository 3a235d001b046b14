/*
 * Looks up the Record at the stored index in FieldScreen.inventory and passes its code and name to
 * FieldScreen's confirmAction.
 */
package unnamed;

final class SelectEntryAction implements Action {
   private int index;

   public SelectEntryAction(FieldScreen screen, int index) {
      this.index = index;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      Record entry = (Record)FieldScreen.inventory.elementAt(this.index);
      FieldScreen.getInstance().confirmAction(entry.code, entry.name);
   }

   // never assigned; the self-comparison on it is always false
   private static int opaqueGuard;
}
