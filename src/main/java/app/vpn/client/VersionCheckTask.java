/*
 * Fetches JSON from the address that ovpnapiService.version() gives, on a background thread, and
 * sends each outcome to the UI thread. The change-log lines are joined into one text, and the
 * version is stored on the client and compared with the saved "update" preference: a newer version
 * opens VersionDialogTask with the log, otherwise the up-to-date message is shown. Any failure,
 * whether network, JSON or number parsing, shows the executor error message instead.
 */
package app.vpn.client;

import com.misaki.toravpn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.ovpnapiService;

/**
 * Reads the server's profile version and change log; a version newer than the last update opens
 * the version dialog.
 */
public final class VersionCheckTask implements Runnable {
    public final OpenVPNClient client;

    public VersionCheckTask(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(ovpnapiService.version());
            JSONObject json;
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream());
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                // The whole body is read in 10 KB chunks before parsing, since JSONObject needs
                // the complete text.
                byte[] buffer = new byte[10240];
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                json = new JSONObject(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8));
            }
            StringBuilder logText = new StringBuilder();
            JSONArray log = json.getJSONArray("log");
            for (int i = 0; i < log.length(); i++) {
                // Each log entry ends with a newline, so ["a","b"] gives "a\nb\n".
                logText.append(log.getString(i)).append('\n');
            }
            client.latestVersion = json.getDouble("version");
            // latestVersion is stored before the comparison, even when nothing is newer; a server
            // version of 1.5 against a saved "1.4" opens the dialog, and with no saved value any
            // version above 0 does.
            if (client.latestVersion > Double.parseDouble(client.appPrefs.getString("update", "0"))) {
                client.runOnUiThread(new VersionDialogTask(client, logText));
            } else {
                client.showMessageOnUi(client.getString(R.string.profiles_up_to_date));
            }
        } catch (Exception e) {
            client.showMessageOnUi(client.getString(R.string.executor_error));
        }
    }
}
