package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite sheet class for 2D game engine
// Handles loading and rendering multi-frame sprite sheets and tile sets
public final class SpriteSheet
{
    // Image containing all frames for this sprite sheet
    public Image sheet;

    // Width of each individual frame in pixels
    public int frameWidth;

    // Height of each individual frame in pixels
    public int frameHeight;

    // Total number of frames in the sheet (vertically arranged)
    public int frameCount;

    // Number of frames side by side in one row of the sheet
    public int columns;

    // ===== TEXT AND NUMBER DECODING DATA =====
    // Packed constants: packedText stores 4 characters per integer
    // Each int stores: char[0]<<24 | char[1]<<16 | char[2]<<8 | char[3]
    private static String packedText;
    private static int[] packedNumbers;
    private static int opaqueFlag;

    // ===== STATIC INITIALIZATION =====
    // Initialize text and number decoding at class load time
    static
    {
        initText();               // Decode packed text strings
        initNumbers();            // Convert packed text to integer values
    }

    // ===== CONSTRUCTOR =====

    /**
     * Constructor for SpriteSheet
     * Automatically calculates frameCount by dividing image height by frameHeight
     *
     * @param img         The source image containing all frames vertically stacked
     * @param frameWidth  Width of each frame in pixels
     * @param frameHeight Height of each frame in pixels
     */
    public SpriteSheet(Image img, int frameWidth, int frameHeight)
    {
        // Store the image and frame dimensions
        sheet = img;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        // Calculate total frames by dividing vertical height by frame height
        frameCount = sheet.getHeight() / frameHeight;
        columns = sheet.getWidth() / frameWidth;
    }

    // ===== TEXT DECODING =====

    /**
     * Initialize packed text string from byte array
     * Called once at class initialization to decode obfuscated constants
     */
    private static void initText()
    {
        // Opaque predicate; never true
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // Create encoded text as byte array
        byte[] encodedBytes = {(byte) 73, (byte) 105, (byte) 170, (byte) 33, (byte) 0, (byte) 0};

        // Decode the bytes into a string
        packedText = decodeText(encodedBytes);
    }

    // ===== FRAME RENDERING =====

    /**
     * Draw a specific frame from the sprite sheet
     * Validates frame index and uses Graphics.drawRegion for rendering
     *
     * @param frameIndex Which frame to draw (0-based index)
     * @param x          Screen X position
     * @param y          Screen Y position
     * @param animFrame  Transform (rotation/mirror)
     * @param alpha      Anchor point
     * @param g          Graphics context
     */
    public final void drawFrame(int frameIndex, int x, int y, int animFrame, int alpha, Graphics g)
    {
        // Opaque predicate; never true
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // Validate frame index is within valid range
        if (frameIndex < 0 || frameIndex >= frameCount)
        {
            return;                   // Skip invalid frames
        }

        // Draw the frame using Graphics.drawRegion
        // Parameters: image, sourceX, sourceY, width, height, transform, destX, destY, anchor
        g.drawRegion(
            sheet,                      // Source image
            packedNumbers[0],                 // Source X
            frameIndex * frameHeight,   // Source Y (frame position in sheet)
            frameWidth,                 // Width of region to copy
            frameHeight,                // Height of region to copy
            animFrame,                      // Transform (rotation/mirror)
            x,                          // Destination X on screen
            y,                          // Destination Y on screen
            alpha                           // Anchor point for positioning
        );
    }

    /**
     * Draw the cell at (col, row) if it lies inside the sheet
     *
     * @param col Column in the sprite sheet
     * @param row Row in the sprite sheet
     * @param x   Screen X position
     * @param y   Screen Y position
     * @param g   Graphics context
     */
    public final void drawCell(int col, int row, int x, int y, Graphics g)
    {
        // Opaque predicate; never true
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // Validate column and row are within valid bounds
        if (
            // Column must be within the sheet's columns
            col >= 0
                && col < columns

                // Row must be within sheet height
                && row >= 0
                && row * frameHeight < sheet.getHeight()

                // Region must fit within sheet width
                && col * frameWidth + frameWidth <= sheet.getWidth()
        )
        {
            // Draw the specified cell (col, row) using drawRegion
            g.drawRegion(
                sheet,                      // Source image
                col * frameWidth,           // Source X (column position)
                row * frameHeight,          // Source Y (row position)
                frameWidth,                 // Width of region
                frameHeight,                // Height of region
                packedNumbers[0],                   // Transform
                x,                          // Destination X
                y,                          // Destination Y
                packedNumbers[0]                    // Anchor
            );
        }
    }

    // ===== NUMBER PARSING =====

    /**
     * Initialize packed numbers array from the decoded text
     * Converts each 4-character string into a 32-bit integer
     * Format: char[0]<<24 | char[1]<<16 | char[2]<<8 | char[3]
     */
    private static void initNumbers()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        String text = packedText;

