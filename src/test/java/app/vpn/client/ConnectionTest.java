/*
 * Robolectric tests of the connection flow through the activity and the service hosted by Host,
 * run against a local listener that plays the VPN server and sends 1500 bytes. Each test starts
 * from the Free SG profile pointing at that listener, presses buttons or answers dialogs, and uses
 * waitFor until the core's thread has moved the state on. The listener is closed after each test.
 */
package app.vpn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.misaki.toravpn.R;

import java.net.ServerSocket;
import java.time.Duration;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    ServerSocket server;
    Host host;
    OpenVPNClient a;

    @Before
    public void setUp() throws Exception {
        // The profile is written before Host is built, because the service loads the profile list
        // when it is created.
        server = Host.vpnServer();
        Host.profile("Free SG", "client\nremote 127.0.0.1 " + server.getLocalPort() + "\n");
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    void connect() throws Exception {
        a.connectButton.performClick();
        // Waits for both the service flag and the shown status, because the status arrives later
        // through the main-thread dispatch.
        host.waitFor(() -> a.service.connected && a.statusView.getText().toString().equals("Connected"));
    }

    @Test
    public void connectShowsStatusAndStatsThenDisconnects() throws Exception {
        a = host.launch(new Intent());
        connect();
        assertEquals(View.VISIBLE, a.disconnectButton.getVisibility());
        assertEquals(View.GONE, a.connectButton.getVisibility());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Connected Free SG", shadowOf(notification).getContentText().toString());
        // The notification's tap intent is that of the first listener, here the launched activity.
        assertEquals(a.getPendingIntent(0), notification.contentIntent);
        // The listener sends 1500 bytes, so the core's count of bytes in reaches exactly that.
        host.waitFor(() -> a.service.client.transport_stats().getBytesIn() == 1500);
        // Backdating the start by 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s, shown as
        // 1:02:05. 1500 bytes over 1024 is about 1.46 KB.
        a.service.connectTime = SystemClock.elapsedRealtime() - 3725000L;
        a.updateStats();
        assertEquals("1:02:05", a.durationView.getText().toString());
        assertEquals("1.46KB", a.bytesInView.getText().toString());
        assertEquals("0", a.bytesOutView.getText().toString());

        a.disconnectButton.performClick();
        // After the disconnect the notification must be gone, since connected is false once the
        // core stops.
        host.waitFor(() -> !a.isServiceRunning());
        assertEquals("Disconnected", a.statusView.getText().toString());
        assertEquals(View.VISIBLE, a.connectButton.getVisibility());
        assertEquals(View.GONE, a.bytesGroup.getVisibility());
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    ShadowNotificationManager notifications() {
        return shadowOf(host.app.getSystemService(NotificationManager.class));
    }

    @Test
    public void tapProfileShowsTheTapDialogAndDoesNotConnect() throws Exception {
        // The same profile is rewritten after the service has loaded it. connect reads the file
        // again, so the dev tap line reaches the core, and its TAP_NOT_SUPPORTED event becomes an
        // error.
        Host.profile("Free SG", "dev tap\nremote 127.0.0.1 " + server.getLocalPort() + "\n");
        a = host.launch(new Intent());
        a.connectButton.performClick();
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !a.isServiceRunning());
        assertEquals("This device can only run TUN profiles.", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("TAP not supported", a.statusView.getText().toString());
        assertFalse(host.service.connected);
    }

    @Test
    public void autostartConnectsAndFinishesOnConnect() throws Exception {
        // The autostart extra connects without a tap, and the activity is expected to finish
        // within 600 ms of connecting.
        a = host.launch(new Intent().putExtra("net.alrolin.openvpn.AUTOSTART_PROFILE_NAME", "Free SG"));
        host.waitFor(() -> a.service.connected);
        assertEquals(2, a.autostartState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(a.isFinishing());
    }

    @Test
    public void freeTimeCountsDownToDisconnectAndRewardAddsAnHour() throws Exception {
        a = host.launch(new Intent());
        assertEquals("1:00:00", a.remainingTimeView.getText().toString());
        connect();
        // Idling 3601 s runs the one-hour free-time countdown past zero, which must end the
        // connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3601));
        host.waitFor(() -> !a.isServiceRunning());
        assertEquals("0:00:00", a.remainingTimeView.getText().toString());

        // The reward button puts one hour back and reports it in a toast.
        a.findViewById(R.id.btnAddTime).performClick();
        assertEquals("1:00:00", a.remainingTimeView.getText().toString());
        assertEquals("Free time added: 1:00:00", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitStopsTheVpnWhileMinimiseLeavesItRunning() throws Exception {
        a = host.launch(new Intent());
        connect();
        a.onBackPressed();
        // The negative button minimises: after the activity is destroyed the service stays
        // connected.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();
        host.controller.pause().stop().destroy();
        host.idle();
        assertTrue(a.isFinishing());
        assertTrue(host.service.connected);

        a = host.launch(new Intent());
        a.onBackPressed();
        // The positive button exits: destroying the activity must end the worker and drop the
        // connection.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        host.controller.pause().stop().destroy();
        host.waitFor(() -> !host.service.isActive());
        assertFalse(host.service.connected);
    }
}
