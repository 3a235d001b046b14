package unnamed;

import java.util.Vector;

// Confirmed move of the chosen entry from one list to the other; the server's answer moves it on screen.
final class RemoveBuildingAction implements Action {
    private final DataRecord record;
    private final int mode;
    private final int limit;

    /**
     * Only record, mode and limit are kept; the other arguments are not stored.
     */
    RemoveBuildingAction(TargetSelectAction owner, Sprite2 item, int mode, Vector list, Vector entries, DataRecord record, int limit) {
        this.record = record;
        this.mode = mode;
        this.limit = limit;
    }

    @Override
    public final void execute() {
        // mode and limit are cut to one byte, so 300 is sent as 44.
        Commands.getInstance().moveItem(this.record.value, (byte) this.mode, (byte) this.limit);
        GameState.closeDialog();
        GameState.startWaiting();
    }
}
