// Stand-in for the Google Mobile Ads AdRequest (shrunk name c.b.b.a.a.f).
package c.b.b.a.a;

import c.b.b.a.e.a.ht;

public class f {
    public final ht a;

    public f(a_2 builder) {
        this.a = new ht();
    }

    public static class a_2 {
        public a_2() {
        }
    }
}
