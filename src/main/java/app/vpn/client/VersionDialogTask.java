/*
 * Builds a dialog with the CustomDialog style from the client's latestVersion and the given log
 * text, pairs R.string.ok with a ProgressClickListener and R.string.ar_cancel with no listener,
 * and shows it.
 */
package app.vpn.client;

import com.misaki.toravpn.R;

import net.alrolin.openvpn.OpenVPNClient;

public final class VersionDialogTask implements Runnable {
    public final OpenVPNClient client;
    public final StringBuilder logText;

    public VersionDialogTask(OpenVPNClient client, StringBuilder logText) {
        this.client = client;
        this.logText = logText;
    }

    @Override
    public final void run() {
        OpenVPNClient client = this.client;
        StringBuilder logText = this.logText;
        double latestVersion = client.latestVersion;
        String logText2 = logText.toString();
        b.b.c.i.a_2 builder = new b.b.c.i.a_2(client, R.style.CustomDialog);

        // A whole-number double keeps its ".0", so a latestVersion of 2 reads as "... 2.0".
        builder.a.d = client.getString(R.string.version) + " " + latestVersion;

        builder.a.f = logText2;

        builder.c(R.string.ar_cancel, null);
        builder.d(R.string.ok, new ProgressClickListener(client));
        builder.a().show();
    }
}
