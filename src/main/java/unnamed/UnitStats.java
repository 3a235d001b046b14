/*
 * A plain record of a unit's tier, slot, name, level and a delay that is randomized per instance
 * on construction. The delay's bound is the first entry of statValues, which the static block
 * builds by decoding statSource and then packing its chars four per int, so initStatSource must
 * run before initStatArray.
 */
package unnamed;

public final class UnitStats {

    public byte tier;
    public byte slot;

    public int delay;

    public String name;
    public short level;

    private static String statSource;
    private static int opaqueCheck;
    private static int[] statValues;
    static {
        initStatSource();
        initStatArray();
    }
    /**
     * Four chars form one big-endian int, e.g. 0,0,0,9 gives 9; extra trailing chars are skipped.
     */
    private static void initStatArray() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        String _s = statSource;
        int _len = _s.length() / 4;
        statValues = new int[_len];
        for (int _i = 0; _i < _len; _i++) {
            statValues[_i] = (_s.charAt(_i * 4) << 24) | (_s.charAt(_i * 4 + 1) << 16)
                            | (_s.charAt(_i * 4 + 2) << 8) | _s.charAt(_i * 4 + 3);
        }
    }

    public UnitStats() {
        // Each new instance gets its own random delay, with statValues[0] passed as the bound to
        // MathUtils.randomInt.
        this.delay = MathUtils.randomInt(statValues[0]);
    }
    private static void initStatSource() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        byte[] _enc;
        // Six bytes: four payload bytes followed by a two-byte checksum.
        _enc = new byte[6];
        _enc[0] = 96; _enc[1] = 66; _enc[2] = -96; _enc[3] = -66; _enc[5] = 9;
        statSource = decodeString(_enc);
    }
    /**
     * Undoes a position-and-key XOR and subtraction per byte, then verifies a 16-bit h*31+b hash
     * against the big-endian trailer, returning "" on mismatch or on a UTF-8 error.
     */
    private static String decodeString(byte[] _data) {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        int _len = _data.length - 2;
        byte[] _buf = new byte[_len];
        byte[] _key = {};
        for (int _i = 0; _i < _len; _i++) {
            _buf[_i] = (byte) (((_data[_i] & 0xFF)
                ^ ((_i * 13) & 0xFF) ^ (_key[(_i * 7 + 3) & 0x0F] & 0xFF))
                - (_key[_i & 0x0F] & 0xFF) & 0xFF);
        }
        int _cs = 0;
        for (int _i = 0; _i < _len; _i++) {
            _cs = _cs * 31 + (_buf[_i] & 0xFF) & 0xFFFF;
        }
        if (_cs != ((_data[_len] & 0xFF) << 8 | _data[_len + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(_buf, 0, _len, "UTF-8");
        } catch (Exception _ex) {
            return "";
        }
    }
}
