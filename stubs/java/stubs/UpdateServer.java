// Stand-in for the update server (http://update.example/...): the base XML, the sub-info XML, the HTML
// package zips and any file the page asks for with HttpGet. Serves the files of a data folder; the app
// reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so only the path of each URI is used.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    /** Path and query ("/a/b.xml?c=0&g=1") of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Path root;
    private final int wantedPort;
    private HttpServer server;

    public UpdateServer(File root) { this(root, 0); }

    public UpdateServer(File root, int port) {
        this.root = root.toPath().toAbsolutePath().normalize();
        this.wantedPort = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() { if (server != null) server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body = null;
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (file.startsWith(root)) {
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else if (path.endsWith(".zip")) {
                Path dir = Path.of(file.toString().substring(0, file.toString().length() - 4));
                if (Files.isDirectory(dir)) body = zip(dir);
            }
        }
        int status = body == null ? 404 : 200;
        if (body == null) body = "not found\n".getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", status == 404 ? "text/plain" : contentType(path));
        // A length of 0 would mean chunked; -1 sends Content-Length: 0.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Zips a folder with entries starting with the folder's own name, e.g. basic/Index.html. */
    static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Path base = dir.getParent();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.sorted()::iterator) {
                String name = base.relativize(p).toString().replace(File.separatorChar, '/');
                boolean isDir = Files.isDirectory(p);
                zip.putNextEntry(new ZipEntry(isDir ? name + "/" : name));
                if (!isDir) zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "text/plain; charset=utf-8";
    }

    /** Usage: java stubs.UpdateServer <dataRoot> [port]   (port 0 or none = any free port) */
    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer(new File(args.length > 0 ? args[0] : "stubs/data/update"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        s.start();
        System.out.println(s.port());
    }
}
