// Stand-in for the Google Mobile Ads InterstitialAdLoadCallback (shrunk name c.b.b.a.a.z.b_2).
package c.b.b.a.a.z;

public abstract class b_2 {
    public void a(c.b.b.a.a.m error) {
    }

    public void b(Object ad) {
    }
}
