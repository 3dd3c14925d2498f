package app.vpn.client;

import app.vpn.client.timer.TimerManager;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Keeps a reference to the client so it can act as the timer listener: when the free time runs
 * out, the VPN is disconnected.
 */
public final class TimeUpListener implements TimerManager.Listener {
    public final OpenVPNClient client;

    public TimeUpListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onTimeUp() {
        // false stops the connection but keeps the service running.
        client.disconnectVpn(false);
    }
}
