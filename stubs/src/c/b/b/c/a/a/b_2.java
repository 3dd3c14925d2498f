// Stand-in for the Play Core AppUpdateManager (shrunk name c.b.b.c.a.a.b_2; answers "no update").
package c.b.b.c.a.a;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

public class b_2 {
    // The availability this stand-in answers; only a test's own code sets another.
    public int c = 1;

    public c.b.b.c.a.e.m a() {
        return new c.b.b.c.a.e.m(new a_2(c));
    }

    public boolean b(a_2 info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Starts no flow and never delivers a result to the activity, though it returns true.
        Log.i("AppUpdate", "Update flow would start (type " + updateType + ", request " + requestCode + ")");
        return true;
    }
}
