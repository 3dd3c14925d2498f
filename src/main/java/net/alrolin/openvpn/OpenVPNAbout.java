/*
 * Builds its screen in code as one padded TextView, with the app name on the first line and, below
 * it, the version label and the "file_version" read through b.p.j.a, or "0.0" when none is saved.
 */
package net.alrolin.openvpn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.misaki.toravpn.R;

/**
 * The app's name and the version of its server profiles.
 */
public class OpenVPNAbout extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(String.format("%s\n%s %s", getString(R.string.app_name), getString(R.string.top_version),
                b.p.j.a(this).getString("file_version", "0.0")));
        setContentView(text);
    }
}
