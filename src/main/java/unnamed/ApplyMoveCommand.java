/*
 * Holds an editor and a target sprite. When executed, it acts only if the editor rejects placing
 * the sprite's game data. It then sends the selected cell's depth, row and column, the cursor
 * position and the sprite's transform through the network sender, and sets the editor's overlay,
 * editing and selection state from the constants table. Next it paints the sprite's footprint,
 * shifts the sprite vertically if it is blocked, re-sorts the level effects by Y and reinitialises
 * the editor.
 */
package unnamed;

final class ApplyMoveCommand implements Action {
   private final SpriteObject target;
   private static int opaqueFlag;
   private static String decodedStrings;
   private MapEditor battle;
   private static int[] constants;

   ApplyMoveCommand(MapEditor battle, SpriteObject target) {
      this.battle = battle;
      this.target = target;
   }

   @Override
   public final void execute() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // The whole update runs only when canPlaceOf returns false for the data looked up through
      // spriteId; otherwise execute does nothing.
      if(!MapEditor.canPlaceOf(this.battle, GameData.getDoById(this.target.spriteId))) {
         // getSelectedCell is called once per field, so depth, row and column are each read from
         // the editor at that moment.
         NetworkSender2.getInstance().sendRegion(MapEditor.getSelectedCell(this.battle).depth, MapEditor.getSelectedCell(this.battle).row, MapEditor.getSelectedCell(this.battle).col, MapEditor.getCursorX(this.battle), MapEditor.getCursorY(this.battle), this.target.transform);
         MapEditor.overlayActive = constants[0] != 0;
         this.battle.placedIndex = constants[1];
         MapEditor.setSelectedIndex(this.battle, constants[1]);
         MapEditor.editing = constants[0] != 0;
         this.battle.paintFootprint(this.target);
         // This check runs after paintFootprint, and the cast below requires the target to be a
         // Sprite at runtime.
         if(MapEditor.isBlockedOf(this.battle, this.target)) {
            ((Sprite)this.target).posY += constants[2];
         }

         // Sorting comes after the possible posY change, so the sort sees the updated value.
         LevelMap.sortByY(LevelMap.effects);
         MapEditor.initEditorOf(this.battle);
      }

   }

   private static void initDecodedStrings() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      decodedStrings = decodeString(new byte[0]);
   }

   static {
      // initConstants reads decodedStrings, so this order is required.
      initDecodedStrings();
      initConstants();
   }

   private static void initConstants() {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      String source;
      // Each four chars make one int; up to three trailing chars beyond a multiple of four are
      // dropped.
      int count = (source = decodedStrings).length() / 4;
      constants = new int[count];

      for(int index = 0; index < count; ++index) {
         // Four chars pack into one int with the first char highest, so chars 0, 0, 1, 2 give 258.
         constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   private static String decodeString(byte[] encoded) {
      if(opaqueFlag != opaqueFlag) {
         int value = opaqueFlag;
      }

      // The last two input bytes hold a big-endian 16-bit checksum, and the bytes before them are
      // the payload.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; index++) {
         decoded[index] = (byte)(((encoded[index] & 255 ^ (index * 13 & 255) ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255));
      }

      int checksum = 0;
      for(int index = 0; index < length; index++) {
         // A rolling hash (times 31 plus each byte) is kept to 16 bits and must match the trailing
         // pair, or an empty string is returned.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}
