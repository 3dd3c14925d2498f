// Stand-in for the Google Mobile Ads FullScreenContentCallback (shrunk name c.b.b.a.a.l).
package c.b.b.a.a;

public abstract class l {
    // Dismissed.
    public void a() {
    }

    // Failed to show.
    public void b(a_2 error) {
    }

    // Shown.
    public void c() {
    }
}
