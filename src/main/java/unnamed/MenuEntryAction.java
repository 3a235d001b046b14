/*
 * Sends one menu choice as a command made of the kind, the flags, the owning menu's list-screen
 * selectedIndex and the data byte at this entry's index.
 */
package unnamed;

final class MenuEntryAction implements Action {
   private final int index;
   private final byte flags;
   private final byte[] data;
   private final int kind;
   private MenuTask owner;
   private static int guard;

   MenuEntryAction(MenuTask owner, int kind, byte flags, byte[] data, int index) {
      this.owner = owner;
      this.kind = kind;
      this.flags = flags;
      this.data = data;
      this.index = index;
   }

   @Override
   public final void execute() {
      if(guard != guard) {
         int value = guard;
      }

      Commands.getInstance().sendCommand(this.kind, this.flags, this.owner.owner.selectedIndex, this.data[this.index]);
   }
}
