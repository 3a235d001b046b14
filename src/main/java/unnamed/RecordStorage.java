package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Общий helper для чтения и записи RMS-записей.
 *
 * <p>Он инкапсулирует префикс имени store и XOR-обфускацию записываемых байтов.
 */
public final class RecordStorage {
    /**
     * Сохраняет строку, обфусцируя ее байты XOR-ключом.
     *
     * <p>{@code false} означает, что запись не удалась.
     */
    public static boolean writeString(String name, String value) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        try {
            return writeRecord(name, applyXorKey(value.getBytes(charsetName)));
        } catch (Exception exception) {
            return configTable[1] != 0;
        }
    }

    /**
     * Записывает данные в первую запись указанного store и при необходимости создает store.
     */
    public static boolean writeRecord(String name, byte[] data) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(name), configTable[3] != 0);
            if (store.getNumRecords() > 0) {
                store.setRecord(configTable[3], data, configTable[1], data.length);
            } else {
                store.addRecord(data, configTable[1], data.length);
            }
            return configTable[3] != 0;
        } catch (Exception exception) {
            return configTable[1] != 0;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Читает первую запись store и раскодирует ее обратно в строку.
     */
    public static String readString(String name) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        byte[] data;
        if ((data = readRecord(name)) == null) {
            return null;
        }
        try {
            return new String(applyXorKey(data), charsetName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Читает первую запись в указанном store; {@code null}, если store пуст или недоступен.
     */
    public static byte[] readRecord(String name) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(name), configTable[1] != 0);
            if (store.getNumRecords() > 0) {
                return store.getRecord(configTable[3]);
            }
            return null;
        } catch (Exception exception) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Удаляет store целиком; ошибки игнорируются.
     */
    public static void deleteStore(String name) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        try {
            RecordStore.deleteRecordStore(storeName(name));
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Возвращает имена store с префиксом приложения, с уже убранным префиксом.
     */
    public static String[] listStoreNames() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        String[] storeNames = RecordStore.listRecordStores();
        Vector vector = new Vector();
        if (storeNames != null) {
            for (int i = configTable[1]; i < storeNames.length; i++) {
                if (storeNames[i].startsWith(storePrefix)) {
                    vector.addElement(storeNames[i].substring(configTable[4]));
                }
            }
        }
        String[] names = new String[vector.size()];
        vector.copyInto(names);
        return names;
    }

    /**
     * Добавляет префикс приложения и сокращает слишком длинные имена, дописывая хеш полного имени.
     */
    public static String storeName(String name) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        String prefixed = storePrefix + name;
        if (prefixed.length() <= configTable[0]) {
            return prefixed;
        }
        String hash = Integer.toHexString(prefixed.hashCode());
        // Truncate and append the hash of the full name.
        return prefixed.substring(configTable[1], configTable[2] - hash.length()) + "~" + hash;
    }

    /**
     * Возвращает копию байтов, к каждому из которых применен XOR-ключ.
     */
    static byte[] applyXorKey(byte[] data) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        byte[] result = new byte[data.length];
        for (int i = configTable[1]; i < data.length; i++) {
            result[i] = (byte)(data[i] ^ configTable[5]);
        }

        return result;
    }

    /**
     * Закрывает RMS store, игнорируя ошибки.
     */
    private static void closeStore(RecordStore store) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) { /* ignored */ }
        }
    }

    private static int guardValue;
    private static String storePrefix;
    private static String charsetName;

    /** Decoded config: maxNameLength, fallback, nameHashWindow, firstRecordIndex, prefixStartIndex, xorKey */
    private static int[] configTable;

    private static String encodedConfig;

    private static void initEncodedStrings() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        storePrefix = decodeString(new byte[] {});
        charsetName = decodeString(new byte[] {});
        encodedConfig = decodeString(new byte[] {});
    }

    private static void initConfigTable() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        configTable = new int[encodedConfig.length() / 4];
        for (int i = 0; i < configTable.length; i++) {
            configTable[i] = (encodedConfig.charAt(i * 4) << 24) |
                             (encodedConfig.charAt(i * 4 + 1) << 16) |
                             (encodedConfig.charAt(i * 4 + 2) << 8) |
                             encodedConfig.charAt(i * 4 + 3);
        }
    }

    /**
     * Decodes an encoded string; returns an empty string if the trailing checksum does not match.
     */
    private static String decodeString(byte[] d) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int len = d.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int mix = (i * 0x0D) & 0xFF;
            result[i] = (byte) ((((d[i] & 0xFF) ^ mix ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                                 - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int storedCRC = ((d[len] & 0xFF) << 8) | (d[len+1] & 0xFF);
        if (checksum != storedCRC) return "";
        try { return new String(result, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    static {
        initEncodedStrings();
        initConfigTable();
    }
}
