// Stand-in for the Google Mobile Ads logging helper (shrunk name c.b.b.a.b.k.d_2).
package c.b.b.a.b.k;

import android.util.Log;

public class d_2 {
    public static void T2(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
