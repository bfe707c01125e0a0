// Stand-in for the app's backend (config JSON, live-wallpaper archives, preview images) and the IP geolocation service.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Loopback HTTP server. GET /config.json serves stubs/server/config.json with "{base}" replaced by
 * {@link #baseUrl()}; GET /json?key=K answers {"regionName": R} with the region that
 * stubs/server/regions.tsv gives for the caller's address (404 for an unknown address, 401
 * without a key); GET /lw/NAME.zip serves stubs/server/lw/NAME.zip, or the folder stubs/server/lw/NAME zipped;
 * GET /images/NAME serves stubs/server/images/NAME; names it does not hold are 404.
 */
public class BackendStubServer {

    private final HttpServer server;
    private final File dataDir;
    private volatile String clientAddress;

    /** port 0 = any free port; data files come from stubs/server (or -Dstubserver.dir). */
    public BackendStubServer(int port) throws IOException {
        this(port, new File(System.getProperty("stubserver.dir", "stubs/server")));
    }

    public BackendStubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config.json", ex -> {
            String json = new String(Files.readAllBytes(new File(dataDir, "config.json").toPath()), StandardCharsets.UTF_8);
            send(ex, 200, "application/json", json.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/json", this::geolocation);
        server.createContext("/lw/", this::wallpaperArchive);
        server.createContext("/images/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            File file = new File(dataDir, "images/" + name);
            if (name.matches("[A-Za-z0-9_]+\\.(jpg|png)") && file.isFile()) {
                send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Looks callers up as if they came from this address (a regions.tsv row); null = their real address. */
    public void setClientAddress(String address) {
        clientAddress = address;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void geolocation(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        // Only the presence of a non-empty key parameter is checked, so any key value passes,
        // whereas a real keyed geolocation service checks the key itself.
        if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
            send(ex, 401, "application/json", "{\"error\":\"missing key\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String address = clientAddress != null ? clientAddress : ex.getRemoteAddress().getAddress().getHostAddress();
        String region = regions().get(address);
        if (region == null) {
            send(ex, 404, "application/json", "{\"error\":\"unknown address\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json", ("{\"regionName\":\"" + region.replace("\"", "") + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, String> regions() throws IOException {
        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(new File(dataDir, "regions.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (cols.length >= 2 && !line.startsWith("#")) table.put(cols[0].trim(), cols[1].trim());
        }
        return table;
    }

    private void wallpaperArchive(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/lw/".length());
        if (!name.matches("[A-Za-z0-9_]+\\.zip")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(dataDir, "lw/" + name);
        if (file.isFile()) {
            send(ex, 200, "application/zip", Files.readAllBytes(file.toPath()));
            return;
        }
        File dir = new File(dataDir, "lw/" + name.substring(0, name.length() - 4));
        if (!dir.isDirectory()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
