package net.alrolin.openvpn;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.misaki.toravpn.R;

/**
 * The payload options that connectVpn turns into the CONTENT lines, in the default preferences.
 */
public class OpenVPNPayload extends PreferenceActivity {
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The preference screen writes each change into the default shared preferences itself;
        // nothing is saved here.
        addPreferencesFromResource(R.xml.payload_settings);
    }
}
