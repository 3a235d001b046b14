/*
 * Prepares a MapEditor for placing a level. It centers on the player, restores a saved cursor
 * position when one exists, sets the overlay and edit flags, and selects the level. It then leaves
 * one confirm menu item, whose FinishLoadAction later saves the cursor and confirms. The constants
 * that execute uses come from keyTable, which the static block fills by decoding a byte literal
 * into encodedText and packing its chars four per int.
 */
package unnamed;

import main.GameMidlet;

final class LoadLevelAction implements Action {
   private final String levelName;
   private final int levelId;
   final MapEditor world;

   LoadLevelAction(MapEditor world, int levelId, String levelName) {
      this.world = world;
      this.levelId = levelId;
      this.levelName = levelName;
   }

   @Override
   public final void execute() {
      if (opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }
      MapEditor.centerOnPlayerOf(this.world);
      // The saved position is restored only when getLastX differs from keyTable[0]; otherwise the
      // cursor stays where centerOnPlayerOf left it.
      if (MapEditor.getLastX(this.world) != keyTable[0]) {
         MapEditor.setCursorX(this.world, MapEditor.getLastX(this.world));
         MapEditor.setCursorY(this.world, MapEditor.getLastY(this.world));
         ((Sprite)GameMidlet.player).posX = MapEditor.getLastX(this.world) * keyTable[1];
         ((Sprite)GameMidlet.player).posY = MapEditor.getLastY(this.world) * keyTable[1];
         // Player coordinates were scaled by keyTable[1] just above and are scaled again by
         // BaseScreen3.stepSize for the camera target.
         Camera.getInstance().centerOn(((Sprite)GameMidlet.player).posX * BaseScreen3.stepSize, ((Sprite)GameMidlet.player).posY * BaseScreen3.stepSize);
      }

      // Both flags take the same value, true exactly when keyTable[2] is nonzero.
      MapEditor.overlayActive = keyTable[2] != 0;
      MapEditor.editing = keyTable[2] != 0;
      // After the level is selected, only the tertiary menu slot stays set; its FinishLoadAction
      // gets this loader so it can reach the package-private world field.
      MapEditor.setSelectedIndex(this.world, this.levelId);
      ((BaseScreen3)this.world).tertiaryItem = new MenuItem(StringTable.confirmText, new FinishLoadAction(this, this.levelId, this.levelName));
      ((BaseScreen3)this.world).primaryItem = null;
      ((BaseScreen3)this.world).secondaryItem = null;
   }

   private static void initEncodedText() {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      String text = decodeText(new byte[]{});
      encodedText = text;
   }

   // never assigned; the self-comparisons on it are always false
   private static int opaqueGuard;
   private static String encodedText;
   private static int[] keyTable;

   // XOR/subtract decoding; the last two bytes hold a 16-bit checksum of the result
   private static String decodeText(byte[] src) {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      int n = src.length - 2;
      byte[] out = new byte[n];
      byte[] key = {};

      for (int i = 0; i < n; i++) {
         int dec = (src[i] & 0xFF) ^ (13 * i & 0xFF) ^ (key[(7 * i + 3) & 0xF] & 0xFF);
         out[i] = (byte) (dec - (key[i & 0xF] & 0xFF) & 0xFF);
      }
      int check = 0;
      for (int i = 0; i < n; i++) {      // checksum over all bytes
         check = check * 31 + (out[i] & 0xFF) & 0xFFFF;
      }
      // Example: decoded bytes {1, 2} give check 1, then 31 + 2 = 33, so src must end with 0x00,
      // 0x21.
      int expected = ((src[n] & 0xFF) << 8) | (src[n + 1] & 0xFF);
      if (check != expected) return "";

      try {
         return new String(out, 0, n, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }


   // packs every four chars into one int
   private static void initKeyTable() {
      if(opaqueGuard != opaqueGuard) {
         int guardValue = opaqueGuard;
      }

      int count = encodedText.length() / 4;
      keyTable = new int[count];

      for(int index = 0; index < count; ++index) {
         keyTable[index] = encodedText.charAt(index * 4) << 24 | encodedText.charAt(index * 4 + 1) << 16 | encodedText.charAt(index * 4 + 2) << 8 | encodedText.charAt(index * 4 + 3);
      }

   }

   static {
      initEncodedText();
      initKeyTable();
   }
}
