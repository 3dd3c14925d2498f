package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * One stats tick: refreshes duration and bytes, then schedules the next while the service runs.
 */
public final class StatsUpdateTask implements Runnable {
    public final OpenVPNClient client;

    public StatsUpdateTask(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.updateStats();
        // Stats refresh once more after the service stops, so the last values show; then the chain
        // ends.
        if (client.isServiceRunning()) {
            client.scheduleStatsUpdate();
        }
    }
}
