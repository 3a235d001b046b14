/*
 * Checks that a packet written through getOutput and rebuilt from its type and toBytes reads back
 * the same byte, string and int, in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Test;

public class PacketTest {

    @Test
    public void writtenPacketReadsBackAsReceived() throws IOException {
        Packet out = new Packet((byte) 7);
        out.getOutput().writeByte(3);
        out.getOutput().writeUTF("name");
        out.getOutput().writeInt(-42);

        Packet in = new Packet(out.type, out.toBytes());
        assertEquals(7, in.type);
        assertEquals(3, in.getInput().readByte());
        assertEquals("name", in.getInput().readUTF());
        assertEquals(-42, in.getInput().readInt());
        in.close();
    }
}
