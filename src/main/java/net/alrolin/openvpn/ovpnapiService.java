package net.alrolin.openvpn;

/**
 * The update server's addresses and the key of its profile archive. Both are settings of the run:
 * the system properties toravpn.api (the server's base URL, such as http://127.0.0.1:8080) and
 * toravpn.key.
 */
public final class ovpnapiService {
    private ovpnapiService() {
    }

    /** The version and its change log, as JSON. */
    public static String version() {
        return System.getProperty("toravpn.api") + "/version";
    }

    /** The encrypted archive of the server profiles. */
    public static String zip() {
        return System.getProperty("toravpn.api") + "/profiles";
    }

    /** The server's web page. */
    public static String page() {
        return System.getProperty("toravpn.api") + "/";
    }

    public static String key() {
        // Null when toravpn.key is unset.
        return System.getProperty("toravpn.key");
    }
}
