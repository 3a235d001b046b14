/*
 * Action that takes the owner's item at index mode, sends the owner's levelId and that item's
 * status through PacketWriter, then closes the dialog.
 */
package unnamed;

final class PurchaseListener implements Action {
    private final GridInventoryScreen owner;

    PurchaseListener(GridInventoryScreen screen) {
        this.owner = screen;
    }

    @Override
    public final void execute() {
        Unit2 selected = (Unit2)this.owner.items.elementAt(this.owner.mode);
        PacketWriter.getInstance().sendBytesAndString(this.owner.levelId, selected.status, "");
        GameState.closeDialog();
    }
}
