// Stand-in for the Google Mobile Ads rewarded-ad loader (shrunk name c.b.b.a.e.a.ub0).
package c.b.b.a.e.a;

import android.content.Context;

public class ub0 {
    public final lb0 a;
    public final Context b;

    public ub0(Context context, String adUnitId) {
        this.a = new lb0();
        this.b = context;
    }
}
