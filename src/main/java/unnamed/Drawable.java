/*
 * Supplies paint and reset methods whose bodies never touch the graphics context or any instance
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Drawable {

    private static int opaqueFlag;

    public void paint(Graphics g) {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
    }

    public void reset() {
        if (opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag;
    }
}
