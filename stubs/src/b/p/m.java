// Stand-in for the library null-check helper (shrunk name b.p.m).
package b.p;

public class m {
    public static void e(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
