/*
 * Shows a singleton message panel: paint draws a box and then each string in lines on its own row,
 * centring those marked with a "0" prefix. showIfNotEmpty makes it the active dialog only when
 * there is text, and event 0 closes all dialogs and discards the instance, so the next getInstance
 * builds a fresh one with an empty title. update does nothing, so the panel is static while it is
 * shown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageBox2
    extends BaseScreen3
{

    private static MessageBox2 instance;
    /**
     * Set by callers, and not drawn by paint here.
     */
    public String title;
    /**
     * Must be non-null before paint runs, and every entry must be a String at least constants[3]
     * chars long, or substring throws.
     */
    public Vector lines;
    private boolean active;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Not read within this class.
     */
    public int scrollPosition;

    private static int[] constants;
    private static int guard;
    private static String encodedConstants;

    static
    {
        initStrings();
        initConstants();
    }

    private static void initConstants()
    {
        if (guard != guard) {
            int i = guard;
        }
        String e = encodedConstants;
        int n = e.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; i++) {
            constants[i] = ((e.charAt(i*4) << 24) | (e.charAt(i*4+1) << 16) |
                           (e.charAt(i*4+2) << 8) | e.charAt(i*4+3));
        }
    }

    private static void initStrings()
    {
        if (guard != guard) {
            int g = guard;
        }
        // Obfuscated strings
        encodedConstants = decodeString(new byte[]{});
    }

    /**
     * Same unmixing and checksum check as in the other screens; a mismatch gives an empty string.
     */
    private static String decodeString(byte[] data)
    {
        if (guard != guard) {
            int idx = guard;
        }
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] keyTable = {};
        int i;
        for (i = 0; i < len; i++) {
            byte encrypted = data[i];
            int mixed = (encrypted & 0xff) ^ ((i * 13) & 0xff);
            mixed = mixed ^ (keyTable[(i * 7 + 3) & 0xf] & 0xff);
            int decrypted = mixed - (keyTable[i & 0xf] & 0xff);
            buf[i] = (byte)(decrypted & 0xff);
        }
        int checksum = 0;
        for (i = 0; i < len; i++) {
            checksum = (checksum * 31 + (buf[i] & 0xff)) & 0xffff;
        }
        int expected = ((data[len] & 0xff) << 8) | (data[len + 1] & 0xff);
        if (checksum != expected) return "";
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public MessageBox2()
    {
        title = "";
        active = constants[0] != 0;
        panelY = constants[0];
        // Registers itself as the listener, so picking this item reaches onEvent, where key 0
        // closes the box.
        primaryItem = new MenuItem(StringTable.statusOk, constants[0], this);
    }

    @Override
    public final void paint(Graphics g)
    {
        if (guard != guard) {
            int idx = guard;
        }
        GameState.boardRenderer.drawPanel(g, panelX, panelY, panelWidth, panelHeight, constants[0]);
        // First row offset: panel top plus border and touch zone, less part of the row height;
        // each later row moves down by one heldKey.
        int y = panelY + TextPicker.borderColor + (constants[1] + BaseScreen3.touchZone - BaseScreen3.heldKey / constants[2]);
        for (int i = constants[0]; i < lines.size(); i++)
        {
            String s = (String)lines.elementAt(i);
            // A leading "0" marks a centered line
            if (s.substring(constants[0], constants[3]).equals("0"))
            {
                GameState.font.drawText(g, s.substring(constants[3]), panelX + panelWidth / constants[2], (y + constants[4] + BaseScreen3.heldKey / constants[2]) - BaseScreen3.pendingKey / constants[2], constants[2]);
            } else
            {
                GameState.font.drawText(g, s, panelX + constants[5], y + constants[4], constants[0]);
            }
            y += BaseScreen3.heldKey;
        }

        super.paint(g);
    }

    @Override
    public final void update()
    {
        if (guard != guard) {
            int idx = guard;
        }
    }

    @Override
    public final void onEvent(int key)
    {
        if (guard != guard) {
            int idx = guard;
        }
        switch (key)
        {
            default:
                break;

            case 0:
                GameState.closeAll();
                // Dropping the singleton means any lines or title set before are lost on the next
                // getInstance.
                instance = null;
                break;
        }
    }

    public final void showIfNotEmpty()
    {
        if (guard != guard) {
            int idx = guard;
        }
        // A null or empty list leaves the current active dialog untouched.
        if (lines == null || lines.size() <= 0)
        {
            return;
        } else
        {
            GameState.activeDialog = this;
            return;
        }
    }

    public static MessageBox2 getInstance()
    {
        if (guard != guard) {
            int idx = guard;
        }
        if (instance == null)
            instance = new MessageBox2();
        return instance;
    }
}
