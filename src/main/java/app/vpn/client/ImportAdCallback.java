/*
 * Mirrors the connected-ad callback for the import loader: a() reloads the client's first
 * interstitial with the loader's request, b() clears interstitialAd and c() is empty.
 */
package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

public class ImportAdCallback extends c.b.b.a.a.l {
    public final OpenVPNClient.ImportAdLoader loader;

    @Override // c.b.b.a.a.l
    public void a() {
        this.loader.client.loadFirstInterstitial(this.loader.request);
    }

    @Override // c.b.b.a.a.l
    public void b(c.b.b.a.a.a_2 error) {
        this.loader.client.interstitialAd = null;
    }

    @Override // c.b.b.a.a.l
    public void c() {
    }

    public ImportAdCallback(OpenVPNClient.ImportAdLoader importAdLoader) {
        this.loader = importAdLoader;
    }
}
