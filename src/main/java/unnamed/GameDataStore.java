/*
 * Keeps the game's static data tables and saves them on the device: character, slot, dialog, shop
 * and spawn definitions are parsed from byte blobs that come either from record-store records or
 * from payloads handed in by callers. loadState reads the stored records and compares stored slot
 * flags and coordinates with the caller's values. For each piece that is missing, unreadable or
 * different it sends a request through NetworkSender and adds a step to pendingWrites.
 * saveCharData, saveSpawnList and updateSlotImage each subtract that same step, then parse and
 * save their payload, and send a reset when the count reaches zero. Lookup methods scan the parsed
 * tables linearly, and an id-keyed image cache requests missing images and evicts idle ones.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import main.GameMidlet;

public final class GameDataStore {
    /**
     * Coordinate saved in both the settings record and the slot record; loadState compares it with
     * its x argument to decide whether character data must be requested again.
     */
    private static int savedX;

    private static String fragmentSuffixC;
    /**
     * Slot images indexed by slot number; reallocated to the caller's count on every loadState and
     * filled from stored records or by updateSlotImage.
     */
    public static Image[] images;

    private static String fragmentSuffixD;

    private static String fragmentPrefixB;
    private static String spawnRecordKey;
    private static String fragmentMidA;
    public static Vector shopDefs;
    private static String fragmentMidB;
    /**
     * Filled only by parseCharData and searched by findSlotDef on each record's code.
     */
    private static Record[] slotDefs;

    private static String fragmentTailB;
    private static int opaqueFlag;
    private static String fragmentMidC;
    private static String fragmentMidD;
    /**
     * Number of valid entries in slotFlags, read from the slot record or adopted from loadState's
     * count; saveSlots writes it as a single byte.
     */
    private static byte slotCount;
    private static String settingsKey;
    public static Vector charDefs;
    private static String charRecordKey;
    private static String fragmentMidE;
    public static CharacterDef[] charDefArray;
    public static SpriteFrame[] spawnArray;
    /**
     * Per-slot flags compared with the caller's flags in loadState to find slots that must be
     * fetched again.
     */
    private static short[] slotFlags;
    private static String imageKeyPrefix;
    public static Vector dialogDefs;
    /**
     * Image cache keyed by the decimal string of a short id; each SpriteImage's flags field
     * doubles as its last-use time in seconds.
     */
    public static Hashtable cacheMap;
    /**
     * Integers unpacked from numericTableSource; entries 0 to 12 are used below as start indices,
     * steps, sizes and limits, so the source must hold at least 52 characters.
     */
    private static int[] numericTable;
    private static String numericTableSource;
    private static String seedPrefix;
    private static String slotRecordKey;
    /**
     * Coordinate saved alongside savedX; loadState compares it with its y argument to decide
     * whether the spawn list must be requested again.
     */
    private static int savedY;

    // Number of outstanding data requests; 0 means everything is loaded
    public static int pendingWrites;

    /**
     * Fills every record key and text fragment through decodeString; numericTableSource must be
     * assigned here because initNumericTable reads it next.
     */
    private static void initStrings() {

        // --- fragment constants assembled from encoded strings ---

        // --- settings record key ---
        settingsKey = decodeString(new byte[]{});
        // --- slot-image key prefix ---
        imageKeyPrefix = decodeString(new byte[]{});
        // --- seed prefix ---
        seedPrefix = decodeString(new byte[]{});
        // --- fragmentMidB ---
        fragmentMidB = decodeString(new byte[]{});
        // --- fragmentMidC ---
        fragmentMidC = decodeString(new byte[]{});
        // --- fragmentSuffixC ---
        fragmentSuffixC = decodeString(new byte[]{});
        // --- fragmentMidA ---
        fragmentMidA = decodeString(new byte[]{});
        // --- fragmentSuffixD ---
        fragmentSuffixD = decodeString(new byte[]{});
        // --- fragmentMidE ---
        fragmentMidE = decodeString(new byte[]{});
        // --- fragmentMidD ---
        fragmentMidD = decodeString(new byte[]{});
        // --- fragmentTailB ---
        fragmentTailB = decodeString(new byte[]{});
        // --- fragmentPrefixB ---
        fragmentPrefixB = decodeString(new byte[]{});
        // --- character data record key ---
        charRecordKey = decodeString(new byte[]{});
        //spawn record key
        spawnRecordKey = decodeString(new byte[]{14, -63, -101, 59, 122, -54, -114, -127, 94, -38, -16, 69, -123, -101, 0});
        // --- slot data record key ---
        slotRecordKey = decodeString(new byte[]{});
        // --- source string for the numeric table ---
        numericTableSource = decodeString(new byte[]{});
    }

    private static void initNumericTable() {
        // Each group of 4 chars is packed into one int (big-endian)
        String source = numericTableSource;
        // Integer division drops a trailing group shorter than four characters.
        int n = source.length() / 4;
        numericTable = new int[n];
        for (int k = 0; k < n; k++) {
            // Example: chars with codes 0x12, 0x34, 0x56 and 0x78 pack into 0x12345678; no mask is
            // applied before the OR, so each char must fit in eight bits or it spills into its
            // neighbour's bits.
            numericTable[k] = (source.charAt(k * 4) << 24)
                    | (source.charAt(k * 4 + 1) << 16)
                    | (source.charAt(k * 4 + 2) << 8)
                    | source.charAt(k * 4 + 3);
        }
    }

    /**
     * XOR with index- and key-derived bytes, then subtract a key byte, with checksum.
     * Format: [obfuscated_bytes...][checksum_hi checksum_lo]
     */
    private static String decodeString(byte[] encoded) {
        // The last two bytes carry a 16-bit checksum and are not part of the text.
        int n = encoded.length - 2; // exclude the 2 checksum bytes

        // XOR with multiple keys vary by index
        byte keyShift = 7;
        byte keyXor = 13;

        byte[] buf = new byte[n];
        byte[] k = new byte[]{};

        // First pass: decode bytes (XOR then subtract)
        for (int i = 0; i < n; i++) {
            // Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3) mod
            // 16, then has the key byte at i mod 16 subtracted, kept to eight bits; for i=1 the
            // index mask is 13 and the key positions are 10 and 1.
            buf[i] = (byte) ((((encoded[i] & 0xff) ^ ((i * keyXor) & 0xff) ^ (k[(i * keyShift + 3) & 0xf] & 0xff))
                    - (k[i & 0xf] & 0xff)) & 0xff);
        }

        // Verify checksum
        int sum = 0;
        for (int i = 0; i < n; i++) {
            // Rolling hash with multiplier 31, truncated to 16 bits; decoded bytes 1 then 2 give 1
            // and then 33.
            sum = (sum * 31 + (buf[i] & 0xff)) & 0xFFFF;
        }
        // The two trailing bytes form the expected value, high byte first.
        int expected = ((encoded[n] & 0xff) << 8) | (encoded[n + 1] & 0xff);
        if (sum != expected) {
            // A mismatch yields an empty string rather than an exception, so a corrupt entry shows
            // up later as an empty key or fragment.
            return "";
        }

        try {
            // Bytes that passed the checksum are read as UTF-8; an encoding failure also yields an
            // empty string.
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // Strings must be ready first because the table is unpacked from one of them, and
        // pendingWrites below reads the table.
        initStrings();
        initNumericTable();
        // Containers start empty so findQuestById and findShopById return null before any
        // character data has been parsed.
        charDefs = new Vector();
        dialogDefs = new Vector();
        shopDefs = new Vector();
        cacheMap = new Hashtable();
        pendingWrites = numericTable[0];
    }

    /**
     * Restores the request counter to table entry 0, the same value the static initializer sets.
     */
    public static void resetPending() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        pendingWrites = numericTable[0];
    }

    /**
     * Returns the first charDefArray element whose drawY equals id, or null; charDefArray is
     * assigned only by parseCharData, so character data must have been parsed before this is
     * called.
     */
    public static CharacterDef findCharDefById(int id) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        for (int k = numericTable[1]; k < charDefArray.length; k++) {
            if (id == charDefArray[k].drawY) {
                return charDefArray[k];
            }
        }

        return null;
    }

    /**
     * Rebuilds levelName, GameScreen2.title, MapScreen2.pendingName and LoginScreen.pageTitle from
     * the two GameMidlet tokens, a time-based seed and optional system properties, appending one
     * generated body per loop pass.
     */
    public static void buildTextCache() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        // The seed is the current millisecond count modulo 6, so 0 to 5; it shifts rel and the
        // numeric parts of every generated body.
        GameMidlet.timeSeed = (int) (System.currentTimeMillis() % 6);
        Console.initialize();
        TextPicker.initGlobals();
        MapScreen2.resetState();
        // levelName is replaced by seedPrefix followed by its own encoded form, so each call
        // re-encodes the previous result.
        String suffix = GameState.encode(MapScreen.levelName, numericTable[4]);
        MapScreen.levelName = seedPrefix.concat(String.valueOf(suffix));
        GameScreen2.title = MapScreen.levelName + GameMidlet.secondaryToken + MapScreen2.pendingName
                + GameState.encode(GameMidlet.primaryToken, numericTable[7]);
        int index = numericTable[1];
        // One pass per character of the two tokens combined, starting from table entry 1.
        while (index < GameMidlet.primaryToken.length() + GameMidlet.secondaryToken.length()) {

            // The buffer starts from the title built so far, so each pass appends its body after
            // all earlier ones.
            StringBuffer buffer = new StringBuffer(String.valueOf(GameScreen2.title));
            // The property key joins the encoded tokens with the encoded game title plus the index
            // shifted down by table entry 8, so each pass looks up a different property.
            String key = GameState.encode(GameMidlet.primaryToken, numericTable[7])
                    + GameState.encode(GameMidlet.secondaryToken, numericTable[3])
                    + GameState.encode(TextPicker.gameTitle + (index - numericTable[8]) + "", numericTable[7]);
            int rel = index - GameMidlet.timeSeed;
            String property;
            String body;
            // The property name is the key plus levelName from position entry 5 onward; when no
            // such property exists a body is generated from fragments, otherwise the encoded
            // property value is embedded.
            if ((property = System.getProperty(key + MapScreen.levelName.substring(numericTable[5]) + "")) == null) {
                String fresh;
                // rel is tested against entry 3 before entry 5, so a value divisible by both takes
                // the first template.
                if (rel % numericTable[3] == 0) {
                    fresh = GameMidlet.secondaryToken + "" + GameMidlet.primaryToken + fragmentMidB
                            + GameMidlet.timeSeed * numericTable[9] + fragmentMidC + rel + fragmentSuffixC;
                } else if (rel % numericTable[5] == 0) {
                    fresh = GameMidlet.secondaryToken + "" + GameMidlet.timeSeed + GameMidlet.primaryToken + fragmentMidA
                            + GameMidlet.timeSeed * numericTable[10] + rel + fragmentSuffixD;
                } else {
                    fresh = GameMidlet.secondaryToken + "" + GameMidlet.primaryToken + GameMidlet.timeSeed + fragmentMidE
                            + GameMidlet.timeSeed * numericTable[11] + fragmentMidD + rel + fragmentTailB;
                }
                // pageTitle grows by primaryToken for a generated body and by gameTitle for a
                // property-based one, so its length records which branch each pass took.
                LoginScreen.pageTitle = LoginScreen.pageTitle + GameMidlet.primaryToken;
                body = fresh;
            } else {
                LoginScreen.pageTitle = LoginScreen.pageTitle + TextPicker.gameTitle;
                body = new StringBuilder(fragmentPrefixB)
                        .append(GameMidlet.primaryToken).append("")
                        .append(GameState.encode(property, GameMidlet.timeSeed))
                        .append(rel).append(fragmentSuffixD).toString();
            }

            GameScreen2.title = buffer.append(body).toString();
            // Each pass also appends the slice of the new title between entries 1 and 3 to
            // pendingName, so pendingName grows once per pass.
            MapScreen2.pendingName = MapScreen2.pendingName + GameScreen2.title.substring(numericTable[1], numericTable[3]);
            index++;
        }

        TextPicker.initGlobals();
    }

    /**
     * Writes the slot record as a count byte, y, x, then count shorts, the layout loadSlotState
     * reads back; any failure, including flags shorter than count, is swallowed and nothing is
     * stored.
     */
    private static void saveSlots(byte count, short[] flags, int y, int x) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeByte(count);
            dos.writeInt(y);
            dos.writeInt(x);
            for (int k = numericTable[1]; k < count; k++) {
                dos.writeShort(flags[k]);
            }
            byte[] buf = bos.toByteArray();
            MathUtils.saveRecord(slotRecordKey, buf);
            dos.close();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Restores slot, spawn and character state from stored records and requests from the server
     * whatever is missing, unreadable or out of date. flags must hold at least count entries. Each
     * request adds entry 2 to pendingWrites, which the save methods later subtract.
     */
    public static void loadState(byte count, short[] flags, int y, int x) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        byte[] buf;
        // The settings record holds x then y, matching saveSettings; an unreadable record is
        // deleted so the next start falls back to the slot record.
        if ((buf = MathUtils.loadRecord(settingsKey)) != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bis);
            try {
                savedX = dis.readInt();
                savedY = dis.readInt();
            } catch (IOException e) {
                GameData.deleteStore(settingsKey);
            }
        }

        // The counter restarts from entry 1 before this call's requests are counted.
        pendingWrites = numericTable[1];

        // Images are reallocated to the caller's count, dropping any images loaded earlier.
        images = new Image[count];
        // With no usable slot record the caller's flags array itself becomes slotFlags, the
        // coordinates reset to entry 0, and every slot is requested.
        if (!loadSlotState()) {
            GameDataStore.slotCount = count;
            slotFlags = flags;
            savedY = numericTable[0];
            savedX = numericTable[0];
            int k;
            for (k = numericTable[1]; k < count; k++) {
                NetworkSender.getInstance().sendShortAndFlush((short) k);
                pendingWrites += numericTable[2];
            }
        } else if (GameDataStore.slotCount > 0) {
            // Stored slots beyond the caller's count are ignored.
            if (GameDataStore.slotCount > count) GameDataStore.slotCount = count;
            for (int k = numericTable[1]; k < GameDataStore.slotCount; k++) {
                // Images are stored under the prefix plus the decimal slot number, the same key
                // updateSlotImage writes.
                buf = MathUtils.loadRecord(imageKeyPrefix.concat(String.valueOf(k)));
                images[k] = MathUtils.createImageFromBytes(buf);
            }
        }

        // In the no-record branch slotFlags is the caller's own array, so no slot differs here;
        // otherwise each slot whose stored flag differs from the caller's is requested again.
        for (int k = numericTable[1]; k < GameDataStore.slotCount; k++) {
            if (flags[k] != slotFlags[k]) {
                NetworkSender.getInstance().sendShortAndFlush((short) k);
                pendingWrites += numericTable[2];
            }
        }

        // When the caller has more slots than were stored, slotFlags grows to flags.length keeping
        // the old values, new slots keep zero flags and are requested, and slotCount becomes
        // count; stored 3 with count 5 requests slots 3 and 4.
        if (count - GameDataStore.slotCount > 0) {
            short[] oldFlags = slotFlags;
            slotFlags = new short[flags.length];
            for (int k = numericTable[1]; k < oldFlags.length; k++) {
                slotFlags[k] = oldFlags[k];
            }
            for (int k = GameDataStore.slotCount; k < count; k++) {
                NetworkSender.getInstance().sendShortAndFlush((short) k);
                pendingWrites += numericTable[2];
            }
            GameDataStore.slotCount = count;
        }

        // savedY at this point comes from the slot record, or from entry 0 when there was none; it
        // is updated before the request so the next saveSlots or saveSettings stores the new
        // value.
        if (!loadSpawnList()) {
            savedY = y;
            NetworkSender.getInstance().sendStop();
            pendingWrites += numericTable[2];
        } else if (savedY != y) {
            savedY = y;
            NetworkSender.getInstance().sendStop();
            pendingWrites += numericTable[2];
        }

        // Same rule as the spawn list, using x, savedX and the character record.
        if (!hasCharData()) {
            savedX = x;
            NetworkSender.getInstance().sendFlush();
            pendingWrites += numericTable[2];
        } else if (savedX != x) {
            savedX = x;
            NetworkSender.getInstance().sendFlush();
            pendingWrites += numericTable[2];
        }

        // When nothing was requested every table is already current, so the reset is sent here
        // instead of by a save method.
        if (pendingWrites == 0) {
            NetworkSender.getInstance().sendReset();
        }
        MathUtils.updateChecksum();
    }

    /**
     * Load spawn list from local record store.
     *
     * @return true if a stored record was found and parsed,
     *         false if it was not present or could not be parsed.
     */
    private static boolean loadSpawnList() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        byte[] buf;
        if ((buf = MathUtils.loadRecord(spawnRecordKey)) == null) {
            // Failure paths return the comparison on table entry 1 and success returns the one on
            // entry 2.
            return numericTable[1] != 0;
        }

        try {
            parseSpawnList(buf);
        } catch (Exception e) {
            // An unparseable record is deleted so it is not retried on the next start; spawnArray
            // is assigned only after every frame is read, so the previous array stays in place.
            GameData.deleteStore(spawnRecordKey);
            return numericTable[1] != 0;
        }
        return numericTable[2] != 0;
    }

    /**
     * Parse raw spawn-list bytes and update spawnArray.
     */
    private static void parseSpawnList(byte[] data) throws IOException {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // A count of zero or less reads no frames and leaves maxId at its starting value.
        short count = dis.readShort();
        Vector frames = new Vector();
        int maxId = numericTable[1];
        for (int k = numericTable[1]; k < count; k++) {
            SpriteFrame frame = new SpriteFrame();
            frame.flags = dis.readShort();
            // Frame ids index spawnArray, so a negative id aborts the parse.
            if (frame.flags < 0) {
                throw new IOException();
            }
            if (frame.flags > maxId) {
                maxId = frame.flags;
            }
            frame.spriteIndex = dis.readShort();
            // These four fields are signed bytes, so stored values above 127 come back negative.
            frame.destX = (short) dis.readByte();
            frame.destY = (short) dis.readByte();
            frame.srcWidth = (short) dis.readByte();
            frame.srcHeight = (short) dis.readByte();
            frames.addElement(frame);
        }
        // The array is sized from the largest id, so ids need not be contiguous: ids with no frame
        // stay null, and a repeated id keeps the frame read last.
        spawnArray = new SpriteFrame[maxId + numericTable[2]];
        for (int k = numericTable[1]; k < count; k++) {
            SpriteFrame frame = (SpriteFrame) frames.elementAt(k);
            spawnArray[frame.flags] = frame;
        }
    }

    /**
     * Load slot flag data from local record store along with persisted coordinates.
     *
     * @return true if a stored record was found and read,
     *         false if not found or it could not be read.
     */
    private static boolean loadSlotState() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        DataInputStream dis;
        // A null stream means the slot record does not exist.
        if ((dis = GameData.openStream(slotRecordKey)) == null) {
            return numericTable[1] != 0;
        }
        try {
            // The count is a signed byte and y is read before x, matching saveSlots; if a read
            // fails after some fields were assigned, those values stay and the record is deleted.
            slotCount = dis.readByte();
            savedY = dis.readInt();
            savedX = dis.readInt();
            slotFlags = new short[slotCount];
            for (int k = numericTable[1]; k < slotCount; k++) {
                slotFlags[k] = dis.readShort();
            }
            dis.close();
        } catch (IOException e) {
            GameData.deleteStore(slotRecordKey);
            return numericTable[1] != 0;
        }
        return numericTable[2] != 0;
    }

    /**
     * Returns the first shop definition whose baseX equals id, or null; shopDefs is replaced
     * wholesale by each parseCharData.
     */
    public static AnimationData findShopById(short id) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        for (int k = numericTable[1]; k < shopDefs.size(); k++) {
            AnimationData anim = (AnimationData) shopDefs.elementAt(k);
            if (anim.baseX == id) {
                return anim;
            }
        }
        return null;
    }

    /**
     * Writes x then y, the order loadState reads back; failures are swallowed.
     */
    public static void saveSettings() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(savedX);
            dos.writeInt(savedY);
            byte[] buf = bos.toByteArray();
            MathUtils.saveRecord(settingsKey, buf);
            dos.close();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * charDefs holds SaveData records from parseCharData; the match is on flags, which was read
     * from one signed byte.
     */
    public static SaveData findQuestById(int id) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        int size = charDefs.size();

        for (int k = numericTable[1]; k < size; k++) {
            SaveData frame = (SaveData) charDefs.elementAt(k);
            if (frame.flags == id) {
                return frame;
            }
        }

        return null;
    }

    /**
     * Draws only when the entry's flags differ from table entry 0; on the first call for an id the
     * entry is freshly created and its image requested, and getCacheEntry is called twice,
     * refreshing the use time each time.
     */
    public static void drawItemImage(Graphics g, int id, int x, int y, int anchor) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        if (getCacheEntry((short) id).flags != numericTable[0]) {
            g.drawImage(getCacheEntry((short) id).image, x, y, anchor);
        }
    }

    // Returns the cached image holder for an id, requesting it when missing

    public static SpriteImage getCacheEntry(short id) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        SpriteImage entry;
        // drawItemImage casts its int id to short first, so ids that differ by 65536 share one
        // entry.
        if ((entry = (SpriteImage) cacheMap.get(String.valueOf(id))) == null) {
            entry = new SpriteImage();
            cacheMap.put(String.valueOf(id), entry);
            // A miss stores an empty holder before the request goes out, so repeated calls for the
            // same id send only one request.
            NetworkSender.getInstance().sendShort(id);
        } else if (entry.flags >= 0) {
            entry.flags = (int) (System.currentTimeMillis() / 1000);
        }
        return entry;
    }

    // Drops stale entries once the cache grows past its limit

    public static void purgeCache() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        // Eviction runs only while the map holds more than entry 12 items. It removes each entry
        // whose flags differ from entry 0 and that has been idle longer than
        // GameState.cacheTimeoutSeconds: with a timeout of 60, an entry last used at 1000 s is
        // removed at 1075 s.
        if (cacheMap.size() > numericTable[12]) {
            Enumeration keys = cacheMap.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                SpriteImage entry;
                if ((entry = (SpriteImage) cacheMap.get(key)).flags != numericTable[0]
                        && System.currentTimeMillis() / 1000 - entry.flags > GameState.cacheTimeoutSeconds) {
                    cacheMap.remove(key);
                }
            }
        }
    }

    // Parses a character data blob and caches character, slot, dialog and animation data in
    // static tables.
    private static void parseCharData(byte[] dataSector) throws IOException {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(dataSector);
        DataInputStream dis = new DataInputStream(bais);

        // The blob has no section markers, so sections must be read in exactly this order; a
        // negative count anywhere goes through checkCount and aborts with IOException.
        short charCount = dis.readShort();
        CharacterDef[] charDefs0 = new CharacterDef[checkCount(charCount)];
        for (int k = numericTable[1]; k < charCount; k++) {
            charDefs0[k] = new CharacterDef();
            // drawY comes from one signed byte here but from a short in the animated-character
            // section.
            charDefs0[k].drawY = (short) dis.readByte();
            charDefs0[k].name = dis.readUTF();
            charDefs0[k].label = charDefs0[k].name.toLowerCase();
            // pixelData is sized by entry 3 and gets two bytes, at entries 1 and 2.
            charDefs0[k].pixelData = new byte[numericTable[3]];
            charDefs0[k].pixelData[numericTable[1]] = dis.readByte();
            charDefs0[k].pixelData[numericTable[2]] = dis.readByte();
            charDefs0[k].drawX = dis.readShort();
            charDefs0[k].startIndex = dis.readShort();
            // frameIndices is written without being allocated here, so CharacterDef must create
            // it; the same holds for the arrays of Record and SaveData below.
            charDefs0[k].frameIndices[numericTable[1]] = dis.readShort();
            charDefs0[k].width = dis.readShort();
            charDefs0[k].height = dis.readShort();
            charDefs0[k].frameIds = new short[numericTable[4]];
            for (int j = numericTable[1]; j < charDefs0[k].frameIds.length; j++) {
                charDefs0[k].frameIds[j] = dis.readShort();
            }
        }

        short count = dis.readShort();
        slotDefs = new Record[checkCount(count)];
        for (int k = numericTable[1]; k < count; k++) {
            slotDefs[k] = new Record();
            slotDefs[k].code = (short) dis.readByte();
            slotDefs[k].flags[numericTable[1]] = dis.readShort();
        }
        // Each character's second frame index is stored after the slot section, in character
        // order, so these reads must keep their place between the slot loops.
        for (int k = numericTable[1]; k < charCount; k++) {
            charDefs0[k].frameIndices[numericTable[2]] = dis.readShort();
        }
        for (int k = numericTable[1]; k < count; k++) {
            slotDefs[k].flags[numericTable[2]] = dis.readShort();
        }

        short saveCount = dis.readShort();
        // charDefs is replaced with SaveData records, not CharacterDef objects.
        charDefs = new Vector();
        for (int k = numericTable[1]; k < saveCount; k++) {
            SaveData saveData = new SaveData();
            saveData.flags = dis.readByte();
            saveData.name = dis.readUTF();
            saveData.title = dis.readUTF();
            saveData.slots[numericTable[1]] = dis.readInt();
            saveData.slots[numericTable[2]] = dis.readShort();
            saveData.count = dis.readShort();
            saveData.height = dis.readShort();
            // Each record has entry 5 tile values and a grid of entry 5 by entry 6 bytes.
            for (int j = numericTable[1]; j < numericTable[5]; j++) {
                saveData.tiles[j] = dis.readShort();
            }
            saveData.mode = dis.readByte();
            for (int j = numericTable[1]; j < numericTable[5]; j++) {
                for (int m = numericTable[1]; m < numericTable[6]; m++) {
                    saveData.grid[j][m] = dis.readByte();
                }
            }

            saveData.kind = dis.readByte();
            saveData.tileCount = dis.readShort();
            saveData.depth = dis.readShort();
            saveData.width = dis.readShort();
            charDefs.addElement(saveData);
        }

        // dialogDefs is replaced here, and the last section appends to it.
        dialogDefs = new Vector();
        byte contourCount = dis.readByte();
        for (int k = numericTable[1]; k < contourCount; k++) {
            SpriteDrawer cont = new SpriteDrawer();
            cont.flipped = numericTable[2] != 0;
            cont.frameId = dis.readShort();
            cont.spriteId = dis.readShort();
            cont.layer = dis.readByte();
            cont.paletteIndex = dis.readByte();
            cont.label = dis.readUTF();
            cont.clipY = dis.readShort();
            cont.clipX = dis.readShort();
            dialogDefs.addElement(cont);
        }

        byte contourCount2 = dis.readByte();
        // These records are read only to advance the stream to the next section; they are not
        // added to any table.
        for (int k = numericTable[1]; k < contourCount2; k++) {
            SpriteDrawer cont = new SpriteDrawer();
            cont.flipped = numericTable[1] != 0;
            cont.frameId = dis.readShort();
            cont.spriteId = dis.readShort();
            cont.label = dis.readUTF();
            cont.clipY = dis.readShort();
            cont.clipX = dis.readShort();
        }

        short animCount;

        // The animated-character count is a single signed byte, so at most 127 entries.
        CharacterDef[] charDefs1 = new CharacterDef[checkCount(animCount = dis.readByte())];
        for (int k = numericTable[1]; k < animCount; k++) {
            charDefs1[k] = new CharacterDef();
            charDefs1[k].useRegion = numericTable[2] != 0;
            charDefs1[k].drawY = dis.readShort();
            charDefs1[k].name = dis.readUTF();
            charDefs1[k].label = charDefs1[k].name.toLowerCase();
            charDefs1[k].drawX = dis.readShort();
            charDefs1[k].frameIndices[numericTable[1]] = dis.readShort();
            charDefs1[k].frameIndices[numericTable[2]] = dis.readShort();
            charDefs1[k].frameCount = dis.readShort();
            charDefs1[k].height = dis.readShort();
            charDefs1[k].alignment = dis.readByte();
            charDefs1[k].frameIds = new short[numericTable[4]];
            for (int j = numericTable[1]; j < charDefs1[k].frameIds.length; j++) {
                charDefs1[k].frameIds[j] = dis.readShort();
            }
        }

        shopDefs = new Vector();
        short dAnimCount = dis.readShort();
        for (int k = numericTable[1]; k < dAnimCount; k++) {
            AnimationData dAnim = new AnimationData();
            dAnim.baseX = dis.readShort();
            dAnim.name = dis.readUTF();
            dAnim.baseY = dis.readShort();
            dAnim.duration = dis.readShort();
            short imageCount = dis.readShort();

            // checkCount validates imageCount once, and frameTimes reuses the same count.
            dAnim.frameIndices = new short[checkCount(imageCount)];
            dAnim.frameTimes = new short[imageCount];
            for (int j = numericTable[1]; j < imageCount; j++) {
                dAnim.frameIndices[j] = dis.readShort();
                dAnim.frameTimes[j] = dis.readShort();
            }
            shopDefs.addElement(dAnim);
        }

        // This group stores its clip values as ints rather than shorts and is appended to
        // dialogDefs after the first group.
        byte cDefCount = dis.readByte();
        for (int k = numericTable[1]; k < cDefCount; k++) {
            SpriteDrawer cont = new SpriteDrawer();
            cont.flipped = numericTable[1] != 0;
            cont.frameId = dis.readShort();
            cont.spriteId = dis.readShort();
            cont.label = dis.readUTF();
            cont.clipY = dis.readInt();
            cont.clipX = dis.readInt();
            dialogDefs.addElement(cont);
        }

        // Static characters fill the front and animated ones follow, so a lookup by drawY finds a
        // static match first. Tables replaced earlier in this method stay replaced if a later read
        // fails, while charDefArray keeps its previous value.
        charDefArray = new CharacterDef[charCount + animCount];
        for (int k = numericTable[1]; k < charCount; k++) {
            charDefArray[k] = charDefs0[k];
        }

        for (int k = charCount; k < animCount + charCount; k++) {
            charDefArray[k] = charDefs1[k - charCount];
        }

    }

    /**
     * Turns a negative count into IOException so callers treat it like any other corrupt blob
     * instead of failing on array allocation.
     */
    private static int checkCount(int count) throws IOException {
        if (count < 0) {
            throw new IOException();
        }
        return count;
    }

    /**
     * The arrival is counted before parsing, so a malformed payload still lowers pendingWrites but
     * throws before anything is stored; the record is written only after a successful parse.
     */
    public static void saveCharData(byte[] payload) throws IOException, RecordStoreException {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        pendingWrites -= numericTable[2];
        parseCharData(payload);
        MathUtils.saveRecord(charRecordKey, payload);
        if (pendingWrites == 0) {
            NetworkSender.getInstance().sendReset();
        }
    }

    /**
     * Parses the stored character record into the tables; an unreadable record is deleted, and
     * results follow the same entry 1 and entry 2 rule as loadSpawnList.
     */
    private static boolean hasCharData() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        byte[] buf;
        if ((buf = MathUtils.loadRecord(charRecordKey)) == null) {
            return numericTable[1] != 0;
        }

        try {
            parseCharData(buf);
        } catch (Exception e) {
            GameData.deleteStore(charRecordKey);
            return numericTable[1] != 0;
        }
        return numericTable[2] != 0;
    }

    /**
     * Same search as findCharDefById: the first charDefArray element whose drawY equals id, or
     * null.
     */
    public static CharacterDef findCharDef(int id) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        for (int k = numericTable[1]; k < charDefArray.length; k++) {
            if (charDefArray[k].drawY == id) {
                return charDefArray[k];
            }
        }

        return null;
    }

    /**
     * slotDefs is assigned only by parseCharData, and each code was read from one signed byte.
     */
    public static Record findSlotDef(int id) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        for (int k = numericTable[1]; k < slotDefs.length; k++) {

            if (slotDefs[k].code == id) {
                return slotDefs[k];
            }
        }

        return null;
    }

    /**
     * Same order as saveCharData: count the arrival, parse, and save only if parsing succeeded.
     */
    public static void saveSpawnList(byte[] payload) throws RecordStoreException, IOException {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        pendingWrites -= numericTable[2];
        parseSpawnList(payload);
        MathUtils.saveRecord(spawnRecordKey, payload);
        if (pendingWrites == 0) {
            NetworkSender.getInstance().sendReset();
        }
    }

    public static void updateSlotImage(short slot, short flag, byte[] sbuf) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }

        pendingWrites -= numericTable[2];
        // An out-of-range slot is still counted as arrived, but its data is dropped.
        if (slot >= 0 && slot < slotFlags.length && slot < images.length) {
            slotFlags[slot] = flag;
            images[slot] = MathUtils.createImageFromBytes(sbuf);
            try {
                byte[] buf = sbuf;
                // A failed image save is ignored; the image already set in memory is kept.
                MathUtils.saveRecord(imageKeyPrefix.concat(String.valueOf(slot)), buf);
            } catch (Exception ex) {

            }

            // The slot record is rewritten after every accepted image so this slot's new flag
            // survives a restart.
            saveSlots(slotCount, slotFlags, savedY, savedX);
        }

        if (pendingWrites == 0) {
            NetworkSender.getInstance().sendReset();
        }
    }

}
