/*
 * Handles a result object: success connects the VPN, and a cancel either retries or closes the
 * activity, depending on autostartState.
 */
package app.vpn.client;

import android.app.Activity;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class VpnPrepareCallback implements b.a.e.b_2 {
    public final OpenVPNClient client;

    @Override // b.a.e.b_2
    public final void a(Object obj) {
        int state;
        b.a.e.a_2 result = (b.a.e.a_2) obj;
        OpenVPNClient openVPNClient = this.client;
        Objects.requireNonNull(openVPNClient);
        if (result.c_4 == Activity.RESULT_OK) {
            openVPNClient.connectVpn();
            return;
        }
        int resultCode = result.c_4;
        // Other codes, and a cancel in any other state, are ignored. Example: a cancel in state 3
        // sets state 2 and calls prepareAndConnect; a second cancel then finds state 2 and
        // finishes.
        if (resultCode == Activity.RESULT_CANCELED && ((state = openVPNClient.autostartState) == 2 || state == 3)) {
            if (openVPNClient.autostartState == 2) {
                openVPNClient.finish();
            } else {
                openVPNClient.autostartState = 2;
                openVPNClient.prepareAndConnect();
            }
        }
    }

    public VpnPrepareCallback(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }
}
