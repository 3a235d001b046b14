package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The header line of the info area: the memory in use and the memory held, in kilobytes.
 */
public final class Profiler {
    /**
     * Returns the height used: 0 when hidden, otherwise 14. inScene is not read.
     */
    public static int drawHeader(Graphics graphics, boolean inScene, boolean hidden) {
        if (hidden) {
            return 0;
        }
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long used = total - runtime.freeMemory();
        // A shift of 10 divides by 1024, so 3,145,728 used of 4,194,304 bytes shows as
        // "3072/4096".
        HudRenderer.drawText(graphics, new StringBuffer().append(used >> 10).append('/').append(total >> 10).toString(), 0);
        return 14;
    }
}
