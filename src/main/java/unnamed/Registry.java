/*
 * Shared static slots for a Registry instance, an avatar sprite sheet and an avatar image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Registry {

    public static Registry instance;
    public static SpriteSheet avatarSheet;
    public static Image avatarImage;
}
