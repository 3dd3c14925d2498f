// Stand-in for the Google Mobile Ads AdError (shrunk name c.b.b.a.a.a_2).
package c.b.b.a.a;

public class a_2 {
    public final int a;
    public final String b;

    public a_2(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
