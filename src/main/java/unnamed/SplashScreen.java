/*
 * Runs a short intro state before the board: show() clears entities, sets the elapsed counter to
 * config[0], releases music and loads an image from StringTable.lookupEntry() + imagePath. Each
 * update() adds config[1] to step; at step zero the map view is readied, and once step passes
 * config[2] the player's position is stored as the level spawn point and BoardScreen is shown.
 * paint() draws the map's back and front layers, the image only after step passes config[1], and
 * then the HUD.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class SplashScreen extends BaseScreen {
    private static int[] config;
    private static String configData;
    public static SplashScreen instance;
    public static javax.microedition.lcdui.Image image;
    public static boolean active;
    /**
     * Counts update calls in steps of config[1]; paint and update compare it with config entries.
     */
    public int step;
    private static String imagePath;
    private static int guard;

    /**
     * Builds the single instance on first call and returns it after that.
     */
    public static SplashScreen getInstance() {
        if ((guard != guard) || (guard != guard)) {
           guard = guard;
        }
        if (instance == null) {
            return instance = new SplashScreen();
        }
        return instance;
    }

    public SplashScreen() {
        step = config[0];
    }

    private static void initStrings() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        imagePath = decodeString(new byte[]{});
        configData = decodeString(new byte[]{});
    }

    // Packs every four chars of configData into one int.
    private static void initConfig() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        String s = configData;
        int[] result = new int[s.length() / 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }
        config = result;
    }

    static {
        // configData must be decoded before initConfig reads it; the constructor reads config, so
        // both run first.
        initStrings();
        initConfig();
    }

    @Override
    public final void show() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        GameState.entities.removeAllElements();
        GameState.elapsed = config[0];
        GameState.music.release();
        BoardScreen.listening = config[1] != 0;
        try {
            // On IOException the error is printed and image keeps its previous value.
            image = javax.microedition.lcdui.Image.createImage(StringTable.lookupEntry() + imagePath);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        super.show();
    }

    @Override
    public final void paint(Graphics graphics) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        GameState.mapView.drawBack(graphics);
        GameState.mapView.drawFront(graphics);
        if (step > config[1]) {
            graphics.drawImage(image, GameState.imageX, GameState.imageY / config[3], config[4]);
        }
        GameState.drawHud(graphics);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] input) {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        byte[] decoded = new byte[input.length - 2];
        byte[] key = new byte[]{};
        for (int i = 0; i < decoded.length; i++) {
            // Same per-byte transform as GridScreen: XOR with the low byte of i * 13 and a key
            // byte, minus a second key byte.
            decoded[i] = (byte) ((input[i] & 0xFF ^ (i * 13) & 0xFF ^ key[(i * 7 + 3) & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            checksum = 31 * checksum + (decoded[i] & 0xFF) & 0xFFFF;
        }
        // The last two input bytes, read big-endian, must equal the 16-bit hash or "" is returned.
        if (checksum != ((input[decoded.length] & 0xFF) << 8 | input[decoded.length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, decoded.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void update() {
        if ((guard != guard) || (guard != guard)) {
            guard = guard;
        }
        if (step > config[2]) {
            // The player's current position becomes the spawn point before the board screen takes
            // over.
            LevelMap.spawnX = ((Sprite) GameMidlet.player).posX;
            LevelMap.spawnY = ((Sprite) GameMidlet.player).posY;
            BoardScreen.getInstance().show();
        } else if (step == 0) {
            GameState.mapView.ready();
        }
        step = step + config[1];
    }
}
