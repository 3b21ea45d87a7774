/*
 * Tests Communication, the singleton the screens use for device traffic, against the device served
 * by AppHost. It checks search, connect, commands, replies, reconnect and release. The test object
 * registers its own public methods as Communication callbacks, and the semaphores and queue turn
 * those callbacks into waits the assertions can time out on. The frame test feeds bytes straight
 * into ConnectExecutor with no socket.
 */
package jp.selvedex.avsoft.android.controlapp.communication;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.a.DeviceEvent;
import jp.selvedex.avsoft.android.a.DeviceInfo;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseInfo;
import stubs.AppHost;

/** Connect, commands, replies and disconnect through Communication as the screens call it, against the AV-device stand-in; the frame parser. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {
    /**
     * Relative path to the base XML served to the app; setUp parses it as boot would after a
     * download.
     */
    static final Path BASE_XML = Path.of("stubs/data/update/smartphone_app/common/controlapp/ControlApp_BasicInfo.xml");
    private final AppHost host = new AppHost();
    /**
     * Each permit is one finished or failed callback; tryAcquire with a timeout waits for exactly
     * one.
     */
    private final Semaphore finished = new Semaphore(0), failed = new Semaphore(0);
    /**
     * Queue of command replies passed to the received callback; it is read with poll and a
     * timeout.
     */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Messages in the order the frame callback got them; only the frame test uses it.
     */
    private final List<String> frames = new ArrayList<>();
    private MemoryController memory;
    private Communication comm;

    /**
     * The four public callbacks are looked up by name with getMethod below, so renaming one breaks
     * registration at setUp.
     */
    public void finished() { finished.release(); }
    public void failed() { failed.release(); }
    public void received(String command) { received.add(command); }
    public void frame(int category, String message) { frames.add(message); }

    @Before
    public void setUp() throws Exception {
        host.start();
        // Communication works through the Wi-Fi manager held by Common, so it is set before the
        // first getInstance.
        Common.getInstance().setWifiManager((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        memory = MemoryController.getInstance(); // the base XML as boot stores it after its download
        memory.baseInfo = new XmlBaseInfo();
        memory.baseXmlVersion = XmlBaseInfo.parse(Files.readAllBytes(BASE_XML), memory.baseInfo);
        // Category statuses come from the parsed base XML, so this must follow parse; category 0
        // is read in every test.
        memory.reconcileCategories();
        memory.needsRefresh = false; // as the control page does once loaded
        comm = Communication.getInstance();
        // Callback slots: 0 finished, 1 failed, 2 a received reply; the frame test uses slot 3 on
        // its own executor.
        comm.registerCallback(this, getClass().getMethod("finished"), 0);
        comm.registerCallback(this, getClass().getMethod("failed"), 1);
        comm.registerCallback(this, getClass().getMethod("received", String.class), 2);
    }

    @After
    public void tearDown() throws Exception {
        // release ends the singleton's work asynchronously. The loop waits up to 5 s (100 × 50 ms)
        // for Communication.instance to become null, so the next test's getInstance builds a new
        // one.
        comm.release();
        for (int i = 0; i < 100 && Communication.instance != null; i++) Thread.sleep(50);
        host.stop();
    }

    @Test
    public void j7SearchListsTheStandInDevice() throws Exception {
        // Searches category 0; the finished callback releases one permit when the search ends.
        comm.search(0);
        assertTrue(finished.tryAcquire(20, SECONDS));
        // Raw list type: the elements are cast to TargetDeviceInfo below.
        ArrayList found = memory.findCategoryStatus(0).autoFoundDevices;
        assertEquals(1, found.size());
        TargetDeviceInfo d = (TargetDeviceInfo) found.get(0);
        // Joins four fields into one string so one assertion shows every mismatch at once.
        assertEquals("AVR-STANDIN 00:11:22:33:44:AA 127.0.0.1:8102", d.modelName + " " + d.macAddress + " " + d.ipAddress + ":" + d.portNumber);
    }

    @Test
    public void j8ConnectGreetsTheDeviceAndARefusedPortFails() throws Exception {
        DeviceCategoryStatus avr = memory.findCategoryStatus(0);
        int port;
        // Port 0 picks a free port; a backlog of 1 on loopback is enough for the single expected
        // connection.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = device.getLocalPort();
            // Connect reads the target from the category's selectedDevice.
            avr.selectedDevice = target(port); // as the product list does before connect
            comm.connect(0);
            try (Socket s = device.accept()) {
                s.setSoTimeout(10000);
                // The first line the device gets is the greeting: CON, one token, then
                // AndroidClient, ended by \r.
                assertTrue(line(s.getInputStream()).matches("CON \\S+ AndroidClient"));
                // finished comes after the greeting, with status code 0 for the category.
                assertTrue(finished.tryAcquire(20, SECONDS));
                assertEquals(0, comm.getStatusCode(0));
            }
            device.setSoTimeout(500);
            // A 500 ms timeout on accept shows no second connection was opened.
            assertThrows(SocketTimeoutException.class, device::accept); // one connection only
        }
        // The listening socket is closed above, so a connect to the same port is refused.
        comm.disconnect();
        avr.selectedDevice = target(port);
        comm.connect(0);
        assertTrue(finished.tryAcquire(20, SECONDS));
        // A refused connect still ends with the finished callback, but with status code 5 and
        // error text C5110.
        assertEquals(5, comm.getStatusCode(0));
        assertEquals("(Error Code : C5110)", comm.getErrorText());
    }

    @Test
    public void j9CommandGoesOutAndTheFilteredReplyComesBack() throws Exception {
        DeviceCategoryStatus avr = memory.findCategoryStatus(0);
        // Adds a description path that is never answered ahead of the others, so the fetch after
        // connect must move past it to set location.
        avr.deviceDescriptions.add(0, ":52324/description.xml"); // listed first, not answered
        connectToStandIn();
        // Two commands go out but only PWR is a registered filter, so only the PWR? reply reaches
        // the received callback.
        comm.sendCommand("VOL?");
        comm.sendCommand("PWR?");
        assertEquals("PWR?", received.poll(10, SECONDS));
        // The device logged both commands in send order, so the filter acts only on replies.
        assertEquals(List.of("VOL?", "PWR?"), host.device.commands);
        assertTrue(received.isEmpty());
        // the description fetched after the connect updates the remembered device
        for (int i = 0; i < 100 && !"001122".equals(avr.lastMemoryDevice.location); i++) Thread.sleep(50);
        assertEquals("001122", avr.lastMemoryDevice.location);
    }

    @Test
    public void j10ReconnectsAndResendsThenAlertsWhenTheDeviceStaysAway() throws Exception {
        connectToStandIn();
        // Restarts the device, so the open connection breaks while the device listens again.
        host.device.stop();
        host.device.start();
        // Sending until a reply appears makes a send meet the broken connection and drive the
        // reconnect and resend.
        sendUntil(() -> !received.isEmpty());
        assertEquals("PWR?", received.poll(20, SECONDS));
        // With the device left stopped, reconnect attempts fail; the failed callback is the alert
        // that the device stays away.
        host.device.stop();
        sendUntil(() -> failed.availablePermits() > 0);
        assertTrue(failed.tryAcquire(20, SECONDS));
    }

    @Test
    public void releaseWaitsForARunningReconnect() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Any exception thrown on a background thread lands in crashes instead of being lost; the
        // list must stay empty.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ConnectExecutor executor = new ConnectExecutor();
        try (ServerSocket device = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // A ServerSocket that is never accepted from still completes TCP connects up to its
            // backlog of 5, so connects succeed.
            assertTrue(executor.connectTo("127.0.0.1", device.getLocalPort()));
            executor.disconnect();
            // A send after disconnect returns 1 and queues the command, starting a reconnect in
            // the background.
            assertEquals(1, executor.send("PWR?")); // queued, the reconnect starts
            Thread.sleep(200);
            // release runs while that reconnect may still be working; the sleep afterwards lets it
            // end, and it must not throw.
            executor.release();
            Thread.sleep(1500);
        }
        assertEquals(List.of(), crashes);
    }

    /** A write right after the device closes may still succeed: sends again about once a second, at most 30 s. */
    private void sendUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            comm.sendCommand("PWR?");
            for (int j = 0; j < 20 && !done.getAsBoolean(); j++) Thread.sleep(50);
        }
    }

    @Test
    public void framesAreCutOnTheReceiveCodeAndBySTX() throws Exception {
        ConnectExecutor executor = new ConnectExecutor();
        // CR is the receive code; the allowed prefixes include the empty one, so an empty frame is
        // kept.
        executor.delimiter = new byte[] {'\r'};
        executor.setAllowedPrefixes(new ArrayList<>(List.of("A", "B", "H", "O", "")));
        executor.setCallback(this, getClass().getMethod("frame", int.class, String.class), 3);
        // A\r\rB\r is cut at each CR, giving A, an empty frame, and B.
        feed(executor, "A\r\rB\r");
        // AB with no CR is kept and joined with the next feed, so AB plus C\r gives ABC.
        feed(executor, "AB");
        feed(executor, "C\r");
        // Frames opening with byte 2 are cut without a CR: HELLO needs no delimiter, OK\r yields
        // OK, and one feed yields both HI and BY.
        feed(executor, "\2\3\0\5HELLO");
        feed(executor, "\2\3\0\3OK\r");
        feed(executor, "\2\3\0\2HI\2\3\0\2BY");
        // Every frame the callback got, in arrival order, across all six feeds.
        assertEquals(List.of("A", "", "B", "ABC", "HELLO", "OK", "HI", "BY"), frames);
    }

    private void connectToStandIn() throws Exception {
        // Unlike j8, no selectedDevice is set here; startConnect(0) must reach host.device and
        // report status 0.
        comm.startConnect(0);
        assertTrue(finished.tryAcquire(30, SECONDS));
        assertEquals(0, comm.getStatusCode(0));
        // Only replies starting with PWR are passed to the received callback after this.
        comm.registerFilterCommands(new ArrayList<>(List.of("PWR")));
    }

    private void feed(ConnectExecutor executor, String bytes) {
        DeviceInfo info = new DeviceInfo();
        // ISO-8859-1 turns each char into one byte of the same value, so 2, 3 and 0 reach the
        // parser unchanged.
        info.data = bytes.getBytes(StandardCharsets.ISO_8859_1);
        executor.onDeviceEvent(new DeviceEvent(this, info));
    }

    private static TargetDeviceInfo target(int port) {
        TargetDeviceInfo d = new TargetDeviceInfo();
        d.modelName = "AVR-OTHER";
        d.ipAddress = "127.0.0.1";
        d.macAddress = "00:11:22:33:44:01";
        d.deviceId = "bb";
        d.portNumber = port;
        d.serviceVersion = 1;
        // Returns a copy, as the product list does before connect.
        return d.copy();
    }

    private static String line(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads until CR or end of stream; unlike TcpClientTest's helper, end of stream returns
        // what was read.
        for (int b; (b = in.read()) != '\r' && b >= 0; ) sb.append((char) b);
        return sb.toString();
    }
}
