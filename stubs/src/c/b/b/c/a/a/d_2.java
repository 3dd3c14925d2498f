// Stand-in for the Play Core app-update component (shrunk name c.b.b.c.a.a.d_2).
package c.b.b.c.a.a;

public class d_2 {
    public final c_2 f;

    public d_2(i module) {
        this.f = new c_2();
    }
}
