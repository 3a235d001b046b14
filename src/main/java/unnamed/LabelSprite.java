package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Transient text label and/or image shown in the game world
// After an optional delay it moves vertically each tick and removes itself
// from the global sprite list once its age passes a limit
public final class LabelSprite
{
    // Text to display
    private String label = "";

    // Image to display (null if none)
    private Image image;

    // Position, multiplied by the current scale when drawn
    private int posX;
    private int posY;

    // Ticks elapsed since the delay ran out
    private int age;

    // Selects the font when animated is set (0 = bold font)
    private byte style;

    // Ticks to wait before the sprite is updated and drawn
    private int delay;

    // Whether the text uses one of the alternative fonts; an image is then not drawn
    private boolean animated;

    // Icon ids drawn above the text when there is no image
    private short leftIcon;
    private short rightIcon;

    // Vertical movement per tick
    private byte speed;

    // Packed constants
    private static int opaqueFlag;
    private static String packedText;
    private static int[] packedNumbers;

    static
    {
        initText();

        initNumbers();
    }

    /**
     * Constructor for a sprite showing a signed amount, an image and icons
     * Amount displayed with "+" prefix if positive, nothing if zero
     */
    public LabelSprite(int x, int y, int amount, int riseSpeed, Image img, int startDelay, int leftIconId, int rightIconId)
    {

        // Default display settings
        animated = packedNumbers[0] != 0;
        style = (byte) packedNumbers[1];
        leftIcon = (short) packedNumbers[1];
        rightIcon = (short) packedNumbers[1];

        // Set initial values
        delay = startDelay;
        speed = (byte) riseSpeed;
        posX = x;
        posY = y;

        // Format amount with "+" prefix if positive, empty if zero
        if (amount > 0)
        {
            label = "+";
        }

        label = label + amount;

        // No label text if amount is zero
        if (amount == 0)
        {
            label = "";
        }

        // Apply image and icon settings
        image = img;
        animated = packedNumbers[0] != 0;
        style = (byte) packedNumbers[1];
        leftIcon = (short) leftIconId;
        rightIcon = (short) rightIconId;
    }

    /**
     * Constructor for text-only sprite (no images)
     */
    public LabelSprite(int x, int y, String text, int riseSpeed, int textStyle, int startDelay)
    {
        // Default display settings (will be overridden below)
        animated = packedNumbers[0] != 0;
        style = (byte) packedNumbers[1];
        leftIcon = (short) packedNumbers[1];
        rightIcon = (short) packedNumbers[1];

        // Set from parameters
        delay = startDelay;
        speed = (byte) riseSpeed;
        posX = x;
        posY = y;
        label = text;
        age = packedNumbers[0];
        animated = packedNumbers[2] != 0;
        style = (byte) textStyle;
        leftIcon = (short) packedNumbers[1];
        rightIcon = (short) packedNumbers[1];
    }

    // ===== TEXT DECODING =====

