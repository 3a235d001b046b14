package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

// The current level's static state: its tiles and their flags, and the sprites placed on it.
public final class LevelMap {
    /**
     * isBlocking treats every non-zero flag as blocking; isSolidTile matches FLAG_BLOCKED only.
     */
    public static final short FLAG_FREE = 0;
    public static final short FLAG_BLOCKED = 1;

    public static int tileSize;
    public static int levelIndex;
    public static int previousLevel;
    public static int loadState;
    public static int isReady;
    public static int state;
    public static int mapId;
    public static int mapWidth;
    public static int mapHeight;
    public static short[] tiles = new short[0];
    public static short[] tileFlags = new short[0];
    public static short[] baseTiles = new short[0];
    public static byte[] mapData;
    public static Vector mapObjects;
    public static Vector mapLinks;
    public static Vector sprites = new Vector();
    public static Vector effects = new Vector();
    public static Vector extraSprites = new Vector();
    public static Vector overlaySprites = new Vector();
    public static Vector drawList = new Vector();
    public static Vector projectiles = new Vector();
    public static Vector timers;
    public static SpriteSheet tileSet;
    public static Image background;
    public static int backgroundColor;
    public static Image hudImage;
    public static int[] levelTypes = new int[0];
    public static int colorIndex;
    public static int bossType;
    public static int spawnX = -1;
    public static int spawnY = -1;
    public static int teleportX = -1;
    public static int teleportY = -1;
    public static int cursorX;
    public static int cursorY;
    public static int targetIndex;
    public static Sprite selected;
    public static Sprite activeEntity;
    public static Unit focusUnit;
    public static MenuItem selectionItem;

    /**
     * Compares turnCount with id, as ItemList.get does. The first match wins; null when none.
     */
    public static Unit findSpriteById(int id) {
        for (int i = 0; i < sprites.size(); i++) {
            Object o = sprites.elementAt(i);
            if (o instanceof Unit && ((Unit) o).turnCount == id) {
                return (Unit) o;
            }
        }
        return null;
    }

    // The pet that follows the unit with the given id.
    public static MovingCharacter findPlaceholder(int ownerId) {
        for (int i = 0; i < sprites.size(); i++) {
            Object o = sprites.elementAt(i);
            if (o instanceof MovingCharacter && ((MovingCharacter) o).target != null
                    && ((MovingCharacter) o).target.turnCount == ownerId) {
                return (MovingCharacter) o;
            }
        }
        return null;
    }

    public static SpriteFrame2 findGroupByKey(int key) {
        // Null until the map has links. The key is compared with hitWidth.
        if (mapLinks == null) {
            return null;
        }
        for (int i = 0; i < mapLinks.size(); i++) {
            Object o = mapLinks.elementAt(i);
            if (o instanceof SpriteFrame2 && ((SpriteFrame2) o).hitWidth == key) {
                return (SpriteFrame2) o;
            }
        }
        return null;
    }

    // Sorts the sprites by their y position, the farthest first, so they are drawn back to front.
    public static void sortByY(Vector list) {
        for (int i = 1; i < list.size(); i++) {
            Sprite sprite = (Sprite) list.elementAt(i);
            int j = i - 1;
            // A strict > keeps sprites of equal y in their current order.
            while (j >= 0 && ((Sprite) list.elementAt(j)).posY > sprite.posY) {
                list.setElementAt(list.elementAt(j), j + 1);
                j--;
            }
            list.setElementAt(sprite, j + 1);
        }
    }

    public static void addUnit(Unit unit) {
        int i = 0;
        // Inserts after every sprite whose posY is less or equal, so a sorted list stays sorted.
        // Example: posY 10, 20, 20, 30 and a new 20 goes to index 3, drawn over its row.
        while (i < sprites.size() && ((Sprite) sprites.elementAt(i)).posY <= unit.posY) {
            i++;
        }
        sprites.insertElementAt(unit, i);
    }

