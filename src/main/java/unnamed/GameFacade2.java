/*
 * Exposes game state reads and player actions through one shared instance, so callers need not
 * reach into the screens, data stores and senders themselves. The static block first decodes two
 * strings, then unpacks the second into the int table `constants`, and only then creates
 * `instance`; every fallback value, loop start and array index below comes from that table. Read
 * methods pull static fields from FieldScreen, GameDataStore, LevelMap and GameMidlet.config, and
 * lookups by id return a constant from the table when nothing is found. Action methods forward
 * their arguments, often with the current FieldScreen.mapId, to NetworkSender, Commands,
 * PacketSender, FieldScreen or GameActions.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public class GameFacade2 {

    /**
     * Assigned once in the static block after `constants` is filled, so any method called through
     * it can index the table.
     */
    public static GameFacade2 instance;

    private static int opaqueToken;

    /**
     * Used by getItemIdByName in place of a name whose normalized key comes out empty.
     */
    private static String defaultKey;
    /**
     * Only read by unpackConstants, which turns every four chars of it into one int.
     */
    private static String packedConstants;

    static {
        // Order matters: unpackConstants reads packedConstants, which initStrings sets, and the
        // constructor must run last because every method depends on `constants`.
        initStrings();
        unpackConstants();
        instance = new GameFacade2();
    }



    private static void initStrings() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        byte[] defaultKeyBytes = new byte[]{};// Encrypted
        defaultKey = decodeBytes(defaultKeyBytes);
        
        byte[] constantsBytes = new byte[]{};// Encrypted
        packedConstants = decodeBytes(constantsBytes);
    }
    /**
     * Decodes an obfuscated string; returns an empty string when the checksum does not match.
     */
    private static String decodeBytes(byte[] data) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // The last two bytes of data carry a big-endian 16-bit checksum, so only the bytes before
        // them are decoded, and data needs at least two bytes.
        int length = data.length - 2;
        byte[] result = new byte[length];
        byte[] key = new byte[]{};// key
        for (int i = 0; i < length; i++) {
            int value = data[i] & 0xFF;
            // Position-dependent mask, for example i = 20 gives 260 & 0xFF = 4.
            int mask = (i * 13) & 0xFF;
            value = value ^ mask;
            // Both key indexes are masked with 0xF, so they stay within 0..15; for i = 5 this step
            // uses key[(35 + 3) & 15] = key[6] and the next uses key[5].
            value = value ^ (key[(i * 7 + 3) & 0xF] & 0xFF);
            value = value - (key[i & 0xF] & 0xFF);
            // Subtraction can go negative; keeping the low 8 bits wraps it, so a value of -3
            // becomes 253.
            result[i] = (byte) (value & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits; decoded bytes 1 and 2 give 0*31+1 = 1, then 1*31+2 =
            // 33, which matches trailing bytes 0x00, 0x21.
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            // A mismatch yields an empty string instead of throwing, so a bad checksum and an
            // empty decoded text look the same to callers.
            return "";// integrity check failed
        }
        try {
            return new String(result, 0, length, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is required of every Java platform, so this branch only covers a failing
            // conversion.
            return "";
        }
    }

    private static void unpackConstants() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        String packed = packedConstants;// Packed and encrypted
        // Integer division drops any trailing chars: a length of 10 yields 2 ints and the last 2
        // chars are ignored; an empty string yields a zero-length table.
        int count = packed.length() / 4;// 4 chars per integer
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Chars are combined big-endian, first char in the top byte; with chars 0, 0, 1, 2 the
            // value is 256 + 2 = 258, and each char adds only its own 8 bits when it is below 256.
            constants[i] = (packed.charAt(i * 4) << 24)
                         | (packed.charAt(i * 4 + 1) << 16)
                         | (packed.charAt(i * 4 + 2) << 8)
                         | (packed.charAt(i * 4 + 3));
        }
    }

    
    
    
    /**
     * Has no initializer on purpose: static initializers run in textual order, so an initializer
     * here would run after the static block and overwrite the table that unpackConstants already
     * filled.
     */
    private static int[] constants;

    
    public void sendCommand(int commandId, int paramA, int paramB) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Both values are narrowed before sending: commandId 70000 goes out as (short) 4464, and
        // paramA 300 as (byte) 44; paramB is sent in full.
        NetworkSender.getInstance().sendShortByteInt((short) commandId, (byte) paramA, paramB);
    }

    
    public void selectItem(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        Commands.getInstance().select(itemId);
    }

    
    public int getScore() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        UnitSprite player = FieldScreen.player;
        if (player == null) {
            // With no player on the field the table value at index 3 is returned in place of the
            // player's ticksLeft.
            return constants[3];
        }
        return player.ticksLeft;
    }

    
    public boolean isSoundOn() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Two-way choice on the configured sound mode: a mode other than constants[2] gives
        // constants[3] != 0, the matching mode gives constants[0] != 0.
        if (GameMidlet.config.soundMode != constants[2]) {
            return constants[3] != 0;
        }
        return constants[0] != 0;
    }

    
    public void removeItem(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Ids outside the short range wrap, so 65537 is sent as 1.
        NetworkSender.getInstance().sendShortAfterEvent((short) itemId);
    }

    
    public int getGold() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return FieldScreen.mapStyle;
    }

    
    public int getMaxHp() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return FieldScreen.threatLevel;
    }

    
    public boolean isReady() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Reflects only the SocketConnection2 singleton's connection, not whether any game data
        // has loaded.
        return SocketConnection2.getInstance().isConnected();
    }

    
    public int getVersion() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return GameMidlet.config.version;
    }

    
    public void refreshInventory() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Calls leaveMap on the field screen, whatever the method name suggests.
        FieldScreen.getInstance().leaveMap();
    }

    
    public void sendMessage(int recipientId, byte messageType, String payload) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        Commands.getInstance().sendStringMessage(recipientId, messageType, payload);
    }

    
    public void useSkill(int skillId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Sends the current FieldScreen.mapId read at call time, paired with the given id.
        NetworkSender.getInstance().sendIntPair(FieldScreen.mapId, skillId);
    }

    
    public Span[] getFriends() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Converted through toEntries, so a null FieldScreen.inventory gives an array of length
        // constants[0] instead of null.
        return toEntries(FieldScreen.inventory);
    }

    
    public int getItemIdByName(String name) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (GameDataStore.charDefArray == null) {
            // Returns the not-found value constants[2] while the definition table is unloaded,
            // same as when no label matches.
            return constants[2];
        }
        // Both sides are passed through TermClassifier.normalizeKey, so the match depends on that
        // normalization rather than on the raw text.
        String key = TermClassifier.normalizeKey(name);
        if (key.equals("")) {
            key = defaultKey;
        }
        // Scans from index constants[0] in array order and returns the drawY of the first match,
        // so with duplicate labels the lowest index wins; null slots are skipped.
        for (int i = constants[0]; i < GameDataStore.charDefArray.length; i++) {
            CharacterDef itemDef = GameDataStore.charDefArray[i];
            if (itemDef != null && key.equals(TermClassifier.normalizeKey(itemDef.label))) {
                return itemDef.drawY;
            }
        }
        return constants[2];
    }

    
    public void closeWindow() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        GameState.closeDialog();
    }

    
    public void resetState() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        FieldScreen.getInstance().clearPending();
    }

    
    public Span[] getTopRanks() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return toEntries(FieldScreen.getItems());
    }

    
    public int getItemValue(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Negative ids are rejected before the lookup, and constants[0] serves as the value for
        // both an unloaded table and an unknown id.
        if (itemId < 0 || GameDataStore.charDefArray == null) {
            return constants[0];
        }
        CharacterDef itemDef = GameDataStore.findCharDefById(itemId);
        if (itemDef == null) {
            return constants[0];
        }
        // Reads one element of the definition's frameIndices at index constants[0]; getItemMin
        // reads the same array at index constants[3].
        return itemDef.frameIndices[constants[0]];
    }

    
    public void dropItem(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        NetworkSender.getInstance().sendShort((short) itemId);
    }

    
    public int getMaxMana() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        UnitSprite player = FieldScreen.player;
        if (player == null) {
            return constants[0];
        }
        return player.frameCount;
    }

    
    public int getExp() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return FieldScreen.turnPhase;
    }

    
    public int getItemPrice(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (itemId < 0 || GameDataStore.charDefArray == null) {
            return constants[2];
        }
        CharacterDef itemDef = GameDataStore.findCharDefById(itemId);
        if (itemDef == null) {
            return constants[2];
        }
        return itemDef.drawX;
    }

    
    public short[] getStepIds(int pageId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // hasItem is checked first, so the lookup runs only for a non-negative id with shop
        // definitions loaded; both findShopById calls narrow the id to short.
        AnimationData page = hasItem(pageId) ? GameDataStore.findShopById((short) pageId) : null;
        if (page == null) {
            return null;
        }
        // Returns the page's own frameIndices array, not a copy, so writes by the caller change
        // the stored page.
        return page.frameIndices;
    }

    
    public boolean isConnected() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return GameActions.instance.isTabScreen();
    }

    
    public int getRarity(int pageId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        AnimationData page = hasItem(pageId) ? GameDataStore.findShopById((short) pageId) : null;
        if (page == null) {
            return constants[2];
        }
        return page.baseY;
    }

    
    public void showEffect(int targetId, int arg1, int arg2) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        PacketSender.getInstance().sendStatus(targetId, arg1, arg2);
    }

    
    public boolean isLoggedIn() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return GameActions.instance.isShopState();
    }

    
    public void lockSlot(int slotId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        NetworkSender.getInstance().logAndSendPair(FieldScreen.mapId, slotId);
    }

    
    public void equipItem(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        NetworkSender.getInstance().sendIntByte(FieldScreen.mapId, (byte) itemId);
    }

    
    public void cancelTrade() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Differs from cancelAction only in the index passed: constants[3] here, constants[0]
        // there.
        NetworkSender.getInstance().sendIndexAlt(constants[3]);
    }

    
    public boolean hasGuildData() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (FieldScreen.cells != null) {
            // Only checks that FieldScreen.cells is non-null; an empty list still counts as
            // present.
            return constants[3] != 0;
        }
        return constants[0] != 0;
    }

    
    public int getSlotCount(int questId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        SaveData quest = GameDataStore.findQuestById(questId);
        if (quest == null) {
            return constants[0];
        }
        // Unknown quests give constants[0]; otherwise the slots entry at index constants[3], while
        // getSlotId reads index constants[0].
        return quest.slots[constants[3]];
    }

    
    public boolean isRewardReady() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Same TaskRunner.cleanUpAndMove call as isEventActive and isRewardReadyState, each
        // passing a different table entry (10, 6 and 11).
        return TaskRunner.cleanUpAndMove(constants[10]);
    }

    
    public int getCoins() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return FieldScreen.mapKind;
    }

    
    public int getBestScore() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // getWorstScore reads the same config scores array, at index constants[4] instead.
        return GameMidlet.config.scores[constants[0]];
    }

    
    public int getQuality(int unitId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        SpriteDrawer spec = FieldScreen.findItemDef(unitId);
        if (spec == null) {
            return constants[0];
        }
        return spec.clipX;
    }

    
    public int getCapacity(int questId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        SaveData quest = GameDataStore.findQuestById(questId);
        if (quest == null) {
            return constants[2];
        }
        return quest.kind;
    }

    
    public Span[] getAllies() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return toEntries(FieldScreen.stockItems);
    }

    
    public int getItemWeight(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (itemId < 0 || GameDataStore.charDefArray == null) {
            return constants[2];
        }
        CharacterDef itemDef = GameDataStore.findCharDefById(itemId);
        if (itemDef == null) {
            return constants[2];
        }
        return itemDef.height;
    }

    
    public void saveProfile() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Passes the field screen's own current static values back into enterMap, so the map is
        // entered again with unchanged state.
        FieldScreen.getInstance().enterMap(FieldScreen.mapId, FieldScreen.cells, FieldScreen.units, FieldScreen.turnPhase, FieldScreen.mapStyle, FieldScreen.mapKind, FieldScreen.threatLevel);
    }

    
    public void resetCamera() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Both arguments are the same table value constants[0].
        NetworkSender.getInstance().sendTwoInts(constants[0], constants[0]);
    }

    
    public void moveItem(int itemId, int targetId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // swapItem sends the identical triple, so the two calls are indistinguishable on the wire.
        NetworkSender.getInstance().logAndSendTriple(FieldScreen.mapId, itemId, targetId);
    }

    
    public int getItemSell(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (itemId < 0 || GameDataStore.charDefArray == null) {
            return constants[2];
        }
        CharacterDef itemDef = GameDataStore.findCharDefById(itemId);
        if (itemDef == null) {
            return constants[2];
        }
        return itemDef.width;
    }

    
    public boolean hasItem(int pageId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (pageId < 0) {
            // Each outcome is a table value compared with zero: negative id, no shop list or
            // unknown id use constants[0], a found page uses constants[3].
            return constants[0] != 0;
        }
        if (GameDataStore.shopDefs == null) {
            return constants[0] != 0;
        }
        // The id is narrowed to short first, so 40000 is looked up as -25536 even though it passed
        // the negative check.
        if (GameDataStore.findShopById((short) pageId) != null) {
            return constants[3] != 0;
        }
        return constants[0] != 0;
    }

    
    public void disconnect() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        GameActions.instance.clearTabs();
    }

    
    public Settings[] getMailList() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Only null is handled here; an empty Vector simply gives an empty array.
        Vector units = FieldScreen.units;
        if (units == null) {
            return new Settings[constants[0]];
        }
        // copyInto takes a snapshot, so the loop length stays fixed even if FieldScreen.units
        // changes meanwhile.
        Object[] items = new Object[units.size()];
        units.copyInto(items);
        Settings[] entries = new Settings[items.length];
        // Starts at constants[0]; any entries below that index stay null, while a null unit still
        // gets a default Settings object.
        for (int i = constants[0]; i < items.length; i++) {
            Settings entry = new Settings();
            // Every element must be a Creature or the cast throws ClassCastException.
            Creature npc = (Creature) items[i];
            if (npc != null) {
                entry.offset = npc.turnCount;
                entry.maxCount = npc.typeId;
                entry.count = npc.healthWidth;
                entry.enabled = npc.visible;
                entry.active = npc.flags[constants[0]];
                entry.visible = npc.flags[constants[3]];
                entry.index = npc.score;
                entry.size = npc.hp;
                // Treats the creature's typeId as a quest id, so mode is the quest count or
                // constants[2] when no quest has that id.
                entry.mode = getSlotMax(npc.typeId);
            }
            entries[i] = entry;
        }
        return entries;
    }

    
    public int findFriendId(String name) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Works on the list returned by GameActions.copyList, skipping anything that is not a
        // Unit.
        Vector unitList = GameActions.instance.copyList();
        for (int i = constants[0]; i < unitList.size(); i++) {
            Object obj = unitList.elementAt(i);
            if (obj instanceof Unit) {
                Unit unit = (Unit) obj;
                // Requires turnCount of at least constants[1] and an exact, case-sensitive label
                // match; unlike the other name lookups the name is not normalized, and the first
                // qualifying unit wins.
                if (unit.turnCount >= constants[1] && name.equals(unit.label)) {
                    return unit.turnCount;
                }
            }
        }
        return constants[2];
    }

    
    public void removeMail(int mailId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        Commands.getInstance().removeMail(mailId);
    }

    
    public void swapItem(int itemId, int targetId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        NetworkSender.getInstance().logAndSendTriple(FieldScreen.mapId, itemId, targetId);
    }

    
    public void playSound(int soundId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // The first two values of the triple come from the table at indexes 8 and 9; only the
        // third comes from the caller.
        PacketSender.getInstance().sendTriple(constants[8], constants[9], soundId);
    }

    
    public void clearSelection() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Sends constants[0] for both indexes.
        NetworkSender.getInstance().sendIndexPairC(constants[0], constants[0]);
    }

    
    public boolean isEventActive() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return TaskRunner.cleanUpAndMove(constants[6]);
    }

    
    public boolean hasQuest(int questId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (GameDataStore.findQuestById(questId) != null) {
            // True when a quest with this id exists, using the same zero comparison of table
            // entries as the other boolean checks.
            return constants[3] != 0;
        }
        return constants[0] != 0;
    }

    
    public int getRarityOf(int unitId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        SpriteDrawer spec = FieldScreen.findItemDef(unitId);
        if (spec == null) {
            return constants[0];
        }
        return spec.clipY;
    }

    
    public boolean isLocked(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (itemId < 0 || GameDataStore.charDefArray == null) {
            return constants[0] != 0;
        }
        CharacterDef itemDef = GameDataStore.findCharDefById(itemId);
        // A definition that exists but has useRegion false counts the same as a missing one.
        if (itemDef != null && itemDef.useRegion) {
            return constants[3] != 0;
        }
        return constants[0] != 0;
    }

    
    public void startBattle() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Triggers the field screen's menu handler with the fixed choice constants[4].
        FieldScreen.getInstance().onMenuSelect(constants[4]);
    }

    
    public int getPlayerId() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return FieldScreen.mapId;
    }

    static Span[] toEntries(Vector source) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (source == null) {
            // A null source gives a fresh array of length constants[0], so callers get an array
            // rather than null.
            return new Span[constants[0]];
        }
        Object[] items = new Object[source.size()];
        source.copyInto(items);
        Span[] entries = new Span[items.length];
        for (int i = constants[0]; i < items.length; i++) {
            // Each element must be a Record; null elements become a placeholder Span(constants[2],
            // constants[0]) so the result has no null slots from constants[0] upward.
            Record pl = (Record) items[i];
            if (pl == null) {
                entries[i] = new Span(constants[2], constants[0]);
            } else {
                entries[i] = new Span(pl.code, pl.size);
            }
        }
        return entries;
    }

    
    public int getWorstScore() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return GameMidlet.config.scores[constants[4]];
    }

    
    public int[] getPageIds() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        Vector shopDefs = GameDataStore.shopDefs;
        // Sized from the shop list, or constants[0] when it is absent; ids keep the list order.
        int[] ids = new int[(shopDefs == null) ? constants[0] : shopDefs.size()];
        for (int i = constants[0]; i < ids.length; i++) {
            AnimationData page = (AnimationData) shopDefs.elementAt(i);
            // A page's id is its baseX, the same field getPageIdByName returns.
            ids[i] = page.baseX;
        }
        return ids;
    }

    
    public boolean hasUnit(int unitId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Lookup goes through FieldScreen.findItemDef, which getQuality and getRarityOf also use
        // for their fields.
        if (FieldScreen.findItemDef(unitId) != null) {
            return constants[3] != 0;
        }
        return constants[0] != 0;
    }

    
    public void flushOrders() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        NetworkSender sender = NetworkSender.getInstance();
        // open must come before finish; nothing is written in between, so the message carries only
        // the opcode taken from constants[5].
        sender.open((byte) constants[5]);
        sender.finish();
    }

    
    public int getVersionCode() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return GameMidlet.config.versionCode;
    }

    
    public void cancelAction() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        NetworkSender.getInstance().sendIndexAlt(constants[0]);
    }

    
    public void applyItem(int questId, int slotId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        SaveData quest = GameDataStore.findQuestById(questId);
        if (quest != null) {
            // An unknown quest id sends nothing and reports nothing back.
            NetworkSender.getInstance().sendMessageInt(quest, slotId);
        }
    }

    
    public int getSlotId(int questId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        SaveData quest = GameDataStore.findQuestById(questId);
        if (quest == null) {
            return constants[0];
        }
        return quest.slots[constants[0]];
    }

    
    public int getLevelCap() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        UnitSprite player = FieldScreen.player;
        if (player == null) {
            // Without a player the fallback is constants[2], unlike getScore and getMaxMana, which
            // fall back to constants[3] and constants[0].
            return constants[2];
        }
        return player.level;
    }

    
    public void flushMessages() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        Commands commands = Commands.getInstance();
        // Same open-then-finish pair as flushOrders, but on Commands with opcode constants[7].
        commands.open((byte) constants[7]);
        commands.finish();
    }

    
    public short[] getFrameIds(int pageId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        AnimationData page = hasItem(pageId) ? GameDataStore.findShopById((short) pageId) : null;
        if (page == null) {
            return null;
        }
        // Same guard and lookup as getStepIds, but returns the page's frameTimes array itself.
        return page.frameTimes;
    }

    
    public int getPageIdByName(String name) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        Vector shopDefs = GameDataStore.shopDefs;
        // Unlike getItemIdByName, an empty normalized key is used as it is, not replaced by
        // defaultKey.
        String key = TermClassifier.normalizeKey(name);
        // The null check sits in the loop condition, so a missing list skips the loop and returns
        // constants[2].
        for (int i = constants[0]; shopDefs != null && i < shopDefs.size(); i++) {
            AnimationData page = (AnimationData) shopDefs.elementAt(i);
            if (page.name != null && key.equals(TermClassifier.normalizeKey(page.name))) {
                return page.baseX;
            }
        }
        return constants[2];
    }

    
    public void setActive(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Always passes constants[3] != 0 as the flag, so this method cannot switch the setting
        // the other way.
        FieldScreen.getInstance().setAutoPlay(itemId, constants[3] != 0);
    }

    
    public Span[] getOnlineFriends() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return toEntries(FieldScreen.specialItems);
    }

    
    public void leaveGroup(int slotId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        FieldScreen.getInstance().clearCell(slotId);
    }

    
    public int getSlotMax(int questId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        SaveData quest = GameDataStore.findQuestById(questId);
        if (quest == null) {
            return constants[2];
        }
        return quest.count;
    }

    
    public int getCurrentState() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Value polled by waitForState.
        return LevelMap.levelIndex;
    }

    
    public boolean isRewardReadyState() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        return TaskRunner.cleanUpAndMove(constants[11]);
    }

    
    public void sendOrder(int slotId, int value) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        NetworkSender.getInstance().sendIntBytes(FieldScreen.mapId, slotId, value);
    }

    
    public void sendUnique(int recipientId, byte messageType, int payloadInt) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Builds a dedup key such as "12-3-500" for recipient 12, type 3, payload 500; the byte
        // prints as a decimal number.
        String key = recipientId + "-" + messageType + "-" + payloadInt;
        // Sends only when ItemListScreen2 does not report the key as cached.
        if (!ItemListScreen2.getInstance().hasCached(key)) {
            Commands.getInstance().sendIntMessage(recipientId, messageType, payloadInt);
        }
    }

    
    public boolean hasPage(int pageId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // Despite the page naming, this checks the character definition table, not shopDefs as
        // hasItem does.
        if (pageId < 0 || GameDataStore.charDefArray == null) {
            return constants[0] != 0;
        }
        if (GameDataStore.findCharDefById(pageId) != null) {
            return constants[3] != 0;
        }
        return constants[0] != 0;
    }

    
    public int getItemMin(int itemId) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        if (itemId < 0 || GameDataStore.charDefArray == null) {
            return constants[0];
        }
        CharacterDef itemDef = GameDataStore.findCharDefById(itemId);
        if (itemDef == null) {
            return constants[0];
        }
        return itemDef.frameIndices[constants[3]];
    }

    
    public boolean waitForState(int targetState, long timeoutMs) {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        // A huge timeout overflows: Long.MAX_VALUE added to the current time goes negative, so the
        // first deadline check ends the wait at once.
        long deadline = System.currentTimeMillis() + timeoutMs;
        // State is tested before the deadline, so a state already reached returns true-side
        // constants[3] != 0 even with a timeout of 0.
        while (getCurrentState() != targetState) {
            if (System.currentTimeMillis() >= deadline) {
                return constants[0] != 0;
            }
            // Gives up early, with the same result as a timeout, when TaskRunner2.peek returns
            // null.
            if (TaskRunner2.peek() == null) {
                return constants[0] != 0;
            }
            // Polls by calling CounterMonitor.pause(100L) between checks, blocking the calling
            // thread until one of the exits is hit.
            CounterMonitor.pause(100L);
        }
        return constants[3] != 0;
    }

    
    public ViewState[] getGuildMembers() {
        if (opaqueToken != opaqueToken) {
            int token = opaqueToken;
        }
        Vector cells = FieldScreen.cells;
        if (cells == null) {
            return new ViewState[constants[0]];
        }
        // Snapshot of FieldScreen.cells, as in getMailList; each element must be a
        // ConstructionSprite.
        Object[] items = new Object[cells.size()];
        cells.copyInto(items);
        ViewState[] entries = new ViewState[items.length];
        for (int i = constants[0]; i < items.length; i++) {
            ViewState entry = new ViewState();
            // The slot index is recorded even for null cells, whose other fields stay at their
            // defaults.
            entry.width = i;
            ConstructionSprite cell = (ConstructionSprite) items[i];
            if (cell != null) {
                entry.initialIndex = cell.typeId;
                entry.position = cell.frame;
                entry.pageSize = cell.progress;
                entry.pageCount = cell.remaining;
                entry.timestamp = cell.startTime;
                entry.dirty = cell.showLeft;
                entry.hidden = cell.showRight;
                entry.scrollOffset = cell.extra;
                entry.height = cell.level;
                // Treats the cell typeId as an item id, so selectedIndex becomes that definition's
                // height or constants[2] when none is found.
                entry.selectedIndex = getItemWeight(cell.typeId);
            }
            entries[i] = entry;
        }
        return entries;
    }

}
