/*
 * Sets LevelMap's static grid by hand: a 3 by 2 map of 16-pixel tiles with the middle lower tile
 * blocked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelMapTest {

    @Test
    public void cellUnderAPixelIsFoundAndEverythingOffTheMapIsBlocked() {
        LevelMap.tileSize = 16;
        LevelMap.mapWidth = 3;
        LevelMap.mapHeight = 2;
        LevelMap.tileFlags = new short[] {
            LevelMap.FLAG_FREE, LevelMap.FLAG_FREE, LevelMap.FLAG_FREE,
            LevelMap.FLAG_FREE, LevelMap.FLAG_BLOCKED, LevelMap.FLAG_FREE,
        };

        // The index is row times width plus column: (20, 31) is row 1, column 1, so 4; (47, 16) is
        // row 1, column 2, so 5.
        assertEquals(4, LevelMap.findTileIndex(20, 31));
        assertEquals(5, LevelMap.findTileIndex(47, 16));
        assertTrue(LevelMap.isTileTarget(0, 0));
        // (17, 17) falls on tile 4, the blocked one.
        assertFalse(LevelMap.isTileTarget(17, 17));

        // x 48 is column 3, past width 3; y 32 is row 2, past height 2.
        assertEquals(-1, LevelMap.findTileIndex(48, 0));
        assertEquals(-1, LevelMap.findTileIndex(0, 32));
        assertEquals(-1, LevelMap.findTileIndex(-1, 5));
        assertFalse(LevelMap.isTileTarget(48, 0));
    }

    @Test
    public void aNewLevelOfTheSameSizeStartsWithFreeCells() {
        LevelMap.tiles = new short[2];
        LevelMap.tileFlags = new short[] {LevelMap.FLAG_BLOCKED, LevelMap.FLAG_FREE};
        LevelMap.mapObjects = null;

        // buildObjects is expected to reset the flag of every tile, blocked ones included.
        LevelMap.buildObjects();

        assertEquals(LevelMap.FLAG_FREE, LevelMap.tileFlags[0]);
    }
}