        // Calculate how many integers were packed (each needs 4 characters)
        int nCount = text.length() / 4;
        packedNumbers = new int[nCount];

        // Convert each group of 4 characters to an integer
        for (int i = 0; i < nCount; ++i)
        {
            packedNumbers[i] =
                (
                    text.charAt(i * 4) << 24
                        | text.charAt(i * 4 + 1) << 16
                    | text.charAt(i * 4 + 2) << 8
                    | text.charAt(i * 4 + 3)
                );
        }
    }

    // ===== STATIC FACTORY METHOD =====

    /**
     * Static factory method to load a sprite sheet
     * Combines ImageArchive.getImage with SpriteSheet creation
     *
     * @param filenameKey Name/key of the image
     * @param frameWidth  Width of each frame in pixels
     * @param frameHeight Height of each frame in pixels
     * @return New SpriteSheet instance
     */
    public static SpriteSheet load(String filenameKey, int frameWidth, int frameHeight)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        // Load the image
        Image img = ImageArchive.getImage(filenameKey);

        // Create and return a new SpriteSheet wrapper
        return new SpriteSheet(img, frameWidth, frameHeight);
    }

    // ===== TEXT DECODING UTILITY =====

    /**
     * Decode obfuscated text data
     * Format: [encoded bytes] [checksum high byte][checksum low byte]
     * Returns decoded string or empty string if checksum fails
     */
    private static String decodeText(byte[] encoded)
    {
        // Opaque predicate; never true
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // Last 2 bytes are the checksum
        // Decode all bytes except the last 2
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];

        // Cipher key
        byte[] key = {};

        // Step 1: XOR and subtract with position-based and key values
        for (int i = 0; i < length; ++i)
        {
            decoded[i] = (byte) (
                (
                    // encoded byte
                    encoded[i] & 255
                        ^ i * 13 & 255                 // Position-based XOR (i * 13 pattern)
                        ^ key[i * 7 + 3 & 15] & 255    // Key selector with *7+3 pattern
                )
                    - (key[i & 15] & 255) & 255         // Subtract key value
            );
        }

        // Step 2: Verify checksum
        int checksum = 0;

        // Calculate checksum: hash = (hash * 31 + byte) & 0xFFFF
        for (int i = 0; i < length; ++i)
        {
            checksum = checksum * 31 + (decoded[i] & 255) & 0xFFFF;
        }

        // Extract expected checksum from last 2 bytes
        int expectedDue = ((encoded[length] & 255) << 8) | (encoded[length + 1] & 255);

        // If checksum doesn't match, data is corrupted
        if (checksum != expectedDue)
        {
            return "";
        }

        // Convert decoded bytes to string
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e)
        {
            return "";                // Failed to create string from bytes
        }
    }

    // ===== TILE RENDERING (ALTERNATIVE COORDINATE SYSTEM) =====

    /**
     * Draw a tile by column and row coordinates
     * Each tile has the frame size (frameWidth x frameHeight)
     *
     * @param col  Column position in the sprite sheet
     * @param row  Row position in the sprite sheet
     * @param x    Screen X position
     * @param y    Screen Y position
     * @param mode Anchor point
     * @param g    Graphics context
     */
    public final void drawTile(int col, int row, int x, int y, int mode, Graphics g)
    {
        // Opaque predicate; never true
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // Validate column is within bounds
        if (col >= 0 && col < columns)
        {
            // Draw the tile at column*frameWidth and row*frameHeight
            g.drawRegion(
                sheet,                      // Source image
                col * frameWidth,           // Source X based on column
                row * frameHeight,          // Source Y based on row
                frameWidth,                 // Width of tile
                frameHeight,                // Height of tile
                packedNumbers[0],                 // Transform
                x,                          // Destination X
                y,                          // Destination Y
                mode                            // Anchor
            );
        }
    }

    // ===== ROW RENDERING =====

    /**
     * Draw the frame at the given row without bounds checking
     *
     * @param row   Which row to draw (0-based)
     * @param x     Screen X position
     * @param y     Screen Y position
     * @param alpha Transform (rotation/mirror)
     * @param g     Graphics context
     */
    public final void drawRow(int row, int x, int y, int alpha, Graphics g)
    {
        // Opaque predicate; never true
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }

        // Draw one frame-sized region at the row using drawRegion
        g.drawRegion(
            sheet,                      // Source image
            packedNumbers[0],                 // Source X
            row * frameHeight,          // Source Y based on row
            frameWidth,                 // Width of region
            frameHeight,                // Height of region
            alpha,                          // Transform
            x,                          // Destination X
            y,                          // Destination Y
            packedNumbers[0]                   // Anchor
        );
    }
}
