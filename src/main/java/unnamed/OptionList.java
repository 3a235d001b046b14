package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The rows of the option lists that MenuBuilder2 builds: an option's label with its current value
 * after it.
 */
public final class OptionList {
    static final class OptionItem extends MenuItem {
        private final String value;

        OptionItem(String label, String value, Action action) {
            super(label, action);
            this.value = value;
        }

        @Override
        public final void draw(Graphics graphics, int x, int y) {
            super.draw(graphics, x, y);
            // A null value draws only the label.
            if (this.value != null) {
                // The value starts one space's width past the label, measured in the same font, so
                // the two do not overlap.
                GameState.font.drawText(graphics, this.value, x + GameState.font.measureWidth(this.label + " "), y, 0);
            }
        }
    }
}
