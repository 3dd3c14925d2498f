// Stand-in for the native OpenVPN core client: no device-level tunnel, only a plain TCP
// connection to the profile's remote (or a proxy) that counts the bytes going each way.
package net.alrolin.openvpn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public abstract class ClientAPI_OpenVPNClient {
    private final Object lock = new Object();
    private Socket socket;
    private boolean running;
    private boolean stopped;
    private volatile long bytesIn;
    private volatile long bytesOut;
    private volatile long lastReadMillis;

    protected abstract void event(String name, String info, boolean error);

    public void connect(String profileText, String username, String password,
                        String proxyHost, int proxyPort, int timeoutSeconds) {
        synchronized (lock) {
            running = true;
            stopped = false;
        }
        try {
            run(profileText, username, proxyHost, proxyPort, timeoutSeconds);
        } finally {
            synchronized (lock) {
                running = false;
                stopped = false;
                socket = null;
            }
        }
    }

    private void run(String profileText, String username, String proxyHost, int proxyPort,
                     int timeoutSeconds) {
        String host = null;
        int port = 1194;
        for (String line : (profileText == null ? "" : profileText).split("\r?\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length >= 2 && words[0].equals("remote")) {
                host = words[1];
                if (words.length >= 3) {
                    try {
                        port = Integer.parseInt(words[2]);
                    } catch (NumberFormatException e) {
                        port = 1194;
                    }
                }
                break;
            }
        }
        if (host == null) {
            event("CONFIG_ERROR", "no remote in profile", true);
            return;
        }
        if (proxyHost != null && !proxyHost.isEmpty()) {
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
            event("CONNECTED", host + ":" + port, false);
            try {
                if (username != null && !username.isEmpty()) {
                    byte[] line = (username + "\n").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(line);
                    out.flush();
                    bytesOut += line.length;
                }
                InputStream in = s.getInputStream();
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

    public void stop() {
        synchronized (lock) {
            stopped = running;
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