    public static void removeSprite(Sprite sprite) {
        sprites.removeElement(sprite);
        // Clears the selection so it does not keep a sprite that is gone.
        if (selected == sprite) {
            selected = null;
        }
    }

    // Puts the unit back in its place in the drawing order after it has moved.
    public static void refreshUnit(Unit unit) {
        // Only a unit still on the map is put back.
        if (sprites.removeElement(unit)) {
            addUnit(unit);
        }
    }

    // Makes the tile flags for the loaded tiles and marks the cells that the map's objects stand on.
    public static void buildObjects() {
        // The new flags are all zero, FLAG_FREE. baseTiles keeps a copy of the tiles as loaded.
        tileFlags = new short[tiles.length];
        baseTiles = new short[tiles.length];
        System.arraycopy(tiles, 0, baseTiles, 0, tiles.length);
        if (mapObjects == null) {
            return;
        }
        for (int i = 0; i < mapObjects.size(); i++) {
            SpriteObject object = (SpriteObject) mapObjects.elementAt(i);
            // The contains check keeps a second call from adding the same object twice.
            if (!effects.contains(object)) {
                effects.addElement(object);
            }
            SpriteFrame2 frame = object.useSecondary ? findGroupByKey(object.spriteId) : GameData.getDoById(object.spriteId);
            // Without a frame, offsets or a tile size the object blocks nothing; a zero tileSize
            // would also divide by zero below.
            if (frame == null || frame.children == null || tileSize == 0) {
                continue;
            }
            for (int k = 0; k < frame.children.size(); k++) {
                Position offset = (Position) frame.children.elementAt(k);
                // offset.row is added to the column and offset.col to the row. Example: tileSize
                // 16, posX 40 and offset.row 1 give column 3.
                int column = object.posX / tileSize + offset.row;
                int row = object.posY / tileSize + offset.col;
                if (column >= 0 && column < mapWidth && row >= 0 && row < mapHeight) {
                    tileFlags[row * mapWidth + column] = FLAG_BLOCKED;
                }
            }
        }
        sortByY(effects);
    }

    // The index of the cell under the pixel position, or -1 outside the map.
    public static int findTileIndex(int x, int y) {
        // Negatives are rejected before dividing, because -5 / 16 rounds to 0 and would land on
        // column 0.
        if (tileSize == 0 || x < 0 || y < 0) {
            return -1;
        }
        int column = x / tileSize;
        int row = y / tileSize;
        // Until buildObjects has run, tileFlags is empty, so every position returns -1.
        if (column >= mapWidth || row >= mapHeight || row * mapWidth + column >= tileFlags.length) {
            return -1;
        }
        return row * mapWidth + column;
    }

    // The flag of the cell under the pixel position; outside the map every cell is blocked.
    public static int tileAt(int x, int y) {
        int index = findTileIndex(x, y);
        if (index < 0) {
            return FLAG_BLOCKED;
        }
        return tileFlags[index];
    }

    public static boolean isTraversable(int flag) {
        return flag == FLAG_FREE;
    }

    public static boolean isSolidTile(int flag) {
        return flag == FLAG_BLOCKED;
    }

    public static boolean isBlocking(int flag) {
        return flag != FLAG_FREE;
    }

    // True where a sprite may stand at the pixel position.
    public static boolean isTileTarget(int x, int y) {
        return isTraversable(tileAt(x, y));
    }

    // A new level: the old level's sprites go and the player stands alone on it.
    public void changeLevel(int level) {
        levelIndex = level;
        sprites.removeAllElements();
        // Added to an empty list, the player is the first sprite of the new level.
        addUnit(GameMidlet.player);
        effects.removeAllElements();
        extraSprites.removeAllElements();
        overlaySprites.removeAllElements();
        projectiles.removeAllElements();
    }

    // The level's tiles have arrived: make their flags, place the map's objects and set the camera up for the level.
    public void ready() {
        buildObjects();
        Camera.getInstance().setup(levelIndex);
    }

