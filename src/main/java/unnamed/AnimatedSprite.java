/*
 * Draws one animation frame as a set of parts cut from a single sprite sheet, and builds its int
 * constants when the class loads. drawFrame maps the frame number through animIndices to a
 * MeshData. For each part it finds the SpriteFrame whose flags equal the part's color index and
 * blits that region at the part's offset, with every source and destination value multiplied by
 * BaseScreen3.stepSize. The framePack initializer calls initIntAndString, which decodes the byte
 * table into frameString and then unpacks it four chars per int.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//-----------------------------------------------------------------------
// An image animation drawn from regions of a sprite sheet
//-----------------------------------------------------------------------
public final class AnimatedSprite
{
    //-----------------------------------------------------------------------
    public Image     sheet; // The sprite sheet
    public MeshData[] animations; // Animation information
    public short     regionCount;
    public SpriteFrame[] regions;

    private static String frameString = null;
    private static int[] framePack = initIntAndString();

    public byte[] animIndices;
    //-----------------------------------------------------------------------
    public final void drawFrame(final Graphics g, final int x, final int y, final int frame) {
       // frame is an index into animIndices, and the byte stored there picks the MeshData, so
       // several frames can share one keyframe.
       MeshData keyFrame = animations[animIndices[frame]];

       for (int i = framePack[0]; i < keyFrame.yCoords.length; i++) {
          final byte colorIndex =  keyFrame.colorIndices[i];
          SpriteFrame sf = null;

          // Find the region whose flags match this part's index
          for (int j = framePack[0]; j < regions.length; j++) {
             // The first region whose flags equal the part's color index is used; later regions
             // with the same flags are never reached.
             if (regions[j].flags == colorIndex) {
                sf = regions[j];
                break;
             }
          }
          // The horizontal offset is read from yCoords and the vertical one from xCoords, both
          // scaled like the base position: with stepSize 2, x 10 and yCoords[i] 3, the region's x
          // is 20 + 6 = 26.
          g.drawRegion(sheet, sf.destX * BaseScreen3.stepSize, sf.destY * BaseScreen3.stepSize, sf.srcWidth * BaseScreen3.stepSize, sf.srcHeight * BaseScreen3.stepSize, framePack[0], x * BaseScreen3.stepSize + keyFrame.yCoords[i] * BaseScreen3.stepSize, y * BaseScreen3.stepSize + keyFrame.xCoords[i] * BaseScreen3.stepSize, framePack[0]);
       }
    }

    private static void initString_1() {
        byte[] value = {-16, 59, -93, 112, 0, 0};
        frameString = decodeString8(value);
    }

    private static void initIntArray_1() {
        String encoded = frameString;
        framePack = new int[encoded.length() / 4];

        for (int i = 0; i < framePack.length; i++) {
            framePack[i] = (encoded.charAt(i * 4) << 24) |
                    (encoded.charAt(i * 4 + 1) << 16) |
                    (encoded.charAt(i * 4 + 2) << 8) |
                    (encoded.charAt(i * 4 + 3));
        }
    }

    private static int[] initIntAndString() {
        // The string must be decoded first, because initIntArray_1 reads frameString and would
        // fail on null.
        initString_1();
        initIntArray_1();
        return framePack;
    }

    private static String decodeString8(byte[] value) {
        // The last two bytes of value hold a checksum, so only the bytes before them are decoded;
        // the six-byte table here gives four payload bytes.
        byte[] decoded = new byte[value.length - 2];
        byte[] key = {};

        for (int i = 0; i < decoded.length; i++) {
            int k = i * 13 & 0xFF;
            k ^= key[i * 7 + 3 & 0xf] & 0xFF;
            decoded[i] = (byte) ((value[i] & 0xFF) ^ k);
            decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xf] & 0xFF));
        }

        int expectedChecksum = ((value[value.length - 2] & 0xFF) << 8) | (value[value.length - 1] & 0xFF);
        int actualChecksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            // Rolling hash kept to 16 bits: payload bytes 1 and 2 give 1, then 1*31 + 2 = 33,
            // which must equal the big-endian pair at the end of value or the result is "".
            actualChecksum = ((actualChecksum * 31) + (decoded[i] & 0xFF)) & 0xffff;
        }

        if (expectedChecksum != actualChecksum) {
            return "";
        }

        try {
            return new String(decoded, 0, decoded.length, "UTF-8");
        } catch (Exception ignored) {
            return "";
        }
    }
   // ---------------------------------------------------------------------    
};
