/*
 * When executed, flushes GameState, then asks Commands to open the screen for the player's
 * turnCount.
 */
package unnamed;

import main.GameMidlet;

final class HandlerCallback implements Action {
    HandlerCallback(PacketHandler6 handler) {
    }

    @Override
    public final void execute() {
        GameState.flush();
        Commands.getInstance().openScreen(GameMidlet.player.turnCount);
    }
}
