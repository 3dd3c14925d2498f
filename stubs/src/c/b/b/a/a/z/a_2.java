// Stand-in for the Google Mobile Ads InterstitialAd (shrunk name c.b.b.a.a.z.a_2; no ad network, loads succeed at once).
package c.b.b.a.a.z;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    private c.b.b.a.a.l callback;

    public static void a(Context context, String adUnitId, c.b.b.a.a.f request, b_2 callback) {
        callback.b(new a_2());
    }

    public void b(c.b.b.a.a.l callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        // Shown and dismissed fire together at once; the real ad reports dismissal only when the
        // user closes it.
        if (callback != null) {
            callback.c();
            callback.a();
        }
    }
}
