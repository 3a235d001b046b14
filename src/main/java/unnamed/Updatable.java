/*
 * Base for objects updated and painted over time, which join the GameState.updatables list through
 * register and leave it through unregister. Each new instance starts with active and ticks set
 * from two constants. updateStrings_2 decodes a byte table into aString, and UpadateA_1 packs it
 * into constants, four chars per int; inita runs these steps in that order while the class loads.
 * Because static initialization finishes before any instance is created, the constructor can read
 * the constants.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//-----------------------------------------------------------------------
// Represent something which should be updated over time
//-----------------------------------------------------------------------
public abstract class Updatable
{
   //-----------------------------------------------------------------------
   public boolean			active;
   
   //-----------------------------------------------------------------------
   public short		   ticks;
   
   private static int [] constants = inita();
   //-----------------------------------------------------------------------
   public Updatable()
   {
      // Any nonzero constant makes new instances start active.
      active = constants[0] != 0;
      
      // The cast keeps only the low 16 bits, so a constant of 70000 would become 70000 - 65536 =
      // 4464.
      ticks = (short)constants[1];
   }
   
   //-----------------------------------------------------------------------
   public abstract void update();
   
   //-----------------------------------------------------------------------
   // And draw ourselves
   public abstract void paint( final Graphics g );
   
   //-----------------------------------------------------------------------
   // Register and unregister this Updatable in the GameState list
   public final void register() { GameState.updatables.addElement( this ); }
   
   /**
    * Unlike register, unregister is not final, so subclasses may override it.
    */
   public void unregister() { GameState.updatables.removeElement( this ); }

    //-----------------------------------------------------------------------

    private static void updateStrings_2() {
       byte[] value = {};
       aString = decodeString18(value);
    }

    private static void UpadateA_1() {
       String encoded = aString;
       // A string of seven chars gives only one int, because the division rounds down.
       constants = new int[encoded.length() / 4];

       for (int index = 0; index < constants.length; index++) {
          constants[index] = (encoded.charAt(index * 4) << 24) |
                  (encoded.charAt(index * 4 + 1) << 16) |
                  (encoded.charAt(index * 4 + 2) << 8) |
                  (encoded.charAt(index * 4 + 3));
       }
    }

    private static int[] inita() {
       updateStrings_2();
       UpadateA_1();
       return constants;
    }

    private static String decodeString18(byte[] value) {
        byte[] decoded = new byte[value.length - 2];
        byte[] key = {};

        for (int i = 0; i < decoded.length; i++) {
            int k = i * 13 & 0xFF;
            // The mask combines i*13, kept to a byte, with the key byte at (i*7+3) & 0xf.
            k ^= key[i * 7 + 3 & 0xf] & 0xFF;
            decoded[i] = (byte) ((value[i] & 0xFF) ^ k);
            decoded[i] = (byte) ((decoded[i] & 0xFF) - (key[i & 0xf] & 0xFF));
        }

        int expectedChecksum = ((value[value.length - 2] & 0xFF) << 8) | (value[value.length - 1] & 0xFF);
        int actualChecksum = 0;
        for (int i = 0; i < decoded.length; i++) {
            // With payload bytes 1 and 2, the hash goes 1, then 33; a longer payload wraps at
            // 65536.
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

    /**
     * Declared without an initializer, so the value written while constants is built is not reset
     * afterward.
     */
    private static String aString;

};
