/*
 * Tests TcpClient directly over loopback sockets. The broadcaster carries data received from the
 * device to a listener; the notifier carries connect and disconnect events. The test socket plays
 * the device: it reads the greeting and commands, writes a reply, and in the second test resets
 * the connection.
 */
package jp.selvedex.avsoft.android.controlapp.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import jp.selvedex.avsoft.android.a.ConnectionBroadcaster;
import jp.selvedex.avsoft.android.a.ConnectionNotifier;
import jp.selvedex.avsoft.android.a.TcpClient;

/** The device client (a/TcpClient): greeting, a command line, a reply, and disconnect. */
public class TcpClientTest {
    @Test
    public void greetsSendsAndReceives() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        ConnectionBroadcaster broadcaster = new ConnectionBroadcaster();
        broadcaster.addListener(e -> received.add(new String(e.info.data, StandardCharsets.UTF_8)));
        // The two strings are the MAC and the client name that make up the greeting, CON <mac>
        // <name>.
        TcpClient client = new TcpClient(new ConnectionNotifier(), broadcaster, "02:00:00:00:00:00", "AndroidClient");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // connect returns true once the TCP connection is open, before the test accepts it.
            assertTrue(client.connect("127.0.0.1", server.getLocalPort()));
            try (Socket device = server.accept()) {
                InputStream in = device.getInputStream();
                // The greeting is the first line the device reads, ended by CR.
                assertEquals("CON 02:00:00:00:00:00 AndroidClient", line(in));
                // send adds CR to the command, since line reads up to CR.
                assertTrue(client.send("PWR?"));
                assertEquals("PWR?", line(in));
                device.getOutputStream().write("PWR0\r".getBytes(StandardCharsets.UTF_8));
                // The reply comes through the broadcaster with its CR kept, as raw bytes.
                assertEquals("PWR0\r", received.poll(5, TimeUnit.SECONDS));
            }
            client.disconnect();
            assertFalse(client.isConnected());
        }
    }

    /** A reset from the device fires the disconnect event and ends the connection; disconnect and send then fail quietly. */
    @Test
    public void aResetConnectionIsSeen() throws Exception {
        Semaphore events = new Semaphore(0);
        ConnectionNotifier notifier = new ConnectionNotifier();
        // Each connection event releases one permit, so permits count events.
        notifier.setListener(events::release);
        TcpClient client = new TcpClient(notifier, new ConnectionBroadcaster(), "02:00:00:00:00:00", "AndroidClient");
        // disconnect before any connect must not throw, and send must return false.
        client.disconnect(); // before any connect
        assertFalse(client.send("PWR?"));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(client.connect("127.0.0.1", server.getLocalPort()));
            try (Socket device = server.accept()) {
                // Linger on with a timeout of 0 makes close send a reset rather than a normal
                // close.
                device.setSoLinger(true, 0);
            }
            // Two permits: one for the connect and one for the lost connection.
            assertTrue(events.tryAcquire(2, 5, TimeUnit.SECONDS)); // connected, then lost
            // Waits up to 2 s (100 × 20 ms) for isConnected to turn false.
            for (int i = 0; i < 100 && client.isConnected(); i++) Thread.sleep(20);
            assertFalse(client.isConnected());
            // Repeated disconnect after the loss must not throw; send still returns false.
            client.disconnect();
            client.disconnect();
            assertFalse(client.send("PWR?"));
        }
    }

    /** Reads up to the next \r. */
    private static String line(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != '\r'; ) {
            // End of stream before CR fails the test with what was read so far.
            if (b < 0) throw new AssertionError("closed after " + sb);
            sb.append((char) b);
        }
        return sb.toString();
    }
}
