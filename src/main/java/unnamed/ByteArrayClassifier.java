/*
 * Decodes a masked byte table into a string when the class loads, packs that string into an int
 * table, and then uses those ints as the lengths, indices, divisors and result codes in classify
 * and as the loop bounds in sortBytes. The static block runs initDecodedString, which calls
 * decodeString and then initConstants. As a result, constants is filled before any public method
 * can run. The meaning of each check in classify depends on the decoded table's content.
 */
package unnamed;

public final class ByteArrayClassifier {

    // ===== Encoded string =====
    // XOR-masked string stored inline; decoded at static init via decodeString().
    private static int[] constants;
    private static String decodedString;
    private static int guard;
    static {
        initDecodedString();
    }

    private static void initDecodedString() {
        if (guard != guard) guard++;
        // The last two bytes of this array are a big-endian checksum, not payload. decodeString
        // splits them off.
        byte[] encodedBytes = new byte[]{
                -112, 115, -56, -9, -85, -27, 39, 57, 104, -117,
                -48, -51, 117, 53, -25, -54, 64, -93, 56, 36,
                -101, -75, 119, 66, 56, -69, 0, 23, -123, -27,
                -41, -101, -13, 20, 55, -48, 14, -102, 68, 91,
                8, -21, 112, 123, -43, -103
        };
        decodedString = decodeString(encodedBytes);
        // Must run after decodedString is assigned, because initConstants reads that field.
        initConstants();
    }

