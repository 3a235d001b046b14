package unnamed;

// Removal confirmed: asks the server to take the object off its cell; the answer reaches MapEditor.removeObject.
final class ConfirmAction implements Action {
    private final SpriteObject object;

    ConfirmAction(MapEditor editor, SpriteObject object) {
        this.object = object;
    }

    @Override
    public final void execute() {
        // Positions are in pixels and the server takes tiles: with tile size 16, x 48 goes out as
        // tile 3.
        EventBus.getInstance().sendObjectRemove(this.object.spriteId, this.object.posX / LevelMap.tileSize, this.object.posY / LevelMap.tileSize);
        GameState.startWaiting();
        GameState.closeDialog();
    }
}
