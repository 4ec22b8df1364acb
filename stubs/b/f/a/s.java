// Stand-in for an obfuscated OkHttp-style client bundled with the original app: a(request)
// gives a call whose b() does a GET through java.net.HttpURLConnection.
package b.f.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;

public class s {
    public s() {
    }

    // Nothing to keep: HttpURLConnection already uses the default CookieHandler the caller installs.
    public void a(CookieHandler cookieHandler) {
    }

    public Call a(u request) {
        return new Call(request);
    }

    public static class Call {
        private final u request;

        Call(u request) {
            this.request = request;
        }

        // Runs the GET; throws IOException on failure or a status outside 2xx.
        public Response b() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + request.url());
            }
            return new Response(new Body(conn.getInputStream()));
        }
    }

    public static class Response {
        private final Body body;

        Response(Body body) {
            this.body = body;
        }

        public Body a() {
            return body;
        }
    }

    public static class Body {
        private final InputStream in;

        Body(InputStream in) {
            this.in = in;
        }

        public InputStream d() {
            return in;
        }
    }
}
