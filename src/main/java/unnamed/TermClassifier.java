/*
 * Turns free text into integer classification codes and answers name-to-code lookups. Every
 * comparison goes through normalizeKey, so text is matched on its lowercased form, with separator
 * characters handled and characters folded. classify tries the token table first, then
 * detectSuffixCode, then classifyPrefix, and returns the first answer it accepts. The static
 * initializer decodes the marker strings, unpacks numericPool and then builds the alias, mapping,
 * known-name, token and category tables. All state is static and is assigned in the static
 * initializer, so every method depends on that setup having finished.
 */
package unnamed;

public final class TermClassifier {
	/**
	 * Every loop start, table index, table size, separator character, boolean and returned code in
	 * this class is read from this array, so it must be filled before normalizeKey or any lookup
	 * runs; booleans come from testing an entry against zero.
	 */
	private static int[] numericPool;
	/**
	 * Sorted by the static initializer so that longer normalized keys come first; classify returns
	 * the code of the first entry whose key occurs in the input.
	 */
	private static final Token[] tokens;
	/**
	 * Parallel to aliasNames: slot i of this array holds the code returned when a name matches
	 * aliasNames[i].
	 */
	private static int[] aliasCodes;
	/**
	 * Some slots are deliberately null; lookupAliasCode skips them, so their codes in aliasCodes
	 * can never be returned by name.
	 */
	private static final String[] aliasNames;
	/**
	 * Parallel to valueCodes. Its entries are the same pool values stored in aliasCodes, so a code
	 * from lookupAliasCode can be passed straight to findMappedValue.
	 */
	private static final int[] keyCodes;
	private static final int[] valueCodes;
	private static final String[] knownNames;
	/**
	 * Parallel to categoryNames. It reuses the pool entries that aliasCodes draws on, so category
	 * and alias lookups share one code space.
	 */
	private static final int[] categoryCodes;
	private static final String[] categoryNames;

	/**
	 * Paired by position with foldedChars: a character found at index n here is replaced by
	 * foldedChars.charAt(n) during normalizeKey.
	 */
	private static String foldSource;
	private static String foldedChars;
	private static String spaceMarker;
	private static String infixStart;
	private static String infixMarker;
	private static String prefixMarker8;
	private static String prefixLabel2;
	private static String prefixLabel;
	private static String infixMarker2;
	private static String detectPrefix;
	private static String suffixMarker;
	private static String suffixMarker2;
	private static String prefixMarker;
	private static String emptyPattern;
	private static String emptyMarker;
	private static String fallbackPattern;
	private static String fallbackMarker;
	private static String cleanPrefix;
	private static String aliasLabel0;
	private static String aliasLabel5;
	private static String aliasLabel15;
	private static String aliasLabel18;
	private static String aliasLabel2;
	private static String categoryLabel0;
	private static String categoryLabel2;
	private static String categoryLabel3;
	private static String tokenLabel0;
	private static String tokenLabel1;
	private static String tokenLabel12;
	private static String tokenLabel13;
	private static String tokenLabel5;
	private static String tokenLabel15;
	private static String tokenLabel6;
	private static String tokenLabel16;
	private static String tokenLabel17;
	private static String tokenLabel14;
	private static String tokenLabel3;
	private static String tokenLabel11;
	private static String tokenLabel8;
	private static String tokenLabel4;
	private static String tokenLabel9;
	private static String tokenLabel7;
	private static String tokenLabel32;
	private static String tokenLabel23;
	private static String tokenLabel33;
	private static String tokenLabel34;
	private static String tokenLabel30;
	private static String tokenLabel31;
	private static String tokenLabel36;
	private static String tokenLabel38;
	private static String tokenLabel37;
	private static String tokenLabel39;
	private static String tokenLabel40;
	private static String categoryLabel0b;
	private static String categoryLabel1;
	private static String categoryLabel12;
	private static String categoryLabel14;
	private static String categoryLabel4;
	private static String categoryLabel15;
	private static String categoryLabel8;
	private static String aliasLabel16;
	private static String aliasLabel17;
	private static String aliasLabel9;
	private static String numericSource;
	private static int opaqueZero;

