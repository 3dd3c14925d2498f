// Stand-in for the AndroidX "request one permission" contract (shrunk name b.a.e.h.c_2).
package b.a.e.h;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class c_2 extends a_2<String, Boolean> {
    public static final String ACTION_REQUEST_PERMISSIONS =
            "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS =
            "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS =
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    @Override
    public Intent a(Context context, String permission) {
        return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, new String[] {permission});
    }

    /**
     * Ignores resultCode, unlike AndroidX, which returns false unless it is RESULT_OK.
     */
    @Override
    public Boolean c(int resultCode, Intent intent) {
        if (intent == null) {
            return false;
        }
        int[] results = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
        return results != null && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
    }
}
