/*
 * Turns a typed code into a stored positive number. redeem first offers the text to BotScheduler,
 * then splits it into a leading word and a run of characters inside a range taken from keyTable,
 * parses that run and saves it with storeValue. The value goes to GameState.savedValue and to
 * RecordStorage under storageKey, where getSavedValue reads it back. initKeys builds keyTable from
 * the keyData string that initStrings decodes, so the static block must call them in that order.
 */
package unnamed;

public final class CodeRedeemer {

	    static {
	      initStrings();
	        initKeys();
	   }


    static void storeValue(int j) {
        // Keeps the in-memory copy and the persisted decimal string in step; getSavedValue parses
        // the string form.
        GameState.savedValue = j;
        RecordStorage.writeString(storageKey, String.valueOf(j));
    }

    public static boolean redeem(String text) {

        // Text consumed as a command returns here without touching the stored value.
        if (BotScheduler.handleCommand(text))
            return keyTable[0] != 0;
        if (text.length() > keyTable[1])
            return keyTable[2] != 0;
        if (text.equals("")) {
            storeValue(keyTable[3]);
            MessageHelper.showMessage(emptyCodeMessage);
            return keyTable[0] != 0;
        }

        StringBuffer buf = new StringBuffer();
        StringBuffer num = new StringBuffer();
        int idx = keyTable[2];
        while (idx < text.length()) {
            char c = text.charAt(idx);
            // The word part ends at the first character inside keyTable[4]..keyTable[5] or equal
            // to keyTable[6]; the second loop then takes only characters inside that range.
            if (c >= keyTable[4] && c <= keyTable[5] || c == keyTable[6])
                break;
            buf.append(c);
            idx++;
        }
        while (idx < text.length()) {
            char c = text.charAt(idx);
            if (c < keyTable[4] || c > keyTable[5])
                break;
            num.append(c);
            idx++;
        }

        String word = buf.toString().toLowerCase();
        if (!word.equals("") && !word.equals("")) {
            return keyTable[2] != 0;
        }

        int value = keyTable[2];
        if (num.length() > 0) {
            try {

                // A run too long for an int throws here and leaves value at keyTable[2].
                value = Integer.parseInt(num.toString());
            } catch (NumberFormatException e) {

            }
        }
        if (value > keyTable[7]) {
            MessageHelper.showMessage(errorTooLarge);
        } else {
            // Zero or negative results are replaced by keyTable[0] before being shown and saved.
            if (value <= 0) value = keyTable[0];
            MessageHelper.showMessage(messagePrefix + value);
            storeValue(value);
        }
        return keyTable[0] != 0;
    }

    private static String storageKey;
    private static String emptyCodeMessage;
    private static String errorTooLarge;
    private static String messagePrefix;
    private static String keyData;
    private static void initStrings(){
        storageKey=decodeString(new byte[]{});
        emptyCodeMessage=decodeString(new byte[]{});
        errorTooLarge=decodeString(new byte[]{});
        messagePrefix=decodeString(new byte[]{(byte)0x7F,(byte)0x3E,(byte)0x16,(byte)0x05,(byte)0x23,(byte)0x9E,(byte)0x88,(byte)0x9C,(byte)0x95,(byte)0xF1,(byte)0x00,(byte)0x34,(byte)0x19,(byte)0xCB,(byte)0xE7,(byte)0x13,(byte)0x4D,(byte)0x1B,(byte)0x9E,(byte)0x48,(byte)0xED,(byte)0xDB,(byte)0xD5,(byte)0x37,(byte)0x8F,(byte)0xFE,(byte)0x8D,(byte)0x82});
        keyData=decodeString(new byte[]{});
    }

    public static long getSavedValue() {
        try {
            String s = RecordStorage.readString(storageKey).trim();
            int n = Integer.parseInt(s);
            // Missing, unparsable or non-positive entries all give 35; for example " 0 " trims to
            // 0 and returns 35.
            return n > 0 ? n : 35L;
        } catch (Exception e) {
            return 35L;
        }
    }

    private static int[] keyTable;
    // Packs every four characters of the key data into one int
    private static void initKeys() {
        String s = keyData;
        int n = s.length() / 4;
        keyTable = new int[n];
        // Big-endian packing: characters a,b,c,d give (a<<24)|(b<<16)|(c<<8)|d, so a 10-character
        // string yields 2 ints and drops the last 2 characters.
        for (int i = 0; i < n; i++)
            keyTable[i] = (s.charAt(i*4) << 24) | (s.charAt(i*4+1) << 16)
                         | (s.charAt(i*4+2) << 8) | s.charAt(i*4+3);
    }

    // Decodes an obfuscated string and verifies its trailing checksum
    private static String decodeString(byte[] encoded) {
        int len=encoded.length-2;byte[]raw=new byte[len];byte[]key={};
        for(int i=0;i<len;i++){int prev=i*13&0xFF;int xor=prev^(key[(i*7+3)&0xF]&0xFF);raw[i]=(byte)(((encoded[i]&0xFF)^xor)-(key[i&0xF]&0xFF)&0xFF);}
        // Each byte is folded in as c*31+b, kept to 16 bits; the result must equal the big-endian
        // value in the last two bytes, or the empty string is returned.
        int c=0;for(int i=0;i<len;i++)c=(c*31+(raw[i]&0xFF))&0xFFFF;
        int ec=((encoded[len]&0xFF)<<8)|(encoded[len+1]&0xFF);
        if(c!=ec)return "";try{return new String(raw,0,len,"UTF-8");}catch(Exception e){return "";}
    }

    
}
