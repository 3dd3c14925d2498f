/*
 * Responds to three overridden hooks for the connected-ad loader: a() reloads the client's second
 * interstitial with the loader's stored request, b() clears secondInterstitialAd and c() does
 * nothing.
 */
package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

public class ConnectedAdCallback extends c.b.b.a.a.l {
    public final OpenVPNClient.ConnectedAdLoader loader;

    @Override // c.b.b.a.a.l
    public void a() {
        this.loader.client.loadSecondInterstitial(this.loader.request);
    }

    @Override // c.b.b.a.a.l
    public void b(c.b.b.a.a.a_2 error) {
        this.loader.client.secondInterstitialAd = null;
    }

    @Override // c.b.b.a.a.l
    public void c() {
    }

    public ConnectedAdCallback(OpenVPNClient.ConnectedAdLoader connectedAdLoader) {
        this.loader = connectedAdLoader;
    }
}
