/*
 * Checks that Context.onPacket hands one received packet to both the state handler and the
 * packetHandler, each reading the same short from its start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.After;
import org.junit.Test;

public class ContextTest {

    /**
     * Clears both static handlers so later tests run without these listeners.
     */
    @After
    public void dropHandler() {
        Context.getInstance().handler = null;
        Context.getInstance().packetHandler = null;
    }

    /**
     * Stores the first short read into value[0]; the array lets the anonymous listener hand the
     * value back.
     */
    private static PacketListener reader(final int[] value) {
        return new PacketListener() {
            public void handlePacket(Packet packet) {
                try {
                    value[0] = packet.getInput().readShort();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    @Test
    public void packetReachesBothTheStateHandlerAndTheRoomEditor() throws IOException {
        Packet sent = new Packet((byte) -66);
        sent.getOutput().writeShort(345);
        int[] state = new int[1];
        int[] editor = new int[1];
        Context.getInstance().handler = reader(state);
        Context.getInstance().packetHandler = reader(editor);
        // Rebuilt from its type and bytes, so the packet arrives as if it had been received.
        Context.getInstance().onPacket(new Packet(sent.type, sent.toBytes()));
        assertEquals(345, state[0]);
        assertEquals(345, editor[0]);
    }
}
