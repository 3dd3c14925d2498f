/*
 * Robolectric tests of how OpenVPNClient reacts to service events, built by event() and passed to
 * applyStatus or replayed by onServiceBound. They check which events save the chosen profile or
 * clear the typed password, which text ends up in the status view, how consent refusals change
 * autostartState, and how a warning dialog delays finishing. launch() writes two profiles, the
 * second with auth-user-pass, and opens the client.
 */
package app.vpn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.misaki.toravpn.R;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    Host host;
    OpenVPNClient a;

    /**
     * Priority is fixed at 1; flags, resource, text, profile and sender vary per case.
     */
    static OpenVPNService.EventMsg event(int flags, int resId, String info, String profileName, Object sender) {
        OpenVPNService.EventMsg event = new OpenVPNService.EventMsg();
        event.flags = flags;
        event.resId = resId;
        event.info = info;
        event.priority = 1;
        event.profileName = profileName;
        event.sender = sender;
        return event;
    }

    void launch() throws Exception {
        Host.profile("Free A", "remote 127.0.0.1 9\n");
        Host.profile("VIP B", "remote 127.0.0.1 9\nauth-user-pass\n");
        host = new Host();
        a = host.launch(new Intent());
    }

    @Test
    public void eventsOfOtherSendersDoNotSaveTheProfileAndOnlyResetsClearTypedText() throws Exception {
        launch();
        // An event from another sender still selects VIP B in the spinner but leaves the saved
        // profile at Free A; the same event with a null sender saves it.
        a.applyStatus(event(8, R.string.disconnected, "", "VIP B", new Object()), false, false, false);
        assertEquals("*VIP B", Host.items(a.profileSpinner).replace("Free A ", ""));
        assertEquals("Free A", a.settings.getString("profile"));
        a.applyStatus(event(8, R.string.disconnected, "", "VIP B", null), false, false, false);
        assertEquals("VIP B", a.settings.getString("profile"));

        a.passwordField.setText("typed");
        // Flags 2 with an error shows the text but keeps the typed password; flags 8 with
        // disconnected clears it.
        a.applyStatus(event(2, R.string.connection_error, "boom", null, null), false, false, false);
        assertEquals("typed", a.passwordField.getText().toString());
        assertEquals("Error: boom", a.statusView.getText().toString());
        a.applyStatus(event(8, R.string.disconnected, "", null, null), false, false, false);
        assertEquals("", a.passwordField.getText().toString());
    }

    @Test
    public void bindingReplaysTheStatusThenTheMessage() throws Exception {
        launch();
        host.service.lastStatusEvent = event(2, R.string.disconnected, "", null, null);
        host.service.lastMessageEvent = event(1, R.string.connection_error, "refused", null, null);
        // The status is applied first and the message last, so the message's text, Error: refused,
        // is what remains.
        a.onServiceBound();
        assertEquals("Error: refused", a.statusView.getText().toString());
        host.service.lastMessageEvent = null;
        host.service.lastStatusEvent = event(8, R.string.connected, "", null, null);
        a.statusView.setText("before");
        // A connected status with no message leaves the status text as it was.
        a.onServiceBound();
        assertEquals("before", a.statusView.getText().toString());
    }

    @Test
    public void consentConnectsWhenGrantedAndAutostartFinishesOrAsksAgainWhenRefused() throws Exception {
        launch();
        // A non-null prepare result makes the client ask for consent through an activity for
        // result.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ShadowActivity shadow = shadowOf(a);
        a.connectButton.performClick();
        // -1 is RESULT_OK, after which the client starts the service with the CONNECT action.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, -1, null);
        assertEquals("net.alrolin.openvpn.CONNECT", shadowOf(host.app).getNextStartedService().getAction());

        a.autostartState = 3;
        a.prepareAndConnect();
        // 0 is RESULT_CANCELED: the first refusal moves autostartState from 3 to 2 and asks again;
        // the second finishes the activity without starting the service.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 0, null);
        assertEquals(2, a.autostartState);
        assertFalse(a.isFinishing());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 0, null);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void warningDialogHoldsFinishOnConnectUntilDismissed() throws Exception {
        launch();
        a.applyStatus(event(1, R.string.warn_msg, "careful", null, null), false, false, false);
        assertEquals(4, a.warningState);
        a.autostartState = 2;
        // After the connected event with autostartState 2, warningState goes from 4 to 2; only the
        // dialog's positive button brings it to 1 and finishes the activity.
        a.applyStatus(event(2, R.string.connected, "", null, null), false, true, false);
        assertEquals(2, a.warningState);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(1, a.warningState);
        assertTrue(a.isFinishing());
    }
}
