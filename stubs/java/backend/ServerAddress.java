// Stand-in setting for the backend's address (see the class comment below and the README).
package backend;

import java.net.URI;

/**
 * Stand-in setting for the backend's address: a URL written in the app is used as it is, unless
 * the system property "server" is set (e.g. -Dserver=http://127.0.0.1:8080); then that server's
 * scheme, host and port replace the URL's, and the path and query stay.
 */
public final class ServerAddress {
    private ServerAddress() {
    }

    public static String of(String url) {
        String server = System.getProperty("server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI written = URI.create(url);
        URI target = URI.create(server);
        String query = written.getRawQuery() == null ? "" : "?" + written.getRawQuery();
        return target.getScheme() + "://" + target.getRawAuthority() + written.getRawPath() + query;
    }
}
