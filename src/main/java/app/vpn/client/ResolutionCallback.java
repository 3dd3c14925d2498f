/*
 * Receives an object cast to c.b.b.c.a.a.a_2 and, only when its field a equals 3, calls the
 * client's updateManager with it, the client and two arguments of 1; a SendIntentException is
 * printed and otherwise ignored.
 */
package app.vpn.client;

import android.content.IntentSender;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class ResolutionCallback implements c.b.b.c.a.e.a_2 {
    public final OpenVPNClient client;

    public ResolutionCallback(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void a(Object obj) {
        OpenVPNClient client2 = this.client;
        c.b.b.c.a.a.a_2 updateInfo = (c.b.b.c.a.a.a_2) obj;
        Objects.requireNonNull(client2);
        if (updateInfo.a == 3) {
            try {
                client2.updateManager.b(updateInfo, 1, client2, 1);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
