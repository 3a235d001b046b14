/*
 * Opens a socket connection for a SocketConnection2 owner on its own thread and starts the threads
 * that use it. run starts a ResetTask2 and marks the owner connecting and connected, then opens
 * the socket, attaches the data streams, starts the owner's send queue and a MessageReader worker,
 * stamps the time and sends an opening packet. Any exception is logged, and after a half-second
 * pause the owner is disconnected and its listener told, if the shared enabled flag is clear.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class ConnectionStarter implements Runnable {
    private final String url;
    final SocketConnection2 owner;
    private static int[] intTable;
    private static String connectPrefix;
    private static String errorPrefix;
    private static String intTableSource;
    private static int opaqueGuard;

    static {
        initStrings();
        initIntTable();
    }

    ConnectionStarter(SocketConnection2 owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        // enabledFlag is static and shared by every connection; it is set before the reset task
        // starts and read again in the failure path.
        SocketConnection2.enabledFlag = intTable[0] != 0;
        new Thread(new ResetTask2(this)).start();
        this.owner.connecting = intTable[1] != 0;
        this.owner.connected = intTable[1] != 0;
        try {
            String address = this.url;
            DebugLog.setFileName(connectPrefix.concat(String.valueOf(address)));
            // Both streams are attached before the send-queue and reader threads start, so those
            // threads find them set.
            SocketConnection2.setSocketOf(this.owner, (SocketConnection) Connector.open(address));
            SocketConnection2.setOutputOf(this.owner, SocketConnection2.getSocketOf(this.owner).openDataOutputStream());
            this.owner.input = SocketConnection2.getSocketOf(this.owner).openDataInputStream();
            new Thread(SocketConnection2.getSendQueueOf(this.owner)).start();
            this.owner.workerThread = new Thread(new MessageReader(this.owner));
            this.owner.workerThread.start();
            this.owner.timestamp = System.currentTimeMillis();
            SocketConnection2.sendVia(this.owner, new Packet((byte) intTable[2]));
            // connecting is cleared only once every step above has succeeded.
            this.owner.connecting = intTable[0] != 0;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.setFileName(errorPrefix.concat(String.valueOf(e)));
            try {
                Thread.sleep(500L);
            } catch (InterruptedException interrupted) {
            }
            // Failure is reported only if enabledFlag is clear after the pause and a listener
            // exists; the owner is disconnected before the listener hears of it.
            if (!SocketConnection2.enabledFlag && this.owner.listener != null) {
                this.owner.disconnect();
                this.owner.listener.connectionFailed();
            }
        }
    }

    // Unpacks four chars of the source string into each int.
    private static void initIntTable() {
        String values = intTableSource;
        // Chars beyond a multiple of four are ignored.
        int length = values.length() / 4;
        int[] values_int = new int[length];
        for (int i = 0; i < length; i++) {
            values_int[i] = (values.charAt(i * 4) << 24) | (values.charAt((i * 4) + 1) << 16) | (values.charAt((i * 4) + 2) << 8) | values.charAt((i * 4) + 3);
        }
        intTable = values_int;
    }

    private static void initStrings() {
        connectPrefix = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        intTableSource = decodeString(new byte[]{});
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        // Payload bytes are unmixed by position and mask; a 16-bit base-31 checksum over them must
        // match the big-endian trailer.
        int length = encoded.length - 2;
        byte[] xorKey = new byte[length];
        byte[] mask = {};
        int i = 0;
        while (i < length) {
            xorKey[i] = (byte) ((((((encoded[i] & 255) ^ ((i * 13) & 255)) ^ (mask[(i * 7) + 3 & 15] & 255)) - ((mask[i & 15] & 255) & 255)) & 255) & 255);
            i++;
        }
        int sum = 0;
        for (int i2 = 0; i2 < length; i2++) {
            sum = ((sum * 31) + (xorKey[i2] & 255)) & 65535;
        }
        if (sum != (((encoded[length] & 255) << 8) | (encoded[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(xorKey, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
