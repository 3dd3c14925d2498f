// Stand-in for the Play Core AppUpdateInfo (shrunk name c.b.b.c.a.a.a_2).
package c.b.b.c.a.a;

public class a_2 {
    // Availability: 1 none, 2 available, 3 in progress.
    public final int a;

    public a_2(int availability) {
        this.a = availability;
    }
}
