// Stand-in for the Google Mobile Ads RewardedAdLoadCallback (shrunk name c.b.b.a.a.d0.b_2).
package c.b.b.a.a.d0;

public abstract class b_2 {
    public void a(c.b.b.a.a.m error) {
    }

    public void b(Object ad) {
    }
}
