package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Starts a connection only when the client is not already connected, so extra runs do nothing.
 */
public final class VpnStartTask implements Runnable {
    public final OpenVPNClient client;

    public VpnStartTask(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        if (!this.client.isConnected) {
            // The fixed arguments false and 65536 are passed through unchanged to updateProfileView.
            this.client.updateProfileView(false, 65536, null);
        }
    }
}