	/**
	 * Pairs a match key with the code classify returns for it. The key is normalized once, when
	 * the token is built, so the scan in classify does not normalize it again.
	 */
	public static final class Token {
		public final String normalizedKey;
		private String rawKey;
		public final int code;
		private boolean enabled;

		/**
		 * Calls normalizeKey, which reads numericPool and foldSource, so tokens can only be
		 * created after initStrings and initNumericPool have both run.
		 */
		Token(String key, int code, boolean enabled) {
			this.rawKey = key;
			this.normalizedKey = TermClassifier.normalizeKey(key);
			this.code = code;
			this.enabled = enabled;
		}
	}

	/**
	 * The last two bytes of the input are a big-endian 16-bit checksum; everything before them is
	 * the payload, which is unmixed byte by byte and then checked against that checksum.
	 */
	private static String decodeEncodedString(byte data[]) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		int i = data.length - 2;
		byte out[] = new byte[i];
		byte key[] = {};
		// Each payload byte is XORed with (j*13)&0xff and with one key byte, then a second key
		// byte is subtracted. The result is masked back to eight bits, so the subtraction wraps
		// around instead of going negative.
		for (int j = 0; j < i; j++) {
			out[j] = (byte) ((((data[j] & 0xff ^ (j * 13 & 0xff))
					^ (key[((j * 7) + 3) & 0xf] & 0xff)) - (key[j & 0xf] & 0xff)) & 0xff);
		}

		// A rolling hash kept to 16 bits. For a payload of 0x41 then 0x42, k becomes 65, then
		// (65*31+66)&0xffff = 2081, which matches the trailer bytes 0x08 0x21.
		int k = 0;
		for (int l = 0; l < i; l++) {
			k = ((k * 31) + (out[l] & 0xff)) & 0xffff;
		}

