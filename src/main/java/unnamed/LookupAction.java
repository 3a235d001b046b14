/*
 * Runs when the player picks a map marker: walks FieldScreen's shared stock list in order and
 * stops at the first item whose definition has the palette index held in the number table. On a
 * match it sends the map id, the marker's kind and the item code through NetworkSender and passes
 * a command to the owning screen. With no match it sends another command to the FieldScreen
 * singleton and shows the not-found alert. The static block fills the number table before any
 * instance can run.
 */
package unnamed;

final class LookupAction implements Action {
    /**
     * Screen that gets the command when a matching item is found.
     */
    private FieldScreen owner;
    private static String numberData;
    private final MapMarker target;
    private static int[] numbers;

    static {
        // initStrings must run first because initNumbers reads the numberData it sets.
        initStrings();
        initNumbers();
    }

    LookupAction(FieldScreen owner2, MapMarker target2) {
        this.owner = owner2;
        this.target = target2;
    }

    @Override
    public final void execute() {
        // The result flag only changes on a match, so the zero test after the loop picks the
        // not-found branch.
        int found = numbers[0];
        int i = numbers[0];
        while (true) {
            if (i >= FieldScreen.stockItems.size()) {
                break;
            }
            Record item = (Record) FieldScreen.stockItems.elementAt(i);
            // The break after the send means only the first matching item is reported, even if
            // several share the palette index.
            if (FieldScreen.findItemDef(item.code).paletteIndex == numbers[1]) {
                NetworkSender.getInstance().logAndSendTriple(FieldScreen.mapId, this.target.kind, item.code);
                found = numbers[2];
                this.owner.onCommand(numbers[3], numbers[4]);
                break;
            }
            i++;
        }
        if (found == 0) {
            // The not-found path goes through the FieldScreen singleton, not the owner passed to
            // the constructor.
            FieldScreen.getInstance().onCommand(numbers[5], numbers[4]);
            GameState.showAlert(Strings.notFoundText);
        }
    }

    private static String decodeText(byte[] data) {
        // The last two input bytes are a checksum, so a 10-byte input gives 8 text bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        // Unscramble each byte using its position and the key
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255)) & 255);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits: text bytes 1 then 2 give 1, then 1*31+2 = 33.
            checksum = ((decoded[i] & 255) + (checksum * 31)) & 65535;
        }
        // The last two bytes hold the expected checksum
        if (checksum != ((data[length] & 255) << 8) + (data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initNumbers() {
        String data = numberData;
        int count = data.length() / 4;
        numbers = new int[count];
        // Each number is packed from four chars, high byte first
        for (int i = 0; i < count; i++) {
            numbers[i] = (((data.charAt(i * 4) << 24) | (data.charAt((i * 4) + 1) << 16)) | (data.charAt((i * 4) + 2) << 8)) | data.charAt((i * 4) + 3);
        }
    }

    private static void initStrings() {
        numberData = decodeText(new byte[0]);
    }
}
