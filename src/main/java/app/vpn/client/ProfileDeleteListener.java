package app.vpn.client;

import android.content.DialogInterface;
import android.content.Intent;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

/**
 * Buttons of the delete-profile dialog: the positive one asks OpenVPNService to delete the
 * profile, the negative one leaves it.
 */
public final class ProfileDeleteListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final String profileName;

    public ProfileDeleteListener(OpenVPNClient client, String profileName) {
        this.client = client;
        this.profileName = profileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Deletion is asked of the service by intent, so the profile list changes only once
            // the service acts on it.
            client.startService(new Intent(client, OpenVPNService.class).setAction("net.alrolin.openvpn.DELETE_PROFILE").putExtra("net.alrolin.openvpn.PROFILE", profileName));
        }
    }
}
