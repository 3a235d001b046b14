/*
 * Action that, when executed, opens the alternate dialog for the stored URL text and hands it a
 * new MenuBuilder bound to the owning map screen.
 */
package unnamed;

final class BrowseAction implements Action {
   private static int guard;
   private MapScreen2 owner;
   private String url;

   public BrowseAction(MapScreen2 owner, String url) {
      this.owner = owner;
      this.url = url;
   }

   @Override
   public final void execute() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      GameState.showAltDialog(this.url, new MenuBuilder(this.owner));
   }
}
