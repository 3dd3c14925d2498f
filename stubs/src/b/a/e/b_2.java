// Stand-in for the AndroidX activity-result callback (shrunk name b.a.e.b_2).
package b.a.e;

public interface b_2 {
    void a(Object result);
}
