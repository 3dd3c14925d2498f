// Stand-in for the AndroidX activity-result contract base (shrunk name b.a.e.h.a_2).
package b.a.e.h;

import android.content.Context;
import android.content.Intent;

public abstract class a_2<I, O> {
    public abstract Intent a(Context context, I input);

    public abstract O c(int resultCode, Intent intent);
}
