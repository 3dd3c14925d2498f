/*
 * Finishes the client activity unless its warningState is 1 or 4, then sets warningState to 1
 * whether or not it finished.
 */
package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

public final class StateResetTask implements Runnable {
    public final OpenVPNClient client;

    public StateResetTask(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        OpenVPNClient client = this.client;
        if (!(client.warningState == 4 || client.warningState == 1)) {
            client.finish();
        }
        client.warningState = 1;
    }
}
