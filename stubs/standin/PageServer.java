// Stand-in web server for tests (ad balancer, apps page, analytics endpoint): answers every
// request on 127.0.0.1 with 200 and the body a test sets, and records the request URIs.
// The request line is read as it comes, without a URI parser: the analytics library writes
// "%7u" into every hit, and a strict server (com.sun.net.httpserver) refuses those with 400.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PageServer {
    private final List<String> requests = new ArrayList<String>();
    private volatile String body = "";
    private ServerSocket server;

    public static PageServer start() throws IOException {
        final PageServer p = new PageServer();
        p.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                p.acceptAll();
            }
        }, "PageServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return p;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    // A copy of the request URIs (path and query, or the whole URL when asked as a proxy) seen
    // so far, oldest first.
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void acceptAll() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread worker = new Thread(new Runnable() {
                    public void run() {
                        handle(socket);
                    }
                }, "PageServer-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    // One request per connection: reads the request line and headers, drains a sized body,
    // records the URI and answers 200 with the current body, then closes.
    private void handle(Socket socket) {
        try {
            socket.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            int length = 0;
            String header;
            // Only Content-Length sizes the body; a chunked request body is left unread, unlike an
            // HTTP/1.1 server, which must decode chunked transfer coding.
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            for (int i = 0; i < length && in.read() >= 0; i++) {
                // drain the request body
            }
            synchronized (requests) {
                requests.add(parts.length > 1 ? parts[1] : "");
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            // Every method and path gets 200 and the same body, and the connection closes after
            // one exchange instead of being kept alive as HTTP/1.1 allows.
            String head = "HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                    + data.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (!"HEAD".equals(method)) {
                out.write(data);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
