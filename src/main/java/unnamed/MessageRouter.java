package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hands a message from another player to the running task, as server messages are handed to it
 * (Validator.check); the last message a task took is written on the HUD.
 */
public final class MessageRouter {
    private static String lastMessage;

    /**
     * True only when a running task takes the message, and only then is it kept for draw. source
     * and tag are not read.
     */
    public static boolean route(int source, String msg, String tag) {
        Task task = TaskRunner2.peek();
        if (task == null || msg == null || !task.handleCommand(msg)) {
            return false;
        }
        lastMessage = msg;
        return true;
    }

    public static int draw(Graphics g, int y) {
        String text = lastMessage;
        if (text == null) {
            return y;
        }
        HudRenderer.drawText(g, text, y);
        return y + 14;
    }
}
