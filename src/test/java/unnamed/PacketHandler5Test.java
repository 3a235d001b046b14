/*
 * Checks that Context.applyUpdate routes a type 76 packet so that its int reaches
 * Context.counterValue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Test;

public class PacketHandler5Test {

    @Test
    public void updateOfPacket76SetsTheCounterThroughTheWorldRouter() throws IOException {
        Packet sent = new Packet((byte) 76);
        sent.getOutput().writeInt(37);
        Context.applyUpdate(new Packet(sent.type, sent.toBytes()));
        assertEquals(37, Context.counterValue);
    }
}
