/*
 * Second step of a level load begun by LoadLevelAction: it copies the loader world's cursor X and
 * Y into its last-position slots, then calls MapEditor.confirmPlace with the stored level id and
 * name.
 */
package unnamed;

final class FinishLoadAction implements Action {
   private final int levelId;
   private final String levelName;
   private LoadLevelAction loader;

   FinishLoadAction(LoadLevelAction loader, int levelId, String levelName) {
      this.loader = loader;
      this.levelId = levelId;
      this.levelName = levelName;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      MapEditor.setLastX(this.loader.world, MapEditor.getCursorX(this.loader.world));
      MapEditor.setLastY(this.loader.world, MapEditor.getCursorY(this.loader.world));
      MapEditor.confirmPlace(this.loader.world, this.levelId, this.levelName);
   }

   // never assigned; the self-comparison on it is always false
   private static int opaqueGuard;
}
