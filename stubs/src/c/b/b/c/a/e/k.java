// Stand-in for the Play Core task listener queue (shrunk name c.b.b.c.a.e.k).
package c.b.b.c.a.e;

import java.util.ArrayDeque;

public class k {
    private final ArrayDeque<g> queue = new ArrayDeque<>();

    public synchronized void a(g listener) {
        queue.add(listener);
    }

    synchronized g poll() {
        return queue.poll();
    }
}
