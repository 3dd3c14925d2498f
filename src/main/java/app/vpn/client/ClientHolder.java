package app.vpn.client;

import app.vpn.client.events.ClientEvents;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * Keeps a reference to the client so it can act as a client event listener.
 */
public final class ClientHolder implements ClientEvents.Listener {
    public final OpenVPNClient client;

    public ClientHolder(OpenVPNClient client) {
        this.client = client;
    }
}
