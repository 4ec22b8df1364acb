// Test routing for the Dropbox SDK: https requests to its two hosts (api.dropboxapi.com,
// content.dropboxapi.com) go to http://127.0.0.1:port; every other https host is refused.
package standin;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class DropboxRouting {
    // The port and the "installed" mark live in system properties rather than static fields:
    // the URL handler factory is JVM-wide, while each Robolectric sandbox loads its own copy of
    // this class, so a later copy must find and update what the first one installed.
    private static final String PORT_PROPERTY = "standin.dropbox.port";
    private static final String INSTALLED_PROPERTY = "standin.dropbox.routing";

    private DropboxRouting() {
    }

    // Once per JVM the handler is installed; later calls only change the port.
    public static synchronized void install(int port) {
        System.setProperty(PORT_PROPERTY, Integer.toString(port));
        if (System.getProperty(INSTALLED_PROPERTY) == null) {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? new Handler() : null;
                }
            });
            System.setProperty(INSTALLED_PROPERTY, "installed");
        }
    }

    public static int port() {
        return Integer.parseInt(System.getProperty(PORT_PROPERTY, "-1"));
    }

    private static class Handler extends URLStreamHandler {
        @Override
        protected int getDefaultPort() {
            return 443;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            String host = url.getHost();
            if (!"api.dropboxapi.com".equalsIgnoreCase(host) && !"content.dropboxapi.com".equalsIgnoreCase(host)) {
                throw new IOException("Test routing: no network access to https://" + host);
            }
            int port = port();
            if (port <= 0) {
                throw new IOException("Test routing: no stand-in Dropbox server port set");
            }
            // This is plain HTTP with no TLS and no proxy, whatever proxy was asked for; the
            // connection is an HttpURLConnection, so a cast to HttpsURLConnection, which a real
            // https URL would allow, throws ClassCastException.
            return new URL("http", "127.0.0.1", port, url.getFile()).openConnection(Proxy.NO_PROXY);
        }
    }
}
