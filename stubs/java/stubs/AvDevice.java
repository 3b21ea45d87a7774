// Stand-in for the AV device (a network receiver): answers SSDP M-SEARCH on 239.255.255.250:1900,
// serves its UPnP description over HTTP, and echoes each command received on its TCP control port,
// ended by the category's receive code. Everything on 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvDevice {
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public final String modelName, friendlyName, udn, host = "127.0.0.1";
    public final int httpPort, tcpPort;
    /** Bytes that end each reply (the category's ReceiveCommandCode). */
    public volatile byte[] receiveCode = {'\r'};
    /** Commands received on the TCP port (greeting and empty lines left out), in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private ServerSocket tcp;
    private MulticastSocket ssdp;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());

    /** udn is "uuid:" + 36 chars; chars 16-17 of the 36 are the DeviceDetectID, the last 12 the MAC. */
    public AvDevice(String modelName, String friendlyName, String udn, int httpPort, int tcpPort) {
        this.modelName = modelName; this.friendlyName = friendlyName; this.udn = udn;
        this.httpPort = httpPort; this.tcpPort = tcpPort;
    }

    public String location() { return "http://" + host + ":" + httpPort + "/description.xml"; }

    public String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:av=\"urn:example-com:av\">\n"
            + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
            + "<URLBase>http://" + host + ":" + httpPort + "/</URLBase>\n"
            + "<device>\n<deviceType>" + DEVICE_TYPE + "</deviceType>\n"
            + "<manufacturer>Example AV</manufacturer>\n"
            + "<friendlyName>" + friendlyName + "</friendlyName>\n"
            + "<modelName>" + modelName + "</modelName>\n"
            + "<UDN>" + udn + "</UDN>\n"
            + "<av:X_ipRemoteReady>1</av:X_ipRemoteReady>\n"
            + "<av:X_ipRemoteTcpPort>" + tcpPort + "</av:X_ipRemoteTcpPort>\n"
            + "</device>\n</root>\n";
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/description.xml", ex -> {
            byte[] body = description().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        http.start();
        tcp = new ServerSocket(tcpPort, 50, lo);
        daemon(this::acceptLoop);
        try { // without multicast the device can still be reached by its IP (manual entry)
            ssdp = new MulticastSocket(1900);
            InetSocketAddress group = new InetSocketAddress("239.255.255.250", 1900);
            try {
                ssdp.joinGroup(group, NetworkInterface.getByName("lo"));
            } catch (IOException e) {
                ssdp.joinGroup(group, null);
            }
            daemon(this::ssdpLoop);
        } catch (IOException e) {
            System.err.println("AvDevice: no SSDP: " + e);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (ssdp != null) ssdp.close();
        try { if (tcp != null) tcp.close(); } catch (IOException ignored) { }
        synchronized (clients) { for (Socket s : clients) try { s.close(); } catch (IOException ignored) { } }
    }

    private static void daemon(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }

    private void ssdpLoop() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH")) continue;
                String st = null;
                for (String line : msg.split("\r\n")) {
                    if (line.regionMatches(true, 0, "ST:", 0, 3)) st = line.substring(3).trim();
                }
                // ssdp:all gets a single reply here, the one for upnp:rootdevice, unlike a UPnP
                // device, which answers ssdp:all with a reply for its root device, its UDN, its
                // device type and each service.
                if ("ssdp:all".equals(st)) st = "upnp:rootdevice";
                String usn;
                if ("upnp:rootdevice".equals(st) || DEVICE_TYPE.equals(st)) usn = udn + "::" + st;
                else if (udn.equals(st)) usn = udn;
                else continue;
                String resp = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                    + "LOCATION: " + location() + "\r\nSERVER: Linux/1.0 UPnP/1.0 AvDeviceStandIn/1.0\r\n"
                    + "ST: " + st + "\r\nUSN: " + usn + "\r\n\r\n";
                byte[] out = resp.getBytes(StandardCharsets.UTF_8);
                // The reply goes out at once and the MAN and MX headers are never read, unlike a
                // UPnP device, which waits a random delay of up to MX seconds before it answers.
                ssdp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (ssdp.isClosed()) return;
            }
        }
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                clients.add(s);
                daemon(() -> serve(s));
            } catch (IOException e) {
                if (tcp.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                if (b != '\r' && b != '\n') { raw.write(b); continue; }
                String cmd = raw.toString(StandardCharsets.UTF_8);
                raw.reset();
                if (cmd.isEmpty() || cmd.startsWith("CON ")) continue;
                commands.add(cmd);
                byte[] c = cmd.getBytes(StandardCharsets.UTF_8), code = receiveCode;
                byte[] reply = new byte[c.length + code.length];
                System.arraycopy(c, 0, reply, 0, c.length);
                System.arraycopy(code, 0, reply, c.length, code.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    /** Usage: java stubs.AvDevice [httpPort=52323] [tcpPort=8102] [modelName] [friendlyName] [udn] [receiveCodeHex=0D] */
    public static void main(String[] a) throws IOException {
        AvDevice d = new AvDevice(a.length > 2 ? a[2] : "AVR-STANDIN", a.length > 3 ? a[3] : "Living Room",
                a.length > 4 ? a[4] : "uuid:5f9ec1b3-ed59-79bb-4530-0011223344aa",
                a.length > 0 ? Integer.parseInt(a[0]) : 52323, a.length > 1 ? Integer.parseInt(a[1]) : 8102);
        if (a.length > 5) d.receiveCode = java.util.HexFormat.of().parseHex(a[5]);
        d.start();
        System.out.println("http " + d.httpPort + " tcp " + d.tcpPort + " " + d.location());
    }
}
