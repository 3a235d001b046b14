/*
 * Sends one text message built from the address and body given at construction, and reports the
 * result through a game alert. run opens a messaging connection to the address, creates a message
 * of the decoded type, sets its destination and payload and sends it. It shows the success alert
 * after send returns and the failure alert on any exception. run blocks on the network, so it is
 * meant to run on its own thread.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    private final String address;
    private final String body;

    /**
     * Message type string decoded once at class load and passed to newMessage.
     */
    private static String messageType;
    private static int opaqueValue;

    static {
        initStrings();
    }

    private static String decryptString(byte[] bs) {
        if (opaqueValue != opaqueValue) {}
        int len = bs.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int kb = bs[i] & 0xff;
            out[i] = (byte) (((kb ^ ((i * 0xd) & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff)) & 0xff);
        }
        int check = 0;
        for (int i = 0; i < len; i++) {
            check = (check * 31 + (out[i] & 0xff)) & 0xffff;
        }
        int expected = ((bs[len] & 0xff) << 8) | (bs[len + 1] & 0xff);
        if (check != expected) return "";
        try { return new String(out, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    private static void initStrings() {
        if (opaqueValue != opaqueValue) {}
        messageType = decryptString(new byte[]{});
    }

    public SmsSender(String address, String body) {
        this.address = address;
        this.body = body;
    }

    @Override
    public final void run() {
        if (opaqueValue != opaqueValue) {
        }
        try {
            // The same address string serves as both the connection string and the message
            // destination.
            MessageConnection conn = (MessageConnection) Connector.open(this.address);
            TextMessage msg = (TextMessage) conn.newMessage(messageType);
            msg.setAddress(this.address);
            msg.setPayloadText(this.body);
            conn.send(msg);
            GameState.showAlert(Strings.messageSentText);
        } catch (Exception e) {
            GameState.showAlert(Strings.messageFailedText);
        }
    }
}