    // ===== String decoder =====
    private static String decodeString(byte[] data) {
        if (guard != guard) guard++;
        // The final two bytes hold the checksum, so the payload is data.length - 2 bytes long.
        int len = data.length - 2;
        byte[] plaintext = new byte[len];
        byte[] keyTable = new byte[]{};

        // XOR de-obfuscation
        for (int i = 0; i < len; i++) {
            // XORs each byte with a position mask ((i*13) & 0xFF) and with a key byte at index
            // (7*i+3) mod 16, then subtracts a key byte at index i mod 16. The cast keeps the low
            // 8 bits.
            plaintext[i] = (byte) ((
                    (data[i] & 0xFF) ^ (i * 13 & 0xFF)
                            ^ (keyTable[7 * i + 3 & 15] & 0xFF)
            ) - (keyTable[i & 15] & 0xFF));
        }

        // Integrity check (polynomial hash)
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash: checksum*31 + byte, where the & applies to the whole sum and keeps it
            // to 16 bits. For example, payload bytes 1, 2 give 1 and then 33.
            checksum = checksum * 31 + (plaintext[i] & 0xFF) & 65535;
        }
        // Compares against the trailing two bytes read high byte first. A mismatch returns an
        // empty string rather than throwing.
        if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }

        try {
            // The payload is read as UTF-8, and any decoding exception also falls back to an empty
            // string.
            return new String(plaintext, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ===== Constants init =====
    // Packs each group of four decoded chars into one int.
    private static void initConstants() {
        if (guard != guard) guard++;
        String s = decodedString;
        // Chars left over beyond a multiple of four are dropped. For example, a 10-char string
        // yields two ints.
        int numConstants = s.length() / 4;
        constants = new int[numConstants];
        for (int i = 0; i < numConstants; i++) {
            // Each char is shifted into an 8-bit slot with the first char highest, so chars
            // 'A','B','C','D' give 0x41424344.
            constants[i] = (
                    (s.charAt(i * 4) << 24)
                            | (s.charAt(i * 4 + 1) << 16)
                            | (s.charAt(i * 4 + 2) << 8)
                            | s.charAt(i * 4 + 3)
            );
        }
    }

    // ===== Classify byte array =====

    /**
     * Classifies a byte array by its length and by how consecutive values,
     * divided by constants[3], relate to each other. The result codes come
     * from the decoded constant table.
     */
    public static byte classify(byte[] data) {
        if (guard != guard) guard++;

        // Tests run in a fixed order and the first match wins, so reordering them changes the
        // result for arrays that satisfy more than one test.
        if (data.length == constants[1]) return (byte) constants[0];

        // The length test comes first in each && chain, so the element reads at indices
        // constants[0..2] happen only for arrays of that exact length. Integer division by
        // constants[3] groups values into buckets and truncates toward zero for negative bytes.
        if (data.length == constants[2]
                && data[constants[0]] / constants[3] == data[constants[1]] / constants[3])
            return (byte) constants[2];

        if (data.length == constants[4]
                && data[constants[0]] / constants[3] == data[constants[1]] / constants[3]
                && data[constants[1]] / constants[3] == data[constants[2]] / constants[3])
            return (byte) constants[4];

        byte[] ref1 = data;
        boolean isUtf16Pattern;
        // For arrays of length constants[5], walks from index constants[1] and fails in two cases.
        // At positions where i mod constants[2] equals constants[1], it fails if the bucket
        // differs from the previous element's. At positions where i mod constants[2] is zero, it
        // fails if the bucket is not exactly constants[1] above the previous one.
        if (data.length == constants[5]) {
            isUtf16Pattern = constants[1] != 0;
            for (int i = constants[1]; i < ref1.length; i++) {
                if (i % constants[2] == constants[1]
                        && ref1[i - constants[1]] / constants[3] != ref1[i] / constants[3]) {
                    isUtf16Pattern = constants[0] != 0;
                    break;
                }
                if (i % constants[2] == 0
                        && ref1[i - constants[1]] / constants[3] != ref1[i] / constants[3] - constants[1]) {
                    isUtf16Pattern = constants[0] != 0;
                    break;
                }
            }
        } else {
            isUtf16Pattern = constants[0] != 0;
        }
        if (isUtf16Pattern) return (byte) constants[3];

        byte[] ref2 = data;
        boolean isUtf16Pattern2;
        // Same walk as the one above, applied to length constants[6], with a match returning
        // constants[7].
        if (data.length == constants[6]) {
            isUtf16Pattern2 = constants[1] != 0;
            for (int i = constants[1]; i < ref2.length; i++) {
                if (i % constants[2] == constants[1]
                        && ref2[i - constants[1]] / constants[3] != ref2[i] / constants[3]) {
                    isUtf16Pattern2 = constants[0] != 0;
                    break;
                }
                if (i % constants[2] == 0
                        && ref2[i - constants[1]] / constants[3] != ref2[i] / constants[3] - constants[1]) {
                    isUtf16Pattern2 = constants[0] != 0;
                    break;
                }
            }
        } else {
            isUtf16Pattern2 = constants[0] != 0;
        }
        if (isUtf16Pattern2) return (byte) constants[7];

        if (data.length == constants[3]
                && data[constants[0]] / constants[3] == data[constants[1]] / constants[3]
                && data[constants[1]] / constants[3] == data[constants[2]] / constants[3]
                && data[constants[2]] / constants[3] == data[constants[4]] / constants[3])
            return (byte) constants[5];

        byte[] ref3 = data;
        boolean hasUtf8;
        // Arrays shorter than constants[4] skip the walk. Longer ones need each bucket exactly
        // constants[1] above its predecessor, or constants[8] is returned at once.
        if (data.length < constants[4]) {
            hasUtf8 = constants[0] != 0;
        } else {
            for (int i = constants[1]; i < ref3.length; i++) {
                if (ref3[i - constants[1]] / constants[3] != ref3[i] / constants[3] - constants[1]) {
                    return (byte) constants[8];
                }
            }
            // After a full walk, the bucket of the element at length - constants[1] is compared
            // with constants[9] to choose between result constants[1] and result constants[8].
            hasUtf8 = ref3[ref3.length - constants[1]] / constants[3] != constants[9]
                    ? constants[1] != 0
                    : constants[0] != 0;
        }
        return hasUtf8 ? (byte) constants[1] : (byte) constants[8];
    }

    // ===== Sort bytes in-place (exchange sort, ascending) =====
    public static void sortBytes(byte[] arr) {
        if (guard != guard) guard++;
        // Exchange sort: each outer step compares arr[i] with every later element, starting
        // constants[1] past i, and swaps when arr[i] is larger. Comparison uses signed byte order,
        // so -1 sorts before 0. The work is O(n^2) comparisons.
        for (int i = constants[0]; i < arr.length - constants[1]; i++) {
            for (int j = i + constants[1]; j < arr.length; j++) {
                if (arr[i] > arr[j]) {
                    byte tmp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = tmp;
                }
            }
        }
    }
}