    // Advances every sprite on the map but the player, whom the screen moves itself, and the camera after its target.
    public void tick() {
        tickAll(sprites);
        tickAll(effects);
        tickAll(extraSprites);
        tickAll(overlaySprites);
        Camera.getInstance().followTarget();
    }

    private static void tickAll(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            // The size test skips an index left past the end if the list shrinks during the loop.
            if (i < list.size() && list.elementAt(i) != GameMidlet.player) {
                ((Sprite) list.elementAt(i)).reset();
            }
        }
    }

    // A pointer press selects the topmost sprite under it; a unit also becomes the unit in focus.
    public void update() {
        if (!GameState.pointerPressed) {
            return;
        }
        // Positions are scaled by screenHeight to screen pixels; the hit box is one scaled tile
        // wide and tall, above posY. Example: tileSize 16 and scale 2 give half 16.
        int scale = Sprite.screenHeight;
        int half = tileSize * scale / 2;
        int x = Camera.getInstance().currentX + GameState.pointerX;
        int y = Camera.getInstance().currentY + GameState.pointerY;
        // Scans from the end, the sprite drawn last and so on top, so it wins where sprites
        // overlap.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            // a SwayingSprite is drawn at its position unscaled
            int spriteScale = sprite instanceof SwayingSprite ? 1 : scale;
            if (Math.abs(sprite.posX * spriteScale - x) <= half && y <= sprite.posY * spriteScale && y >= sprite.posY * spriteScale - 2 * half) {
                selected = sprite;
                if (sprite instanceof Unit) {
                    GameScreen2.activeUnit = focusUnit = (Unit) sprite;
                }
                return;
            }
        }
        // A press that hits nothing clears the selection but keeps focusUnit.
        selected = null;
    }

    // Background colour and image, the tiles, and the objects lying on the ground.
    public void drawBack(Graphics g) {
        int cameraX = Camera.getInstance().currentX;
        int cameraY = Camera.getInstance().currentY;
        g.setColor(backgroundColor);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (background != null) {
            g.drawImage(background, -cameraX, -cameraY, Graphics.TOP | Graphics.LEFT);
        }
        int cell = tileSize * Sprite.screenHeight;
        if (tileSet != null && cell > 0) {
            // Only cells on screen are drawn, clamped to the map. Example: cell 32, cameraX 100
            // and a screen 240 wide give columns 3 to 10.
            int firstColumn = Math.max(0, cameraX / cell);
            int lastColumn = Math.min(mapWidth - 1, (cameraX + GameState.screenWidth) / cell);
            int firstRow = Math.max(0, cameraY / cell);
            int lastRow = Math.min(mapHeight - 1, (cameraY + GameState.screenHeight) / cell);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int column = firstColumn; column <= lastColumn; column++) {
                    int index = row * mapWidth + column;
                    if (index < tiles.length) {
                        tileSet.drawFrame(tiles[index], column * cell - cameraX, row * cell - cameraY, 0, Graphics.TOP | Graphics.LEFT, g);
                    }
                }
            }
        }
        // The objects draw at map positions, so the camera offset is applied by translate and
        // undone afterwards.
        g.translate(-cameraX, -cameraY);
        paintAll(g, effects);
        g.translate(cameraX, cameraY);
    }

    // The sprites back to front, then what is drawn over them.
    public void drawFront(Graphics g) {
        int cameraX = Camera.getInstance().currentX;
        int cameraY = Camera.getInstance().currentY;
        g.translate(-cameraX, -cameraY);
        paintAll(g, sprites);
        paintAll(g, extraSprites);
        paintAll(g, overlaySprites);
        g.translate(cameraX, cameraY);
    }

    private static void paintAll(Graphics g, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            ((Sprite) list.elementAt(i)).paint(g);
        }
    }

    public static void paintOverlays(Graphics g) {
        paintAll(g, overlaySprites);
    }
}
