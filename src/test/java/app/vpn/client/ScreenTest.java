/*
 * Robolectric tests of OpenVPNClient's secondary screens: payload settings must become the CONTENT
 * extra of the service start, the menu must open the about and web screens, lifecycle passes must
 * log AppUpdate entries as expected, and formatBytes must scale values. Each screen is built from
 * the intent the client started, since Robolectric does not start activities itself.
 */
package app.vpn.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.misaki.toravpn.R;

import net.alrolin.openvpn.OpenVPNAbout;
import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNPayload;
import net.alrolin.openvpn.OpenVPNWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Test
    @SuppressWarnings("deprecation")
    public void payloadOptionsBecomeTheContentLines() throws Exception {
        Host.profile("Free A", "remote 127.0.0.1 9\n");
        Host host = new Host();
        OpenVPNClient a = host.launch(new Intent());
        a.findViewById(R.id.nav_payload).performClick();
        PreferenceActivity payload = Robolectric.buildActivity(OpenVPNPayload.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // USE_HOST is cleared below, and the expected content has no Host line.
        for (String key : new String[]{"USEKEY_START", "USE_GET", "USE_DNS", "KEEP_ALIVE_KEY"}) {
            ((CheckBoxPreference) payload.findPreference(key)).setChecked(true);
        }
        ((CheckBoxPreference) payload.findPreference("USE_HOST")).setChecked(false);
        ((EditTextPreference) payload.findPreference("URL_HOST_KEY")).setText("cdn.example");

        a.connectButton.performClick();
        // The exact text is compared, so the order of lines and the final empty line both count.
        assertEquals("http-proxy-option EXT2 \"\"\n"
                + "http-proxy-option EXT2 \"GET http://cdn.example HTTP/1.0\"\n"
                + "http-proxy-option EXT2 Connection Keep-Alive\n"
                + "dhcp-option DNS 8.8.8.8\ndhcp-option DNS 8.8.4.4\n\n",
                shadowOf(host.app).getNextStartedService().getStringExtra("net.alrolin.openvpn.CONTENT"));
    }

    @Test
    public void aboutAndWebScreensOpenFromTheMenu() throws Exception {
        // Set before launch; the web screen must load this address with a trailing slash.
        System.setProperty("toravpn.api", "http://127.0.0.1:8099");
        Host host = new Host();
        OpenVPNClient a = host.launch(new Intent());
        shadowOf(a).clickMenuItem(R.id.main_info);
        ViewGroup about = Robolectric.buildActivity(OpenVPNAbout.class, shadowOf(a).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
        assertEquals("ToraVPN\nServer profiles version 0.0", ((TextView) about.getChildAt(0)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.main_webview);
        ViewGroup web = Robolectric.buildActivity(OpenVPNWebview.class, shadowOf(a).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
        assertEquals("http://127.0.0.1:8099/", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void storeUpdateFlowStartsWhenAvailableOnStartOrInProgressOnResume() {
        Host host = new Host();
        OpenVPNClient a = host.launch(new Intent());
        // The test sets c to 2, 3 and 1 in turn and counts AppUpdate log entries: a full restart
        // after 2 logs one, a pause and resume after 3 logs a second, and a full restart after 1
        // adds none.
        a.updateManager.c = 2;
        // Pause, stop, start, resume runs both onStart and onResume; the later pass runs only
        // onPause and onResume.
        host.controller.pause().stop().start().resume();
        host.idle();
        assertEquals(1, ShadowLog.getLogsForTag("AppUpdate").size());
        a.updateManager.c = 3;
        host.controller.pause().resume();
        host.idle();
        assertEquals(2, ShadowLog.getLogsForTag("AppUpdate").size());
        a.updateManager.c = 1;
        host.controller.pause().stop().start().resume();
        host.idle();
        assertEquals(2, ShadowLog.getLogsForTag("AppUpdate").size());
    }

    @Test
    public void bytesUseDecimalThresholdsAndBinaryUnits() {
        // Thresholds are decimal but divisors binary, rounded to two places: 1000/1024 is 0.977,
        // shown as 0.98KB; 1500000/1048576 gives 1.43MB; 2e12/1024^4 is 1.819, shown as 1.82TB;
        // 999 is below 1000 and printed bare.
        String[][] cases = {{"999", "999"}, {"1000", "0.98KB"}, {"1500000", "1.43MB"}, {"1e9", "0.93GB"}, {"2e12", "1.82TB"}};
        for (String[] c : cases) {
            assertEquals(c[1], OpenVPNClient.formatBytes(Float.parseFloat(c[0])));
        }
    }
}
