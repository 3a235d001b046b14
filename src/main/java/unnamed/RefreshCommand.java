/*
 * Deletes a character in the owning TextEditor when executed, but only while focusedOf reports
 * that editor focused; otherwise it does nothing.
 */
package unnamed;

final class RefreshCommand implements Action {
   private static int opaqueFlag;
   private TextEditor owner;

   RefreshCommand(TextEditor owner) {
      this.owner = owner;
   }

   @Override
   public final void execute() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      if(TextEditor.focusedOf(this.owner)) {
         this.owner.deleteChar();
      }

   }
}
