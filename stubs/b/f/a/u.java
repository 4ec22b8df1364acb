// Stand-in for an obfuscated OkHttp-style request class bundled with the original app:
// u is a request for a URL, built by u.b_2 (b(url) sets the URL, a() builds).
package b.f.a;

public class u {
    private final String url;

    u(String url) {
        this.url = url;
    }

    String url() {
        return url;
    }

    public static class b_2 {
        private String url;

        public b_2() {
        }

        public b_2 b(String url) {
            this.url = url;
            return this;
        }

        public u a() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new u(url);
        }
    }
}
