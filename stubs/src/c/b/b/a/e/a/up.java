// Stand-in for the Google Mobile Ads request-parcel builder (shrunk name c.b.b.a.e.a.up).
package c.b.b.a.e.a;

import android.content.Context;

public class up {
    public static final up a = new up();

    public Object a(Context context, ht request) {
        return request;
    }
}
