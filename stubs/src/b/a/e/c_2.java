// Stand-in for the AndroidX activity-result launcher (shrunk name b.a.e.c_2).
package b.a.e;

public abstract class c_2<I> {
    public abstract void a(I input, Object options);
}
