package app.vpn.client;

import android.content.IntentSender;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Update info from the store in onStart: when an update is available (2) the immediate update
 * flow starts through the client's update manager.
 */
public final class UpdateCheckCallback implements c.b.b.c.a.e.a_2 {
    public final OpenVPNClient client;

    public UpdateCheckCallback(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void a(Object obj) {
        c.b.b.c.a.a.a_2 updateInfo = (c.b.b.c.a.a.a_2) obj;
        // Any other availability value is ignored.
        if (updateInfo.a == 2) {
            try {
                client.updateManager.b(updateInfo, 1, client, 1);
            } catch (IntentSender.SendIntentException e) {
                // A failed start of the update flow is only printed; the app carries on.
                e.printStackTrace();
            }
        }
    }
}
