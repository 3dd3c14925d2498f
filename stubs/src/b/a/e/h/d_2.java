// Stand-in for the AndroidX "start activity for result" contract (shrunk name b.a.e.h.d_2).
package b.a.e.h;

import android.content.Context;
import android.content.Intent;

public class d_2 extends a_2<Intent, b.a.e.a_2> {
    @Override
    public Intent a(Context context, Intent input) {
        return input;
    }

    @Override
    public b.a.e.a_2 c(int resultCode, Intent intent) {
        return new b.a.e.a_2(resultCode, intent);
    }
}
