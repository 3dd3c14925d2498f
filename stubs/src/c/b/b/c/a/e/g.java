// Stand-in for the Play Core task success-listener entry (shrunk name c.b.b.c.a.e.g).
package c.b.b.c.a.e;

import java.util.concurrent.Executor;

public class g {
    public final Executor a;
    public final a_2 b;

    public g(Executor executor, a_2 listener) {
        this.a = executor;
        this.b = listener;
    }
}
