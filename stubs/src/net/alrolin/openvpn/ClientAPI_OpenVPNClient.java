// Stand-in for the native OpenVPN core client: no device-level tunnel, only a plain TCP
// connection to the profile's remote, directly or through an HTTP proxy's CONNECT, that counts
// the bytes going each way. Android's VpnService carries only TUN, so a tap device is refused.
package net.alrolin.openvpn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public abstract class ClientAPI_OpenVPNClient {
    private final Object lock = new Object();
    private Socket socket;
    private boolean stopped;
    private volatile long bytesIn;
    private volatile long bytesOut;
    private volatile long lastReadMillis;

    protected abstract void event(String name, String info, boolean error);

    /**
     * The username and password are never used, because this stub does no OpenVPN handshake or
     * authentication and only opens the transport connection.
     */
    public void connect(String profileText, String username, String password,
                        String proxyHost, int proxyPort, String proxyUsername,
                        String proxyPassword, int timeoutSeconds) {
        try {
            run(profileText, proxyHost, proxyPort, proxyUsername, proxyPassword, timeoutSeconds);
        } finally {
            synchronized (lock) {
                socket = null;
            }
        }
    }

    private void run(String profileText, String proxyHost, int proxyPort, String proxyUsername,
                     String proxyPassword, int timeoutSeconds) {
        String host = null;
        int port = 1194;
        StringBuilder request = new StringBuilder();
        for (String line : (profileText == null ? "" : profileText).split("\r?\n")) {
            String[] words = line.trim().split("\\s+");
            // Only the first remote is used and any proto line is ignored, so even a UDP profile
            // is reached over TCP, while OpenVPN tries each remote in turn and follows proto.
            if (words.length >= 2 && words[0].equals("remote") && host == null) {
                host = words[1];
                if (words.length >= 3) {
                    try {
                        port = Integer.parseInt(words[2]);
                    } catch (NumberFormatException e) {
                        port = 1194;
                    }
                }
            } else if (words.length >= 2 && words[0].equals("dev") && words[1].startsWith("tap")) {
                event("TAP_NOT_SUPPORTED", "", true);
                return;
            } else if (words.length >= 3 && words[0].equals("http-proxy-option") && words[1].equals("EXT2")) {
                String value = line.trim().split("\\s+", 3)[2];
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                if (!value.isEmpty()) {
                    request.append(value).append("\r\n");
                }
            }
        }
        if (host == null) {
            event("CONFIG_ERROR", "no remote in profile", true);
            return;
        }
        boolean proxied = proxyHost != null && !proxyHost.isEmpty();
        request.insert(0, "CONNECT " + host + ":" + port + " HTTP/1.0\r\n");
        if (proxyUsername != null && !proxyUsername.isEmpty()) {
            String credentials = proxyUsername + ":" + (proxyPassword == null ? "" : proxyPassword);
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
                    .append("\r\n");
        }
        request.append("\r\n");
        if (proxied) {
            host = proxyHost;
            port = proxyPort;
        }
        int timeoutMillis = (timeoutSeconds <= 0 ? 60 : timeoutSeconds) * 1000;
        Socket s = new Socket();
        boolean stoppedEarly;
        synchronized (lock) {
            // A stop() that came before this point (with no socket yet) ends the attempt here.
            stoppedEarly = stopped;
            socket = s;
        }
        if (stoppedEarly) {
            closeQuietly(s);
            event("DISCONNECTED", "", false);
            return;
        }
        bytesIn = 0;
        bytesOut = 0;
        lastReadMillis = 0;
        try {
            try {
                s.connect(new InetSocketAddress(host, port), timeoutMillis);
            } catch (SocketTimeoutException e) {
                event("CONNECTION_TIMEOUT", String.valueOf(e.getMessage()), true);
                return;
            } catch (IOException | IllegalArgumentException e) {
                if (s.isClosed()) { // closed by stop() while connecting
                    event("DISCONNECTED", "", false);
                } else {
                    event("TRANSPORT_ERROR", String.valueOf(e.getMessage()), true);
                }
                return;
            }
            try {
                InputStream in = s.getInputStream();
                if (proxied) {
                    String status = proxyConnect(s.getOutputStream(), in, request.toString());
                    if (!status.matches("HTTP/\\S+ 2\\d\\d\\b.*")) {
                        event("PROXY_ERROR", status, true);
                        return;
                    }
                }
                // CONNECTED comes as soon as TCP, and any proxy CONNECT, succeeds, while OpenVPN
                // reports it only once the tunnel is up.
                event("CONNECTED", host + ":" + port, false);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytesIn += n;
                    lastReadMillis = System.currentTimeMillis();
                }
            } catch (IOException e) {
                // Closed by stop() or a transport error: either way the connection is over.
            }
            closeQuietly(s);
            event("DISCONNECTED", "", false);
        } finally {
            closeQuietly(s);
        }
    }

    /** Sends the CONNECT request, reads the proxy's answer up to its empty line, and gives its status line. */
    private String proxyConnect(OutputStream out, InputStream in, String request) throws IOException {
        byte[] bytes = request.getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        bytesOut += bytes.length;
        StringBuilder answer = new StringBuilder();
        int b;
        while (answer.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1) {
            answer.append((char) b);
            bytesIn++;
        }
        return answer.toString().split("\r?\n", 2)[0];
    }

    public void stop() {
        synchronized (lock) {
            stopped = true;
            if (socket != null) {
                closeQuietly(socket);
            }
        }
    }

    public ClientAPI_TransportStats transport_stats() {
        long last = lastReadMillis;
        int since = last == 0 ? -1 : (int) ((System.currentTimeMillis() - last) / 1000);
        return new ClientAPI_TransportStats(bytesIn, bytesOut, since);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // Nothing more to do.
        }
    }
}
