package unnamed;

import javax.microedition.lcdui.Graphics;

// The count of the running task on the HUD.
public final class PageSearchScreen {

    // Writes the count on the HUD line at y and returns where the next line goes.
    public static int drawCounter(Graphics g, int y) {
        Task task = TaskRunner2.peek();
        if (task == null) {
            return y;
        }
        int count = task.getCount();
        // A zero or negative count draws nothing and keeps y, as with no task.
        if (count <= 0) {
            return y;
        }
        HudRenderer.drawText(g, GameState.formatNumber(count), y);
        return y + 14;
    }
}
