// Stand-in for the Play Core app-update manager provider (shrunk name c.b.b.c.a.a.c_2).
package c.b.b.c.a.a;

public class c_2 {
    private b_2 manager;

    public synchronized Object zza() {
        if (manager == null) {
            manager = new b_2();
        }
        return manager;
    }
}
