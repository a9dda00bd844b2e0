import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class tcpipTest {
    @Test
    public void sendsReceivesAndDisconnectsOverSocketPair() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket a = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket b = server.accept()) {
            tcpip near = new tcpip(a), far = new tcpip(b);
            assertEquals(0, far.receive(false).length);

            near.send("A\u0141", false);
            near.send(new byte[] {1, (byte) 0xE4}, false);
            while (b.getInputStream().available() < 4) Thread.sleep(10);
            assertArrayEquals(new byte[] {0x41, 0x41, 1, (byte) 0xE4}, far.receive(false));

            near.send("OK", false);
            assertEquals('O', far.rec(false));

            near.disconnect();
            assertTrue(a.isClosed());
            assertEquals(-1, b.getInputStream().read());
        }
    }
}
