package unnamed;

// Confirmed in the action menu: asks the server to let the player deal with the unit in focus.
final class DialogConfirmAction implements Action {

    DialogConfirmAction(ItemGridMenu menu) {
    }

    @Override
    public final void execute() {
        // Only a kind-0 selection is a Unit, and any other selection sends nothing.
        if (LevelMap.selected != null && LevelMap.selected.kind == 0) {
            PacketSender.getInstance().sendSubject(((Unit) LevelMap.selected).turnCount);
        }
    }
}
