/*
 * Once GameScreen2.validateNames accepts the text editors, it takes the texts of the two editors
 * chosen by keyTable[0] and keyTable[1] and passes them to Commands.swapItems. It then starts
 * waiting and clears the active menu. If validation fails, nothing happens. keyTable comes from
 * the static block, which decodes a ten-byte literal through initEncodedText and packs the result
 * four chars per int.
 */
package unnamed;

final class SwapItemsAction implements Action {
    // never assigned; the self-comparisons on it are always false
    private static int opaqueGuard;
    private static String encodedText;
    private static int[] keyTable;
    private final TextEditor[] items;

    SwapItemsAction(GameScreen2 editor, TextEditor[] items) {
        this.items = items;
    }

    @Override
    public final void execute() {
        if (opaqueGuard != opaqueGuard) {
            int guardValue = opaqueGuard;
        }
        // The return values of GameScreen2.getInstance and ListMenu.getInstance are discarded;
        // validateNames and activeMenu are reached statically.
        GameScreen2.getInstance();
        if (GameScreen2.validateNames(items)) {
            // Both indexes come from keyTable, so both must lie within the items array; the editor
            // at keyTable[0] supplies the first argument.
            Commands.getInstance().swapItems(this.items[keyTable[0]].getText(), this.items[keyTable[1]].getText());
            GameState.startWaiting();
            ListMenu.getInstance();
            GameState.activeMenu = null;
        }
    }

    static {
        // Must come before the packing loop below, which reads encodedText.
        initEncodedText();
        // packs every four chars into one int
        int count = encodedText.length() / 4;
        keyTable = new int[count];
        for(int index = 0; index < count; ++index) {
            keyTable[index] = encodedText.charAt(index * 4) << 24 | encodedText.charAt(index * 4 + 1) << 16 | encodedText.charAt(index * 4 + 2) << 8 | encodedText.charAt(index * 4 + 3);
        }
    }

    private static void initEncodedText() {
        if(opaqueGuard != opaqueGuard) {
            int guardValue = opaqueGuard;
        }

        // {0x5A, 0x75, 0x5A, 0xA5, 0x9B, 0x6C, 0x1F, 0x57, 0x00, 0x01}
        byte[] encoded = new byte[]{90, 117, 90, -91, -101, 108, 31, 87, 0, 1};
        String text = decodeText(encoded);
        encodedText = text;
    }

    // XOR/subtract decoding; the last two bytes hold a 16-bit checksum of the result
    private static String decodeText(byte[] data) {
        if(opaqueGuard != opaqueGuard) {
            int guardValue = opaqueGuard;
        }

        // A ten-byte literal leaves eight payload bytes once the checksum pair is set aside.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for(int index = 0; index < length; ++index) {
            decoded[index] = (byte)(((data[index] & 255) ^ (index * 13 & 255) ^ (key[(index * 7 + 3) & 15] & 255)) - (key[index & 15] & 255) & 255);
        }

        int checksum = 0;
        for(int index = 0; index < length; ++index) {
            checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
        }

        if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
