package unnamed;

import main.GameMidlet;

/**
 * Accessor for data stored in GameDataStore static fields.
 * Singleton pattern: INSTANCE accessed via GameDataLookup.INSTANCE.
 */
public class GameDataLookup {

    public static GameDataLookup INSTANCE;

    // Integer constants unpacked from an encoded string when the class loads.
    private static int[] numberPool;
    private static String numberPoolSource;

    static {
        initStrings();
        initNumberPool();
        INSTANCE = new GameDataLookup();
    }

    private static void initStrings() {
        numberPoolSource = decodeString(new byte[]{});
    }

    // Packs every four chars of the source string into one int.
    private static void initNumberPool() {
        String source = numberPoolSource;
        int count = source.length() / 4;
        numberPool = new int[count];
        for (int i = 0; i < count; i++) {
            numberPool[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8
                    | source.charAt(i * 4 + 3);
        }
    }

    // Decodes an encoded string; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Value of the record with the given id, or the pool default when there is none.
     */
    public int getRecordValue(int questId) {
        SaveData saveData = GameDataStore.findQuestById(questId);
        if (saveData == null) {
            return numberPool[0];
        }
        return saveData.kind;
    }

    /**
     * Value of the character definition with the given id, or the pool default when there is none.
     */
    public int getSecondaryValue(int charId) {
        if (charId < 0 || GameDataStore.charDefArray == null) return numberPool[0];
        CharacterDef charDef = GameDataStore.findCharDefById(charId);
        if (charDef == null) {
            return numberPool[0];
        }
        return charDef.startIndex;
    }

    public int getCountPrimary() {
        return GameState.mapStyle;
    }

    public int getCountSecondary() {
        return GameState.turnPhase;
    }

    /**
     * Find the data-table entry ID whose name matches the given label.
     * Compares normalized text.
     * Returns the pool default if not found.
     */
    public int findIdByName(String name) {
        if (name == null || GameDataStore.charDefArray == null) return numberPool[0];
        String key = TermClassifier.normalizeKey(name);
        if (key.length() == 0) return numberPool[0];
        for (int i = numberPool[1]; i < GameDataStore.charDefArray.length; i++) {
            CharacterDef charDef = GameDataStore.charDefArray[i];
            if (charDef != null) {
                if (TermClassifier.normalizeKey(charDef.name).equals(key)) return charDef.drawY;
                if (TermClassifier.normalizeKey(charDef.label).equals(key)) return charDef.drawY;
            }
        }
        return numberPool[0];
    }

    /**
     * Returns the label stored on the midlet's current object, or "" when absent.
     */
    public String getStoredName() {
        if (GameMidlet.player == null || ((Mover) GameMidlet.player).label == null) {
            return "";
        }
        return ((Mover) GameMidlet.player).label;
    }
}
