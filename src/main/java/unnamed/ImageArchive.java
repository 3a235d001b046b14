/*
 * Loads a packed resource of named blobs into memory and serves them as byte arrays or LCDUI
 * images. The path constructor reads a header of entries and records each entry's start offset and
 * size within one shared data buffer. It then reads that buffer and XORs it with a repeating key
 * built from the static int table. The static initializer must finish first, since every key slot
 * and every loop start index comes from table. Callers use open to set the static instance,
 * getImage or getBytes to find entries by exact name, and release to close and drop it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageArchive
{
    // Archive layout: entry count, then name length, name and size per entry, then the XOR-encrypted data block.
    public ImageArchive(String path)
    {
        // Key length and each slot/value pair come from table, so table needs at least 25 entries
        // here; slots not assigned stay zero.
        key = new byte[table[0]];
        key[table[1]] = (byte) table[2];
        key[table[3]] = (byte) table[4];
        key[table[5]] = (byte) table[6];
        key[table[7]] = (byte) table[8];
        key[table[9]] = (byte) table[10];
        key[table[11]] = (byte) table[12];
        key[table[13]] = (byte) table[14];
        key[table[15]] = (byte) table[16];
        key[table[17]] = (byte) table[12];
        key[table[18]] = (byte) table[19];
        key[table[20]] = (byte) table[21];
        key[table[22]] = (byte) table[12];
        key[table[23]] = (byte) table[24];
        keyLength = key.length;

        // offset marks where the next entry begins in data and grows by each size, so sizes 100
        // then 40 put the second entry 100 bytes after the first, and totalSize grows by 140.
        int offset = table[1];
        int totalSize = table[1];
        this.path = path;
        int startPos = table[1];

        readPos = startPos;
        stream = new DataInputStream(getClass().getResourceAsStream(this.path));
        try
        {
            count = stream.readUnsignedByte();
            readPos += table[3];
            names = new String[count];
            offsets = new int[count];
            sizes = new int[count];
            for (int i = table[1]; i < count; ++i)
            {
                // The length is a signed byte, so a value above 127 is negative and new byte[]
                // throws NegativeArraySizeException, which the IOException handler does not catch.
                byte[] name = new byte[stream.readByte()];
                stream.readFully(name);
                // Each name is XORed from key index 0 on its own, so the key restarts for every
                // name and again for the data block.
                decrypt(name);
                names[i] = new String(name);

                offsets[i] = offset;
                // Sizes are unsigned 16-bit, so each entry holds at most 65535 bytes.
                sizes[i] = stream.readUnsignedShort();
                offset += sizes[i];
                totalSize += sizes[i];
                readPos += name.length + table[7];
            }

            data = new byte[totalSize];
            // All entry bytes follow the whole header in one block; a short resource raises
            // EOFException, the trace is printed and the object keeps whatever was filled in.
            stream.readFully(data);
            decrypt(data);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
        // Lookups only use the in-memory arrays, so the stream is closed as soon as loading ends.
        close();
    }

    void close()
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}
        try
        {
            if (stream == null)
            {
                return;
            }
            stream.close();
        }
        catch (final IOException e)
        {
        }
    }

    private void decrypt(final byte[] bytes)
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        final int size = bytes.length;

        for (int i = table[1]; i < size; ++i)
        {
            // The key repeats: with a key of length 4, byte 5 uses key[1]. XOR is its own inverse,
            // so the same call both hides and restores bytes.
            bytes[i] = (byte) (bytes[i] ^ key[i % keyLength]);
        }
        return;
    }

    /**
     * Builds the same key but reads no resource, leaving names, offsets and sizes null and count
     * zero.
     */
    public ImageArchive()
    {
        key = new byte[table[0]];
        // Init key table
        key[table[1]] = (byte) table[2];
        key[table[3]] = (byte) table[4];
        key[table[5]] = (byte) table[6];
        key[table[7]] = (byte) table[8];
        key[table[9]] = (byte) table[10];
        key[table[11]] = (byte) table[12];
        key[table[13]] = (byte) table[14];
        key[table[15]] = (byte) table[16];
        key[table[17]] = (byte) table[12];
        key[table[18]] = (byte) table[19];
        key[table[20]] = (byte) table[21];
        key[table[22]] = (byte) table[12];
        key[table[23]] = (byte) table[24];
        keyLength = key.length;
    }

    private static int[] table;
    private static String tableData;

    static ImageArchive instance;
    private DataInputStream stream;
    private byte[] data;
    private int count;
    private String names[];
    private int offsets[];
    private int sizes[];
    private static int dummyFlag;
    private byte[] key;
    private int readPos;
    private String path;
    private int keyLength;
    private static String imageSuffix;

    private static String decodeString(final byte[] bytes)
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        // The last two input bytes are a big-endian checksum, so the text is two bytes shorter
        // than the input.
        final int size = bytes.length - 2;
        final byte[] result = new byte[size];

        final byte[] keyBuffer = new byte[]
        {};

        for (int i = 0; i < size; ++i)
        {
            result[i] = (byte) (((bytes[i] & 255) ^ (i * 13) & 255 ^ keyBuffer[(i * 7 + 3) & 15] & 255) - (keyBuffer[i & 15] & 255) & 255);
        }

        // The last two bytes hold a checksum of the decoded text
        int crc1 = 0;
        for (int i = 0; i < size; ++i)
        {
            // A base-31 hash kept to 16 bits: decoded "AB" gives 65, then 65*31+66 = 2081.
            crc1 = (crc1 * 31 + (result[i] & 255)) & 65535;
        }

        if (crc1 != ((bytes[size] & 255) << 8 | bytes[size + 1] & 255))
        {
            return "";
        }

        try
        {
            return new String(result, 0, size, "UTF-8");
        }
        catch (final Exception exc)
        {
            return "";
        }
    }

    public static void open(String path)
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        // The full resource path is StringTable.lookupEntry() followed by path; any earlier
        // instance is replaced.
        instance = new ImageArchive(StringTable.lookupEntry() + path);
    }

    private static void initTable()
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        final String str = tableData;
        table = new int[str.length() / 4];
        for (int i = 0; i < table.length; i++)
        {
            // Four chars pack one big-endian int, so chars 0,0,1,2 give 258; trailing chars past a
            // multiple of four are ignored.
            table[i] = (str.charAt(i * 4) << 24) | (str.charAt(i * 4 + 1) << 16) | (str.charAt(i * 4 + 2) << 8) | str.charAt(i * 4 + 3);
        }
    }

    private static void initStrings()
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        ImageArchive.imageSuffix = decodeString(new byte[]
        {});
        ImageArchive.tableData = decodeString(new byte[]
        {});
    }
    
    final public byte[] getBytes(final String name)
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}
        
        for (int i = table[1]; i < count; ++i)
        {
            // Names match exactly and case-sensitively, and the first match wins when names
            // repeat.
            if (names[i].compareTo(name) == 0)
            {

                // A fresh copy is returned so callers can change it without touching the shared
                // buffer.
                final byte[] bytes = new byte[sizes[i]];
                System.arraycopy(data, offsets[i], bytes, table[1], sizes[i]);
                return bytes;
            }
        }
        return null;
    }

    public static Image getImage(final String name)
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        // open must have run first, or instance is null and this throws NullPointerException.
        return instance.loadImage(name + imageSuffix);
    }

    private Image loadImage(final String name)
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        for (int i = table[1]; i < count; i++)
        {
            if (names[i].compareTo(name) == 0)
            {
                // The image is decoded straight from the entry's region of the shared buffer.
                return Image.createImage(data, offsets[i], sizes[i]);
            }
        }
        return null;
    }

    public static void release()
    {
        if (dummyFlag != dummyFlag)
        {
        	int unused = dummyFlag;
		}

        instance.close();
        instance = null;
        // Once instance is dropped the data buffer has no reference here, and System.gc asks the
        // VM to reclaim it.
        System.gc();
    }

    static
    {
        // initTable parses tableData, so initStrings has to run before it.
        ImageArchive.initStrings();
        ImageArchive.initTable();
    }
}