		int i1 = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
		// On a checksum mismatch the method returns an empty string rather than throwing.
		if (k != i1) {
			return "";
		}
		try {
			return new String(out, 0, i, "UTF-8");
		} catch (Exception exception) {
			return "";
		}
	}

	/**
	 * Returns "" for null. Otherwise it returns the trimmed text, or replaces it with one of two
	 * marker strings when it contains the matching pattern.
	 */
	public static String normalizeInput(String text) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		if (text == null) {
			return "";
		}
		String trimmed = text.trim();
		// This test comes first, so text that contains both patterns yields emptyMarker.
		if (containsNormalized(trimmed, emptyPattern)) {
			return emptyMarker;
		}
		// The second condition stops the rewrite when the text already holds fallbackMarker; that
		// text is returned trimmed, as it is.
		if (containsNormalized(trimmed, fallbackPattern) && !containsNormalized(trimmed, fallbackMarker)) {
			return fallbackMarker;
		}
		return trimmed;
	}

	/**
	 * Builds the canonical form that every lookup compares. Characters are lowercased, the four
	 * separator characters held at pool entries 1 to 4 are dropped, and a pool[1] character is
	 * written in their place only before the next kept character.
	 */
	public static String normalizeKey(String text) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		if (text == null) {
			return "";
		}
		StringBuffer key = new StringBuffer();
		boolean pendingSeparator = numericPool[0] != 0;
		for (int i = numericPool[0]; i < text.length(); i++) {
			char c = text.charAt(i);
			c = Character.toLowerCase(c);
			// A separator sets the pending flag instead of writing anything. A run of separators
			// therefore produces at most one pool[1] character.
			if (c == numericPool[1] || c == numericPool[2] || c == numericPool[3] || c == numericPool[4]) {
				pendingSeparator = numericPool[5] != 0;
				continue;
			}
			// The key.length() > 0 test means separators before the first kept character are never
			// written. Separators at the end are never written either, because no kept character
			// follows them.
			if (pendingSeparator && key.length() > 0) {
				key.append((char) numericPool[1]);
			}
			pendingSeparator = numericPool[0] != 0;
			// Folding is applied after lowercasing, so foldSource only needs lowercase entries.
			int foldIndex = foldSource.indexOf(c);
			key.append(foldIndex >= 0 ? foldedChars.charAt(foldIndex) : c);
		}

		return key.toString();
	}

	/**
	 * Called from classify only after the token and suffix checks have failed. The rules are tried
	 * in a fixed order and the first one that matches decides the code; anything unmatched gets
	 * the pool[6] code.
	 */
	static int classifyPrefix(String key) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		// The padding lets a marker that starts or ends with a space match at the very beginning
		// or end of the key, and not only inside it.
		String padded = (new StringBuilder(" ")).append(key).append(" ").toString();
		if (padded.indexOf(spaceMarker) < 0) {
			return numericPool[6];
		}
		// This rule needs both the leading infixStart and the infixMarker somewhere in the padded
		// key.
		if (key.startsWith(infixStart) && padded.indexOf(infixMarker) >= 0) {
			return numericPool[7];
		}
		if (key.startsWith(prefixMarker8)) {
			return numericPool[8];
		}
		if (key.startsWith(prefixLabel2)) {
			return numericPool[9];
		}
		if (key.startsWith(prefixLabel)) {
			if (padded.indexOf(infixMarker2) >= 0) {
				return numericPool[10];
			}
		}
		return numericPool[6];
	}

	/**
	 * Normalizes the input, then strips a leading prefix. The prefix test runs on the normalized
	 * key, but the cut of pool[14] characters is counted on the trimmed text returned by
	 * normalizeInput.
	 */
	public static String cleanValue(String text) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		String value = normalizeInput(text);
		String key = normalizeKey(value);
		if (key.startsWith(cleanPrefix)) {
			value = value.substring(numericPool[14]).trim();
		}
		return value;
	}

	/**
	 * Both sides are normalized first, so differences in case, separators and folded characters do
	 * not affect the substring test.
	 */
	public static boolean containsNormalized(String text, String pattern) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		if (normalizeKey(text).indexOf(normalizeKey(pattern)) >= 0) {
			return numericPool[5] != 0;
		}
		return numericPool[0] != 0;
	}

	/**
	 * Returns the pool[6] code for null or empty input, because normalizeKey turns both into an
	 * empty key.
	 */
	public static int classify(String text) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		String key = normalizeKey(text);
		if (key.length() == 0) {
			return numericPool[6];
		}
		// Substring matching over the length-sorted tokens: when two token keys both occur, the
		// longer one is found first and wins.
		for (int i = numericPool[0]; i < tokens.length; i++) {
			if (key.indexOf(tokens[i].normalizedKey) >= 0) {
				return tokens[i].code;
			}
		}

		int suffixCode;
		// Any result below zero counts as "no suffix match", and the key is then passed to
		// classifyPrefix.
		if ((suffixCode = detectSuffixCode(key)) >= 0) {
			return suffixCode;
		}
		int prefixCode = classifyPrefix(key);
		return prefixCode;
	}

	private static void initNumericPool() {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		String s = numericSource;
		// Integer division drops any characters left over after the last complete group of four.
		int i = s.length() / 4;
		numericPool = new int[i];
		for (int j = 0; j < i; j++) {
			// Each character is shifted by its full 16-bit value, so only characters up to 0xff
			// stay within their own byte of the result.
			numericPool[j] = (s.charAt(j * 4) << 24) | (s.charAt((j * 4) + 1) << 16) | (s.charAt((j * 4) + 2) << 8)
					| s.charAt((j * 4) + 3);
		}

	}

	/**
	 * Exact match on normalized names, first hit wins. Alias names are normalized again on every
	 * call, and a miss returns the pool[6] code.
	 */
	public static int lookupAliasCode(String name) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		String key = normalizeKey(name);
		for (int i = numericPool[0]; i < aliasCodes.length; i++) {
			if (aliasNames[i] != null && key.equals(normalizeKey(aliasNames[i]))) {
				return aliasCodes[i];
			}
		}

		return numericPool[6];
	}

	/**
	 * Applies only to keys that start with detectPrefix, and pads the key with spaces like
	 * classifyPrefix does. A miss returns the pool[6] code, which classify tests against zero.
	 */
	static int detectSuffixCode(String key) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		if (!key.startsWith(detectPrefix)) {
			return numericPool[6];
		}
		String padded = (new StringBuilder(" ")).append(key).append(" ").toString();
		if (padded.indexOf(suffixMarker) >= 0) {
			return numericPool[11];
		}
		if (padded.indexOf(suffixMarker2) >= 0) {
			return numericPool[3];
		}
		return numericPool[6];
	}

	/**
	 * Maps a fixed set of literal codes to pool values. The groups 6, 7, 8 and 12, 13 each share
	 * one result; any code not listed gets the pool[6] code.
	 */
	public static int remapValue(int code) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		switch (code) {
		case 2: // '\002'
			return numericPool[5];

		case 3: // '\003'
			return numericPool[12];

		case 4: // '\004'
			return numericPool[13];

		case 5: // '\005'
			return numericPool[14];

		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
			return numericPool[15];

		case 9: // '\t'
			return numericPool[16];

		case 10: // '\n'
			return numericPool[17];

		case 11: // '\013'
			return numericPool[2];

		case 12: // '\f'
		case 13: // '\r'
			return numericPool[3];

		case 14: // '\016'
			return numericPool[11];

		case 15: // '\017'
			return numericPool[8];

		case 17: // '\021'
			return numericPool[4];

		case 19: // '\023'
			return numericPool[9];

		case 24: // '\030'
			return numericPool[7];
		}
		return numericPool[6];
	}

	/**
	 * Linear scan of the parallel keyCodes and valueCodes arrays in which the first matching slot
	 * wins.
	 */
	public static int findMappedValue(int keyCode) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		for (int j = numericPool[0]; j < keyCodes.length; j++) {
			if (keyCodes[j] == keyCode) {
				return valueCodes[j];
			}
		}

		// A miss returns pool[0], whereas the name lookups return pool[6] on a miss.
		return numericPool[0];
	}

	/**
	 * Returns the category code for a name, not a position in the table. Matching is exact on the
	 * normalized name after an optional prefix has been removed.
	 */
	public static int indexOfCategory(String name) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		String key = normalizeKey(name);
		// The prefix is removed by dropping pool[14] characters from the normalized key, so the
		// number of characters removed is fixed by that pool entry.
		if (key.startsWith(prefixMarker)) {
			key = key.substring(numericPool[14]).trim();
		}
		for (int i = numericPool[0]; i < categoryCodes.length; i++) {
			if (key.equals(normalizeKey(categoryNames[i]))) {
				return categoryCodes[i];
			}
		}

		return numericPool[6];
	}

	/**
	 * Membership test against knownNames using exact equality of normalized keys; a partial match
	 * does not count.
	 */
	public static boolean isKnownName(String name) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		String key = normalizeKey(name);
		for (int i = numericPool[0]; i < knownNames.length; i++) {
			if (key.equals(normalizeKey(knownNames[i]))) {
				return numericPool[5] != 0;
			}
		}

		return numericPool[0] != 0;
	}

	/**
	 * Joins the entry's label and detail with a space before classifying. By Java string
	 * concatenation, a null field becomes the text "null" in the joined string.
	 */
	public static int classifyEntry(UsageEntry entry) {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		return classify(entry.label + " " + entry.detail);
	}

	/**
	 * Each string is decoded independently, so the order of these calls does not matter.
	 * numericSource must be assigned here before initNumericPool reads it.
	 */
	private static void initStrings() {
		if (opaqueZero != opaqueZero) {
			int ignored = opaqueZero;
		}
		foldSource = decodeEncodedString(new byte[] {});
		foldedChars = decodeEncodedString(new byte[] {});
		spaceMarker = decodeEncodedString(new byte[] {});
		infixStart = decodeEncodedString(new byte[] {});
		infixMarker = decodeEncodedString(new byte[] {});
		prefixMarker8 = decodeEncodedString(new byte[] {});
		prefixLabel2 = decodeEncodedString(new byte[] {});
		prefixLabel = decodeEncodedString(new byte[] {});
		infixMarker2 = decodeEncodedString(new byte[] {});
		detectPrefix = decodeEncodedString(new byte[] {});
		suffixMarker = decodeEncodedString(new byte[] {});
		suffixMarker2 = decodeEncodedString(new byte[] {});
		prefixMarker = decodeEncodedString(new byte[] {});
		emptyPattern = decodeEncodedString(new byte[] {});
		emptyMarker = decodeEncodedString(new byte[] {});
		fallbackPattern = decodeEncodedString(new byte[] {});
		fallbackMarker = decodeEncodedString(new byte[] {});
		cleanPrefix = decodeEncodedString(new byte[] {});
		aliasLabel0 = decodeEncodedString(new byte[] {});
		aliasLabel5 = decodeEncodedString(new byte[] {});
		aliasLabel15 = decodeEncodedString(new byte[] {});
		aliasLabel18 = decodeEncodedString(new byte[] {});
		aliasLabel2 = decodeEncodedString(new byte[] {});
		categoryLabel0 = decodeEncodedString(new byte[] {});
		categoryLabel2 = decodeEncodedString(new byte[] {});
		categoryLabel3 = decodeEncodedString(new byte[] {});
		tokenLabel0 = decodeEncodedString(new byte[] {});
		tokenLabel1 = decodeEncodedString(new byte[] {});
		tokenLabel12 = decodeEncodedString(new byte[] {});
		tokenLabel13 = decodeEncodedString(new byte[] {});
		tokenLabel5 = decodeEncodedString(new byte[] {});
		tokenLabel15 = decodeEncodedString(new byte[] {});
		tokenLabel6 = decodeEncodedString(new byte[] {});
		tokenLabel16 = decodeEncodedString(new byte[] {});
		tokenLabel17 = decodeEncodedString(new byte[] {});
		tokenLabel14 = decodeEncodedString(new byte[] {});
		tokenLabel3 = decodeEncodedString(new byte[] {});
		tokenLabel11 = decodeEncodedString(new byte[] {});
		tokenLabel8 = decodeEncodedString(new byte[] {});
		tokenLabel4 = decodeEncodedString(new byte[] {});
		tokenLabel9 = decodeEncodedString(new byte[] {});
		tokenLabel7 = decodeEncodedString(new byte[] {});
		tokenLabel32 = decodeEncodedString(new byte[] {});
		tokenLabel23 = decodeEncodedString(new byte[] {});
		tokenLabel33 = decodeEncodedString(new byte[] {});
		tokenLabel34 = decodeEncodedString(new byte[] {});
		tokenLabel30 = decodeEncodedString(new byte[] {});
		tokenLabel31 = decodeEncodedString(new byte[] {});
		tokenLabel36 = decodeEncodedString(new byte[] {});
		tokenLabel38 = decodeEncodedString(new byte[] {});
		tokenLabel37 = decodeEncodedString(new byte[] {});
		tokenLabel39 = decodeEncodedString(new byte[] {});
		tokenLabel40 = decodeEncodedString(new byte[] {});
		categoryLabel0b = decodeEncodedString(new byte[] {});
		categoryLabel1 = decodeEncodedString(new byte[] {});
		categoryLabel12 = decodeEncodedString(new byte[] {});
		categoryLabel14 = decodeEncodedString(new byte[] {});
		categoryLabel4 = decodeEncodedString(new byte[] {});
		categoryLabel15 = decodeEncodedString(new byte[] {});
		categoryLabel8 = decodeEncodedString(new byte[] {});
		aliasLabel16 = decodeEncodedString(new byte[] {});
		aliasLabel17 = decodeEncodedString(new byte[] {});
		aliasLabel9 = decodeEncodedString(new byte[] {});
		numericSource = decodeEncodedString(new byte[] {});
	}

	static {
		// The order matters: the pool is unpacked from a decoded string, and the tables below use
		// both pool entries and decoded labels.
		initStrings();
		initNumericPool();
		// Table sizes, slot positions and stored codes all come from pool entries, so changing an
		// entry can move or resize a table.
		aliasCodes = (new int[numericPool[11]]);
		aliasNames = new String[numericPool[11]];
		aliasCodes[numericPool[0]] = numericPool[18];
		aliasNames[numericPool[0]] = aliasLabel0;
		aliasCodes[numericPool[5]] = numericPool[19];
		aliasNames[numericPool[5]] = aliasLabel5;
		aliasCodes[numericPool[12]] = numericPool[20];
		// A null name keeps its code slot, but lookupAliasCode skips null names, so no name can
		// ever reach this code.
		aliasNames[numericPool[12]] = null;
		aliasCodes[numericPool[13]] = numericPool[21];
		aliasNames[numericPool[13]] = null;
		aliasCodes[numericPool[14]] = numericPool[22];
		aliasNames[numericPool[14]] = null;
		aliasCodes[numericPool[15]] = numericPool[23];
		aliasNames[numericPool[15]] = aliasLabel15;
		aliasCodes[numericPool[24]] = numericPool[25];
		aliasNames[numericPool[24]] = aliasLabel18;
		aliasCodes[numericPool[16]] = numericPool[26];
		aliasNames[numericPool[16]] = null;
		aliasCodes[numericPool[17]] = numericPool[27];
		aliasNames[numericPool[17]] = null;
		aliasCodes[numericPool[2]] = numericPool[28];
		aliasNames[numericPool[2]] = aliasLabel2;
		aliasCodes[numericPool[3]] = numericPool[29];
		aliasNames[numericPool[3]] = null;
		keyCodes = new int[numericPool[15]];
		valueCodes = new int[numericPool[15]];
		// Keys are the same pool values used as codes in aliasCodes, and values come from a small
		// set of pool entries.
		keyCodes[numericPool[0]] = numericPool[18];
		valueCodes[numericPool[0]] = numericPool[30];
		keyCodes[numericPool[5]] = numericPool[19];
		valueCodes[numericPool[5]] = numericPool[16];
		keyCodes[numericPool[12]] = numericPool[23];
		valueCodes[numericPool[12]] = numericPool[16];
		keyCodes[numericPool[13]] = numericPool[25];
		valueCodes[numericPool[13]] = numericPool[30];
		keyCodes[numericPool[14]] = numericPool[28];
		valueCodes[numericPool[14]] = numericPool[3];
		knownNames = new String[numericPool[13]];
		knownNames[numericPool[0]] = categoryLabel0;
		knownNames[numericPool[5]] = categoryLabel2;
		knownNames[numericPool[12]] = categoryLabel3;
		// Each token is normalized here as it is built; the boolean argument is stored on the
		// token.
		tokens = new Token[numericPool[31]];
		tokens[numericPool[0]] = new Token(tokenLabel0, numericPool[0], numericPool[5] != 0);
		tokens[numericPool[5]] = new Token(tokenLabel1, numericPool[24], numericPool[5] != 0);
		tokens[numericPool[12]] = new Token(tokenLabel12, numericPool[17], numericPool[0] != 0);
		tokens[numericPool[13]] = new Token(tokenLabel13, numericPool[12], numericPool[5] != 0);
		tokens[numericPool[14]] = new Token(tokenLabel5, numericPool[2], numericPool[5] != 0);
		tokens[numericPool[15]] = new Token(tokenLabel15, numericPool[14], numericPool[5] != 0);
		tokens[numericPool[24]] = new Token(tokenLabel6, numericPool[8], numericPool[5] != 0);
		tokens[numericPool[16]] = new Token(tokenLabel16, numericPool[12], numericPool[0] != 0);
		tokens[numericPool[17]] = new Token(tokenLabel17, numericPool[13], numericPool[0] != 0);
		tokens[numericPool[2]] = new Token(tokenLabel14, numericPool[14], numericPool[0] != 0);
		tokens[numericPool[3]] = new Token(tokenLabel3, numericPool[15], numericPool[5] != 0);
		tokens[numericPool[11]] = new Token(tokenLabel11, numericPool[15], numericPool[0] != 0);
		tokens[numericPool[8]] = new Token(tokenLabel8, numericPool[24], numericPool[0] != 0);
		tokens[numericPool[4]] = new Token(tokenLabel4, numericPool[17], numericPool[0] != 0);
		tokens[numericPool[9]] = new Token(tokenLabel9, numericPool[2], numericPool[0] != 0);
		tokens[numericPool[7]] = new Token(tokenLabel7, numericPool[11], numericPool[0] != 0);
		tokens[numericPool[32]] = new Token(tokenLabel32, numericPool[7], numericPool[5] != 0);
		tokens[numericPool[10]] = new Token(tokenLabel23, numericPool[8], numericPool[0] != 0);
		tokens[numericPool[33]] = new Token(tokenLabel33, numericPool[9], numericPool[0] != 0);
		tokens[numericPool[34]] = new Token(tokenLabel34, numericPool[9], numericPool[5] != 0);
		tokens[numericPool[30]] = new Token(tokenLabel30, numericPool[10], numericPool[0] != 0);
		tokens[numericPool[35]] = new Token(tokenLabel31, numericPool[10], numericPool[5] != 0);
		tokens[numericPool[36]] = new Token(tokenLabel36, numericPool[37], numericPool[0] != 0);
		tokens[numericPool[38]] = new Token(tokenLabel38, numericPool[35], numericPool[0] != 0);
		tokens[numericPool[37]] = new Token(tokenLabel37, numericPool[33], numericPool[0] != 0);
		tokens[numericPool[39]] = new Token(tokenLabel39, numericPool[34], numericPool[0] != 0);
		tokens[numericPool[40]] = new Token(tokenLabel40, numericPool[39], numericPool[0] != 0);
		// insertion sort: longest normalized keys first, so the most specific token matches
		for (int i = numericPool[5]; i < tokens.length; i++) {
			Token token = tokens[i];
			int j;
			// The shift happens only while the earlier key is strictly shorter, so tokens with
			// keys of equal length keep the order in which they were built above.
			for (j = i - numericPool[5]; j >= 0
					&& tokens[j].normalizedKey.length() < token.normalizedKey.length(); j--) {
				tokens[j + numericPool[5]] = tokens[j];
			}

			tokens[j + numericPool[5]] = token;
		}

		// categoryNames is parallel to categoryCodes. Several of its names come from fields named
		// as alias labels, and indexOfCategory matches them like any other category name.
		categoryCodes = (new int[numericPool[3]]);
		categoryNames = new String[numericPool[3]];
		categoryCodes[numericPool[0]] = numericPool[18];
		categoryNames[numericPool[0]] = categoryLabel0b;
		categoryCodes[numericPool[5]] = numericPool[19];
		categoryNames[numericPool[5]] = categoryLabel1;
		categoryCodes[numericPool[12]] = numericPool[20];
		categoryNames[numericPool[12]] = categoryLabel12;
		categoryCodes[numericPool[13]] = numericPool[22];
		categoryNames[numericPool[13]] = categoryLabel14;
		categoryCodes[numericPool[14]] = numericPool[23];
		categoryNames[numericPool[14]] = categoryLabel4;
		categoryCodes[numericPool[15]] = numericPool[25];
		categoryNames[numericPool[15]] = categoryLabel15;
		categoryCodes[numericPool[24]] = numericPool[26];
		categoryNames[numericPool[24]] = categoryLabel8;
		categoryCodes[numericPool[16]] = numericPool[27];
		categoryNames[numericPool[16]] = aliasLabel16;
		categoryCodes[numericPool[17]] = numericPool[28];
		categoryNames[numericPool[17]] = aliasLabel17;
		categoryCodes[numericPool[2]] = numericPool[29];
		categoryNames[numericPool[2]] = aliasLabel9;
	}
}
