package app.vpn.client;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.misaki.toravpn.R;

import app.vpn.client.timer.TimerManager;

import java.util.ArrayList;

import net.alrolin.openvpn.OpenVPNService;

/**
 * A screen bound to OpenVPNService: it gets the service's events while bound and reaches its
 * profiles, proxies and connection.
 */
public abstract class BaseVpnActivity extends b.b.c.j implements OpenVPNService.EventReceiver, ServiceConnection {
    public OpenVPNService service;
    public final ArrayList<TimerManager> timers = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // BIND_AUTO_CREATE starts the service if needed; service stays null until
        // onServiceConnected, so the getters below return null until then.
        bindService(new Intent(this, OpenVPNService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Leaves the listener list before unbinding, so the service no longer sends events to a
        // destroyed screen.
        if (service != null) {
            service.listeners.remove(this);
            service = null;
        }
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((OpenVPNService.LocalBinder) binder).getService();
        // Registered before onServiceBound, so subclasses get events from the moment they are told
        // of the service.
        service.listeners.add(this);
        onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference is cleared; until a new bind, getters return null and
        // isServiceRunning false.
        service = null;
    }

    /** Runs once the service is bound. */
    public void onServiceBound() {
    }

    @Override
    public void handleEvent(OpenVPNService.EventMsg event) {
    }

    @Override
    public PendingIntent getPendingIntent(int requestCode) {
        return null;
    }

    public boolean isServiceRunning() {
        return service != null && service.isActive();
    }

    public OpenVPNService.ProfileList getProfiles() {
        return service != null ? service.profiles : null;
    }

    public ProxyStore getProxyStore() {
        return service != null ? service.proxyStore : null;
    }

    /** The profile of the running connection. */
    public OpenVPNService.Profile getSelectedProfile() {
        return service != null ? service.currentProfile : null;
    }

    /** Stops the connection; stopService also ends the service. */
    public void disconnectVpn(boolean stopService) {
        // Sent as an intent action rather than a call on service, so it works while service is
        // still null.
        startService(new Intent(this, OpenVPNService.class).setAction("net.alrolin.openvpn.DISCONNECT")
                .putExtra("net.alrolin.openvpn.STOP_SERVICE", stopService));
    }

    /** Shows a message with an OK button; onDismiss, when given, runs once the dialog closes. */
    public void showDialog(String title, String message, Runnable onDismiss) {
        b.b.c.i.a_2 builder = new b.b.c.i.a_2(this, R.style.CustomDialog);
        builder.a.d = title;
        builder.a.f = message;
        builder.d(R.string.ok, null);
        b.b.c.i dialog = builder.a();
        if (onDismiss != null) {
            // The dismiss listener fires however the dialog closes, not only on OK.
            dialog.setOnDismissListener(d -> onDismiss.run());
        }
        dialog.show();
    }

    public String getStringRes(int resId) {
        return getString(resId);
    }

    /** Sends the UI-reset event to the listeners, without this screen when excludeSelf. */
    public void notifyPrefsChanged(boolean excludeSelf) {
        if (service != null) {
            OpenVPNService.EventMsg event = new OpenVPNService.EventMsg();
            event.flags = OpenVPNService.FLAG_RESET;
            event.name = "UI_RESET";
            event.sender = this;
            // Passing this leaves the sender out of the dispatch; null sends it to every listener.
            service.dispatch(event, excludeSelf ? this : null);
        }
    }

    public void setupNavigation() {
        BottomNavigationView navigation = findViewById(R.id.bnv);
        navigation.inflateMenu(R.menu.bottom_nav);
    }

    /** Stops the countdowns of this screen when it goes. */
    public void cancelTimers() {
        for (TimerManager timer : timers) {
            timer.cancel();
        }
    }

    /** The keyboard's Done action, or Enter pressed. */
    public boolean isImeDone(int actionId, KeyEvent event) {
        // Enter counts only on ACTION_DOWN, so one key press acts once instead of on both down and
        // up.
        return actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }
}
