// Stand-in for the AndroidX PreferenceManager (shrunk name b.p.j).
package b.p;

import android.content.Context;
import android.content.SharedPreferences;

public class j {
    public static SharedPreferences a(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
