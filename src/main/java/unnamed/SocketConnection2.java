/*
 * Keeps one shared socket connection, created in the static initializer, that a ConnectionStarter
 * thread opens and a QueueWorker built with this connection feeds. Packets go out as a type byte,
 * a two-byte length and the payload. While encrypted is set, each byte is XORed with cipherKey
 * through a cycling write index, and incoming bytes use a separate read index through
 * encryptByteOf. closeStreams clears the key and resets both indexes, so a new session starts both
 * positions afresh.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class SocketConnection2
        implements Connection {
    private static int[] constants;
    /**
     * Created eagerly during class initialization and returned by getInstance.
     */
    private static SocketConnection2 instance;
    private SocketConnection socket;
    public DataInputStream input;
    private DataOutputStream output;
    public boolean connecting;
    boolean encrypted;
    public boolean connected;
    public byte[] cipherKey;
    /**
     * Next cipherKey positions for outgoing and incoming bytes, kept apart so the two directions
     * advance independently.
     */
    private byte writeCipherIndex;
    private byte readCipherIndex;
    public static String serverAddress;
    public String lastMessage;
    /**
     * Running count of bytes written: a header of constants[2] bytes plus the payload for each
     * packet.
     */
    public int bytesSent;
    public UiListener listener;
    public Thread workerThread;
    Thread connectThread;
    /**
     * send only enqueues here; the bytes are written later through sendVia into writePacket.
     */
    private final QueueWorker sendQueue;
    public static boolean enabledFlag;
    public int pending;
    long timestamp;
    private static String encodedTable;
    private static int opaqueConstant;

    static {
        // Order matters: the table is decoded before being packed into constants.
        initEncodedTable();
        initConstants();
        instance = new SocketConnection2();
        serverAddress = "";
    }

    // Decodes an obfuscated UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        // The last two bytes hold a big-endian 16-bit checksum, so only the bytes before them are
        // payload.
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < len) {
            result[i] = (byte) ((data[i] & 0xFF ^ i * 13 & 0xFF
                    ^ key[i * 7 + 3 & 0xF] & 0xFF)
                    - (key[i & 0xF] & 0xFF) & 0xFF);
            ++i;
        }

        int checksum = 0;
        i = 0;
        while (i < len) {
            // Rolling hash kept to 16 bits; bytes 1 and 2 give 1 * 31 + 2 = 33.
            checksum = checksum * 31 + (result[i] & 0xFF) & 0xFFFF;
            ++i;
        }

        int storedChecksum = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
        if (checksum != storedChecksum) {
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    private static void initEncodedTable() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        encodedTable = decodeString(new byte[]{});
    }
    // Packs every four chars of the decoded table into one int constant.
    private static void initConstants() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        String s = encodedTable;
        int count = s.length() / 4;
        constants = new int[count];
        int i = 0;
        while (i < count) {
            // Four chars below 256 fill one byte lane each; a trailing group of fewer than four
            // chars is dropped.
            constants[i] = s.charAt(i * 4) << 24
                    | s.charAt(i * 4 + 1) << 16
                    | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
            ++i;
        }
    }

    public SocketConnection2() {
        this.sendQueue = new QueueWorker(this);
        this.cipherKey = null;
        this.lastMessage = "";
    }

    // Accessors used by the connection's helper classes.
    static void sendVia(SocketConnection2 connection, Packet packet) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        connection.writePacket(packet);
    }

    static void closeVia(SocketConnection2 connection) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        connection.closeStreams();
    }

    static void setOutputOf(SocketConnection2 connection, DataOutputStream output) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        connection.output = output;
    }

    static SocketConnection getSocketOf(SocketConnection2 connection) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        return connection.socket;
    }

    static QueueWorker getSendQueueOf(SocketConnection2 connection) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        return connection.sendQueue;
    }

    static void setSocketOf(SocketConnection2 connection, SocketConnection socket) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        connection.socket = socket;
    }

    // XORs an incoming byte with the key stream, advancing the read position.
    static byte encryptByteOf(SocketConnection2 connection, byte input) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        byte[] key = connection.cipherKey;
        byte index = connection.readCipherIndex;
        connection.readCipherIndex = (byte) (index + constants[3]);
        byte result = (byte) (key[index] & constants[4]
                ^ input & constants[4]);
        if (connection.readCipherIndex >= connection.cipherKey.length) {
            connection.readCipherIndex = (byte) (connection.readCipherIndex % connection.cipherKey.length);
        }
        return result;
    }

    /**
     * Synchronized so frames from concurrent callers cannot interleave on the stream.
     */
    private synchronized void writePacket(Packet packet) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        // When encrypting, the array from toBytes is overwritten in place before it is written.
        byte[] data = packet.toBytes();
        try {
            if (this.encrypted) {
                byte header = this.encryptByte(packet.type);
                this.output.writeByte(header);
            } else {
                this.output.writeByte(packet.type);
            }
            // The length is split into two bytes, the shifted part first, so each byte can pass
            // through the cipher on its own.
            if (data != null) {
                int length = data.length;
                if (this.encrypted) {
                    byte value = this.encryptByte((byte) (length >> constants[1]));
                    this.output.writeByte(value);
                    value = this.encryptByte((byte) length);
                    this.output.writeByte(value);
                } else {
                    this.output.writeShort(length);
                }
                if (this.encrypted) {
                    int i = constants[0];
                    while (i < data.length) {
                        data[i] = this.encryptByte(data[i]);
                        ++i;
                    }
                }
                this.output.write(data);
                this.bytesSent += constants[2] + data.length;
            } else {
                this.output.writeShort(constants[0]);
                this.bytesSent += constants[2];
            }
            this.output.flush();
        } catch (IOException ex) {
            return;
        }
    }

    // XORs an outgoing byte with the key stream, advancing the write position.
    private byte encryptByte(byte input) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        byte[] key = this.cipherKey;
        byte index = this.writeCipherIndex;
        this.writeCipherIndex = (byte) (index + constants[3]);
        byte result = (byte) (key[index] & constants[4]
                ^ input & constants[4]);
        if (this.writeCipherIndex >= this.cipherKey.length) {
            this.writeCipherIndex = (byte) (this.writeCipherIndex % this.cipherKey.length);
        }
        return result;
    }

    /**
     * Non-blocking; order and delivery depend on the queue.
     */
    @Override
    public final void send(Packet packet) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        this.sendQueue.enqueue(packet);
    }

    public final void setListener(UiListener listener) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        this.listener = listener;
    }

    /**
     * Ignored while already connected or connecting. Stores the address (null becomes empty),
     * clears the encryption flag and socket, then opens the link on a new thread.
     */
    public final void connect(String address) {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        if (!this.connected && !this.connecting) {
            SocketConnection2.serverAddress = address == null ? "" : address;
            this.encrypted = constants[0] != 0;
            this.socket = null;
            this.connectThread = new Thread(new ConnectionStarter(this, address));
            this.connectThread.start();
        }
    }

    public final void disconnect() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        this.closeStreams();
    }

    /**
     * The flags are cleared before any close, so a failing close still leaves the connection
     * marked down. An exception stops the remaining closes and is only printed. The worker thread
     * reference is dropped, not stopped.
     */
    private void closeStreams() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        this.cipherKey = null;
        this.readCipherIndex = (byte) constants[0];
        this.writeCipherIndex = (byte) constants[0];
        try {
            this.connected = constants[0] != 0;
            this.connecting = constants[0] != 0;
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            this.workerThread = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isConnected() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        return this.connected;
    }

    /**
     * Returns the instance built during class initialization; it never creates one.
     */
    public static SocketConnection2 getInstance() {
        if (opaqueConstant != opaqueConstant) { int copy = opaqueConstant; }

        return instance;
    }
}