    private static void initText()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }


        byte[] data = {};


        packedText = decodeText(data);
    }

    // ===== ANIMATION/UPDATE =====

    /**
     * Update sprite animation for one game tick
     * Handles delay, movement, and auto-removal
     */
    public final void update()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }


        // If still in delay phase, just count down and return
        if (delay > 0)
        {
            delay -= packedNumbers[2];
            return;
        }

        // Increment animation age
        age += packedNumbers[2];

        // Remove sprite after lifetime expires
        if (age > packedNumbers[3])
        {
            // Clear image reference for garbage collection
            image = null;

            // Remove from global sprite list
            GameState.sprites.removeElement(this);
        }

        // Move by a multiple of the speed while young, then by the speed itself
        if (age < packedNumbers[4])
        {
            posY += packedNumbers[5] * (speed);
        }
        else
        {
            posY += speed;
        }
    }

    // ===== TEXT DECODING UTILITY =====

    /**
     * Decode obfuscated text data
     * Format: [encoded bytes] [checksum high byte][checksum low byte]
     * Returns decoded string or empty string if checksum fails
     */
    private static String decodeText(byte[] encoded)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        // Last 2 bytes are the checksum
        // Decode all bytes except last 2
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];

        // Cipher key
        byte[] key = {};

        // Step 1: XOR and subtract with position-based and key values
        for (int i = 0; i < length; ++i)
        {
            decoded[i] = (byte) (
                (encoded[i] & 255
                    ^ i * 13 & 255
                    ^ key[i * 7 + 3 & 15] & 255)
                    - (key[i & 15] & 255) & 255);
        }

        // Step 2: Verify checksum
        int checksum = 0;


        for (int i = 0; i < length; ++i)
        {
            checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
        }


        int expected = ((encoded[length] & 255) << 8) | (encoded[length + 1] & 255);
        if (checksum != expected)
        {
            return "";                // Checksum mismatch = corrupted data
        }

        // Convert decoded bytes to string
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e)
        {
            return "";                // Failed to create string
        }
    }

    // ===== TEXT PARSING =====

    /**
     * Parse packed text string into integer array
     * Each 4 characters encode one integer of 32 bits
     * Format: char[0]<<24 | char[1]<<16 | char[2]<<8 | char[3]
     */
    private static void initNumbers()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }


        String text = packedText;


        int count = text.length() / 4;
        packedNumbers = new int[count];

        // Extract integers from 4-char sequences
        for (int i = 0; i < count; ++i)
        {
            packedNumbers[i] = (
                text.charAt(i * 4) << 24
                    | text.charAt(i * 4 + 1) << 16
                    | text.charAt(i * 4 + 2) << 8
                    | text.charAt(i * 4 + 3)
            );
        }
    }

    // ===== RENDERING =====

    /**
     * Render the sprite with text and/or icons
     * Scale depends on the game state; font depends on the animated flag and style
     */
    public final void paint(Graphics graphics)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }


        // Redraw the screen first while in screen 3
        if (GameState.currentScreen == GameScreen3.instance)
        {
            GameState.drawScreen(graphics);
        }

        // Don't render if still in delay phase
        if (delay > 0)
        {
            return;
        }

        // Determine scaling factor based on game state
        int scale = BaseScreen3.stepSize;

        if (
            GameState.currentScreen == GameCore.instance
                && (GameState.pointerDown || GameState.pointerPressed)
                ||
                GameState.currentScreen == GameScreen3.instance
        )
        {
            scale = packedNumbers[2];
        }

        // Choose font based on animated flag and style
        TextRenderer renderer = GameState.font;

        if (animated)
        {
            if (style == 0)
            {
                renderer = GameState.boldFont;
            }
            else
            {
                byte styleValue = style;

                renderer = GameState.font;
            }
        }

        // Render text label at scaled position
        TextRenderer target = renderer;
        String text = label;
        int drawX = posX * scale;
        int drawY = posY * scale;

        target.drawText(graphics, text, drawX, drawY, packedNumbers[6]);

        // If no image, check for icons to render
        if (image == null)
        {
            // Render left icon if set
            if (leftIcon != packedNumbers[1])
            {
                // Draw scaled icon with vertical offset above the text
                GameDataStore.drawItemImage(
                    graphics,
                    leftIcon,
                    scale * posX,
                    scale * (posY - packedNumbers[7]),
                    packedNumbers[8]
                );
                return;
            }

            // Else render right icon if set
            if (rightIcon != packedNumbers[1])
            {
                // Draw scaled icon at same position as left icon
                GameData.drawIcon(
                    graphics,
                    rightIcon,
                    scale * posX,
                    scale * (posY - packedNumbers[7]),
                    packedNumbers[8]
                );
            }

            return;
        }

        // Render image sprite if present and not animated
        if (!animated)
        {
            graphics.drawImage(
                image,
                posX * scale,
                posY * scale,
                packedNumbers[8]
            );
        }
    }
}
