package main;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CellData;
import unnamed.Config;
import unnamed.GameState;
import unnamed.IntroScene;
import unnamed.ProfileStore;
import unnamed.Settings;
import unnamed.Unit;

/**
 * The MIDlet that starts the program and holds its global values.
 */
public final class GameMidlet extends MIDlet {
    /**
     * Set in the constructor. quit, showMessage and showDialog read it, so they work only after
     * the platform has built the MIDlet.
     */
    public static GameMidlet instance;
    public static String JAD_SERVER_URL = "";

    // The player, its stats and the items the game keeps at hand.
    public static Unit player;
    public static CellData playerStats;
    public static Config config;
    public static Settings settings;
    public static ProfileStore profile;
    public static Vector tradeItems;
    // Hidden tables: the server list has one empty list per value of its two-way setting.
    public static int[][][] menuData = new int[2][0][];
    public static String[][][] textKeys = new String[0][][];
    public static String[][][] textValues = new String[0][][];

    // Values read and set by the game.
    public static String title;
    public static String configKey;
    public static String dataText;
    public static String gameTitleText;
    public static String primaryToken = "";
    public static String secondaryToken = "";
    public static String settingsText = "";
    public static String startupPrefix = "";
    public static String valuePrefix = "";
    public static byte settingsByte;
    public static int timeSeed;
    public static int appState;
    public static int clientCode;
    public static int clientMode;
    public static int deviceType;
    public static int gameMode;
    public static int lastCode;
    public static int mode;
    public static int screenMode;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after every pause. The check reuses the one canvas and only shows it
        // again, so no second game loop is started.
        if (GameState.instance == null) {
            GameState canvas = new GameState();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            Display.getDisplay(this).setCurrent(GameState.instance);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // The first screen the program shows: the intro, which loads the saves and goes on to the login.
    public void showFirstScreen() {
        // settings is taken from GameState, so the canvas built in startApp must exist before this
        // screen is shown.
        config = new Config();
        profile = new ProfileStore();
        settings = GameState.settings;
        player = new Unit();
        playerStats = new CellData();
        IntroScene.getInstance().show();
    }

    // Called once the resource pages are loaded; the code shows no work for this moment.
    public void onResourcesLoaded() {
    }

    public static void quit() {
        // destroyApp runs before notifyDestroyed, so its work is done before control goes back to
        // the platform.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void showMessage(String caption, String text) {
        // No timeout is set, so the alert closes after the device's default time.
        Display.getDisplay(instance).setCurrent(new Alert(caption, text, null, AlertType.INFO));
    }

    public static void showDialog(String title, String body) {
        Alert alert = new Alert(title, body, null, AlertType.CONFIRMATION);
        // FOREVER keeps the dialog up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(instance).setCurrent(alert);
    }
}
