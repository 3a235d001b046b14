/*
 * Keeps the game's resource tables (sprite regions, item definitions, the df, do and dn lists and
 * page images) in static fields, restores them from the record store and refreshes them over the
 * network. restoreState loads each table and compares a stored version counter with the expected
 * one passed in. For each missing or stale table it sends a request and increments pendingCount.
 * Each response handler (the set*Bytes methods and updatePage) decrements the count, parses and
 * persists the data, then calls flushIfIdle. When the count reaches zero, flushIfIdle saves the
 * counters and pages, decodes the page images and notifies the midlet and the screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.GameMidlet;

public final class GameData {

    /**
     * Built by loadPagesFromStore from the current time and read by loadItems when no checksum
     * text is stored, so loadPagesFromStore must run before loadItems, as it does in restoreState.
     */
    private static String sessionStamp;
    /**
     * Version counters, persisted to the header store in the order A, B, C, D, E. restoreState
     * matches C to the rects, A to the items, D to df, B to do and E to dn.
     */
    private static int counterA, counterB, counterC, counterD, counterE;
    /**
     * Number of outstanding resource responses; restoreState adds one per request sent, each
     * handler subtracts one, and flushIfIdle finalizes only when it equals zero.
     */
    public static int pendingCount;

    // Pixel regions of the sprite sheets, indexed by region id
    public static SpriteFrame[] rects;

    // Static item definitions loaded from local record store (by kind id)
    public static Sprite2[] items;

    /**
     * Assigned only through setPendingList; no code in this class reads it.
     */
    public static Vector pendingList;

    /**
     * SpriteFrame2 entries from parseDoList; getDoById searches it by hitWidth.
     */
    public static Vector doList;
    /**
     * Keyed by the decimal string of the kind; because an entry is stored on first lookup,
     * requestItem is sent once per kind until the entry is removed.
     */
    public static Hashtable itemCache;   // placeholder items for kinds beyond the static table
    /**
     * Keyed by the decimal string of the id; each entry's flags hold its last access time in
     * seconds, which evictExpired compares against the timeout.
     */
    public static Hashtable cacheMain;   // timed image cache, requested through NetworkSender2
    public static Hashtable shortCache;  // timed image cache, requested through Commands
    /**
     * Record entries; parseDfList replaces the whole vector on each parse.
     */
    public static Vector dfList;
    /**
     * SpriteObject entries; parseDnList replaces the whole vector on each parse.
     */
    public static Vector dnList;

    /**
     * Working list of Sprite3 pages during a load cycle. flushIfIdle sets it to null when it
     * finishes, so findPageEntry and updatePage can only run between restoreState and that flush.
     */
    private static Vector pageEntries;
    /**
     * Decoded pages keyed by the decimal frameIndex, filled in flushIfIdle once the raw bytes have
     * been turned into images.
     */
    private static Hashtable pagesById;
    /**
     * Read from the store in restoreState, built in loadItems when absent and written back in
     * savePages.
     */
    public static String checksumText;
    /**
     * AnimatedSprite entries that findSlotById searches by regionCount.
     */
    public static Vector slotList;
    /**
     * Filled by decodeConstants; the code reads every tunable number from here by index.
     */
    private static int[] constants;

    private static int noopFlag = 0;

    // Rendered map sections cache (used in edit/preview modes)
    private static Hashtable renderedPages;
    /**
     * Each name and text in this group is filled by initStoreKeys through decodeString before any
     * other static code reads it.
     */
    private static String sessionKey;
    private static String storePrefix;
    private static String headerStoreKey;
    private static String rectStoreKey;
    private static String checksumKey;
    private static String dfStoreKey;
    private static String doStoreKey;
    private static String dnStoreKey;
    private static String pageStoreKey;
    private static String itemStoreKey;
    private static String settingsStoreKey;
    private static String logPrefix;
    private static String constantsSource;

    static {
        // initStoreKeys must run first, because decodeConstants reads constantsSource, and
        // constants must exist before pendingCount is seeded from it.
        initStoreKeys();
        decodeConstants();
        pageEntries = new Vector();
        pagesById = new Hashtable();
        pendingCount = constants[3];
        doList = new Vector();
        dnList = new Vector();
        cacheMain = new Hashtable();
        shortCache = new Hashtable();
        itemCache = new Hashtable();
        slotList = new Vector();
    }

    /**
     * Handles the dn list response. Parsing before saving means a malformed payload throws before
     * it is persisted. Clearing the old vector first empties it for any caller that still holds a
     * reference, since parseDnList installs a new one.
     */
    public static void setDnBytes(byte[] data) throws java.io.IOException, RecordStoreException {
        if (noopFlag != noopFlag) return;
        pendingCount -= constants[1];
        dnList.removeAllElements();
        parseDnList(data);
        MathUtils.saveRecord(dnStoreKey, data);
        flushIfIdle();
    }

    /**
     * Starts a load cycle. For the pages, rects, items, df, do and dn tables, it uses the stored
     * copy when present and when the stored counter equals the expected value, and otherwise sends
     * a request. The epA to epE values are those expected counters.
     */
    public static void restoreState(Vector pages, int epC, int epA, int epD, int epB, int epE) {
        if (noopFlag != noopFlag) return;
        MathUtils.saveText(sessionKey, storePrefix);
        try {
            // The count is reset before any request is counted, so each request sent below adds
            // exactly one pending response.
            pendingCount = constants[0];
            // The header is five ints read in the same order flushIfIdle writes them; if the read
            // stops early, the counters not yet read keep their previous values.
            byte[] headerData = MathUtils.loadRecord(headerStoreKey);
            if (headerData != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(headerData);
                DataInputStream dis = new DataInputStream(bais);
                try {
                    counterA = dis.readInt();
                    counterB = dis.readInt();
                    counterC = dis.readInt();
                    counterD = dis.readInt();
                    counterE = dis.readInt();
                } catch (Exception e) { }
            }

            // With no stored pages, the incoming list is adopted as is and every page is requested
            // by its frameIndex.
            if (!loadPagesFromStore()) {
                pageEntries = pages;
                int cnt = pages.size();
                for (int i = constants[0]; i < cnt; i++) {
                    Sprite3 spr = (Sprite3) pages.elementAt(i);
                    NetworkSender2.getInstance().sendItemCancel(spr.frameIndex);
                    pendingCount += constants[1];
                }
            } else {
                // Otherwise the lists are merged. Unknown pages are appended and requested, and
                // known pages whose height differs are requested again. For example, a stored page
                // 7 with height 2 against an incoming page 7 with height 3 sends a request and
                // raises pendingCount by one.
                int cnt = pages.size();
                for (int i = constants[0]; i < cnt; i++) {
                    Sprite3 newSpr = (Sprite3) pages.elementAt(i);
                    Sprite3 existing = findPageEntry(newSpr.frameIndex);
                    if (existing == null) {
                        pageEntries.addElement(newSpr);
                        NetworkSender2.getInstance().sendItemCancel(newSpr.frameIndex);
                        pendingCount += constants[1];
                    } else if (newSpr.height != existing.height) {
                        NetworkSender2.getInstance().sendItemCancel(newSpr.frameIndex);
                        pendingCount += constants[1];
                    }
                }
            }

            byte[] rectData = MathUtils.loadRecord(rectStoreKey);
            checksumText = MathUtils.loadText(checksumKey);
            int rectLoaded;
            if (rectData == null) {
                rectLoaded = constants[0];
            } else {
                try {
                    rects = parseRects(rectData);
                    rectLoaded = constants[1];
                } catch (Exception e) {
                    rectLoaded = constants[0];
                }
            }
            // A zero flag means nothing usable was loaded. Setting the counter to the expected
            // value before requesting lets flushIfIdle persist the new version once the data
            // arrives; the items, df, do and dn blocks below follow the same pattern.
            if (rectLoaded == 0) {
                counterC = epC;
                NetworkSender2.getInstance().sendConfirm();
                pendingCount += constants[1];
            } else if (counterC != epC) {
                counterC = epC;
                NetworkSender2.getInstance().sendConfirm();
                pendingCount += constants[1];
            }

            // Only when the stored items are present and current are linked fields copied here;
            // otherwise setItemBytes does it when the response arrives.
            if (!loadItems()) {
                counterA = epA;
                NetworkSender2.getInstance().sendEndTurnA();
                pendingCount += constants[1];
            } else if (counterA != epA) {
                counterA = epA;
                NetworkSender2.getInstance().sendEndTurnA();
                pendingCount += constants[1];
            } else {
                copyLinkedItemFields();
            }

            byte[] dfData = MathUtils.loadRecord(dfStoreKey);
            int dfLoaded;
            if (dfData == null) {
                dfLoaded = constants[0];
            } else {
                try {
                    parseDfList(dfData);
                    dfLoaded = constants[1];
                } catch (Exception e) {
                    dfLoaded = constants[0];
                }
            }
            if (dfLoaded == 0) {
                counterD = epD;
                NetworkSender2.getInstance().sendEndTurnB();
                pendingCount += constants[1];
            } else if (counterD != epD) {
                counterD = epD;
                NetworkSender2.getInstance().sendEndTurnB();
                pendingCount += constants[1];
            }

            byte[] doData = MathUtils.loadRecord(doStoreKey);
            int doLoaded;
            if (doData == null) {
                doLoaded = constants[0];
            } else {
                try {
                    doList = parseDoList(doData);
                    doLoaded = constants[1];
                } catch (Exception e) {
                    doLoaded = constants[0];
                }
            }
            if (doLoaded == 0) {
                counterB = epB;
                NetworkSender2.getInstance().sendRest();
                pendingCount += constants[1];
            } else if (counterB != epB) {
                counterB = epB;
                NetworkSender2.getInstance().sendRest();
                pendingCount += constants[1];
            }

            byte[] dnData = MathUtils.loadRecord(dnStoreKey);
            int dnLoaded;
            if (dnData == null) {
                dnLoaded = constants[0];
            } else {
                try {
                    parseDnList(dnData);
                    dnLoaded = constants[1];
                } catch (Exception e) {
                    dnLoaded = constants[0];
                }
            }
            if (dnLoaded == 0) {
                counterE = epE;
                NetworkSender2.getInstance().sendCancel();
                pendingCount += constants[1];
            } else if (counterE != epE) {
                counterE = epE;
                NetworkSender2.getInstance().sendCancel();
                pendingCount += constants[1];
            }

            // If no request was sent, the cycle finishes immediately.
            flushIfIdle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getTimedCacheA sends a request on the first call for an id and returns the cache entry.
     * Drawing is skipped while the entry's flags equal constants[3].
     */
    public static void drawIcon(Graphics g, int iconId, int x, int y, int anchor) {
        if (noopFlag != noopFlag) return;
        if (getTimedCacheA((short) iconId).flags != constants[3])
            g.drawImage(getTimedCacheA((short) iconId).image, x, y, anchor);
    }

    /**
     * An item whose frameIndex names another in-range, non-null item copies that item's label,
     * layer, flags and imageIndex. The single pass runs in index order, so if items[5] links to
     * items[2] and items[2] links to items[1], items[2] is filled first and items[5] receives
     * items[1]'s values; a link to a higher index gets the target's values from before its own
     * copy.
     */
    private static void copyLinkedItemFields() {
        if (noopFlag != noopFlag) return;
        for (int i = constants[0]; i < items.length; i++) {
            if (items[i] != null && items[i].frameIndex >= 0 && items[i].frameIndex < items.length
                    && items[items[i].frameIndex] != null) {
                Sprite2 linked = items[items[i].frameIndex];
                Sprite2 target = items[i];
                target.label = linked.label;
                target.layer = linked.layer;
                target.flags = linked.flags;
                target.imageIndex = linked.imageIndex;
            }
        }
    }

    /**
     * Linear search that returns the first record whose value equals targetKind, or null.
     */
    public static DataRecord findElement(Vector records, int targetKind) {
        if (noopFlag != noopFlag) return null;
        int cnt = records.size();
        for (int i = constants[0]; i < cnt; i++) {
            DataRecord rec = (DataRecord) records.elementAt(i);
            if (rec.value == targetKind) return rec;
        }
        return null;
    }

    /**
     * Handles the df list response; the parse runs before the save, so a malformed payload is not
     * persisted.
     */
    public static void setDfBytes(byte[] data) throws java.io.IOException, RecordStoreException {
        if (noopFlag != noopFlag) return;
        pendingCount -= constants[1];
        parseDfList(data);
        MathUtils.saveRecord(dfStoreKey, data);
        flushIfIdle();
    }

    /**
     * Returns the first entry with the given frameIndex; pageEntries must not be null.
     */
    private static Sprite3 findPageEntry(int pageId) {
        if (noopFlag != noopFlag) return null;
        int cnt = pageEntries.size();
        for (int i = constants[0]; i < cnt; i++) {
            Sprite3 entry = (Sprite3) pageEntries.elementAt(i);
            if (entry.frameIndex == pageId) return entry;
        }
        return null;
    }

    /**
     * Kinds below constants[9] index the static table directly. Other kinds get one SpriteLayer
     * placeholder per kind, with kind constants[3], and trigger a single requestItem. A second
     * call for the same kind returns the same placeholder without a new request.
     */
    public static Sprite2 getItem(short kind) {
        if (noopFlag != noopFlag) return null;
        if (kind < constants[9]) return items[kind];
        Sprite2 placeholder = (Sprite2) itemCache.get(String.valueOf(kind));
        if (placeholder == null) {
            placeholder = new SpriteLayer();
            placeholder.kind = (short) constants[3];
            itemCache.put(String.valueOf(kind), placeholder);
            Commands.getInstance().requestItem(kind);
        }
        return placeholder;
    }

    /**
     * Handles the do list response, with the same order of steps as setDnBytes.
     */
    public static void setDoBytes(byte[] data) throws java.io.IOException, RecordStoreException {
        if (noopFlag != noopFlag) return;
        pendingCount -= constants[1];
        doList.removeAllElements();
        doList = parseDoList(data);
        MathUtils.saveRecord(doStoreKey, data);
        flushIfIdle();
    }

    /**
     * Returns constants[1] != 0 for the five kinds held in constants[11] to constants[15], and
     * constants[0] != 0 for any other kind.
     */
    public static boolean isSpecialKind(int kind) {
        if (noopFlag != noopFlag) return constants[0] != 0;
        if (kind == constants[11] || kind == constants[12] || kind == constants[13] 
            || kind == constants[14] || kind == constants[15]) return constants[1] != 0;
        else return constants[0] != 0;
    }

    /**
     * Writes three text records whose values are concatenated from fields of other classes.
     */
    public static void writeStartupKeys() {
        if (noopFlag != noopFlag) return;
        MathUtils.saveText(KeyNames.startupKey, GameMidlet.startupPrefix + TextTable.startupSuffix);
        MathUtils.saveText(GameMidlet.configKey, MathUtils.dataName + GameScreen2.title);
        MathUtils.saveText(MathUtils.dataName, GameMidlet.valuePrefix + TextParts.suffix);
    }

    /**
     * Packs four chars into each int, high byte first; chars with values 0, 0, 1, 2 give 258.
     * Trailing chars beyond a multiple of four are ignored. The chars are shifted without masking,
     * so only values from 0 to 255 pack without spilling into the neighbouring byte.
     */
    private static void decodeConstants() {
        if (noopFlag != noopFlag) return;
        String src = constantsSource;
        int len = src.length() / 4;
        constants = new int[len];
        // every four chars pack one int, high byte first
        for (int i = 0; i < len; i++) {
            constants[i] = (src.charAt(i * 4) << 24) | 
                           (src.charAt(i * 4 + 1) << 16) | 
                           (src.charAt(i * 4 + 2) << 8) | 
                           src.charAt(i * 4 + 3);
        }
    }

    /**
     * Sets sessionStamp before checking the store, so loadItems can use it even when no pages are
     * stored. The stamp is the length of the day-count string, then the milliseconds, then the day
     * count, so day string "1234" with 5000 ms gives "450001234". The method returns constants[0]
     * != 0 when the store is missing. On a read error it deletes the store but still returns
     * constants[1] != 0, keeping the entries read so far.
     */
    private static boolean loadPagesFromStore() {
        if (noopFlag != noopFlag) return false;
        DataInputStream dis = openStream(pageStoreKey);
        String prefix = String.valueOf((int) (System.currentTimeMillis() / 86400000L - 15340L));
        sessionStamp = String.valueOf(prefix.length()) + System.currentTimeMillis() + prefix;
        if (dis == null) return constants[0] != 0;
        try {
            // Each entry is a short frameIndex, a short width, an int length, that many bytes and
            // a short height, which matches the layout savePages writes.
            int cnt = dis.readShort();
            pageEntries = new Vector();
            for (int i = constants[0]; i < cnt; i++) {
                Sprite3 entry = new Sprite3();
                entry.frameIndex = dis.readShort();
                entry.width = dis.readShort();
                int dataLen = dis.readInt();
                entry.data = new byte[dataLen];
                dis.read(entry.data);
                entry.height = dis.readShort();
                pageEntries.addElement(entry);
            }
            dis.close();
        } catch (Exception e) {
            deleteStore(pageStoreKey);
        }
        return constants[1] != 0;
    }

    /**
     * Each byte is XORed with (i * 13) and a table byte, then has another table byte subtracted.
     * The last two input bytes must equal a 16-bit rolling hash of the result, or an empty string
     * is returned.
     */
    private static String decodeString(byte[] arr) {
        if (noopFlag != noopFlag) return null;
        int len = arr.length - 2;
        byte[] clean = new byte[len];
        byte[] k = {};
        for (int i = 0; i < len; i++) {
            clean[i] = (byte) (((arr[i] & 255) ^ ((i * 13) & 255) ^ (k[(i * 7 + 3) & 15] & 255)) - (k[i & 15] & 255));
        }
        // the last two bytes hold a checksum of the decoded text
        int chk = 0;
        for (int i = 0; i < len; i++) {
            // For example, the bytes 65 and 66 give 65 and then 65 * 31 + 66 = 2081, so the stored
            // pair must be 0x08, 0x21.
            chk = (chk * 31 + (clean[i] & 255)) & 65535;
        }
        int stored = ((arr[len] & 255) << 8) | (arr[len + 1] & 255);
        if (chk != stored) return "";
        try {
            return new String(clean, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Works like getTimedCacheA but requests through Commands. Only entries with non-negative
     * flags get their access time refreshed.
     */
    public static SpriteImage getTimedCacheB(short id) {
        if (noopFlag != noopFlag) return null;
        SpriteImage cached = (SpriteImage) shortCache.get(String.valueOf(id));
        if (cached == null) {
            cached = new SpriteImage();
            shortCache.put(String.valueOf(id), cached);
            Commands.getInstance().requestImage(id);
        } else if (cached.flags >= 0) {
            cached.flags = (int) (System.currentTimeMillis() / 1000L);
        }
        return cached;
    }

    /**
     * A linked item (non-negative frameIndex) takes its label from the item it links to, which may
     * be a placeholder from getItem; an unlinked item uses its own label.
     */
    public static String getItemName(Sprite2 item) {
        if (noopFlag != noopFlag) return null;
        if (item.frameIndex >= 0) return ((Sprite2) getItem(item.frameIndex)).label;
        return item.label;
    }

    /**
     * Runs only when pendingCount is exactly zero. It persists the counters in the order
     * restoreState reads them, then saves the pages while they still hold raw bytes.
     */
    private static void flushIfIdle() {
        if (noopFlag != noopFlag) return;
        if (pendingCount == 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeInt(counterA);
                dos.writeInt(counterB);
                dos.writeInt(counterC);
                dos.writeInt(counterD);
                dos.writeInt(counterE);
                MathUtils.saveRecord(headerStoreKey, baos.toByteArray());
                dos.close();
            } catch (Exception e) { }
            // The save happens before merging and decoding, so the store keeps each page's own
            // bytes rather than the merged ones.
            savePages();
            int cnt = pageEntries.size();
            for (int i = constants[0]; i < cnt; i++) {
                Sprite3 page = (Sprite3) pageEntries.elementAt(i);
                // A page whose width is not constants[3] overlays the page whose frameIndex equals
                // that width. Its bytes replace the start of that page's bytes when they are not
                // longer. With a 100-byte base and a 40-byte page, the result is 100 bytes, the
                // first 40 from the page. A base earlier in the list may already be merged itself.
                if (page.width != constants[3]) {
                    Sprite3 prev = findPageEntry(page.width);
                    if (prev != null && prev.data != null && page.data.length <= prev.data.length) {
                        byte[] merged = new byte[prev.data.length];
                        System.arraycopy(prev.data, constants[0], merged, constants[0], prev.data.length);
                        System.arraycopy(page.data, constants[0], merged, constants[0], page.data.length);
                        page.data = merged;
                    }
                }
                page.image = MathUtils.createImageFromBytes(page.data);
            }
            // renderedPages is recreated only in edit or preview mode; otherwise it keeps its
            // previous value.
            if (GameState.inEditMode || GameState.inPreview) {
                renderedPages = new java.util.Hashtable();
            }
            // Raw bytes are dropped and the pages indexed by id before rendering, because
            // renderPage looks pages up through getPageById.
            for (int i = constants[0]; i < pageEntries.size(); i++) {
                Sprite3 spr3 = (Sprite3) pageEntries.elementAt(i);
                spr3.data = null;
                pagesById.put(spr3.frameIndex + "", spr3);
            }
            for (int i = constants[0]; i < pageEntries.size(); i++) {
                Sprite3 current = (Sprite3) pageEntries.elementAt(i);
                if (renderedPages != null) {
                    renderPage(current);
                }
            }
            // Clearing and nulling the working list ends the load cycle before the midlet and
            // screen are notified.
            pageEntries.removeAllElements();
            pageEntries = null;
            GameMidlet.instance.onResourcesLoaded();
            GameScreen2.getInstance().onRetreat();
        }
    }

    /**
     * Handles one page response by copying data, height and width into the entry with the same
     * frameIndex rather than replacing the object. If no entry matches, the response is dropped,
     * but the count is still decremented.
     */
    public static void updatePage(Sprite3 page) {
        if (noopFlag != noopFlag) return;
        pendingCount -= constants[1];
        int cnt = pageEntries.size();
        for (int i = constants[0]; i < cnt; i++) {
            Sprite3 existing = (Sprite3) pageEntries.elementAt(i);
            if (existing.frameIndex == page.frameIndex) {
                existing.data = page.data;
                existing.height = page.height;
                existing.width = page.width;
                break;
            }
        }
        flushIfIdle();
    }

    /**
     * The layout is a short count, then seven bytes per object: short depth, short spriteId, byte
     * kind, byte posX, byte posY. The new vector is installed before reading, so a failure leaves
     * it partly filled.
     */
    private static void parseDnList(byte[] data) throws java.io.IOException {
        if (noopFlag != noopFlag) return;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        dnList = new Vector();
        int cnt = dis.readShort();
        System.out.println(logPrefix + cnt);
        for (int i = constants[0]; i < cnt; i += constants[1]) {
            SpriteObject obj = new SpriteObject();
            obj.depth = dis.readShort();
            obj.spriteId = dis.readShort();
            obj.kind = dis.readByte();
            obj.posX = dis.readByte();
            obj.posY = dis.readByte();
            dnList.addElement(obj);
        }
    }

    /**
     * Each rect is eight bytes: a short id (flags), a short spriteIndex, unsigned destX and destY
     * from 0 to 255, and signed srcWidth and srcHeight. A negative id throws IOException.
     */
    private static SpriteFrame[] parseRects(byte[] data) throws java.io.IOException {
        if (noopFlag != noopFlag) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int cnt = dis.readShort();
        Vector temp = new Vector();
        int maxFlag = constants[0];
        for (int i = constants[0]; i < cnt; i++) {
            SpriteFrame rect = new SpriteFrame();
            rect.flags = dis.readShort();
            if (rect.flags < 0) throw new java.io.IOException();
            if (rect.flags > maxFlag) maxFlag = rect.flags;
            rect.spriteIndex = dis.readShort();
            rect.destX = (short) dis.readUnsignedByte();
            rect.destY = (short) dis.readUnsignedByte();
            rect.srcWidth = (short) dis.readByte();
            rect.srcHeight = (short) dis.readByte();
            temp.addElement(rect);
        }
        // The array is sized to the largest id plus constants[1], and each rect is placed at its
        // id. With ids 0 and 3, slots 1 and 2 stay null, and a repeated id keeps the later rect.
        SpriteFrame[] result = new SpriteFrame[maxFlag + constants[1]];
        for (int i = constants[0]; i < temp.size(); i++) {
            SpriteFrame rect = (SpriteFrame) temp.elementAt(i);
            result[rect.flags] = rect;
        }
        return result;
    }

    /**
     * A cache is only scanned when its size exceeds constants[15]. Entries whose flags equal
     * constants[3] are kept; others are removed when their last access is more than
     * GameState.cacheTimeoutSeconds ago.
     */
    public static void evictExpired() {
        if (noopFlag != noopFlag) return;
        if (cacheMain.size() > constants[15]) {
            Enumeration keys = cacheMain.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                SpriteImage img = (SpriteImage) cacheMain.get(key);
                if (img.flags != constants[3] && (System.currentTimeMillis() / 1000L - img.flags) > GameState.cacheTimeoutSeconds) {
                    cacheMain.remove(key);
                }
            }
        }
        if (shortCache.size() > constants[15]) {
            Enumeration keys = shortCache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                SpriteImage img = (SpriteImage) shortCache.get(key);
                if (img.flags != constants[3] && (System.currentTimeMillis() / 1000L - img.flags) > GameState.cacheTimeoutSeconds) {
                    shortCache.remove(key);
                }
            }
        }
    }

    /**
     * Returns null for every id until flushIfIdle has indexed the pages.
     */
    public static Sprite3 getPageById(int id) {
        if (noopFlag != noopFlag) return null;
        return (Sprite3) pagesById.get(String.valueOf(id));
    }

    /**
     * The name is prefixed with storePrefix, and any failure, such as an absent store, is ignored.
     */
    public static void deleteStore(String storeName) {
        if (noopFlag != noopFlag) return;
        try {
            RecordStore.deleteRecordStore(GameData.storePrefix + storeName);
        } catch (Exception e) { }
    }

    /**
     * Deletes each record store the suite lists, whatever its prefix; the first failure silently
     * ends the loop.
     */
    public static void deleteAllStores() {
        if (noopFlag != noopFlag) return;
        try {
            String[] names = RecordStore.listRecordStores();
            if (names == null) return;
            for (int i = constants[0]; i < names.length; i++) {
                RecordStore.deleteRecordStore(names[i]);
            }
        } catch (Exception e) { }
    }

    /**
     * Returns the first slot whose regionCount equals id, or null.
     */
    public static AnimatedSprite findSlotById(short id) {
        if (noopFlag != noopFlag) return null;
        for (int i = constants[0]; i < slotList.size(); i++) {
            AnimatedSprite s = (AnimatedSprite) slotList.elementAt(i);
            if (s.regionCount == id) return s;
        }
        return null;
    }

    /**
     * Reads variant from the linked item when frameIndex is non-negative, otherwise from the item
     * itself; either one must be a SpriteLayer or the cast throws.
     */
    public static int getItemAttr(Sprite2 item) {
        if (noopFlag != noopFlag) return 0;
        if (item.frameIndex >= 0) return ((SpriteLayer) getItem(item.frameIndex)).variant;
        else return ((SpriteLayer) item).variant;
    }

    /**
     * With skipCount true, exactly one item is read with no count prefix; otherwise a short count
     * comes first. Both callers here pass constants[0] != 0.
     */
    public static Vector parseItems(byte[] data, boolean skipCount) throws java.io.IOException {
        if (noopFlag != noopFlag) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int cnt = constants[1];
        if (!skipCount) cnt = dis.readShort();
        Vector items = new Vector();
        for (int i = constants[0]; i < cnt; i++) {
            // Each item starts with a non-negative short kind, an int, a short and a short
            // frameIdx, and frameIdx decides the rest. A value equal to constants[2] gives a
            // PlainItem, equal to constants[3] a SpriteLayer, and any other value an ObjectSprite.
            // constants[2] is tested first.
            short kindId = dis.readShort();
            if (kindId < 0) throw new java.io.IOException();
            int valA = dis.readInt();
            short valB = dis.readShort();
            short frameIdx = dis.readShort();
            Sprite2 item;
            if (frameIdx == constants[2]) {
                item = new PlainItem();
                item.kind = kindId;
                item.slots[constants[0]] = valA;
                item.slots[constants[1]] = valB;
                item.frameIndex = frameIdx;
                item.label = dis.readUTF();
                item.layer = dis.readByte();
                item.imageIndex = dis.readShort();
                items.addElement(item);
            } else if (frameIdx != constants[3]) {
                item = new ObjectSprite();
                item.kind = kindId;
                item.slots[constants[0]] = valA;
                item.slots[constants[1]] = valB;
                item.frameIndex = frameIdx;
                ((ObjectSprite) item).imageIndex2 = dis.readShort();
                items.addElement(item);
            } else {
                item = new SpriteLayer();
                item.kind = kindId;
                item.slots[constants[0]] = valA;
                item.slots[constants[1]] = valB;
                item.frameIndex = frameIdx;
                item.label = dis.readUTF();
                item.layer = dis.readByte();
                item.flags = dis.readByte();
                ((SpriteLayer) item).layer2 = dis.readByte();
                ((SpriteLayer) item).variant = dis.readByte();
                // After imageIndex come constants[4] tiles, each a short id and two signed byte
                // offsets.
                item.imageIndex = dis.readShort();
                ((SpriteLayer) item).tileIds = new short[constants[4]];
                ((SpriteLayer) item).offsetsX = new byte[constants[4]];
                ((SpriteLayer) item).offsetsY = new byte[constants[4]];
                for (int j = constants[0]; j < constants[4]; j++) {
                    ((SpriteLayer) item).tileIds[j] = dis.readShort();
                    ((SpriteLayer) item).offsetsX[j] = dis.readByte();
                    ((SpriteLayer) item).offsetsY[j] = dis.readByte();
                }
                items.addElement(item);
            }
        }
        return items;
    }

    /**
     * Builds a preview of one page. It fills a page-sized canvas with colour constants[8], draws
     * this page's rects and then its items' tiles, recolours the canvas with constants[10] and
     * stores the result under the page id in renderedPages.
     */
    private static void renderPage(Sprite3 section) {
        if (noopFlag != noopFlag) return;
        Image canvas = Image.createImage(section.image.getWidth(), section.image.getHeight());
        Graphics g = canvas.getGraphics();
        g.setColor(constants[8]);
        g.fillRect(constants[0], constants[0], canvas.getWidth(), canvas.getHeight());

        for (int i = constants[0]; i < rects.length; i++) {
            if (section.frameIndex == rects[i].spriteIndex) {
                // Source coordinates are scaled by stepSize, but the destination uses the raw
                // values; with destX 4 and stepSize 2, the region is read at x 8 and drawn at x 4.
                int sx = rects[i].destX * BaseScreen3.stepSize;
                int sy = rects[i].destY * BaseScreen3.stepSize;
                int sw = rects[i].srcWidth * BaseScreen3.stepSize;
                int sh = rects[i].srcHeight * BaseScreen3.stepSize;
                g.drawRegion(section.image, sx, sy, sw, sh, Mover.defaultState, rects[i].destX, rects[i].destY, constants[0]);
            }
        }

        for (int i = constants[0]; i < items.length; i++) {
            Sprite2 item = items[i];
            // Only linked items with kinds below constants[9] are drawn. Their tiles come from the
            // linked SpriteLayer, and they are drawn only when the item's imageIndex2 equals this
            // page's id.
            if (item == null || item.frameIndex < 0 || item.kind >= constants[9]) continue;

            SpriteLayer layer = (SpriteLayer) getItem(item.frameIndex);
            for (int j = constants[0]; j < layer.tileIds.length; j++) {
                SpriteFrame region = rects[layer.tileIds[j]];
                if (((ObjectSprite) item).imageIndex2 == section.frameIndex) {
                    int rx = region.destX * BaseScreen3.stepSize;
                    int ry = region.destY * BaseScreen3.stepSize;
                    int rw = region.srcWidth * BaseScreen3.stepSize;
                    int rh = region.srcHeight * BaseScreen3.stepSize;
                    g.drawRegion(getPageById(section.frameIndex).image, rx, ry, rw, rh, Mover.defaultState, region.destX, region.destY, constants[0]);
                }
            }
        }
        Image colored = MathUtils.replaceColor(canvas, constants[10]);
        Sprite3 newSection = new Sprite3();
        newSection.width = section.width;
        newSection.frameIndex = section.frameIndex;
        newSection.image = colored;
        newSection.height = section.height;
        // The new Sprite3 copies width, height and frameIndex, so the page in pagesById keeps its
        // own unrecoloured image.
        renderedPages.put(newSection.frameIndex + "", newSection);
    }

    /**
     * Writes a byte and then a UTF string, the order loadSettings reads back.
     */
    public static void saveSettings() {
        if (noopFlag != noopFlag) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(GameMidlet.settingsByte);
            dos.writeUTF(GameMidlet.settingsText);
            MathUtils.saveRecord(settingsStoreKey, baos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the layout loadPagesFromStore reads, then the checksum text. An exception, such as a
     * page with null data, skips the remaining writes, including the checksum.
     */
    private static void savePages() {
        if (noopFlag != noopFlag) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(pageEntries.size());
            for (int i = constants[0]; i < pageEntries.size(); i++) {
                Sprite3 page = (Sprite3) pageEntries.elementAt(i);
                dos.writeShort(page.frameIndex);
                dos.writeShort(page.width);
                dos.writeInt(page.data.length);
                dos.write(page.data);
                dos.writeShort(page.height);
            }
            MathUtils.saveRecord(pageStoreKey, baos.toByteArray());
            dos.close();
            MathUtils.saveText(checksumKey, checksumText);
        } catch (Exception e) { }
    }

    /**
     * The layout is a short count, then per record a short code, a UTF name, a skipped UTF string,
     * an int stored in flags[constants[0]], a byte level and a short type.
     */
    private static void parseDfList(byte[] data) throws java.io.IOException {
        if (noopFlag != noopFlag) return;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int cnt = dis.readShort();
        dfList = new Vector();
        for (int i = constants[0]; i < cnt; i++) {
            Record rec = new Record();
            rec.code = dis.readShort();
            rec.name = dis.readUTF();
            dis.readUTF(); // skipped text field
            rec.flags[constants[0]] = dis.readInt();
            rec.level = dis.readByte();
            rec.type = dis.readShort();
            dfList.addElement(rec);
        }
    }

    /**
     * The layout is a short count, then per frame: short hitWidth, a UTF label, a skipped UTF
     * string, short imageIndex, short sheetIndex, signed byte offsets, short duration, short
     * hitHeight, byte priority and a byte child count.
     */
    static Vector parseDoList(byte[] data) throws java.io.IOException {
        if (noopFlag != noopFlag) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int cnt = dis.readShort();
        Vector result = new Vector();
        for (int i = constants[0]; i < cnt; i += constants[1]) {
            SpriteFrame2 frame = new SpriteFrame2();
            frame.hitWidth = dis.readShort();
            frame.label = dis.readUTF();
            dis.readUTF(); // skipped text field
            frame.imageIndex = dis.readShort();
            frame.sheetIndex = dis.readShort();
            frame.offsetX = (short) dis.readByte();
            frame.offsetY = (short) dis.readByte();
            frame.durationMs = dis.readShort();
            // A duration equal to constants[6] is replaced by constants[3] first. Any resulting
            // non-negative value d then becomes d times constants[7], and negative values are kept
            // as they are.
            if (frame.durationMs == constants[6]) frame.durationMs = constants[3];
            if (frame.durationMs >= 0) frame.durationMs *= constants[7];
            frame.hitHeight = dis.readShort();
            frame.priority = dis.readByte();
            frame.children = new Vector();
            byte subCnt = dis.readByte();
            // The counter is a byte and the count is a signed byte, so a negative count reads no
            // children.
            for (int j = constants[0]; j < subCnt; j = (byte) (j + constants[1])) {
                Position pos = new Position();
                pos.row = dis.readByte();
                pos.col = dis.readByte();
                frame.children.addElement(pos);
            }
            result.addElement(frame);
        }
        return result;
    }

    /**
     * Returns the first record's item that is a SpriteLayer with matching flags. getItem may
     * return placeholders and send item requests for kinds it has not seen.
     */
    public static SpriteLayer findItemByKind(Vector v, int flags) {
        if (noopFlag != noopFlag) return null;
        if (v != null) {
            for (int i = constants[0]; i < v.size(); i++) {
                DataRecord rec = (DataRecord) v.elementAt(i);
                Sprite2 sp = getItem(rec.value);
                if (rec != null && sp instanceof SpriteLayer && ((SpriteLayer) sp).flags == flags) {
                    return (SpriteLayer) sp;
                }
            }
        }
        return null;
    }

    /**
     * Linear search by hitWidth over doList; returns null when no frame matches.
     */
    public static SpriteFrame2 getDoById(int id) {
        if (noopFlag != noopFlag) return null;
        int cnt = doList.size();
        for (int i = constants[0]; i < cnt; i++) {
            if (((SpriteFrame2) doList.elementAt(i)).hitWidth == id) {
                return (SpriteFrame2) doList.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Builds checksumText when none was stored. It sums the digits at odd positions of
     * sessionStamp, leaving out the last char. Then it joins the sum's length, the first
     * constants[5] chars of the stamp, the sum and the rest of the stamp. For "4123456789",
     * positions 1, 3, 5 and 7 give a sum of 16, so the text starts with "2".
     */
    private static boolean loadItems() throws java.io.IOException {
        if (noopFlag != noopFlag) return false;
        byte[] data = MathUtils.loadRecord(itemStoreKey);
        if (checksumText == null) {
            int sum = constants[0];
            char[] chars = sessionStamp.toCharArray();
            for (int i = constants[1]; i < chars.length - constants[1]; i += 2) {
                sum += Integer.parseInt(String.valueOf(chars[i]));
            }
            String sumStr = String.valueOf(sum);
            checksumText = sumStr.length() + sessionStamp.substring(constants[0], constants[5]) + sum + sessionStamp.substring(constants[5], sessionStamp.length());
        }
        // Returns constants[0] != 0 when no item record exists or parsing fails, which makes
        // restoreState request the items.
        if (data == null) return constants[0] != 0;
        Vector items;
        try {
            items = parseItems(data, constants[0] != 0);
        } catch (Exception e) {
            return constants[0] != 0;
        }
        GameData.items = buildItemArray(items);
        return constants[1] != 0;
    }

    /**
     * Handles the rects response; a negative id makes parseRects throw before the bytes are saved.
     */
    public static void setRectBytes(byte[] data) throws java.io.IOException, RecordStoreException {
        if (noopFlag != noopFlag) return;
        pendingCount -= constants[1];
        rects = parseRects(data);
        MathUtils.saveRecord(rectStoreKey, data);
        flushIfIdle();
    }

    /**
     * Sizes the array to the largest kind plus constants[1] and places each item at its kind. With
     * kinds 2 and 5, slots 0, 1, 3 and 4 are null, and a repeated kind keeps the later item.
     */
    private static Sprite2[] buildItemArray(Vector v) {
        if (noopFlag != noopFlag) return null;
        int maxKind = constants[0];
        for (int i = constants[0]; i < v.size(); i++) {
            Sprite2 item = (Sprite2) v.elementAt(i);
            if (item.kind > maxKind) maxKind = item.kind;
        }
        Sprite2[] arr = new Sprite2[maxKind + constants[1]];
        for (int i = constants[0]; i < v.size(); i++) {
            Sprite2 item = (Sprite2) v.elementAt(i);
            arr[item.kind] = item;
        }
        return arr;
    }

    /**
     * Returns null when the store has no record; otherwise returns a stream over its bytes.
     */
    public static DataInputStream openStream(String store) {
        if (noopFlag != noopFlag) return null;
        byte[] data = MathUtils.loadRecord(store);
        if (data == null) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return new DataInputStream(bais);
    }

    public static void setPendingList(Vector v) {
        if (noopFlag != noopFlag) return;
        pendingList = v;
    }

    /**
     * Every field set here goes through decodeString, so an array whose trailing checksum does not
     * match its decoded bytes yields an empty string.
     */
    private static void initStoreKeys() {
        if (noopFlag != noopFlag) return;
        
        // sessionKey: key of the text record written at the start of restoreState()
        byte[] k_saveKeyA = new byte[] {};
        GameData.sessionKey = decodeString(k_saveKeyA);

        // storePrefix: prefix of the record store names removed by deleteStore()
        byte[] k_storePrefix = new byte[] {};
        GameData.storePrefix = decodeString(k_storePrefix);

        // headerStoreKey: RMS store holding 5 session-state integer counters
        byte[] k_headerStoreKey = new byte[] {};
        GameData.headerStoreKey = decodeString(k_headerStoreKey);

        // rectStoreKey: RMS store keeping raw rect binary data between sessions
        byte[] k_rectStoreKey = new byte[] {};
        GameData.rectStoreKey = decodeString(k_rectStoreKey);

        // checksumKey: RMS store for the integrity checksum token built in loadItems()
        byte[] k_checksumKey = new byte[] { -45, -115, -2, -80, -7, -61, 18, 77, 32, 19, -68, -64, 90, -21, 43, 0, 47 };
        GameData.checksumKey = decodeString(k_checksumKey);

        // dfStoreKey: RMS store for the df record list
        byte[] k_dfStoreKey = new byte[] {};
        GameData.dfStoreKey = decodeString(k_dfStoreKey);

        // doStoreKey: RMS store for the do list
        byte[] k_doStoreKey = new byte[] {};
        GameData.doStoreKey = decodeString(k_doStoreKey);

        // dnStoreKey: RMS store for the dn list
        byte[] k_dnStoreKey = new byte[] {};
        GameData.dnStoreKey = decodeString(k_dnStoreKey);

        // pageStoreKey: RMS store holding the page (map section) list
        byte[] k_pageStoreKey = new byte[] {};
        GameData.pageStoreKey = decodeString(k_pageStoreKey);

        // itemStoreKey: RMS store holding the serialised item definitions
        byte[] k_itemStoreKey = new byte[] {};
        GameData.itemStoreKey = decodeString(k_itemStoreKey);

        // logPrefix: prefix of the debug output in parseDnList()
        byte[] k_logPrefix = new byte[] {};
        GameData.logPrefix = decodeString(k_logPrefix);

        // settingsStoreKey: RMS store holding the values written by saveSettings()
        byte[] k_settingsStoreKey = new byte[] { -62, -94, -31, -80, -63, -58, 0, 94, -39, 124 };
        GameData.settingsStoreKey = decodeString(k_settingsStoreKey);

        // constantsSource: encoded source of the integer constants
        byte[] k_constantsSource = new byte[] { 35, 44, 64, 60, -96, -76, -77, -21, -50, 98, -48, -109, -20, 73, 92, -99, -80, 59, -1, -83, 83, 37, -96, 85, -35, -111, -3, -77, -33, 88, -81, 54, -125, -116, 99, -127, -113, 20, 19, 73, -82, 41, -115, 55, 72, 104, -68, 60, 83, 92, -37, -47, -96, -103, 12, -71, 122, 49, -96, -29, -65, 56, 15, -111, 99, 108, 0, -112, -32, 116, 115, 70, 77, 97, 109, 58, 111, -56, -33, -55, 105, -57 };
        GameData.constantsSource = decodeString(k_constantsSource);
    }

    /**
     * Outside edit and preview mode, or when transform is 0, the method draws from the decoded
     * page with x, y, w and h all scaled by stepSize. Otherwise it draws from the rendered page
     * with transform replaced by constants[0], so renderPage must already have built that page.
     * With x 3, w 2 and stepSize 2, the source region starts at 6 and is 4 wide.
     */
    public static void drawRegionById(Graphics g, int spriteId, int x, int y, int w, int h, int destX, int destY, int transform, int anchor) {
        if (noopFlag != noopFlag) return;
        if (transform == 0 || (!GameState.inEditMode && !GameState.inPreview)) {
            x *= BaseScreen3.stepSize;
            y *= BaseScreen3.stepSize;
            w *= BaseScreen3.stepSize;
            h *= BaseScreen3.stepSize;
            Image img = getPageById(spriteId).image;
            g.drawRegion(img, x, y, w, h, transform, destX, destY, constants[0]);
        } else {
            x = x * BaseScreen3.stepSize;
            y = y * BaseScreen3.stepSize;
            Image img = ((Sprite3) renderedPages.get(String.valueOf(spriteId))).image;
            g.drawRegion(img, x, y, w * BaseScreen3.stepSize, h * BaseScreen3.stepSize, constants[0], destX, destY, constants[0]);
        }
    }

    /**
     * The first lookup of an id stores a new entry and sends sendItemUse; later lookups refresh
     * the access time of entries with non-negative flags.
     */
    public static SpriteImage getTimedCacheA(short id) {
        if (noopFlag != noopFlag) return null;
        SpriteImage cached = (SpriteImage) cacheMain.get(String.valueOf(id));
        if (cached == null) {
            cached = new SpriteImage();
            cacheMain.put(String.valueOf(id), cached);
            NetworkSender2.getInstance().sendItemUse(id);
        } else if (cached.flags >= 0) {
            cached.flags = (int) (System.currentTimeMillis() / 1000L);
        }
        return cached;
    }

    /**
     * Handles the items response. Linked fields are copied after the array is rebuilt, because
     * linked items are parsed without their own label.
     */
    public static void setItemBytes(byte[] data) throws java.io.IOException, RecordStoreException {
        if (noopFlag != noopFlag) return;
        pendingCount -= constants[1];
        Vector items = parseItems(data, constants[0] != 0);
        GameData.items = buildItemArray(items);
        MathUtils.saveRecord(itemStoreKey, data);
        copyLinkedItemFields();
        flushIfIdle();
    }

    /**
     * Reads the byte and string written by saveSettings; when no record exists, the GameMidlet
     * fields are left unchanged.
     */
    public static void loadSettings() {
        if (noopFlag != noopFlag) return;
        DataInputStream dis = openStream(settingsStoreKey);
        if (dis != null) {
            try {
                GameMidlet.settingsByte = dis.readByte();
                GameMidlet.settingsText = dis.readUTF();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first record whose item's flags equal targetKind. getItem may send item requests
     * and return placeholders during the search.
     */
    public static DataRecord findElementByKind(int targetKind, Vector v) {
        if (noopFlag != noopFlag) return null;
        int cnt = v.size();
        for (int i = constants[0]; i < cnt; i++) {
            DataRecord rec = (DataRecord) v.elementAt(i);
            Sprite2 item = getItem(rec.value);
            if (item.flags == targetKind) return rec;
        }
        return null;
    }
}
