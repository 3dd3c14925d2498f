// Stand-in for the Play Core app-update module (shrunk name c.b.b.c.a.a.i).
package c.b.b.c.a.a;

import android.content.Context;

public class i {
    public i(Context context) {
    }
}
