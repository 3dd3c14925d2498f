/*
 * Sets versionView's text, so it must run on the UI thread: the version label and the saved
 * "file_version", or "0.0" when none is saved, joined by a space.
 */
package app.vpn.client;

import com.misaki.toravpn.R;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Shows the version of the profiles just downloaded.
 */
public final class UpdateCompleteTask implements Runnable {
    public final OpenVPNClient client;

    public UpdateCompleteTask(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.versionView.setText(String.format("%s %s", client.getString(R.string.top_version),
                client.appPrefs.getString("file_version", "0.0")));
    }
}
