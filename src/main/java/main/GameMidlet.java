package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the program and holds its global values.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static String JAD_SERVER_URL = "";

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        JAD_SERVER_URL = valueOf(getAppProperty("Server-URL"));
        System.out.println("GameMidlet.startApp");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void showMessage(String caption, String text) {
        Display.getDisplay(instance).setCurrent(new Alert(caption, text, null, AlertType.INFO));
    }

    public static void showDialog(String title, String body) {
        Alert alert = new Alert(title, body, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(instance).setCurrent(alert);
    }

    private static String valueOf(String property) {
        return property == null ? "" : property;
    }
}
