// Stand-in for the Play Core Task (shrunk name c.b.b.c.a.e.m; already complete with its result).
package c.b.b.c.a.e;

public class m {
    public final k b = new k();
    private final Object result;

    public m(Object result) {
        this.result = result;
    }

    public void b() {
        g listener;
        while ((listener = b.poll()) != null) {
            a_2 target = listener.b;
            listener.a.execute(() -> target.a(result));
        }
    }
}
