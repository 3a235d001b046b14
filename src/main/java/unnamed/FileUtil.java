/*
 * Provides file helpers over the J2ME FileConnection API: it finds a storage root, reads classpath
 * resources, and reads and writes files as text in the configured charset. The static initializer
 * decodes the string fields first and then unpacks the int table from numberData, which
 * initStrings supplies. Every I/O method catches Throwable itself and reports failure through its
 * return value (null, or a boolean taken from the numbers table) instead of throwing. Connections
 * and streams are closed in finally blocks through helpers that accept null.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileUtil {

    /**
     * Path pieces and the charset name, each filled by initStrings through decodeString;
     * getStorageRoot joins them into file URLs.
     */
    private static String defaultPath;
    private static String fileUrlPrefix;
    private static String storageFolder;
    private static String dataFolderSuffix;
    private static String fallbackPath;
    private static String charset;

    /**
     * Int constants unpacked from numberData by initNumbers, four chars per entry; index positions
     * in this table are used as fixed constants throughout the class.
     */
    private static int[] numbers;
    private static String numberData;

    private static int opaqueValue;

    static {
        // Order matters: initNumbers reads numberData, which only initStrings assigns.
        initStrings();
        initNumbers();
    }

    public static String getStorageDirectory() {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        // If the character numbers[2] does not occur in root, lastIndexOf gives -1 and the end
        // index becomes numbers[0] - 1.
        String root = getStorageRoot();
        // cut the path after the last occurrence of the encoded separator character
        return root.substring(numbers[1],
                root.lastIndexOf(numbers[2]) + numbers[0]);
    }

    /**
     * Picks the first root from FileSystemRegistry that ends in "/", makes sure storageFolder
     * exists under it, and returns a URL built from dataFolderSuffix; any failure there yields the
     * fallbackPath URL, and having no usable root yields defaultPath.
     */
    public static String getStorageRoot() {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        String root = null;

        try {
            // Roots that do not end in "/" are skipped, and the first match stops the scan.
            for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements(); ) {
                String candidate;
                if ((candidate = (String) roots.nextElement()).endsWith("/")) {
                    root = candidate;
                    break;
                }
            }
        } catch (Throwable e) {
        }

        if (root == null) {
            return defaultPath;
        } else {
            FileConnection connection = null;

            try {
                connection = (FileConnection) Connector.open(fileUrlPrefix + root + storageFolder);
                // mkdir runs only when the folder is absent; if open or mkdir throws, control goes
                // to the catch and the fallbackPath URL is returned.
                if (!connection.exists()) {
                    connection.mkdir();
                }

                return fileUrlPrefix + root + dataFolderSuffix;
            } catch (Throwable e) {
                return fileUrlPrefix + root + fallbackPath;
            } finally {
                // Runs on every return path, including the one from the catch; closeConnection
                // ignores a null connection.
                closeConnection(connection);
            }
        }
    }

    /**
     * Returns null when the resource is absent or reading throws. Each byte read is cast straight
     * to a char with no charset decoding, so a multi-byte character comes back as several chars.
     */
    public static String readResource(String path) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        InputStream stream = null;

        String result;
        try {
            if ((stream = FileUtil.class.getResourceAsStream(path)) == null) {
                return null;
            }

            StringBuffer buffer = new StringBuffer();

            int ch;
            while ((ch = stream.read()) != numbers[4]) {
                buffer.append((char) ch);
            }

            result = buffer.toString();
        } catch (Throwable e) {
            return null;
        } finally {
            closeStream(stream);
        }

        return result;
    }

    /**
     * Closes quietly; a null stream or an error from close is ignored.
     */
    private static void closeStream(InputStream stream) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * First tries to create the parent directory, taken as the path cut at the separator chosen by
     * numbers[2]. Failures there are ignored so the write still runs. It then opens the file in
     * the mode numbers[3], empties or creates it, and writes all the bytes.
     */
    public static boolean writeFile(String path, byte[] data) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        // ensure parent directory exists
        FileConnection dirConnection = null;

        try {
            dirConnection = (FileConnection) Connector.open(path.substring(numbers[1],
                    path.lastIndexOf(numbers[2]) + numbers[0]), numbers[3]);
            if (!dirConnection.exists()) {
                dirConnection.mkdir();
            }
        } catch (Throwable e) {
        } finally {
            closeConnection(dirConnection);
        }

        FileConnection connection = null;
        OutputStream stream = null;

        try {
            connection = (FileConnection) Connector.open(path, numbers[3]);
            if (connection.exists()) {
                // Truncating first means shorter new data cannot leave the old file's tail bytes
                // behind.
                connection.truncate(0L);
            } else {
                connection.create();
            }

            stream = connection.openOutputStream();
            stream.write(data);
            stream.flush();
            // Success and failure results both come from the numbers table: numbers[0] here and
            // numbers[1] in the catch, each compared with zero.
            return numbers[0] != 0;
        } catch (Throwable e) {
            return numbers[1] != 0;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e) {
                }
            }

            closeConnection(connection);
        }
    }

    /**
     * Returns null when the file is missing or any step throws. Otherwise it reads up to fileSize
     * bytes and decodes them with charset.
     */
    public static String readFile(String path) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        FileConnection connection = null;
        InputStream stream = null;

        String result;
        try {
            if (!(connection = (FileConnection) Connector.open(path, numbers[0])).exists()) {
                return null;
            }

            int size;
            byte[] buffer = new byte[size = (int) connection.fileSize()];
            stream = connection.openInputStream();
            int offset = numbers[1];

            // Reads until the buffer is full or read returns a negative end marker. Example: size
            // 10, first read 6, second read 4, so offset reaches 10 and the loop ends.
            for (int read; offset < size && (read = stream.read(buffer, offset, size - offset)) >= 0; offset += read) {
            }

            // Only the offset bytes actually read are decoded, so an early end of stream gives a
            // shorter string.
            result = new String(buffer, numbers[1], offset, charset);
        } catch (Throwable e) {
            return null;
        } finally {
            closeStream(stream);
            closeConnection(connection);
        }

        return result;
    }

    /**
     * Closes quietly; a null connection or an error from close is ignored.
     */
    private static void closeConnection(FileConnection connection) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A null text or an unsupported charset throws inside the try and ends in the numbers[1]
     * failure result.
     */
    public static boolean writeText(String path, String text) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        try {
            return writeFile(path, text.getBytes(charset));
        } catch (Exception e) {
            return numbers[1] != 0;
        }
    }

    /**
     * Each run of four chars becomes one int, with the first char in the high bits. Example: chars
     * 0,0,1,2 give 258. Chars above 255 spill into the neighbouring byte positions, and leftover
     * chars past a multiple of four are ignored.
     */
    private static void initNumbers() {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        String data = numberData;
        int length = data.length() / 4;
        numbers = new int[length];

        for (int i = 0; i < length; ++i) {
            numbers[i] = data.charAt(i * 4) << 24
                    | data.charAt(i * 4 + 1) << 16
                    | data.charAt(i * 4 + 2) << 8
                    | data.charAt(i * 4 + 3);
        }
    }

    /**
     * Must run before initNumbers, because it assigns numberData.
     */
    private static void initStrings() {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        defaultPath = decodeString(new byte[]{});
        fileUrlPrefix = decodeString(new byte[]{});
        storageFolder = decodeString(new byte[]{});
        dataFolderSuffix = decodeString(new byte[]{});
        fallbackPath = decodeString(new byte[]{});
        charset = decodeString(new byte[]{});
        numberData = decodeString(new byte[]{});
    }

    /**
     * Each byte is XORed with (i * 13) & 255 and with a key byte, then has a second key byte
     * subtracted. A 31-multiplier checksum kept to 16 bits must match the last two encoded bytes;
     * otherwise the result is "".
     */
    private static String decodeString(byte[] encoded) {
        if (opaqueValue != opaqueValue) {
            // 一些不透明谓词
            int opaque = opaqueValue;
        }

        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for (int i = 0; i < length; ++i) {
            int encodedByte = encoded[i] & 255;
            int indexMask = i * 13 & 255;
            int keyByte = key[i * 7 + 3 & 15] & 255;
            int value = (encodedByte ^ indexMask ^ keyByte) - (key[i & 15] & 255);
            decoded[i] = (byte) (value & 255);
        }

        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            // Example: decoded bytes 1, 2 give 0*31+1 = 1, then 1*31+2 = 33.
            checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
        }

        // The stored checksum is big-endian: the high byte comes first, then the low byte.
        int expected = ((encoded[length] & 255) << 8) | (encoded[length + 1] & 255);
        if (checksum != expected) {
            return "";
        } else {
            try {
                // Always decodes as UTF-8, independent of the charset field.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
