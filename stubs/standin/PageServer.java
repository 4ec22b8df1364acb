// Stand-in web server for tests (ad balancer, apps page, analytics endpoint): answers every
// request on 127.0.0.1 with 200 and the body a test sets, and records the request URIs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PageServer {
    private final List<String> requests = new ArrayList<String>();
    private volatile String body = "";
    private HttpServer server;

    public static PageServer start() throws IOException {
        final PageServer p = new PageServer();
        p.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        p.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                p.handle(exchange);
            }
        });
        p.server.start();
        return p;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    // A copy of the request URIs (path and query) seen so far, oldest first.
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (requests) {
                requests.add(ex.getRequestURI().toString());
            }
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            while (in.read(buf) > 0) {
                // drain any request body
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            if ("HEAD".equals(ex.getRequestMethod()) || data.length == 0) {
                ex.sendResponseHeaders(200, -1);
            } else {
                ex.sendResponseHeaders(200, data.length);
                OutputStream out = ex.getResponseBody();
                out.write(data);
                out.close();
            }
        } finally {
            ex.close();
        }
    }
}
