package unnamed;

import javax.microedition.lcdui.Graphics;

// The game server hosts the player can pick from, and the picked one; HOSTS holds their ids and
// HOST_NAMES their names, in the same order (the program's texts, which stay hidden: none here).
public final class ScreenRegion {
    /**
     * No real host id may be -1, or picking that host would read as no pick.
     */
    private static final int NONE = -1;

    public static int[] HOSTS = new int[0];
    public static String[] HOST_NAMES = new String[0];
    private static int selected = NONE;

    public static int selectedHost() {
        return selected;
    }

    // Picking the picked host again drops the choice; the connect goes to the picked host's address.
    public static void selectHost(int host) {
        // Toggles the pick. With 3 picked, selectHost(3) gives NONE and selectHost(5) gives 5.
        selected = selected == host ? NONE : host;
        // With no pick, the address is looked up for the empty label that hostLabel returns.
        SocketConnection2.serverAddress = HudRenderer.addressOf(hostLabel(selected));
    }

    /**
     * The first matching id wins; unknown ids and NONE give an empty label. HOST_NAMES must be at
     * least as long as HOSTS.
     */
    public static String hostLabel(int host) {
        for (int i = 0; i < HOSTS.length; i++) {
            if (HOSTS[i] == host) {
                return HOST_NAMES[i];
            }
        }
        return "";
    }

    // Writes the picked host's name on the HUD line at y and returns where the next line goes.
    public static int draw(Graphics g, int y) {
        String label = hostLabel(selected);
        // Without a label nothing is drawn and no line is used.
        if (label.length() == 0) {
            return y;
        }
        HudRenderer.drawText(g, label, y);
        return y + GameState.boldFont.getLineHeight();
    }
}
