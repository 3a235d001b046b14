/*
 * Lets any subclass install itself as GameState's single active overlay, replacing the previous
 * one.
 */
package unnamed;

public abstract class RegisteredEntity extends BaseScreen3 {
   private static int opacityFlag;

   public final void register() {
      if(opacityFlag != opacityFlag) {
         int copy = opacityFlag;
      }

      GameState.overlay = this;
   }
}
