// Stand-in for the AndroidX AppCompatActivity (shrunk name b.b.c.j).
package b.b.c;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class j extends Activity {
    // Initialised here because subclasses register launchers from their field initialisers.
    private final ArrayList<Registration<?, ?>> registrations = new ArrayList<>();

    /**
     * Request codes here are 1, 2, 3 in registration order and are not kept across recreation,
     * while AndroidX picks random codes and restores them from saved state; late registration is
     * not refused here, while AndroidX throws once the activity is started.
     */
    public <I, O> b.a.e.c_2<I> x(b.a.e.h.a_2<I, O> contract, b.a.e.b_2 callback) {
        Registration<I, O> registration = new Registration<>(registrations.size() + 1, contract, callback);
        registrations.add(registration);
        return registration;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> registration = find(requestCode);
        if (registration != null) {
            registration.deliver(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration<?, ?> registration = find(requestCode);
        if (registration != null) {
            Intent data = new Intent().putExtra(b.a.e.h.c_2.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
            registration.deliver(RESULT_OK, data);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void H(androidx.appcompat.widget.Toolbar toolbar) {
        setActionBar(toolbar);
    }

    private Registration<?, ?> find(int requestCode) {
        for (Registration<?, ?> registration : registrations) {
            if (registration.requestCode == requestCode) {
                return registration;
            }
        }
        return null;
    }

    private final class Registration<I, O> extends b.a.e.c_2<I> {
        final int requestCode;
        final b.a.e.h.a_2<I, O> contract;
        final b.a.e.b_2 callback;

        Registration(int requestCode, b.a.e.h.a_2<I, O> contract, b.a.e.b_2 callback) {
            this.requestCode = requestCode;
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.a(contract.c(resultCode, data));
        }

        @Override
        public void a(I input, Object options) {
            Intent intent = contract.a(j.this, input);
            if (b.a.e.h.c_2.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] perms = intent.getStringArrayExtra(b.a.e.h.c_2.EXTRA_PERMISSIONS);
                if (perms == null) {
                    perms = new String[0];
                }
                boolean allGranted = true;
                for (String perm : perms) {
                    if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    int[] grants = new int[perms.length];
                    Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                    Intent data = new Intent(intent).putExtra(b.a.e.h.c_2.EXTRA_PERMISSION_GRANT_RESULTS, grants);
                    deliver(RESULT_OK, data);
                } else {
                    requestPermissions(perms, requestCode);
                }
            } else {
                startActivityForResult(intent, requestCode, (Bundle) options);
            }
        }
    }
}
