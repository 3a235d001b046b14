/*
 * Builds the client's outgoing packets through one shared writer. Each send method calls open with
 * a packet type taken from the opcodes table, writes its fields with the inherited write helpers
 * or straight to stream.getOutput(), and then calls finish. The text constants and the opcode
 * table are filled once by the static initializer, strings first, because the opcode table is
 * parsed from one of those strings. A few methods also log to standard output, or call
 * GameState.beforeSend before opening their packet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

import main.GameMidlet;

public final class ActionSender extends PacketWriter2
{
    private static String DEFAULT_JVM_NAME;
    /**
     * Packet type codes and small constants, looked up by position and filled by initOpcodes.
     * Entries 10 and 3 are also written as payload values, and entry 10 is the start index of the
     * loop in sendRecords.
     */
    private static int[] opcodes;
    /**
     * Shared writer handed out by getInstance and created on its first call.
     */
    private static ActionSender instance;

    /**
     * Name of the system property read in sendClientInfo; the value is sent as the runtime name.
     */
    private static String propertyKey;

    private static String platformName;

    private static String logPrefixC;

    private static String logPrefixD;

    /**
     * Name of the record store that storageSizeKb opens only to measure storage, then deletes.
     */
    private static String storeName;

    private static String separator;

    private static String logPrefixA;

    private static String logPrefixB;

    private static String logPrefixE;

    private static String logPrefixF;

    private static String separator2;

    /**
     * Text that initOpcodes reads four characters at a time to build the opcodes array.
     */
    private static String opcodeTable;

    static
    {
        // initStrings must run first: initOpcodes reads opcodeTable, which is still null until
        // initStrings sets it.
        initStrings();
        initOpcodes();
    }

    public void sendFlag(int i)
    {
        open((byte) opcodes[1]);
        writeByte(i);
        finish();
    }

    /**
     * Sends three packets in a row: the client code under opcodes[1], a device description under
     * opcodes[2], and the server URL under opcodes[4]. An IOException while writing the device
     * fields is ignored, and the packet is still finished with whatever was written before the
     * failure.
     */
    public void sendClientInfo()
    {
        open((byte) opcodes[1]);
        writeByte(GameMidlet.clientCode);
        finish();
        open((byte) opcodes[2]);

        try
        {

            Runtime runtime = Runtime.getRuntime();

            stream.getOutput().writeByte(GameMidlet.deviceType);

            // Total heap in kilobytes, truncated: a heap of 3,000,000 bytes is sent as 2929.
            stream.getOutput().writeInt((int) (runtime.totalMemory() / 1024l));

            // A runtime without this property falls back to DEFAULT_JVM_NAME, so writeUTF never
            // gets a null here.
            String jvmName = System.getProperty(propertyKey);
            if (jvmName == null)
            {
                jvmName = DEFAULT_JVM_NAME;
            }

            stream.getOutput().writeUTF(jvmName);
            stream.getOutput().writeInt(storageSizeKb());
            stream.getOutput().writeInt(GameState.screenWidth);
            stream.getOutput().writeInt(GameState.screenHeight);

            stream.getOutput().writeBoolean(GameState.touchScreen);
            // Sent as an offset from opcodes[3], not as the raw step size; writeByte keeps only
            // the low eight bits of the difference.
            stream.getOutput().writeByte(BaseScreen3.stepSize - opcodes[3]);

            stream.getOutput().writeUTF(platformName);

            System.out.println(logPrefixD + Console.info + separator + GameMidlet.gameTitleText + separator + GameScreen2.title);
            stream.getOutput().writeUTF(Console.info);
            stream.getOutput().writeUTF(GameMidlet.gameTitleText);
            stream.getOutput().writeUTF(GameScreen2.title);

        } catch (IOException ioexception)
        {
        }
        finish();

        open((byte) opcodes[4]);

        try
        {
            stream.getOutput().writeUTF(GameMidlet.JAD_SERVER_URL);
        } catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finish();
    }

    /**
     * Writes the selected type, a record count and then one short per record of
     * GameMidlet.profile. writeByte keeps only the low eight bits of the count, so the count field
     * matches the number of shorts that follow only up to 255 records.
     */
    public void sendRecords()
    {
        open((byte) opcodes[9]);

        try
        {
            stream.getOutput().writeByte(GameMidlet.profile.selectedType);
            int i = GameMidlet.profile.records.size();
            stream.getOutput().writeByte(i);

            for (int j = opcodes[10]; j < i; j++)
            {
                DataRecord rec = (DataRecord) GameMidlet.profile.records.elementAt(j);
                stream.getOutput().writeShort(rec.value);
            }
        } catch (IOException e)
        {
        }

        finish();
    }

    public void sendCount(int i)
    {
        open((byte) opcodes[39]);
        writeInt(i);
        finish();
    }

    /**
     * Same layout as sendIntString2, an int followed by a UTF string, but sent under opcodes[24]
     * instead of opcodes[8].
     */
    public void sendIntString(int i, String text)
    {
        open((byte) opcodes[24]);

        try
        {
            stream.getOutput().writeInt(i);
            stream.getOutput().writeUTF(text);
        } catch (Exception exception)
        {
        }
        finish();
    }

    public void sendIntString2(int i, String text)
    {
        open((byte) opcodes[8]);

        try
        {
            stream.getOutput().writeInt(i);
            stream.getOutput().writeUTF(text);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    /**
     * Shares opcodes[28] with sendStringPairChecked. This packet starts with the byte opcodes[10]
     * and carries one string, while the other starts with opcodes[3] and carries two.
     */
    public void sendStringByte(String text, byte flag)
    {
        open((byte) opcodes[28]);

        try
        {
            stream.getOutput().writeByte(opcodes[10]);
            stream.getOutput().writeUTF(text);
        } catch (Exception exception)
        {
        }
        finish();
    }

    public void sendByte(int b)
    {
        open((byte) opcodes[17]);
        writeByte(b);
        finish();
    }

    public void sendInt(int i)
    {
        open((byte) opcodes[12]);
        writeInt(i);
        finish();
    }

    public void sendIntValue(int i)
    {
        open((byte) opcodes[5]);
        writeInt(i);
        finish();
    }

    public void sendByteMark(byte b)
    {
        open((byte) opcodes[14]);
        writeByte(b);
        finish();
    }

    public void sendByteCode(byte b)
    {
        open((byte) opcodes[27]);
        writeByte(b);
        finish();
    }

    public void sendByteOption(byte b)
    {
        open((byte) opcodes[32]);
        writeByte(b);
        finish();
    }

    public void sendIntByteInt(int i, byte b, int j)
    {
        open((byte) opcodes[18]);

        try
        {
            stream.getOutput().writeInt(i);
            stream.getOutput().writeByte(b);
            stream.getOutput().writeByte(j);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    public void sendIntByteString(int i, byte b, String text)
    {
        open((byte) opcodes[19]);

        try
        {
            stream.getOutput().writeInt(i);
            stream.getOutput().writeByte(b);
            stream.getOutput().writeUTF(text);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    /**
     * GameState.beforeSend runs before open, so it finishes before any part of this packet is
     * started.
     */
    public void sendAfterEvent(int i)
    {
        GameState.beforeSend();
        open((byte) opcodes[36]);
        writeByte(i);
        finish();
    }

    public void sendByteFlag(int i)
    {
        open((byte) opcodes[29]);
        writeByte(i);
        finish();
    }

    public void sendByteLogged(int i)
    {
        open((byte) opcodes[15]);
        System.out.println(logPrefixE + i);
        writeByte(i);
        finish();
    }

    /**
     * A null text is sent as an empty string, because writeUTF cannot encode null.
     */
    public void sendByteString(byte b, String text)
    {
        if (text == null)
        {
            text = "";
        }
        open((byte) opcodes[0]);

        try
        {
            stream.getOutput().writeByte(b);
            stream.getOutput().writeUTF(text);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finish();
    }

    public void sendShortByte(short value, byte b)
    {
        open((byte) opcodes[13]);
        stream = new Packet((byte) opcodes[13]);

        try
        {
            // Only the low 16 bits of value are written, and only the low eight bits of b.
            stream.getOutput().writeShort((int) value);
            stream.getOutput().writeByte(b);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    public void sendIntLogged(int i)
    {
        System.out.println(logPrefixC + i);
        open((byte) opcodes[20]);
        writeInt(i);
        finish();
    }

    public void sendStringPair(String first, String second)
    {
        open((byte) opcodes[22]);

        try
        {
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    public void sendStrings(String first, String second, String third)
    {
        open((byte) opcodes[21]);

        try
        {
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
            stream.getOutput().writeUTF(third);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    public void sendIntSimple(int i)
    {
        open((byte) opcodes[16]);
        writeInt(i);
        finish();
    }

    public void sendByteSimple(int i)
    {
        open((byte) opcodes[7]);
        writeByte(i);
        finish();
    }

    /**
     * Both arguments go out as shorts, so j is cut to its low 16 bits: 70000 is sent as 4464.
     */
    public void sendShortInt(short value, int j)
    {
        open((byte) opcodes[23]);

        try
        {
            stream.getOutput().writeShort((int) value);
            stream.getOutput().writeShort(j);
        } catch (Exception exception)
        {
        }
        finish();
    }

    /**
     * The payload is the current mode of the GameScreen2 instance, then the constant opcodes[10],
     * then the action value as a short.
     */
    public void sendAction(short value)
    {
        open((byte) opcodes[33]);

        try
        {
            stream.getOutput().writeByte(GameScreen2.getInstance().mode);
            stream.getOutput().writeByte(opcodes[10]);
            stream.getOutput().writeShort((int) value);
        } catch (Exception exception)
        {
        }
        finish();
    }

    /**
     * j is written as a short, not an int. The packet is four bytes of i, one of b, two of j and
     * one of lastByte, eight bytes in all.
     */
    public void sendIntByteIntByte(int i, byte b, int j, byte lastByte)
    {
        open((byte) opcodes[25]);

        try
        {
            stream.getOutput().writeInt(i);
            stream.getOutput().writeByte(b);
            stream.getOutput().writeShort(j);
            stream.getOutput().writeByte(lastByte);
        } catch (Exception exception)
        {
        }
        finish();
    }

    /**
     * The first argument is logged and then sent as a short, so values outside the 16-bit range
     * reach the log whole but are cut on the wire.
     */
    public void sendShortAndInt(int i, int j)
    {
        System.out.println(logPrefixF + i);
        open((byte) opcodes[26]);

        try
        {
            stream.getOutput().writeShort(i);
            stream.getOutput().writeInt(j);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    /**
     * Only the first two strings are logged, but all three are sent.
     */
    public void sendTrace(String first, String second, String third)
    {
        open((byte) opcodes[6]);

        try
        {
            System.out.println(logPrefixB + first + separator + second);
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
            stream.getOutput().writeUTF(third);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    /**
     * finish is called inside the try, after both fields are written.
     */
    public void sendByteShort(byte b, short value)
    {
        open((byte) opcodes[41]);

        try
        {
            stream.getOutput().writeByte(b);
            stream.getOutput().writeShort((int) value);
            finish();
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The byte is left out when it equals opcodes[1], so that case sends a packet under
     * opcodes[31] with no payload.
     */
    public void sendByteIfNot(byte b)
    {
        open((byte) opcodes[31]);

        if (b != opcodes[1])
        {
            writeByte(b);
        }
        finish();
    }

    public void sendStringPairChecked(String first, String second)
    {
        open((byte) opcodes[28]);

        try
        {
            stream.getOutput().writeByte(opcodes[3]);
            stream.getOutput().writeUTF(first);
            stream.getOutput().writeUTF(second);
        } catch (Exception exception)
        {
        }
        finish();
    }

    public void sendByteAlt(int i)
    {
        open((byte) opcodes[40]);
        writeByte(i);
        finish();
    }

    public void sendByteSimple2(int i)
    {
        open((byte) opcodes[38]);
        writeByte(i);
        finish();
    }

    /**
     * Unlike most methods, this one writes its strings with the inherited writeString helper and
     * ends the payload with the constant byte opcodes[10]. Its try block covers finish as well.
     */
    public void sendTraceCount(String first, String second, String third)
    {
        System.out.println(logPrefixA + first + separator2 + second + separator2 + third);
        open((byte) opcodes[42]);

        try
        {
            writeString(first);
            writeString(second);
            writeString(third);
            writeByte(opcodes[10]);
            finish();
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Like sendAfterEvent, this calls GameState.beforeSend before the packet is opened. The
     * payload is then one byte followed by a four-byte int.
     */
    public void sendByteIntAfterEvent(int i, int j)
    {
        GameState.beforeSend();
        open((byte) opcodes[37]);
        writeByte(i);
        writeInt(j);
        finish();
    }

    public void sendByteShortShort(int i, int j, short value)
    {
        open((byte) opcodes[30]);

        try
        {
            stream.getOutput().writeByte(i);
            stream.getOutput().writeShort(j);
            stream.getOutput().writeShort((int) value);
        } catch (Exception exception)
        {
        }
        finish();
    }

    public void sendShort(short value)
    {
        open((byte) opcodes[35]);
        writeShort((int) value);
        finish();
    }

    public void sendShortOp(short value)
    {
        open((byte) opcodes[34]);
        writeShort((int) value);
        finish();
    }

    /**
     * i is cut to 16 bits and j to 8 bits when written.
     */
    public void sendShortAndByte(int i, int j)
    {
        open((byte) opcodes[11]);

        try
        {
            stream.getOutput().writeShort(i);
            stream.getOutput().writeByte(j);
        } catch (IOException ioexception)
        {
        }
        finish();
    }

    public void setMenuMode(int i)
    {
        open((byte) opcodes[43]);
        writeInt(i);
        finish();
    }

    public void useAction(int i)
    {
        open((byte) opcodes[44]);
        writeByte(i);
        finish();
    }

    public void selectItem(int i)
    {
        open((byte) opcodes[45]);
        writeByte(i);
        finish();
    }

    public void sendCommand(int i)
    {
        open((byte) opcodes[46]);
        writeByte(i);
        finish();
    }

    /**
     * Sends a packet under opcodes[47] with no payload, made only of the open and finish steps.
     */
    public void flush()
    {
        open((byte) opcodes[47]);
        finish();
    }

    public void showItem(int i, int j)
    {
        open((byte) opcodes[48]);
        writeInt(i);
        writeInt(j);
        finish();
    }

    public ActionSender()
    {
    }

    /**
     * Creates the shared writer on the first call and returns the same object afterwards. The
     * public constructor still allows other instances to be made.
     */
    public static ActionSender getInstance()
    {
        if (instance == null)
        {
            instance = new ActionSender();
        }
        return instance;
    }

    private static void initStrings()
    {
        propertyKey = decodeString(new byte[]{});
        DEFAULT_JVM_NAME = decodeString(new byte[]{});
        platformName = decodeString(new byte[]{});
        logPrefixD = decodeString(new byte[]{});
        separator = decodeString(new byte[]{102, 16, 57, -7, 8, 0});
        storeName = decodeString(new byte[]{});
        logPrefixB = decodeString(new byte[]{});
        logPrefixE = decodeString(new byte[]{});
        logPrefixC = decodeString(new byte[]{});
        logPrefixF = decodeString(new byte[]{34, -93, 107, 54, 24, 0, 99, 56, -28, -99, -96, -117, -28, -32, 8, 105, -30, 125, -93, 41, -74, -9});
        logPrefixA = decodeString(new byte[]{});
        separator2 = decodeString(new byte[]{});
        opcodeTable = decodeString(new byte[]{-125, -13, -28, -104, -50, 74, -59, 18, -75, 25, -42, -18, 107, 80, -69, -53, 83, 35, 20, 72, -2, 26, -107, 4, 32, -22, -61, -8, -101, -128, -117, -101, 35, 83, 123, -118, 107, 45, 38, 75, -43, 121, 118, 78, -53, -80, 91, 106, 54, 64, -119, -82, 94, -70, 53, -44, 5, -119, -90, -95, -5, -32, 43, 59, -61, -77, -92, 62, -53, 77, 70, 69, 117, -39, -106, -82, 43, 16, -5, -20, -109, -29, -44, -120, -66, 90, -43, 42, -91, -23, -58, -2, 91, 64, -53, 8, 99, 19, 4, -72, -18, 42, -91, 118, -107, 57, 54, 14, -117, 112, -101, 123, 51, 67, 52, 104, 30, -6, 117, 65, -59, 73, 102, 94, -69, -96, 107, -81, 3, 115, 100, 24, 78, -54, 69, -114, 53, -103, 86, 110, -21, -48, 59, -124, -45, -93, -108, -56, 126, -102, 21, -8, 101, -87, -122, -66, 27, 0, 11, -48, -93, -45, -60, -8, -82, 106, -27, 43, 85, -7, -10, -50, 75, 48, -37, 40, 115, 3, -12, -88, -34, 58, -76, 109, -123, 9, 38, 30, 123, 96, -86, 75, 67, 51, 36, 88, 14, 10, -124, 54, -11, 89, 22, 46, -85, -112, 123, 66, 19, 99, 84, 8, 62, -38, 84, -35, 37, 105, 70, 126, -37, -64, 74, -78, -29, -109, -124, 56, 110, -86, 36, -116, 21, -71, -74, -114, 11, -16, 26, -60, -77, -61, -76, -24, -98, 122, -12, -69, 69, -55, -26, -34, 59, 32, -22, 25, -125, -13, -28, -104, -50, 74, -60, 100, -75, 25, -42, -18, 107, 80, -70, 42, 83, 35, 20, 72, -2, 26, -108, 22, 32, -22, -61, -12, 70, 79, -76, -42, 35, 83, 68, 120, 46, -22, 100, -61, -43, 121, 118, 78, -53, -80, 90, -78, -13, -125, 116, 40, 94, -70, 52, -114, 5, -119, -90, -98, -5, -32, 43, -45, -106, 11});

    }

    /**
     * Each output byte is the input byte XORed with i*13 and with a key entry picked at
     * (i*7+3)&0xf, then reduced by the key entry at i&0xf, all masked to eight bits. The decoded
     * bytes are then checked against the two trailing bytes, and the text is built as UTF-8.
     */
    private static String decodeString(byte[] data)
    {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        for (int i = 0; i < length; i++)
        {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }

        // the last two bytes hold a checksum of the decoded text
        int hash = 0;
        for (int i = 0; i < length; i++)
        {
            // Rolling 16-bit hash with factor 31. For decoded bytes 65 and 66 it gives 65*31+66 =
            // 2081, so the two trailing bytes must be 0x08 and 0x21.
            hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
        }

        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff))
        {
            // A checksum mismatch gives an empty string, not an exception, so callers cannot tell
            // bad input from empty text.
            return "";
        }

        try
        {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception exception)
        {
            return "";
        }
    }

    /**
     * Packs each group of four characters into one int, with the first character in the top bits.
     * Characters with codes 0, 0, 1, 2 give 1<<8 | 2 = 258. Characters left over after the last
     * full group of four are ignored.
     */
    private static void initOpcodes()
    {
        String s1 = opcodeTable;
        int i = s1.length() / 4;
        opcodes = new int[i];

        for (int j = 0; j < i; j++)
        {
            // charAt returns a 16-bit value, so a character above 0xFF in one slot ORs into the
            // bits of the slot before it.
            opcodes[j] = s1.charAt(j * 4) << 24 | s1.charAt(j * 4 + 1) << 16 | s1.charAt(j * 4 + 2) << 8 | s1.charAt(j * 4 + 3);
        }
    }

    /**
     * Reports free plus used record store space in kilobytes, or 0 if the store cannot be opened
     * or measured.
     */
    private static int storageSizeKb()
    {
        int size = 0;
        RecordStore recordstore = null;

        try
        {
            // The second argument creates the store when it does not exist, but only while
            // opcodes[3] is nonzero.
            recordstore = RecordStore.openRecordStore(storeName, opcodes[3] != 0);
            size = recordstore.getSizeAvailable() + recordstore.getSize();
        } catch (Exception exception)
        {
        } finally
        {
            try
            {
                if (recordstore != null)
                {
                    recordstore.closeRecordStore();
                }
                // The store is deleted even if opening it failed, so the probe never leaves a
                // store behind. Any exception from closing or deleting is ignored.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception exception1)
            {
            }
        }

        if (size > 0l)
        {
            // Bytes are converted to kilobytes by truncation: 2,097,152 bytes becomes 2048, and a
            // total under 1024 bytes becomes 0.
            size /= 1024;
        }
        return size;
    }
}
