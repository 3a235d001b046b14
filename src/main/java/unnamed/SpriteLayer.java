/*
 * Draws one frame of a sprite by one of two paths chosen by the inherited kind field. Frames below
 * a threshold are cut from GameData's shared rect table; the others come from GameData's timed
 * image cache. Both paths place the frame at the per-frame offsets scaled by BaseScreen3.stepSize
 * and shift x when the frame is mirrored. The threshold and other numbers are unpacked from a
 * decoded string when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//-----------------------------------------------------------------------
// A sprite drawn from frames or images with per-frame offsets
//---------------------------------------------------------------------

public final class SpriteLayer extends Sprite2
{
    //-----------------------------------------------------------------------
    static private String spriteDataStr = null;
    private static int[] spriteLayerNames = initStrings();

    //-----------------------------------------------------------------------
   public byte layer2;
   /**
    * tileIds, offsetsX and offsetsY are indexed by the same frame number, so each must be longer
    * than any frame passed to draw.
    */
   public short[] tileIds;
   public byte[] offsetsX, offsetsY;
   public byte variant;

   //-----------------------------------------------------------------------
   // Mirrored drawing shifts the x position by the offset and the width
   //-----------------------------------------------------------------------
   @Override
   public final void draw(final Graphics g, final int frame, final int x, final int y, final int align)
   {
      // A kind equal to spriteLayerNames[0] draws nothing.
      if( kind == spriteLayerNames[0] )
      {}
      else if( kind < spriteLayerNames[1] )
      {
         // The frame's tile id selects a SpriteFrame from the shared GameData.rects table.
         final SpriteFrame _t = GameData.rects[ tileIds[ frame ] ];
         
         // With TRANS_MIRROR, x is pulled back by the scaled offset shifted left by
         // spriteLayerNames[3] plus the scaled rect width; otherwise spriteLayerNames[2] is
         // subtracted.
         GameData.drawRegionById( g, _t.spriteIndex, _t.destX, _t.destY, _t.srcWidth, _t.srcHeight, x + offsetsX[frame] * BaseScreen3.stepSize - (align == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR?(offsetsX[frame] * BaseScreen3.stepSize << spriteLayerNames[3]) + _t.srcWidth * BaseScreen3.stepSize:spriteLayerNames[2]), y + offsetsY[frame] * BaseScreen3.stepSize, align, spriteLayerNames[2] );
      }
      else if( kind >= spriteLayerNames[1] ){
         final SpriteImage _m;
         // A cached image whose flags equal spriteLayerNames[0] is skipped.
         if( ( _m = GameData.getTimedCacheB( tileIds[ frame ] ) ).flags != spriteLayerNames[0] )
         {
            // The mirror shift adds _m.width as it is, while the rect path scales srcWidth by
            // stepSize.
            g.drawRegion( _m.image, spriteLayerNames[2], spriteLayerNames[2], _m.width, _m.height, align, x + offsetsX[frame] * BaseScreen3.stepSize - (align == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR?(offsetsX[frame] * BaseScreen3.stepSize << spriteLayerNames[3]) + _m.width:spriteLayerNames[2]), y + offsetsY[frame] * BaseScreen3.stepSize, spriteLayerNames[2] );
         }
      }
   }

    private static void initString_1() {
        byte[] value = {};
        spriteDataStr = decodeString7(value);
    }

    private static void initIntArray_1() {
        String encoded = spriteDataStr;
        // Trailing chars beyond a multiple of four are dropped.
        spriteLayerNames = new int[encoded.length() / 4];

        for (int i = 0; i < spriteLayerNames.length; i++) {
            spriteLayerNames[i] = (encoded.charAt(i * 4) << 24) |
                    (encoded.charAt(i * 4 + 1) << 16) |
                    (encoded.charAt(i * 4 + 2) << 8) |
                    (encoded.charAt(i * 4 + 3));
        }
    }

    private static int[] initStrings() {
       // spriteDataStr must be set before initIntArray_1 reads it.
       initString_1();
       initIntArray_1();
       return spriteLayerNames;
    }

    private static String decodeString7(byte[] value) {
        byte[] decoded = new byte[value.length - 2];
        byte[] key = {};

        for (int i = 0; i < decoded.length; i++) {
            int k = i * 13 & 0xFF;
            k ^= key[i * 7 + 3 & 0xf] & 0xFF;
            decoded[i] = (byte) ((value[i] & 0xFF) ^ k);
            decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xf] & 0xFF));
        }

        // The last two bytes are read big-endian as the expected checksum.
        int expectedChecksum = ((value[value.length - 2] & 0xFF) << 8) | (value[value.length - 1] & 0xFF);
        int actualChecksum = 0;
        for (int i = 0; i < decoded.length; i++) {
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
