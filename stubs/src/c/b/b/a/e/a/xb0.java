// Stand-in for the Google Mobile Ads rewarded-ad load callback wrapper (shrunk name c.b.b.a.e.a.xb0).
package c.b.b.a.e.a;

public class xb0 {
    public final c.b.b.a.a.d0.b_2 a;

    public xb0(c.b.b.a.a.d0.b_2 callback, ub0 loader) {
        this.a = callback;
    }
}
