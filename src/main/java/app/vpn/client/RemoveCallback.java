package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

public class RemoveCallback extends c.b.b.a.a.l {
    public final OpenVPNClient.RemoveAdLoader loader;

    @Override // c.b.b.a.a.l
    public void a() {
        this.loader.client.loadSecondInterstitial(this.loader.value);
    }

    @Override // c.b.b.a.a.l
    public void b(c.b.b.a.a.a_2 error) {
        this.loader.client.secondInterstitialAd = null;
    }

    @Override // c.b.b.a.a.l
    public void c() {
    }

    public RemoveCallback(OpenVPNClient.RemoveAdLoader removeAdLoader) {
        this.loader = removeAdLoader;
    }
}
