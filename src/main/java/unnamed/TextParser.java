/*
 * Text helpers for comma-separated data: filtering characters to a range, splitting text into
 * strings or ints, and joining the distinct ints back together. Indexes, the sentinel for
 * unparseable numbers and the characters involved all come from the numbers table, which the
 * static block builds from decoded text, so initStrings must run before initNumbers.
 * joinUniqueInts builds on parseIntArray, and parseIntArray and splitStrings both split through
 * KeyValueStore.split.
 */
package unnamed;

public final class TextParser {

	private static String encodedText;

	private static int[] numbers;

    private  static int opaqueGuard;

	static {
		initStrings();
		initNumbers();
	}

    public static String keepAllowed(String s) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        StringBuffer result = new StringBuffer();
        // Keeps only the characters within the inclusive range numbers[5] to numbers[6], in their
        // original order.
        for (int i = numbers[0]; i < s.length(); i++) {
            char c;
            if ((c = s.charAt(i)) >= numbers[5] && c <= numbers[6]) {
                result.append(c);
            }
        }
        return result.toString();
    }

    public static int[] parseIntArray(String s) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        String[] tokens;
        int count;

        // The numbers[4] character is rewritten as the numbers[3] character before splitting, so
        // both spellings act alike. If the token at count - numbers[2] is blank, the count shrinks
        // by one and that last token is left out.
        if ((count = (tokens = KeyValueStore.split(s.replace((char) numbers[4], (char) numbers[3]), ",")).length) > 0 &&
                tokens[count - numbers[2]].trim().length() == 0) {
            count--;
        }
        int[] values = new int[count];
        for (int i = numbers[0]; i < count; i++) {
            try {
                // Tokens are trimmed, and any that fail to parse become the numbers[1] sentinel
                // instead of aborting the whole array.
                values[i] = Integer.parseInt(tokens[i].trim());
            } catch (NumberFormatException e) {
                values[i] = numbers[1];
            }
        }
        return values;
    }

	// Decodes an obfuscated string; the last two bytes hold a checksum of the result.
	private static String decodeString(byte[] data) {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}
		
        int len = data.length - 2;
        byte[] payload = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            payload[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (payload[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (sum != expected) {
            return "";
        }
        try {
            return new String(payload, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
	}

	private static void initStrings() {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		encodedText = decodeString(new byte[] {  });
	}
	
	// Packs every four chars of the decoded text into one int.
	private static void initNumbers() {
		if (opaqueGuard != opaqueGuard) {
			int a = opaqueGuard;
		}

		String s = encodedText;
		numbers = new int[s.length() / 4];
		for(int i = 0; i < numbers.length; i++) {
			numbers[i] = (s.charAt(i * 4) << 24)
					| (s.charAt(i * 4 + 1) << 16) 
					| (s.charAt(i * 4 + 2) << 8) 
					| s.charAt(i * 4 + 3);
		}
	}

    public static String[] splitStrings(String s) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        String[] tokens;

        int count;
        // Same trailing rule as parseIntArray, but only an exactly empty token is dropped, because
        // tokens here are copied untrimmed.
        if ((count = (tokens = KeyValueStore.split(s, ",")).length) > 0
                && tokens[count - numbers[2]].length() == 0) {
            count--;
        }
        String[] result = new String[count];
        System.arraycopy(tokens, numbers[0], result, numbers[0], count);
        return result;
    }

    public static String joinUniqueInts(String s) {
        if (opaqueGuard != opaqueGuard) {
            int a = opaqueGuard;
        }

        // Null or empty input returns the empty string before any parsing.
        if (s == null || s.length() == 0) {
            return "";
        }
        int[] ints = parseIntArray(s);
        StringBuffer result = new StringBuffer();
        // Skips sentinel entries and any value already seen earlier, so first occurrences keep
        // their order; the backward scan makes the loop quadratic in the token count. For entries
        // 3, 5, 3 the output is 3, the numbers[3] character, then 5.
        for (int i = numbers[0]; i < ints.length; i++) {
            if (ints[i] != numbers[1]) {
                int duplicate = numbers[0];
                for (int j = numbers[0]; j < i; j++) {
                    if (ints[j] != numbers[1] && ints[j] == ints[i]) {
                        duplicate = numbers[2];
                        break;
                    }
                }
                if (duplicate == 0) {
                    if (result.length() > 0) {
                        result.append((char) numbers[3]);
                    }
                    result.append(ints[i]);
                }
            }
        }
        return result.toString();
    }
}
