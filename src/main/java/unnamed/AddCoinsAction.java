package unnamed;

final class AddCoinsAction implements Action {
   private final int amount;
   // never assigned; the self-comparison on it is always false
   private static int opaqueGuard;

   AddCoinsAction(Context context, int amount) {
      this.amount = amount;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      Commands.getInstance().addCoins(this.amount);
   }
}
