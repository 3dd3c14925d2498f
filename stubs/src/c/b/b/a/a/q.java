// Stand-in for the Google Mobile Ads OnUserEarnedRewardListener (shrunk name c.b.b.a.a.q).
package c.b.b.a.a;

public interface q {
    void a(Object reward);
}
