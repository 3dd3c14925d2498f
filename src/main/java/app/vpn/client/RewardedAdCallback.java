/*
 * Hook set for the rewarded-ad loader: a() starts a new load on the client, b() clears rewardedAd
 * and c() is empty.
 */
package app.vpn.client;

import net.alrolin.openvpn.OpenVPNClient;

public class RewardedAdCallback extends c.b.b.a.a.l {
    public final OpenVPNClient.RewardedAdLoader loader;

    @Override // c.b.b.a.a.l
    public void a() {
        OpenVPNClient openVPNClient = this.loader.client;
        // No stored request is reused here; a fresh request is built from a new default builder on
        // every call.
        c.b.b.a.a.f.a_2 builder = new c.b.b.a.a.f.a_2();
        c.b.b.a.a.f request = new c.b.b.a.a.f(builder);
        openVPNClient.loadAd(request);
    }

    @Override // c.b.b.a.a.l
    public void b(c.b.b.a.a.a_2 error) {
        this.loader.client.rewardedAd = null;
    }

    @Override // c.b.b.a.a.l
    public void c() {
    }

    public RewardedAdCallback(OpenVPNClient.RewardedAdLoader rewardedAdLoader) {
        this.loader = rewardedAdLoader;
    }
}
