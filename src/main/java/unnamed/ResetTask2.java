/*
 * A timeout watchdog for a connection attempt: run sleeps twenty seconds, then, if the connection
 * held by owner.owner is still marked connecting, logs, closes its socket, empties its pending
 * send queue, resets the connecting and connected flags and the shared enabledFlag, and reports
 * the timeout to that connection's listener. The messages and flag values are decoded once in the
 * static block, strings before the flag table because initFlagArray reads flagsSource.
 */
package unnamed;

final class ResetTask2 implements Runnable {

    /**
     * Starter whose own owner field is the connection this task watches; the task only reads
     * through it.
     */
    private ConnectionStarter owner;

    ResetTask2(ConnectionStarter owner) {
        this.owner = owner;
    }

    private static int opaqueCheck;
    private static int[] resetFlags;
    private static String interruptMessage;
    private static String flagsSource;
    private static String resetLogMessage;
    static {
        initStrings();
        initFlagArray();
    }
    /**
     * Builds resetFlags from flagsSource, four chars per big-endian int; for example chars 0,0,0,1
     * give 1.
     */
    private static void initFlagArray() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        String _s = flagsSource;
        int _len = _s.length() / 4;
        resetFlags = new int[_len];
        for (int _i = 0; _i < _len; _i++) {
            resetFlags[_i] = (_s.charAt(_i * 4) << 24) | (_s.charAt(_i * 4 + 1) << 16)
                            | (_s.charAt(_i * 4 + 2) << 8) | _s.charAt(_i * 4 + 3);
        }
    }
    @Override
    public final void run() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        try {
            // A fixed 20000 ms grace period for the connection attempt.
            Thread.sleep(20000L);
        }
        catch (InterruptedException e) {
            // An interrupt only ends the wait early; execution still falls through to the timeout
            // check below.
            System.out.println(interruptMessage);
        }
        // still connecting after the wait: drop the connection and reset the state
        if (this.owner.owner.connecting) {
            DebugLog.setFileName(resetLogMessage);
            // Close and queue-clearing failures are swallowed so the flag reset and the timeout
            // callback below still run.
            try {
                SocketConnection2.getSocketOf(this.owner.owner).close();
                // Drops unsent packets so they are not delivered on a later connection.
                QueueWorker.getPending(SocketConnection2.getSendQueueOf(this.owner.owner)).removeAllElements();
            }
            catch (Exception ignored) {

            }
            SocketConnection2.enabledFlag = resetFlags[0] != 0;
            // Both flags take the same table value, and they are set before the listener is told,
            // so its callback sees the updated state.
            this.owner.owner.connecting = resetFlags[1] != 0;
            this.owner.owner.connected = resetFlags[1] != 0;
            this.owner.owner.listener.onConnectionTimeout();
        }
    }
    /**
     * Each byte is XORed with (index*13) and a key byte, then has another key byte subtracted,
     * masked to 8 bits; a 16-bit hash computed as h = h*31 + b must match the last two bytes, else
     * "" is returned, as it is when UTF-8 decoding fails.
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
    /**
     * Decodes three byte arrays in turn; each array's last two bytes are its checksum.
     */
    private static void initStrings() {
        if (opaqueCheck != opaqueCheck) { int _o = opaqueCheck; }
        byte[] _enc;
        _enc = new byte[18];
        _enc[0] = 58; _enc[1] = -84; _enc[2] = -95; _enc[4] = -67; _enc[5] = -82;
        _enc[6] = 56; _enc[7] = 47; _enc[8] = 67; _enc[9] = 90; _enc[10] = 59;
        _enc[11] = 77; _enc[12] = -71; _enc[13] = -112; _enc[14] = -93; _enc[15] = -6;
        _enc[16] = -117; _enc[17] = -40;
        interruptMessage = decodeString(_enc);
        _enc = new byte[117];
        _enc[0] = -26; _enc[1] = -125; _enc[2] = 46; _enc[3] = 114; _enc[4] = -17;
        _enc[5] = -100; _enc[6] = 57; _enc[7] = -64; _enc[8] = -75; _enc[9] = 2;
        _enc[10] = -119; _enc[11] = -36; _enc[12] = 97; _enc[13] = -29; _enc[14] = -47;
        _enc[15] = -51; _enc[16] = 109; _enc[17] = 30; _enc[18] = 64; _enc[19] = 33;
        _enc[20] = -86; _enc[21] = -67; _enc[22] = -2; _enc[23] = 49; _enc[24] = 44;
        _enc[25] = 33; _enc[26] = 37; _enc[27] = 88; _enc[28] = -125; _enc[29] = 51;
        _enc[30] = -47; _enc[31] = -108; _enc[32] = 120; _enc[33] = 21; _enc[34] = 44;
        _enc[35] = -59; _enc[36] = 15; _enc[37] = 6; _enc[38] = 92; _enc[39] = 29;
        _enc[40] = -109; _enc[41] = 114; _enc[42] = -124; _enc[43] = -98; _enc[44] = -71;
        _enc[45] = 64; _enc[46] = 6; _enc[47] = 108; _enc[48] = 103; _enc[49] = -51;
        _enc[50] = 27; _enc[51] = 2; _enc[52] = -60; _enc[53] = -63; _enc[54] = -7;
        _enc[55] = -4; _enc[56] = 50; _enc[57] = 26; _enc[58] = -14; _enc[59] = -81;
        _enc[60] = 26; _enc[61] = -17; _enc[62] = -61; _enc[63] = -128; _enc[64] = -46;
        _enc[65] = -9; _enc[66] = 51; _enc[67] = 121; _enc[68] = 110; _enc[69] = -45;
        _enc[70] = 64; _enc[71] = -48; _enc[72] = -68; _enc[73] = -38; _enc[74] = -65;
        _enc[75] = -59; _enc[76] = -119; _enc[77] = 78; _enc[78] = -77; _enc[79] = 7;
        _enc[80] = 7; _enc[81] = -90; _enc[82] = -78; _enc[83] = -94; _enc[84] = 37;
        _enc[85] = 7; _enc[86] = -26; _enc[87] = -16; _enc[88] = -95; _enc[89] = -15;
        _enc[90] = 123; _enc[91] = -41; _enc[92] = 37; _enc[93] = 77; _enc[94] = -28;
        _enc[95] = 121; _enc[96] = 102; _enc[97] = 87; _enc[98] = -48; _enc[99] = 76;
        _enc[100] = -84; _enc[101] = 1; _enc[102] = 105; _enc[103] = 12; _enc[104] = -94;
        _enc[105] = 62; _enc[106] = 35; _enc[107] = -70; _enc[108] = -81; _enc[110] = 10;
        _enc[111] = -26; _enc[112] = 87; _enc[113] = -23; _enc[114] = -104; _enc[115] = 116;
        _enc[116] = -82;
        resetLogMessage = decodeString(_enc);
        _enc = new byte[]{};
        flagsSource = decodeString(_enc);
    }
}
