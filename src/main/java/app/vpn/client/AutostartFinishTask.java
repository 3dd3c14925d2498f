package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Finishes the activity after an autostart connect, unless the autostart was cancelled meanwhile.
 */
public final class AutostartFinishTask implements Runnable {
    public final OpenVPNClient client;

    public AutostartFinishTask(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Any state other than 1 finishes, including the autostart states 2 and 3.
        if (client.autostartState != 1) {
            client.finish();
        }
    }
}
