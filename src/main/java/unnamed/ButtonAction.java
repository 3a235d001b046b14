/*
 * Button handler that dispatches on actionCode by comparing it with entries of the static keys
 * table. One code schedules a timed WorldAction for the slot, another closes the dialog and shows
 * the slot's skill detail, and the rest either place a tile or show unit details. The table is
 * built at class load by decoding a string and packing it into ints. Because execute reads up to
 * keys[4], that string must hold at least twenty chars.
 */
package unnamed;

final class ButtonAction implements Action {
   private int sourceId;
   private static int[] keys;
   private Sprite2 item;
   private static int guard;
   private static String encodedStrings;
   private int actionCode;
   private int extra;
   private GameScreen2 owner;
   private String label;
   private short slot;

   static {
      // Order matters: initKeys reads encodedStrings, which stays null until initStrings has run.
      initStrings();

      initKeys();
   }

   public ButtonAction(GameScreen2 owner, Sprite2 item, short slot, int actionCode, String label, int sourceId, int extra) {
      this.owner = owner;
      this.item = item;
      this.slot = slot;
      this.actionCode = actionCode;
      this.label = label;
      this.sourceId = sourceId;
      this.extra = extra;
   }

   @Override
   public final void execute() {
      int chk = guard;
      if (guard != chk) {
         chk = guard;
      }

      if (this.actionCode == keys[0]) {
         // A sprite whose kind equals keys[1] is fetched again by slot, and a null result sends an
         // empty label.
         Sprite2 selected = this.item.kind == keys[1] ? GameData.getItem(this.slot) : this.item;
         TimedJob.schedule(this.slot, selected == null ? "" : selected.label, new WorldAction(this.owner, this.slot));
      } else if (this.actionCode == keys[2]) {
         GameState.closeDialog();
         GameScreen2.getInstance().showSkillDetail(this.slot);
         TabScreen.getInstance().rebuild();
      } else {
         Sprite2 target = this.item;
         if (this.item.kind == keys[1]) {
            target = GameData.getItem(this.slot);
         }

         // A placement is made only when sourceId differs from keys[1] and actionCode matches
         // neither keys[3] nor keys[4].
         if (this.sourceId != keys[1] && this.actionCode != keys[3] && this.actionCode != keys[4]) {
            // A label that is valid for the current level is scheduled with the target's label,
            // and any other label goes to a confirm dialog; both paths end in the same
            // PlaceTileAction.
            if (TickerTask.isValidEntry(LevelMap.levelIndex, this.label)) {
               TickerTask.scheduleSetup(this.label, this.sourceId, this.actionCode, this.extra, target == null ? "" : target.label, new PlaceTileAction(this.owner, this.sourceId, this.actionCode, this.extra));
            } else {
               GameState.showConfirm(this.label, new PlaceTileAction(this.owner, this.sourceId, this.actionCode, this.extra));
            }
         } else {
            GameScreen2.showUnitDetails(target);
         }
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
         // The checksum is a base-31 hash kept to 16 bits: decoded bytes 1, 2 give 1*31+2 = 33, so
         // the trailer must be 0x00 0x21.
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

   // Packs every four chars of the decoded string into one int.
   private static void initKeys() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      int count = encodedStrings.length() / 4;
      keys = new int[count];

      for(int i = 0; i < count; ++i) {
         // Chars 0, 0, 1, 2 pack to (1<<8)|2 = 258, and any chars after the last full group of
         // four are dropped.
         keys[i] = encodedStrings.charAt(i * 4) << 24 | encodedStrings.charAt(i * 4 + 1) << 16 | encodedStrings.charAt(i * 4 + 2) << 8 | encodedStrings.charAt(i * 4 + 3);
      }

   }

   private static void initStrings() {
      int check = guard;
      if (guard != check) {
         check = guard;
      }

      encodedStrings = decodeString(new byte[]{});
   }
}
