/*
 * Marks a map tile and draws something there, chosen by the marker's type. Both constructors set
 * kind from constants[0], and the four-argument one also stores the type, the tile coordinates and
 * the range. paint turns tile coordinates into pixels by multiplying by Sprite.screenHeight. It
 * skips negative types that lie outside the camera's horizontal span, then draws an image, a sheet
 * frame or an icon for each listed type. Types -8 and -7 pass a list to drawPlacedAt, which looks
 * for an entry on the same tile and draws its quest icons.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

// Map marker entity; its type selects what paint draws at its tile.
public class MapMarker extends Sprite {

    private static int opaque;
    /**
     * Horizontal extent used for culling in paint: range / constants[1] is added on each side of
     * the marker's pixel x.
     */
    public short range;
    public int type;
    private static int[] constants;
    private static String encodedConstants;

    static {
        // Strings are decoded before constants because initConstants reads encodedConstants.
        initStrings();
        initConstants();
    }

    public MapMarker() {
        this.kind = (byte) constants[0];
    }

    public MapMarker(int pType, int pX, int pY, int pRange) {
        this.kind = (byte) constants[0];
        this.type = pType;
        this.posX = pX;
        this.posY = pY;
        this.range = (short) pRange;
    }

    // Unpacks four chars per int from the encoded constant string.
    private static void initConstants() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        String source = encodedConstants;
        int count = source.length() / 4;
        constants = new int[count];
        for (int index = 0; index < count; index++) {
            // Four chars form one int, most significant first, and chars beyond a multiple of four
            // are ignored.
            constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16
                    | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
        }
    }

    private static void initStrings() {
        if (opaque != opaque) {
            int unused = opaque;
        }
        encodedConstants = decode(new byte[]{});
    }

    // Draws the icons of the placed objects lying on the given tile position.
    private static void drawPlacedAt(Graphics pGraphics, int pX, int pY, Vector pSource) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        for (int index = constants[7]; index < pSource.size(); index++) {
            Position placed = (Position) pSource.elementAt(index);
            // An entry matches only when its row times Sprite.screenHeight equals pX and its col
            // times Sprite.screenHeight equals pY.
            if (placed.row * Sprite.screenHeight != pX || placed.col * Sprite.screenHeight != pY) {
                continue;
            }
            // The quest is found by the entry's depth. Its tileCount icon is skipped when
            // tileCount equals constants[8].
            SaveData quest = GameDataStore.findQuestById(placed.depth);
            if (quest.tileCount != constants[8]) {
                GameData.drawIcon(pGraphics, quest.tileCount, pX, pY, constants[3]);
            }
            // If any unit with hp above zero has a typeId equal to the entry's depth, the quest's
            // depth icon is drawn as well and the method returns. Any later entries in the list
            // are then not examined.
            for (int other = constants[7]; other < FieldScreen.units.size(); other++) {
                Creature enemy = (Creature) FieldScreen.units.elementAt(other);
                if (enemy.typeId != placed.depth || enemy.hp <= 0) {
                    continue;
                }
                GameData.drawIcon(pGraphics, quest.depth, pX, pY, constants[3]);
                return;
            }
        }
    }

    // Decodes an obfuscated string and verifies its trailing 16-bit checksum.
    private static String decode(byte[] pBlob) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        // The last two bytes are a big-endian 16-bit checksum of the decoded payload. A mismatch
        // or a UTF-8 failure returns the empty string.
        int payloadLen = pBlob.length - 2;
        byte[] buf = new byte[payloadLen];
        byte[] key = {};
        for (int i = 0; i < payloadLen; i++) {
            buf[i] = (byte) ((pBlob[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLen; i++) {
            checksum = checksum * 31 + (buf[i] & 0xff) & 0xffff;
        }
        if (checksum != ((pBlob[payloadLen] & 0xff) << 8 | pBlob[payloadLen + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(buf, 0, payloadLen, "UTF-8");
        } catch (Exception failure) {
            return "";
        }
    }

    @Override
    public void paint(Graphics pGraphics) {
        if (opaque != opaque) {
            int unused = opaque;
        }
        // Only negative types are culled. Such a marker is skipped when x + range / constants[1]
        // lies left of the camera's currentX, or x - range / constants[1] lies past currentX +
        // screenWidth. The vertical position is never checked.
        if (this.type < 0
                && (this.posX * Sprite.screenHeight + this.range / constants[1]
                < Camera.getInstance().currentX
                || this.posX * Sprite.screenHeight - this.range / constants[1]
                > Camera.getInstance().currentX + GameState.screenWidth)) {
            return;
        }
        int screenX = this.posX * Sprite.screenHeight;
        int screenY = this.posY * Sprite.screenHeight;
        // Types that are not listed here draw nothing.
        switch (this.type) {
            case -10:
            case -3:
                // Types -10 and -3 share the field cursor image.
                pGraphics.drawImage(FieldScreen.cursorImage, screenX, screenY, constants[2]);
                break;
            case -9:
                // Nothing is drawn while no panel is open. The icon sits panel.height -
                // constants[5] pixels below the marker.
                if (GameState.panel != null) {
                    pGraphics.drawImage(LevelMap.hudImage, screenX, screenY, constants[3]);
                    GameData.drawIcon(pGraphics, constants[4], screenX,
                            screenY + GameState.panel.height - constants[5], constants[6]);
                }
                break;
            case -8:
                drawPlacedAt(pGraphics, screenX, screenY, FieldScreen.shopItems);
                break;
            case -7:
                drawPlacedAt(pGraphics, screenX, screenY, FieldScreen.enemyItems);
                break;
            case -6:
                // Frame constants[7] is the base. A second frame is added on top while
                // PlayerState.active differs from constants[8].
                FieldScreen.tooltipPanel.drawFrame(constants[7], screenX, screenY, constants[7], constants[3], pGraphics);
                if (PlayerState.active != constants[8]) {
                    FieldScreen.tooltipPanel.drawFrame(constants[0], screenX, screenY, constants[7], constants[3],
                            pGraphics);
                }
                break;
            case -5:
                // Follows the same pattern as type -6, controlled by Options.enabled.
                FieldScreen.titlePanel.drawFrame(constants[7], screenX, screenY, constants[7], constants[3], pGraphics);
                if (Options.enabled != constants[8]) {
                    FieldScreen.titlePanel.drawFrame(constants[1], screenX, screenY, constants[7], constants[3],
                            pGraphics);
                }
                break;
            case -2:
                // Drawn only while mode2 differs from constants[8]. The player's state picks the
                // fourth argument: constants[1] in the default state and constants[7] otherwise.
                if (FieldScreen.mode2 != constants[8]) {
                    FieldScreen.tileImage.drawFrame(
                            FieldScreen.currentFrame,
                            screenX,
                            screenY,
                            ((Mover) GameMidlet.player).state == Mover.defaultState ? constants[1] : constants[7],
                            constants[3],
                            pGraphics);
                }
                break;
            case 0:
                GameData.drawIcon(pGraphics, constants[9], screenX, screenY, constants[6]);
                break;
        }
    }
}
