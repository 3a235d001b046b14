/*
 * Action that runs a mode change only when the drawer's palette index equals the first packed key.
 * In that case it turns that field mode on for the slot, makes the target creature the active
 * entity, sets its waiting flag from the second key and stamps its spawn time. In every case it
 * then logs and sends the map id, the target's turn count and the slot through NetworkSender. The
 * key table is decoded and packed at class load.
 */
package unnamed;

final class ShowAction implements Action {
   private final SpriteDrawer state;
   private final short slot;
   private FieldScreen owner;
   private final Creature target;
   private static int[] keys;
   private static int guard;
   private static String encodedStrings;

   static {
      // initKeys reads the string set here, so it must run second.
      initStrings();

      initKeys();
   }

   ShowAction(FieldScreen owner, SpriteDrawer state, short slot, Creature target) {
      this.owner = owner;
      this.state = state;
      this.slot = slot;
      this.target = target;
   }

   @Override
   public final void execute() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      if (this.state.paletteIndex == keys[0]) {
         FieldScreen.setModeOn(this.owner, (byte)keys[0], this.slot);
         // activeEntity is set first, then read back and cast into the owner's activeAction, so
         // the waiting flag and spawn time land on the same creature.
         LevelMap.activeEntity = this.target;
         this.owner.activeAction = (Creature)LevelMap.activeEntity;
         // Any nonzero keys[1] makes the creature wait.
         this.owner.activeAction.waiting = keys[1] != 0;
         this.owner.activeAction.spawnTime = GameState.currentTime();
      }

      // This send runs whether or not the palette index matched.
      NetworkSender.getInstance().logAndSendTriple(FieldScreen.mapId, this.target.turnCount, this.slot);
   }

   private static void initStrings() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      encodedStrings = decodeString(new byte[]{});
   }

   // Packs every four chars of the decoded string into one int.
   private static void initKeys() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      int count = encodedStrings.length() / 4;
      keys = new int[count];

      for(int i = 0; i < count; ++i) {
         // At least eight decoded chars are needed, because execute reads keys[1].
         keys[i] = encodedStrings.charAt(i * 4) << 24 | encodedStrings.charAt(i * 4 + 1) << 16 | encodedStrings.charAt(i * 4 + 2) << 8 | encodedStrings.charAt(i * 4 + 3);
      }

   }

   // Decodes an obfuscated byte array; the last two bytes hold a checksum, a mismatch yields "".
   private static String decodeString(byte[] data) {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         checksum = (checksum * 31 + (decoded[i] & 255) & '\uffff');
      }

      if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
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
