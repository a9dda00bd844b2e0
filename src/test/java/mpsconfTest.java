import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import org.junit.Test;

/** Plays the host of the applet and, where the buttons talk to the unit, the unit's port. */
public class mpsconfTest {
    final List<Object[]> shown = new ArrayList<>();
    URL base;

    mpsconf page() throws Exception {
        base = new URL("http://localhost/mps/");
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletContext.class}, (p, m, a) -> m.getName().equals("showDocument") ? shown.add(a) : null);
        mpsconf applet = new mpsconf();
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
                (p, m, a) -> m.getName().equals("getCodeBase") ? base : m.getName().equals("getAppletContext") ? context : null));
        applet.init();
        return applet;
    }

    static void press(Button button) {
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    static TextField[] current(mpsconf p) {
        return new TextField[] {p.old_powhi, p.old_powlo, p.old_volhi, p.old_vollo, p.old_temphi, p.old_templo, p.old_ident};
    }

    static TextField[] entered(mpsconf p) {
        return new TextField[] {p.new_powhi, p.new_powlo, p.new_volhi, p.new_vollo, p.new_temphi, p.new_templo, p.new_ident};
    }

    static void fill(TextField[] fields, String... texts) {
        for (int i = 0; i < fields.length; i++) fields[i].setText(texts[i]);
    }

    static void assertTexts(TextField[] fields, String... texts) {
        for (int i = 0; i < fields.length; i++) assertEquals(texts[i], fields[i].getText());
    }

    /** A 130-byte frame: command at byte 3, then the text from byte 4 on, one byte per char. */
    static byte[] frame(int command, String text) {
        byte[] frame = new byte[130];
        frame[3] = (byte) command;
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, frame, 4, bytes.length);
        return frame;
    }

    /** Takes one connection on the unit's port, reads its frame and answers reply, if any. */
    static Future<byte[]> unit(ServerSocket port, byte[] reply) {
        FutureTask<byte[]> exchange = new FutureTask<>(() -> {
            try (Socket s = port.accept()) {
                byte[] frame = new byte[130];
                new DataInputStream(s.getInputStream()).readFully(frame);
                if (reply != null) s.getOutputStream().write(reply);
                return frame;
            }
        });
        new Thread(exchange).start();
        return exchange;
    }

    static ServerSocket port() throws Exception {
        return new ServerSocket(30718, 5, InetAddress.getLoopbackAddress());
    }

    @Test
    public void copyFillsNewColumnWithCurrentValues() throws Exception {
        mpsconf p = page();
        fill(current(p), "150", "20", "250", "180", "60", "-10", "Unit 7");
        press(p.BT_Copy);
        assertTexts(entered(p), "150", "20", "250", "180", "60", "-10", "Unit 7");
    }

    @Test
    public void clearEmptiesNewColumnAndKeepsCurrent() throws Exception {
        mpsconf p = page();
        fill(current(p), "150", "20", "250", "180", "60", "-10", "Unit 7");
        fill(entered(p), "1", "2", "3", "4", "5", "6", "7");
        press(p.BT_Clear);
        assertTexts(entered(p), "", "", "", "", "", "", "");
        assertTexts(current(p), "150", "20", "250", "180", "60", "-10", "Unit 7");
    }

    @Test
    public void backShowsHomePageInPlace() throws Exception {
        mpsconf p = page();
        press(p.BT_Cancel);
        assertEquals(1, shown.size());
        assertEquals(new URL(base, "mps.html"), shown.get(0)[0]);
        assertEquals("_self", shown.get(0)[1]);
    }

    @Test
    public void getFillsCurrentColumnFromUnitReply() throws Exception {
        mpsconf p = page();
        try (ServerSocket port = port()) {
            Future<byte[]> request = unit(port, frame(0xE4, "M7PS\u0000150      \u0000-20      \u0001250      \u0000"
                    + "180      \u000060       \u0000-10      \u0000Z\u00fcrich 7    "));
            press(p.BT_Getc);
            assertArrayEquals(frame(0xE4, ""), request.get());
        }
        assertTexts(current(p), "150      \u0000", "-20      \u0001", "250      \u0000", "180      \u0000", "60       \u0000",
                "-10      \u0000", "Z\u00fcrich 7    \u0000");
    }

    @Test
    public void setWritesBlockAndGetCopySetWritesItBack() throws Exception {
        mpsconf p = page();
        fill(entered(p), " 150 ", "1234567890", "", "180", "60", "-10", "Z\u00fcrich 7");
        byte[] written = frame(0xC4, "M7PS\u0000150      \u0000123456789\u0000         \u0000"
                + "180      \u000060       \u0000-10      \u0000Z\u00fcrich 7    ");
        try (ServerSocket port = port()) {
            Future<byte[]> sent = unit(port, null);
            press(p.BT_Setc);
            assertArrayEquals(written, sent.get());

            byte[] reply = written.clone();
            reply[3] = (byte) 0xE4;
            unit(port, reply);
            press(p.BT_Getc);
            press(p.BT_Copy);
            sent = unit(port, null);
            press(p.BT_Setc);
            assertArrayEquals(written, sent.get());
        }
    }

    @Test
    public void getAndSetGiveTheButtonsBackWhenTheUnitDoesNotAnswer() throws Exception {
        mpsconf p = page();
        fill(current(p), "150", "20", "250", "180", "60", "-10", "Unit 7");
        press(p.BT_Getc); // nothing listens on the unit's port
        assertTrue(p.BT_Getc.isEnabled());
        press(p.BT_Setc);
        assertTrue(p.BT_Setc.isEnabled());
        try (ServerSocket port = port()) {
            unit(port, new byte[0]);
            press(p.BT_Getc); // the unit takes the request and closes without a reply
            assertTrue(p.BT_Getc.isEnabled());
        }
        assertTexts(current(p), "150", "20", "250", "180", "60", "-10", "Unit 7");
    }
}
