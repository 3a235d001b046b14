/*
 * Handles a connect step on a field screen as an Action. When a level entity is active, it may
 * switch the field screen into a mode and make that entity its active, timed creature. It then
 * reports the map id, the entity's turn count and the record code through NetworkSender. The
 * static initializer fills numbers, the two ints that execute reads.
 */
package unnamed;

final class ConnectTask implements Action {
   private FieldScreen owner;
   private final SpriteDrawer state;
   private final Record world;
   private static String packedNumbers;
   private static int[] numbers;
   private static int guard;

   ConnectTask(FieldScreen owner, SpriteDrawer state, Record world) {
      this.owner = owner;
      this.state = state;
      this.world = world;
   }

   // Returns an empty string when the trailing checksum does not match.
   private static String decode(byte[] encoded) {
      if(guard != guard) {
         int value = guard;
      }

      // With the 10-byte table below, eight payload bytes are decoded and the last two hold the
      // checksum, high byte first.
      int length = encoded.length - 2;
      byte[] plain = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         // Java binds & before ^ and - before &, so each byte is (encoded XOR low byte of 13*index
         // XOR key[(7*index+3)&15]) minus key[index&15], wrapped to 0..255.
         plain[index] = (byte)((encoded[index] & 0xFF ^ 13 * index & 0xFF ^ key[7 * index + 3 & 15] & 0xFF) - (key[index & 15] & 0xFF) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // Plain bytes 1 then 2 give 1, then 1*31+2 = 33.
         checksum = checksum * 31 + (plain[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            String text = new String(plain, 0, length, "UTF-8");
            return text;
         } catch (Exception e) {
            String fallback = "";
            return fallback;
         }
      }
   }

   private static void initStrings() {
      if(guard != guard) {
         int value = guard;
      }

      byte[] encoded = new byte[10];
      encoded[0] = 1;
      encoded[1] = -80;
      encoded[2] = -21;
      encoded[3] = 116;
      encoded[4] = -114;
      encoded[5] = 119;
      encoded[6] = -84;
      encoded[8] = 94;
      encoded[9] = 5;
      packedNumbers = decode(encoded);
   }

   // Every four characters form one int.
   private static void unpackNumbers() {
      if(guard != guard) {
         int value = guard;
      }

      String source = packedNumbers;
      int count = source.length() / 4;
      numbers = new int[count];

      for(int index = 0; index < count; ++index) {
         // Characters 0, 0, 1, 2 combine to 258.
         numbers[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   @Override
   public final void execute() {
      if(guard != guard) {
         int value = guard;
      }

      if(LevelMap.activeEntity != null) {
         if(this.state.paletteIndex == numbers[0]) {
            FieldScreen.setModeOn(this.owner, (byte)numbers[0], this.world.code);
            // The entity must be a Creature here and a Mover below, otherwise a ClassCastException
            // escapes execute.
            this.owner.activeAction = (Creature)LevelMap.activeEntity;
            this.owner.activeAction.waiting = numbers[1] != 0;
            this.owner.activeAction.spawnTime = GameState.currentTime();
         }

         // Sent whether or not the palette index matched.
         NetworkSender.getInstance().logAndSendTriple(FieldScreen.mapId, ((Mover)LevelMap.activeEntity).turnCount, this.world.code);
      }

   }

   static {
      // initStrings must run first because unpackNumbers reads the packedNumbers it sets.
      initStrings();
      unpackNumbers();
   }
}
