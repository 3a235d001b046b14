/*
 * Action that shows a confirm dialog with the stored URL text and passes a new MenuBuilder for the
 * owning map screen as the follow-up.
 */
package unnamed;

final class NavigateAction implements Action {
   private MapScreen2 owner;
   private String url;
   private static int guard;

   public NavigateAction(MapScreen2 owner, String url) {
      this.owner = owner;
      this.url = url;
   }

   @Override
   public final void execute() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      GameState.showConfirm(this.url, new MenuBuilder(this.owner));
   }
}
