// Stand-in for the AndroidX activity result (shrunk name b.a.e.a_2).
package b.a.e;

import android.content.Intent;

public final class a_2 {
    public final int c_4;
    public final Intent d;

    public a_2(int resultCode, Intent data) {
        this.c_4 = resultCode;
        this.d = data;
    }
}
