// Stand-in for the Play Core task OnSuccessListener (shrunk name c.b.b.c.a.e.a_2).
package c.b.b.c.a.e;

public interface a_2 {
    void a(Object result);
}
