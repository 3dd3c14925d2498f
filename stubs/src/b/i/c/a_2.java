// Stand-in for the AndroidX ContextCompat helper (shrunk name b.i.c.a_2).
package b.i.c;

import android.content.Context;

public class a_2 {
    public static int b(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
