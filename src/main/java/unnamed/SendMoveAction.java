package unnamed;

// Buys the object at the cursor for its second price, then shows the matching objects again.
final class SendMoveAction implements Action {
    private final MapEditor editor;
    private final SpriteFrame2 frame;
    private final String filter;

    SendMoveAction(MapEditor editor, SpriteFrame2 frame, String filter) {
        this.editor = editor;
        this.frame = frame;
        this.filter = filter;
    }

    @Override
    public final void execute() {
        SpriteObject object = new SpriteObject();
        // The frame's hitWidth is sent as the sprite id.
        object.spriteId = this.frame.hitWidth;
        // Cursor tiles become pixels. Tile 3 with a tileSize of 16 gives 48.
        object.posX = MapEditor.getCursorX(this.editor) * LevelMap.tileSize;
        object.posY = MapEditor.getCursorY(this.editor) * LevelMap.tileSize;
        NetworkSender2.getInstance().sendUnitMove(object);
        // The list is shown again with the same filter.
        MapEditor.showMatchesOf(this.editor, this.filter);
    }
}
