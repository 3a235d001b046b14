/*
 * A creature that works one lane of FieldScreen's shared queues. onIdle and onArrive use the state
 * of that lane's queue to choose between chasing a randomly picked queued sprite and heading
 * toward a SeekerUnit whose turnCount matches kind2. resetMovement collects a queued sprite that
 * comes within range: it removes the sprite from the map overlay and passes it to
 * FieldScreen.giveItem. The tuning values, the constructor's start coordinates and kind2 all come
 * from a table decoded once at class load, so the x and y arguments are ignored.
 */
package unnamed;

public class SeekerUnit extends Creature {
   private static int opaqueGuard;
   public byte lane;
   private static int[] intTable2;
   private static String encodedInit;
   public int kind2;

   static {
      initEncodedInit();
      buildIntTable2();
   }

   public SeekerUnit(int x, int y, int type, byte subtype) {
      super(intTable2[0], intTable2[0], type, subtype);
      this.kind2 = intTable2[0];
   }

   @Override
   public void onHit() {
      int guard = opaqueGuard;
   }

   @Override
   public final void resetMovement() {
      int guard = opaqueGuard;
      // lane indexes FieldScreen.queues directly, so it must be a valid index into that array.
      int count = FieldScreen.queues[this.lane].size();
      if (this.visible && this.dead && count > 0) {
         for (int i = intTable2[0]; i < count; i++) {
            GameView target = (GameView)FieldScreen.queues[this.lane].elementAt(i);
            // Closeness is a square test, not a circle: the x gap and the y gap must each be at
            // most intTable2[2]. For example, gaps of 3 and 4 pass with a limit of 4 even though
            // the diagonal is 5.
            if (MathUtils.abs(((Sprite)target).posX - this.posX) <= intTable2[2]
               && MathUtils.abs(target.posY - ((Sprite)this).posY) <= intTable2[2]) {
               // The match leaves both the lane queue and the overlay list before the loop breaks,
               // so at most one sprite is collected per call, and no shifted element is read after
               // the removal.
               FieldScreen.queues[this.lane].removeElement(target);
               LevelMap.overlaySprites.removeElement(target);
               this.visible = intTable2[0] != 0;
               this.dead = intTable2[0] != 0;
               this.stepSize = intTable2[3];
               FieldScreen.getInstance();
               FieldScreen.giveItem(target.tileDepth, this.turnCount);
               break;
            }
         }
      }

      super.resetMovement();
      // cooldown is set after the superclass step and overrides whatever that step left. A unit
      // whose turnCount differs from kind2 also subtracts lane times a random draw; for example,
      // lane 2 with a draw of 3 subtracts 6.
      this.cooldown = intTable2[4]
         - (
            this.kind2 != this.turnCount
               ? this.lane * MathUtils.randomInt(intTable2[5])
               : intTable2[0]
         );
   }

   public GameView pickTarget() {
      int guard = opaqueGuard;
      // onArrive calls this only after checking that the lane queue has elements.
      return (GameView)FieldScreen.queues[this.lane].elementAt(MathUtils.randomInt(FieldScreen.queues[this.lane].size()));
   }

   @Override
   public final void onIdle() {
      int guard = opaqueGuard;
      if (FieldScreen.queues[this.lane].size() == 0) {
         // When the lane queue is empty, dead is reset from the table's first entry whatever the
         // visibility.
         this.dead = intTable2[0] != 0;
      } else {
         if (this.visible && !this.dead) {
            this.dead = intTable2[3] != 0;
         }
      }
   }

   // Decodes an encoded string; returns an empty string when the checksum does not match.
   private static String decodeString(byte[] data) {
      int guard = opaqueGuard;
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for (int i = 0; i < length; i++) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255));
      }

      int checksum = 0;

      for (int i = 0; i < length; i++) {
         checksum = (checksum * 31 + (decoded[i] & 255)) & 65535;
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

   @Override
   public final void onArrive() {
      int guard = opaqueGuard;
      // There are three outcomes. A dead unit with queued sprites chases a random one. Otherwise,
      // a dead unit or one whose kind2 differs from turnCount looks for a partner SeekerUnit.
      // Every other case falls back to initPosition.
      if (this.dead || this.kind2 != this.turnCount) {
         Position position = new Position();
         if (this.dead && FieldScreen.queues[this.lane].size() > 0) {
            Sprite target;
            if ((target = this.pickTarget()) != null) {
               // The target's posX and posY go into the Position's row and col fields
               // respectively.
               position.row = target.posX;
               position.col = target.posY;
               this.stepSize = intTable2[2];
               this.position = position;
               return;
            }

            this.initPosition();
         } else {
            int count = LevelMap.sprites.size();

            // The loop stops at the first SeekerUnit whose turnCount equals this unit's kind2; if
            // there is none, position stays the empty Position created above.
            for (int i = intTable2[0]; i < count; i++) {
               Mover mover;
               if ((mover = (Mover)LevelMap.sprites.elementAt(i)) instanceof SeekerUnit && mover.turnCount == this.kind2) {
                  position = new Position(mover.posX, ((Sprite)mover).posY);
                  break;
               }
            }

            // The partner position is used only on lane intTable2[3] or when the current tile is a
            // target; in every other case initPosition runs instead.
            if (this.lane == intTable2[3] || LevelMap.isTileTarget(this.posX, ((Sprite)this).posY)) {
               this.moveTo(position);
               return;
            }

            this.initPosition();
         }
      } else {
         this.initPosition();
      }
   }

   public void moveTo(Position position) {
      int guard = opaqueGuard;
   }

   @Override
   public void reset() {
      int guard = opaqueGuard;
      super.reset();
   }

   private static void initEncodedInit() {
      int guard = opaqueGuard;
      encodedInit = decodeString(new byte[] {});
   }

   @Override
   public final void updateDistance() {
      int guard = opaqueGuard;
      super.updateDistance();
      // After the superclass computes distanceToTarget, the value is capped at intTable2[1], but
      // only for a live unit whose turnCount equals kind2.
      if (!this.dead && this.turnCount == this.kind2 && this.distanceToTarget > intTable2[1]) {
         this.distanceToTarget = intTable2[1];
      }
   }

   // Packs every four characters of the decoded string into one int.
   private static void buildIntTable2() {
      int guard = opaqueGuard;
      String s = encodedInit;
      int n = s.length() / 4;
      intTable2 = new int[n];

      for (int i = 0; i < n; i++) {
         intTable2[i] = s.charAt(i * 4) << 24
            | s.charAt(i * 4 + 1) << 16
            | s.charAt(i * 4 + 2) << 8
            | s.charAt(i * 4 + 3);
      }
   }
}
