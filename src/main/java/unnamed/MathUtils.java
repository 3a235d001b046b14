/*
 * Utility routines for a game MIDlet: saving and loading strings and byte arrays in RMS record
 * stores under a byte mask, building and editing images, integer trigonometry and distance, and
 * random helpers. The static initializer first decodes an embedded string into an int pool. Most
 * indices, bounds, flags and colours in the methods below are read from that pool, so the
 * initializer must finish before any method does real work. The sine table it fills feeds
 * buildTables, which derives the cosine and tangent tables; sin, cos and atan2Degrees read those,
 * so buildTables must run before them. loadSettings and updateChecksum connect the storage helpers
 * to other screens' static fields.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.GameMidlet;

public final class MathUtils 
{
    /**
     * Prepended to every key to form the record store name, so each key gets its own store.
     */
    private static String storePrefix;
    /**
     * Encoding used by saveText and loadText to turn strings into bytes and back.
     */
    private static String charsetName;
    
    /**
     * Output of decodeString that initConstants unpacks, four chars per int.
     */
    private static String packedConstants;
    /**
     * Int pool filled once by the static initializer and indexed throughout the class.
     */
    private static int[] constants;
    
    private static int guard;
    
    /**
     * Shared public generator behind randomPick, randomInt and randomAngle; other classes can draw
     * from the same sequence.
     */
    public static Random random = new Random();

    /**
     * Encodes with charsetName and hands the fresh byte array to saveRecord. Any failure, from an
     * unknown encoding to a RecordStoreException, is printed and swallowed, so the caller cannot
     * tell whether the save happened.
     */
    public static void saveText(String recordId, String data)
    {
        try
        {
            saveRecord(recordId, data.getBytes(MathUtils.charsetName));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
  
    /**
     * Opens the store named storePrefix plus key, reads one record, closes the store and unmasks
     * the bytes. Any exception, such as a missing store or record, gives null, which loadText
     * checks for.
     */
    public static byte[] loadRecord(String key) {
        try {
            // The boolean is openRecordStore's create-if-missing flag, read from the pool like the
            // other arguments.
            RecordStore store = RecordStore.openRecordStore(MathUtils.storePrefix.concat(String.valueOf(key)), constants[1]!=0);
			
            // Reads the record id held in constants[9]; saveRecord's setRecord uses the same id,
            // so the two sides must keep it in step.
            byte[] data = store.getRecord(constants[9]);
            store.closeRecordStore();
            // xorBytes changes the array returned by getRecord in place and returns that same
            // array.
            return xorBytes(data);
        } 
        catch (Exception ex) 
        {
            return null;
        }
    }
    
    /**
     * xorBytes masks the caller's array in place, so after this call data holds masked bytes; pass
     * a copy if the plain bytes are still needed. Open, write or close failures reach the caller
     * as RecordStoreException.
     */
    public static void saveRecord(String key, byte[] data) throws RecordStoreException 
    {
        data = xorBytes(data);
        
        RecordStore store = RecordStore.openRecordStore(MathUtils.storePrefix.concat(String.valueOf(key)), constants[9]!=0);
        
        // Overwrites the existing record when the store already holds one and adds the first
        // record otherwise, so repeated saves rewrite the record without growing the store.
        if (store.getNumRecords() > 0) 
        {
            // setRecord takes the id, the source array, an offset from the pool and the byte
            // count, here the whole array.
            store.setRecord(constants[9], data, constants[1], data.length);
        }
        else 
            store.addRecord(data, constants[1], data.length);
        
        store.closeRecordStore();
    }
    
    /**
     * Gives null when loadRecord found nothing. If charsetName cannot decode the bytes, it falls
     * back to the platform default encoding and does not fail.
     */
    public static String loadText(String key) 
    {
        byte[] data = loadRecord(key);
        if (data == null) return null;
        
        try 
        {
            return new String(data, MathUtils.charsetName);
        } 
        catch (Exception ex) 
        {
            return new String(data);
        }
    }
    
    // Stored records are XOR-masked in place; the same call masks and unmasks.
    private static byte[] xorBytes(byte[] data) {
        // A null array passes through unchanged, so loadRecord can return null for an empty
        // record.
        if (data != null) {
            // XOR with the same byte twice restores the value (x ^ k ^ k == x), which is why one
            // routine both masks on save and unmasks on load; the start index and the mask byte
            // come from the pool.
            for (int i = constants[1]; i < data.length; i++) data[i] ^= constants[10];
        }
        
        return data;
    }
    
    /**
     * Joins two byte arrays and decodes them as one encoded image, for when an image's bytes
     * arrive in two pieces. A null array throws, and bytes that do not form a valid image make
     * createImage throw.
     */
    public static Image joinImageData(byte[] data1, byte[] data2) 
    {
        byte[] combined = new byte[data1.length + data2.length];
        System.arraycopy(data1, constants[1], combined, constants[1], data1.length);
        System.arraycopy(data2, constants[1], combined, data1.length, data2.length);
        return Image.createImage(combined, constants[1], combined.length);
    }
    
    /**
     * Decodes the whole array as one encoded image, starting at the pool offset.
     */
    public static Image createImageFromBytes(byte[] data) 
    {
        return Image.createImage(data, constants[1], data.length);
    }

    /**
     * Class.getResourceAsStream resolves a name without a leading "/" against the package of
     * String, so callers should pass an absolute path; it returns null when the resource does not
     * exist.
     */
    public static InputStream getResourceStream(String path) {
        return "".getClass().getResourceAsStream(path);
    }

    /**
     * Copies the width by height rectangle at (x, y) into an ARGB buffer, with scan length equal
     * to width, and builds a new image from it. A 16 by 8 crop uses 128 ints, and a rectangle that
     * leaves the source bounds makes getRGB throw.
     */
    public static Image cropImage(int x, int y, int width, int height, Image image)
    {
        int[] pixels = new int[width * height];
        image.getRGB(pixels, constants[1], width, x, y, width, height);
        return Image.createRGBImage(pixels, width, height, constants[9]!=0);
    }
    
    // Integer square root of the squared distance, by Newton iteration.
    public static int distance(int x1, int y1, int x2, int y2)
    {
        // The squared sum overflows int once both coordinate differences reach about 32768, and
        // the result is then wrong.
        int squared = (x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2);
        // Coincident points skip the iteration, which would otherwise start from an estimate built
        // from zero.
        if (squared <= 0) return constants[1];

        // Initial estimate taken from the squared value; the loop below refines it.
        int result = (squared + constants[9]) / constants[8];

        do
        {
            int prev = result;
            // Each pass builds a new estimate from the previous one and from squared. There is no
            // cap on passes, so the loop runs until the exit test below holds.
            result = result / constants[8] + squared / (result << constants[9]);
            // Stops once two successive estimates differ by no more than a pool threshold, so the
            // result can be off by that much.
            if (Math.abs(prev - result) <= constants[9]) break;
        }
        while (true);

        return result;
    }
    
    /**
     * Filled by the static initializer; its layout is what buildTables mirrors to build
     * cosineTable.
     */
    private static short[] sineTable;
    /**
     * Null until buildTables runs, so sin and atan2Degrees throw before then.
     */
    private static short[] cosineTable;
    /**
     * Fixed-point ratios indexed like the other tables; atan2Degrees scans it for the first entry
     * that reaches a ratio.
     */
    private static int[] tanTable;
    
    /**
     * For each index from the pool start up to constants[2], the cosine entry mirrors the sine
     * table from the far end (index constants[2] - i), and the tangent entry divides sine by
     * cosine after a fixed-point shift. Entries above constants[2] keep their default of 0. Call
     * it once, after class initialization and before sin, cos or atan2Degrees.
     */
    public static void buildTables()
    {
        if (guard != guard) {
            int guard = MathUtils.guard;
        }
        
        cosineTable = new short[constants[0]];
        tanTable = new int[constants[0]];

        for (int i = constants[1]; i <= constants[2]; i++)
        {
            cosineTable[i] = sineTable[constants[2] - i];

            // A zero denominator stores a pool sentinel in place of dividing by zero.
            if (cosineTable[i] == 0)
            {
                tanTable[i] = constants[3];
            }
            else
            {
                // The shift by constants[4] puts each ratio on the same fixed-point scale that
                // atan2Degrees uses for its own ratio, so the two values compare directly.
                tanTable[i] = ((int)sineTable[i] << constants[4]) / (int)cosineTable[i];
            }
        }
    }
    
    /**
     * Adds or subtracts 360 at most once, so only angles within one turn of the range come back in
     * range: -30 gives 330, but -400 gives -40.
     */
    public static final int normalizeAngle(int angle)
    {
        if (guard != guard) {
            int guard = MathUtils.guard;
        }
        
        if (angle >= constants[7])
            angle -= 360;

        if (angle < 0)
            angle += 360;

        return angle;
    }
    
    /**
     * Folds the normalized angle into the first band by symmetry and reads cosineTable, negating
     * the result in the second and third bands.
     */
    public static final int sin(int angle)
    {
        if (guard != guard) {
            int guard = MathUtils.guard;
        }
        
        angle = normalizeAngle(angle);

        // First band, read directly from the table.
        if (angle >= 0 && angle < constants[2])
            return cosineTable[angle];

        // Second band, mirrored about constants[5] and negated.
        if (angle >= constants[2] && angle < constants[5])
            return -cosineTable[constants[5] - angle];

        // Third band, shifted back by constants[5] and negated.
        if (angle >= constants[5] && angle < constants[6])
            return -cosineTable[angle - constants[5]];

        // Remaining angles, mirrored from constants[7] with a positive sign.
        return cosineTable[constants[7] - angle];
    }
    
    /**
     * Folds the angle the same way as sin but reads sineTable; the result is positive in the first
     * two bands and negative in the last two.
     */
    public static final int cos(int angle)
    {
        if (guard != guard) {
            int guard = MathUtils.guard;
        }
        
        angle = normalizeAngle(angle);

        if (angle >= 0 && angle < constants[2])
            return sineTable[angle];

        if (angle >= constants[2] && angle < constants[5])
            return sineTable[constants[5] - angle];

        if (angle >= constants[5] && angle < constants[6])
            return -sineTable[angle - constants[5]];

        return -sineTable[constants[7] - angle];
    }
    
    // Looks up the angle whose tangent table entry first reaches |y/x|, then picks the quadrant.
    public static final int atan2Degrees(int x, int y)
    {
        if (guard != guard) {
            int guard = MathUtils.guard;
        }
        
        // A zero x would divide by zero below, so vertical vectors take the else branch.
        if (x != 0)
        {
            int angle = constants[1];
            // The same shift as tanTable puts the absolute ratio on its scale; a large y can
            // overflow during the shift.
            int ratio = Math.abs((y << constants[4]) / x);

            // Linear scan for the first tangent entry at or above the ratio. If no entry reaches
            // it, angle keeps its start value from the pool.
            for (int i = constants[1]; i <= constants[2]; i++)
            {
                if (tanTable[i] >= ratio)
                {
                    angle = i;
                    break;
                }
            }

            // The first-band angle found above is mapped into the quadrant given by the signs of x
            // and y.
            if (x < 0 && y >= 0)
                angle = constants[5] - angle;

            if (x < 0 && y < 0)
                angle += 180;

            if (x >= 0 && y < 0)
                angle = constants[7] - angle;

            return angle;
        }
        else
        {
            // Vertical vectors give one pool angle for y > 0 and another for y <= 0, including the
            // zero vector.
            return y > 0 ? constants[2] : constants[6];
        }
    }
    
    /**
     * Returns a new image in which every pixel whose ARGB value, alpha included, exactly equals
     * oldColor becomes a pool colour; the source image is not changed.
     */
    public static Image replaceColor(Image src, int oldColor)
    {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getRGB(pixels, constants[1], width, constants[1], constants[1], width, height);

        for (int i = constants[1]; i < pixels.length; i++)
        {
            if (pixels[i] == oldColor)
                pixels[i] = constants[11];
        }

        return Image.createRGBImage(pixels, width, height, constants[9]!=0);
    }
    
    /**
     * Returns value1 when nextInt draws 0 from a pool bound, otherwise value2.
     */
    public static int randomPick(int value1, int value2) 
    {
        if (guard != guard) {
            int guard = MathUtils.guard;
        }
        
        return random.nextInt(constants[8]) == 0 ? value1 : value2;
    }
    
    /**
     * Result lies in 0 to range - 1; Random.nextInt throws IllegalArgumentException for a range of
     * zero or less.
     */
    public static int randomInt(int range) 
    {
        if (guard != guard) {
            int guard = MathUtils.guard;
        }
        
        return random.nextInt(range);
    }
    
    public static int abs(int value)
    {
        return value >= 0 ? value : -value;
    }
    
    /**
     * range is not read. Java's % keeps the sign of the dividend, so the result can be negative
     * and lies strictly between -constants[8] and constants[8].
     */
    public static int randomAngle(int range)
    {
        return random.nextInt() % constants[8];
    }
    
    /**
     * Each field becomes null when its record is missing or unreadable, since loadText returns
     * null then; the keys come from other classes' fields.
     */
    public static void loadSettings()
    {
        GameMidlet.gameTitleText = loadText(TextPicker.gameTitle);
        Console.info = loadText(GameMidlet.dataText);
        GameScreen2.title = loadText(MathUtils.dataName);
    }
	
    /**
     * Starts highScore at a pool value, adds the hashCode of each FieldScreen command's label,
     * then saves through LoginScreen. The int sum wraps on overflow, and a null label throws.
     */
    public static void updateChecksum()
    {
        LoginScreen.highScore = constants[9];
        
        for (int i = constants[1]; i < FieldScreen.getInstance().commands.size(); i++)
        {
            MenuItem item = (MenuItem)FieldScreen.getInstance().commands.elementAt(i);
            LoginScreen.highScore += item.label.hashCode();
        }

        LoginScreen.getInstance().saveProgress();
    }

    /**
     * Must run before initConstants and before any storage call, because storePrefix, charsetName
     * and packedConstants are all set here.
     */
    private static void initStrings()
    {
        storePrefix = decodeString(new byte[] {});
        charsetName  = decodeString(new byte[] {});
        packedConstants = decodeString(new byte[] {
            -101, 66, -14, 16, -14, 39, 29, 74, -9, 89, 9, 57, -108, -80, 30, 88,
            -118, -33, -61, -81, -62, 119, 67, 58, -89, 105, 27, 79, -27, 37, -20, -1,
            59, -30, 77, -25, 18, -121, -67, -24, -105, 57, -87, 112, -8, 84, -62, -4,
            46, 115, -65, 12, 98, -108, 46, -103, 4, 12, -74, -93, -123, 69, 125, 109,
            -37, 2, -50, 63, -78, -25, -38, -118, 55, -103, 127, -109, 85, -75, -93, 93,
            -117, 82, -101, 111, -126, 55, 8, 122, -25, -87, 112, -61, 37, -27, -111, -115,
            123, -94, -89, 95, -46, 71, 118, 42, -41, 121, 100, 51, -11, -43, -57, -3,
            43, -14, -4, 28, 34, -105, -83, 3, -121, 9, -71, 33, 101, 5, 15, 45,
            -39, 124, 114, -1, 114, -84, -99, -54, 119, 28, 10, 83, -107, 117, 107, 29,
            -53, 18, 95, -70, 66, -9, -51, -81, 39, -23, 89, -34, -53, -91, 111, 77,
            -75, 98, -46, 31, -17, 95, 61, 106, 23, -88, 41, -13, 54, -98, -65, -67,
            107, -94, -30, 79, -31, -83, 109, 90, -57, 94, -7, 35, 6, -24, -49, -19,
            88, 70, 50, -65, 50, -108, 93, 10, -74, 74, -55, 19, -43, 33, 31, -35,
            8, 48, 66, -17, 2, 74, -115, -6, 102, 88, -103, 67, -91, 115, 47, 13,
            -8, 108, 18, -33, 82, -57, -58, -86, 87, -2, -85, 35, 117, 85, 127, 85,
            -85, 114, -67, -55, 2, 23, 45, -102, 62, -119, 57, -32, 7, 54, -113, -83,
            -101, 100, -14, 127, -15, 100, -100, 74, -9, 89, 34, -45, 21, -10, 34, 42,
            75, -110, 2, -125, -62, 119, 76, 121, 6, 105, -39, 3, -62, 37, -17, -54,
            -2, 82, 82, -97, 18, 97, -67, -22, -111, 57, -87, 115, -75, 52, 63, 61,
            -23, 35, 98, -49, 98, 55, -19, -38, 65, -24, 121, -93, -123, 102, 79, 109,
            -39, 48, -78, 63, -78, 5, -35, -118, 49, -38, 73, -109, 85, -112, -97, 93,
            -119, -121, -62, 111, -128, -115, 13, 122, -25, -126, 25, -61, 39, 13, -81, -115,
            123, -120, 18, 95, -48, -39, 125, 42, -41, 80, -23, 51, -9, -105, 67, -3,
            43, -14, 90, -113, 34, -107, 107, -120, -121, 9, -71, 88, -59, 5, 13, -21,
            -69, -62, 114, -1, -88, -89, -99, -56, 49, 106, -119, 83, -107, 88, 95, 29,
            -55, 92, 68, 47, 66, -9, -31, -70, 39, -17, -102, 26, 101, -91, 111, 30,
            -69, 98, -52, -40, 62, 7, 61, 106, -59, -71, 41, -15, 120, 54, -65, -67,
            107, -125, -30, 79, -32, 20, -64, 90, -57, 73, -55, 35, 5, -57, 50, 34,
            91, -126, 50, -114, 50, 103, 90, 23, -73, 25, -55, 33, -43, 53, 34, -19,
            11, -46, 66, -40, 2, -73, -118, -34, 103, 41, -103, -113, -91, 101, 18, 84,
            -5, 34, -110, -22, 82, -57, -6, -104, 87, -7, 106, 119, 117, 85, 127, 52,
            -85, 114, -65, 84, -94, 23, 45, 82, 7, -119, 58, 48, 69, -123, -113, -30,
            -101, 66, -17, 16, -14, 39, 29, -128, -9, 89, 10, 47, 21, -11, -33, -48,
            75, -110, 31, -35, -62, 119, 77, -2, -89, 105, -38, -118, -27, 37, -17, -114,
            59, -30, 79, 89, -110, -121, -67, -22, 85, 57, -87, 110, -9, -99, 63, 61,
            -21, -13, 98, -49, 95, -107, 93, -38, 71, -55, 57, -93, -123, 64, -115, -59,
            -37, 2, -78, 126, -78, -25, -38, -56, -105, -103, 73, -109, -105, -75, -97, 88,
            73, -5, -62, 111, -126, -12, 13, 122, -32, 111, -90, -61, 37, -27, -45, -115,
            123, -81, -52, -22, -46, 71, 125, -9, -41, 121, -22, 113, -79, -43, -1, -3,
            109, -14, 34, -120, 95, 21, -83, 26, -128, -52, 33, 99, -59, 5, 119, 45,
            27, -49, -81, 109, 114, -89, -99, 19, 119, -39, -118, 14, 8, 117, 95, 29,
            -127, 18, -126, 40, 63, -113, -51, -70, 39, -92, 89, -125, 104, -32, -56, 77,
            -69, 98, -122, 31, -110, 4, -6, -56, 23, -71, 41, 36, 53, -107, -126, 120,
            -51, -78, -30, 79, 20, 87, 109, 89, -128, -25, -7, 35, 5, 20, -49, -19,
            94, -49, -63, -65, 50, 103, 45, 10, -73, 28, 10, -93, -43, 53, 31, -86,
            11, -46, 95, 40, 79, -73, -115, -6, -111, 41, -103, 94, -24, -45, 47, 13,
            -5, -1, -110, -33, 111, -124, 37, -86, 87, -7, 61, -77, 117, 80, -126, -77,
            -85, 114, -94, 90, -94, 23, 42, -39, 91, -119, 57, -29, -101, -123, -113, -88,
            94, 0, -14, 127, -14, -104, 29, 74, -16, -100, -58, -45, 21, -11, -73, -99,
            75, -98, 2, 32, -48
        });
    }
    
    // Each int is packed big-endian into four consecutive chars.
    private static void initConstants() 
    {
        String pool = packedConstants;
        // Characters left over beyond a multiple of four are ignored.
        int count = pool.length() / 4;
        
        constants = new int[count];

        for (int i = 0; i < count; i++) 
        {
            // Chars 0, 0, 1, 2 give 258. Java chars are 16 bits, so a char above 0xFF would
            // overlap the neighbouring shifted field.
            constants[i] = (pool.charAt(i * 4) << 24) | (pool.charAt(i * 4 + 1) << 16) | (pool.charAt(i * 4 + 2) << 8) | pool.charAt(i * 4 + 3);
        }
    }
    
    // Decrypts an embedded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] input) 
    {
        // The last two bytes hold the checksum, so the input needs at least two bytes.
        int len = input.length - 2;
        byte[] cipher = new byte[len];

        byte[] key = {};
        
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with a position term (13 * i) and one key byte, then another key
            // byte is subtracted, wrapping to a byte.
            cipher[i] = (byte) (((input[i] & 0xFF) ^ (13 * i & 0xFF) ^ (key[(7 * i + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF));
        }
        
        int state = 0;
        
        for (int i = 0; i < len; i++) 
        {
            // Rolling hash over the decoded bytes, kept to 16 bits: bytes 1 and 2 give 1, then 31
            // + 2 = 33.
            state = (state * 31 + (cipher[i] & 0xFF)) & 0xFFFF;
        }

        // The checksum is stored big-endian in the two trailing bytes.
        int checksum = ((input[len] & 0xFF) << 8) | (input[len + 1] & 0xFF);
        
        if (state != checksum) return "";
        
        try 
        {
            return new String(cipher, 0, len, "UTF-8");
        } 
        catch (Exception ex) 
        {
            return "";
        }
    }
    
    /**
     * Runs on first use of the class: decode the strings, unpack the pool, then fill the sine
     * table from pool index and value pairs. Any index not assigned stays 0.
     */
    static
    {
        initStrings();
        initConstants();
        
        short[] sines = new short[constants[0]];
        
        sines[constants[1]] = (short) constants[1];
        sines[constants[9]] = (short) constants[12];
        sines[constants[8]] = (short) constants[13];
        sines[constants[14]] = (short) constants[15];
        sines[constants[16]] = (short) constants[17];
        sines[constants[18]] = (short) constants[19];
        sines[constants[20]] = (short) constants[21];
        sines[constants[22]] = (short) constants[23];
        sines[constants[24]] = (short) constants[25];
        sines[constants[26]] = (short) constants[27];
        sines[constants[4]] = (short) constants[28];
        sines[constants[29]] = (short) constants[30];
        sines[constants[31]] = (short) constants[32];
        sines[constants[33]] = (short) constants[34];
        sines[constants[35]] = (short) constants[36];
        sines[constants[37]] = (short) constants[38];
        sines[constants[39]] = (short) constants[40];
        sines[constants[41]] = (short) constants[42];
        sines[constants[12]] = (short) constants[43];
        sines[constants[44]] = (short) constants[45];
        sines[constants[46]] = (short) constants[47];
        sines[constants[48]] = (short) constants[49];
        sines[constants[50]] = (short) constants[51];
        sines[constants[52]] = (short) constants[53];
        sines[constants[54]] = (short) constants[55];
        sines[constants[56]] = (short) constants[57];
        sines[constants[58]] = (short) constants[59];
        sines[constants[60]] = (short) constants[61];
        sines[constants[62]] = (short) constants[63];
        sines[constants[64]] = (short) constants[65];
        sines[constants[66]] = (short) constants[67];
        sines[constants[68]] = (short) constants[69];
        sines[constants[70]] = (short) constants[71];
        sines[constants[72]] = (short) constants[73];
        sines[constants[74]] = (short) constants[75];
        sines[constants[76]] = (short) constants[77];
        sines[constants[13]] = (short) constants[78];
        sines[constants[79]] = (short) constants[80];
        sines[constants[81]] = (short) constants[82];
        sines[constants[83]] = (short) constants[84];
        sines[constants[85]] = (short) constants[86];
        sines[constants[87]] = (short) constants[88];
        sines[constants[89]] = (short) constants[90];
        sines[constants[91]] = (short) constants[92];
        sines[constants[93]] = (short) constants[94];
        sines[constants[95]] = (short) constants[96];
        sines[constants[97]] = (short) constants[98];
        sines[constants[99]] = (short) constants[100];
        sines[constants[101]] = (short) constants[102];
        sines[constants[103]] = (short) constants[104];
        sines[constants[105]] = (short) constants[106];
        sines[constants[107]] = (short) constants[108];
        sines[constants[109]] = (short) constants[110];
        sines[constants[111]] = (short) constants[112];
        sines[constants[15]] = (short) constants[113];
        sines[constants[114]] = (short) constants[115];
        sines[constants[116]] = (short) constants[117];
        sines[constants[118]] = (short) constants[119];
        sines[constants[120]] = (short) constants[121];
        sines[constants[122]] = (short) constants[123];
        sines[constants[124]] = (short) constants[125];
        sines[constants[126]] = (short) constants[127];
        sines[constants[128]] = (short) constants[129];
        sines[constants[130]] = (short) constants[131];
        sines[constants[132]] = (short) constants[133];
        sines[constants[134]] = (short) constants[135];
        sines[constants[136]] = (short) constants[137];
        sines[constants[138]] = (short) constants[139];
        sines[constants[140]] = (short) constants[141];
        sines[constants[142]] = (short) constants[143];
        sines[constants[144]] = (short) constants[145];
        sines[constants[17]] = (short) constants[146];
        sines[constants[147]] = (short) constants[148];
        sines[constants[149]] = (short) constants[150];
        sines[constants[151]] = (short) constants[152];
        sines[constants[153]] = (short) constants[154];
        sines[constants[155]] = (short) constants[156];
        sines[constants[157]] = (short) constants[158];
        sines[constants[159]] = (short) constants[160];
        sines[constants[161]] = (short) constants[162];
        sines[constants[163]] = (short) constants[164];
        sines[constants[165]] = (short) constants[166];
        sines[constants[167]] = (short) constants[168];
        sines[constants[169]] = (short) constants[170];
        sines[constants[171]] = (short) constants[172];
        sines[constants[173]] = (short) constants[174];
        sines[constants[175]] = (short) constants[176];
        sines[constants[177]] = (short) constants[178];
        // Two indices share one value here, as do the last two assignments.
        sines[constants[179]] = (short) constants[178];
        sines[constants[19]] = (short) constants[180];
        sines[constants[2]] = (short) constants[180];
        
        // The table is published only after every entry is set.
        sineTable = sines;
    }
    
    /**
     * Record key that loadSettings uses for GameScreen2.title; nothing in this class assigns it.
     */
    public static String dataName;

    public MathUtils() {  
    }
}
