// Stand-in for the Dropbox API v2 servers, for tests: get_metadata, upload and download on
// 127.0.0.1, files kept in memory, paths compared case-insensitively as Dropbox does.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DropboxServer {
    private static final String NOT_FOUND =
            "{\"error_summary\":\"path/not_found/..\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}";

    private static class StoredFile {
        String displayPath;
        byte[] data;
        long rev;
        Date modified;
    }

    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private long lastRev = 0;
    private HttpServer server;

    public static DropboxServer start() throws IOException {
        DropboxServer s = new DropboxServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The stored bytes, or null when there is no such file.
    public synchronized byte[] file(String path) {
        StoredFile f = files.get(key(path));
        return f == null ? null : f.data.clone();
    }

    public synchronized void put(String path, byte[] data) {
        store(path, data);
    }

    private StoredFile store(String path, byte[] data) {
        StoredFile f = new StoredFile();
        f.displayPath = path;
        f.data = data.clone();
        f.rev = ++lastRev;
        f.modified = new Date();
        files.put(key(path), f);
        return f;
    }

    private static String key(String path) {
        return path.toLowerCase(Locale.ROOT);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String route = ex.getRequestURI().getPath();
            // No Authorization header is checked, so any token or none works, whereas the real API
            // answers 401 for a missing or invalid token.
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("/2/files/get_metadata")) {
                String path = jsonPath(new String(body, StandardCharsets.UTF_8));
                String meta;
                synchronized (this) {
                    StoredFile f = files.get(key(path));
                    meta = f == null ? null : metadata(f);
                }
                sendJson(ex, meta);
            } else if (route.equals("/2/files/upload")) {
                // Only path is read from the argument: mode, autorename and client_modified are
                // ignored, so every upload replaces the file and both times become now, unlike the
                // real API, which honors them.
                String path = jsonPath(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"));
                String meta;
                synchronized (this) {
                    meta = metadata(store(path, body));
                }
                sendJson(ex, meta);
            } else if (route.equals("/2/files/download")) {
                // The path is matched only as a literal name, so id: and rev: forms find nothing,
                // while the real API resolves them.
                String path = jsonPath(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"));
                String meta = null;
                byte[] data = null;
                synchronized (this) {
                    StoredFile f = files.get(key(path));
                    if (f != null) {
                        meta = metadata(f);
                        data = f.data.clone();
                    }
                }
                if (data == null) {
                    sendJson(ex, null);
                } else {
                    ex.getResponseHeaders().set("Dropbox-API-Result", meta);
                    send(ex, 200, "application/octet-stream", data);
                }
            } else {
                send(ex, 400, "text/plain", ("Unknown route " + route).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // 200 with the metadata, or 409 path/not_found when meta is null.
    private static void sendJson(HttpExchange ex, String meta) throws IOException {
        if (meta == null) {
            send(ex, 409, "application/json", NOT_FOUND.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json", meta.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // File metadata as the SDK's FileMetadata reader wants it (".tag" first, all required fields).
    private static String metadata(StoredFile f) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = fmt.format(f.modified);
        String name = f.displayPath.substring(f.displayPath.lastIndexOf('/') + 1);
        // Every entry is tagged file and there are no folders, so get_metadata on a folder path
        // gives not_found where the real API returns folder metadata.
        return "{\".tag\":\"file\""
                + ",\"name\":" + quote(name)
                + ",\"id\":" + quote("id:standin" + Integer.toHexString(key(f.displayPath).hashCode()))
                + ",\"client_modified\":\"" + time + "\""
                + ",\"server_modified\":\"" + time + "\""
                + ",\"rev\":\"" + String.format("%09x", f.rev) + "\""
                + ",\"size\":" + f.data.length
                + ",\"path_lower\":" + quote(key(f.displayPath))
                + ",\"path_display\":" + quote(f.displayPath)
                + "}";
    }

    // JSON string, ASCII only so it can travel in a header.
    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    // The string value of the top-level "path" field of a small JSON object.
    private static String jsonPath(String json) {
        if (json == null) {
            throw new IllegalArgumentException("missing argument");
        }
        // The first "path" key anywhere in the text is taken and nothing else is validated, where
        // the real API parses the whole argument and rejects malformed JSON.
        int i = json.indexOf("\"path\"");
        if (i < 0) {
            throw new IllegalArgumentException("missing path");
        }
        i = json.indexOf('"', json.indexOf(':', i + 6)) + 1;
        StringBuilder b = new StringBuilder();
        while (json.charAt(i) != '"') {
            char c = json.charAt(i++);
            if (c == '\\') {
                char e = json.charAt(i++);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(json.substring(i, i + 4), 16));
                    i += 4;
                } else if (e == 'n') {
                    b.append('\n');
                } else if (e == 't') {
                    b.append('\t');
                } else if (e == 'r') {
                    b.append('\r');
                } else if (e == 'b') {
                    b.append('\b');
                } else if (e == 'f') {
                    b.append('\f');
                } else {
                    b.append(e);
                }
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
