/*
 * Checks tcpip against real loopback socket pairs and one fake socket. Text and bytes sent by one
 * wrapper arrive at the other one byte per char, receive returns what has arrived so far, rec
 * returns a single char or zero, and send returns false once the peer is gone. Each server binds
 * port 0, so it gets a free port and never takes the unit's port.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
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
            // Nothing has been sent yet, so the test expects an empty array at once rather than a
            // wait.
            assertEquals(0, far.receive(false).length);

            // U+0141 arrives as 0x41, its low byte, so each char goes out as one byte rather than
            // in a multi-byte encoding.
            near.send("A\u0141", false);
            near.send(new byte[] {1, (byte) 0xE4}, false);
            while (b.getInputStream().available() < 4) Thread.sleep(10);
            assertArrayEquals(new byte[] {0x41, 0x41, 1, (byte) 0xE4}, far.receive(false));

            near.send("OK", false);
            // 'K' stays unread, because rec takes one char.
            assertEquals('O', far.rec(false));

            near.disconnect();
            assertTrue(a.isClosed());
            assertEquals(-1, b.getInputStream().read());
        }
    }

    @Test(timeout = 10000)
    public void recGivesZeroWhenNothingCameAndReturnsOnceThePeerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket a = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket b = server.accept()) {
            tcpip far = new tcpip(b);
            // Nothing was sent, so rec gives 0. The test timeout makes a rec that blocks fail the
            // test.
            assertEquals(0, far.rec(true));
            a.close();
            assertEquals(0, far.rec(false));
        }
    }

    @Test
    public void receiveKeepsBytesReadAheadForTheNextCall() throws Exception {
        // Two bytes are ready when asked, and two more arrive before the read.
        InputStream arriving = new FilterInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4})) {
            @Override public int available() throws IOException {
                return Math.min(2, super.available());
            }
        };
        tcpip t = new tcpip(new Socket() {
            @Override public InputStream getInputStream() {
                return arriving;
            }
        });
        // available reports only 2 of the 4 bytes. The second call still gets 3 and 4, so bytes
        // read past that count are kept for the next call and not lost.
        assertArrayEquals(new byte[] {1, 2}, t.receive(false));
        assertArrayEquals(new byte[] {3, 4}, t.receive(false));
    }

    @Test
    public void sendReportsFailureOnceThePeerHasClosed() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket a = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket b = server.accept()) {
            tcpip near = new tcpip(a);
            assertTrue(near.send("A", false));
            b.close();
            boolean sent = true;
            // A write right after the peer closes can still succeed, so send is retried for up to
            // about a second until it reports the failure.
            for (int i = 0; i < 50 && sent; i++) {
                Thread.sleep(20);
                sent = near.send("A", false);
            }
            assertFalse(sent);
        }
    }
}
