package app.vpn.client;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Exit button of the back dialog: the VPN stops with the activity.
 */
public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public ExitClickListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Set before finish, so onDestroy sees it and stops the VPN as well.
        client.stopOnDestroy = true;
        client.finish();
    }
}
