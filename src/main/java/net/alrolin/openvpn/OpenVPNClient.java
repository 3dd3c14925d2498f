/*
 * Runs the main VPN screen on top of BaseVpnActivity and OpenVPNService. Service events arrive
 * through onServiceBound, which replays the last stored status and message, and through
 * handleEvent for live events. Both paths go through applyStatus, which calls updateProfileView to
 * rebuild the profile, proxy, credential, timer and button widgets, then updates the status text,
 * progress bar and traffic counters. A connect request runs onClick, then prepareAndConnect for
 * the system VPN consent, then connectVpn, which starts the service with a CONNECT intent.
 * Autostart shares state across these calls: stateFlags, pendingProfile and autostartState. The
 * activity also loads a banner, two interstitials and a rewarded ad, and drives a TimerManager
 * countdown.
 */
package net.alrolin.openvpn;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import b.a.e.h.d_2;
import b.b.c.i;
import b.p.j;

import c.b.b.a.a.f;
import c.b.b.a.a.m;
import c.b.b.a.e.a.ht;
import c.b.b.a.e.a.lb0;
import c.b.b.a.e.a.ub0;
import c.b.b.a.e.a.up;
import c.b.b.a.e.a.xb0;
import c.b.b.c.a.e.g;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.vpn.client.AddTimeClickListener;
import app.vpn.client.AppSettings;
import app.vpn.client.AutostartFinishTask;
import app.vpn.client.BaseVpnActivity;
import app.vpn.client.ClientUtils;
import app.vpn.client.ConnectedAdCallback;
import app.vpn.client.CredentialStore;
import app.vpn.client.DeleteClickListener;
import app.vpn.client.ExitClickListener;
import app.vpn.client.FilePickerCallback;
import app.vpn.client.FinishClickListener;
import app.vpn.client.ImportAdCallback;
import app.vpn.client.NavigationListener;
import app.vpn.client.ProfileDeleteListener;
import app.vpn.client.ProfileImportCallback;
import app.vpn.client.ProxyStore;
import app.vpn.client.RenameProfileListener;
import app.vpn.client.ResolutionCallback;
import app.vpn.client.RewardedAdCallback;
import app.vpn.client.StateResetTask;
import app.vpn.client.StatsUpdateTask;
import app.vpn.client.TimeUpListener;
import app.vpn.client.ToastTask;
import app.vpn.client.UpdateCheckCallback;
import app.vpn.client.VpnPrepareCallback;
import app.vpn.client.VpnStartTask;
import app.vpn.client.timer.TimerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class OpenVPNClient extends BaseVpnActivity implements b.i.b.c_2.a_2, View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
    /**
     * Posts statsUpdateRunnable one second ahead. Only scheduleStatsUpdate and cancelStatsUpdate
     * touch it, and the first cancels before posting, so at most one refresh is queued.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Holds pendingRunnable. Connect clicks, spinner selections, profile rebuilds and
     * prepareAndConnect all call cancelPendingRunnable, which removes that runnable from this
     * handler.
     */
    public final Handler timerHandler = new Handler();
    /**
     * The result of this launcher goes to ProfileImportCallback. It is built as a field
     * initializer, so it exists before onCreate runs.
     */
    public final b.a.e.c_2<Intent> importProfileLauncher = x(new d_2(), new ProfileImportCallback(this));
    /**
     * Launcher whose result is handled by FilePickerCallback. Like the other launchers, it is
     * created while the activity is constructed.
     */
    public final b.a.e.c_2<String> permissionLauncher = x(new b.a.e.h.c_2(), new FilePickerCallback(this));
    public AppSettings settings;
    public NestedScrollView scrollView;
    public View profileGroup;
    public View proxyGroup;
    public View usernameGroup;
    public View passwordGroup;
    public View bytesGroup;
    public EditText usernameField;
    public EditText passwordField;
    public Spinner profileSpinner;
    public Spinner proxySpinner;
    public TextView statusView;
    public CircularProgressBar progressBar;
    public Button connectButton;
    public Button disconnectButton;
    public TextView durationView;
    public TextView bytesInView;
    public TextView bytesOutView;
    public View buttonGroup;
    /**
     * Parallel to inputGroups, by index: index 0 is the password, index 1 the username.
     * onEditorAction picks the field at the index of the first visible group, so both arrays must
     * keep the same order.
     */
    public TextView[] inputFields;
    public View[] inputGroups;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public CredentialStore passwordStore;
    public SharedPreferences appPrefs;
    public SharedPreferences.Editor prefsEditor;
    public View welcomeLayout;
    public TextView versionView;
    public c.b.b.c.a.a.b_2 updateManager;
    public c.b.b.a.a.z.a_2 interstitialAd;
    public c.b.b.a.a.z.a_2 secondInterstitialAd;
    public c.b.b.a.a.d0.a_2 rewardedAd;
    public TimerManager timerManager;
    public final TimerManager.Listener timerListener = new TimeUpListener(this);
    public View timerGroup;
    public TextView remainingTimeView;
    /**
     * Starts at 1. applyStatus sets it to 4 while the warning dialog is up. If a connect completes
     * during an autostart while it is 4, applyStatus copies autostartState into it instead of
     * posting AutostartFinishTask.
     */
    public int warningState = 1;
    /**
     * Values used here: 1 means no autostart in progress. updateProfileView sets 2 when it
     * auto-connects. onStart moves 2 to 3. onClick, or a connect with autostart_finish_on_connect
     * off, puts it back to 1.
     */
    public int autostartState = 1;
    /**
     * The connection state seen by the last updateProfileView call. A call whose state differs
     * from this rebuilds the widgets even without the reset flag.
     */
    public boolean isConnected = false;
    /**
     * Mirrors whether check_auto.txt exists in the app files directory. The file is written when a
     * profile needs a password and deleted for autologin profiles. While connected, this value
     * decides whether the timer group is shown.
     */
    public boolean checkAutoExists;
    public double latestVersion;
    public final Runnable statsUpdateRunnable = new StatsUpdateTask(this);
    /**
     * Bit 1 is set once the service is bound and bit 2 in onStart. handleAutostart only acts when
     * both are set, that is when the masked value is 3, so it works whichever event comes last.
     */
    public int stateFlags = 0;
    /**
     * When true, onDestroy calls disconnectVpn(true) before the activity goes away.
     */
    public boolean stopOnDestroy = false;
    /**
     * Name of a profile to connect to once the VPN is down. handleAutostart sets it.
     * updateProfileView consumes it only on a disconnected rebuild, and onClick clears it.
     */
    public String pendingProfile;
    /**
     * Launches the system VPN consent intent from prepareAndConnect. VpnPrepareCallback receives
     * the result.
     */
    public final b.a.e.c_2<Intent> vpnPrepareLauncher = x(new d_2(), new VpnPrepareCallback(this));
    public final Runnable pendingRunnable = new VpnStartTask(this);

    /**
     * Scales a byte count for display. The thresholds are decimal (1e12, 1e9, 1e6, 1000) but the
     * divisors are powers of 1024. For example, 1,500,000 passes the 1e6 test, is divided by
     * 1,048,576 and becomes "1.43MB", while 1000 gives "0.98KB". Long counters are widened to
     * float at the call site.
     */
    public static String formatBytes(float bytes) {
        String pattern = "%.0f";
        String unit;
        float divisor;
        if (bytes >= 1e12f) {
            unit = "TB";
            divisor = 1099511627776f;
        } else if (bytes >= 1e9f) {
            unit = "GB";
            divisor = 1073741824f;
        } else if (bytes >= 1e6f) {
            unit = "MB";
            divisor = 1048576f;
        } else if (bytes >= 1000f) {
            unit = "KB";
            divisor = 1024f;
        } else return String.format(Locale.ENGLISH, pattern, bytes);
        // Locale.ENGLISH keeps the decimal point as '.', whatever the device locale.
        return String.format(Locale.ENGLISH, "%.2f%s", (bytes / divisor), unit);
    }

    @Override
    public void onServiceBound() {
        // Records the binding. Autostart still waits for bit 2, which onStart sets.
        stateFlags |= 1;
        // The return value is ignored here. The call can still set pendingProfile or start a
        // disconnect, which the rebuild below or a later event picks up.
        handleAutostart(isServiceRunning());
        boolean connected = isServiceRunning();
        OpenVPNService svc = service;
        OpenVPNService.EventMsg messageEvent = null;
        OpenVPNService.EventMsg statusEvent;
        // The service's stored status event is reused unless it has been reset, so a freshly bound
        // screen shows the state the service is already in.
        if (svc != null && svc.lastStatusEvent != null && !svc.lastStatusEvent.isReset()) {
            statusEvent = svc.lastStatusEvent;
        } else {
            statusEvent = null;
        }
        // Stored events are replayed with suppressDialogs true, so TAP and tun error dialogs from
        // an earlier session are not shown again.
        if (statusEvent != null) applyStatus(statusEvent, true, connected, true);
        else {
            ArrayList<OpenVPNService.Profile> profiles = getProfiles();
            int numProfiles = profiles != null ? profiles.size() : 0;
            // With no profiles, the status line is hidden and the view is rebuilt with the reset
            // flag 65536. That path shows the welcome layout and the "no profiles" text.
            if (numProfiles <= 0) {
                statusView.setVisibility(8);
                updateProfileView(connected, 65536, null);
                updateProgress(0);
            } else {
                // With profiles but no stored status, a DISCONNECTED event is built on the spot
                // and applied, so the screen starts in the disconnected layout.
                statusEvent = new OpenVPNService.EventMsg();
                statusEvent.flags = 2;
                statusEvent.resId = com.misaki.toravpn.R.string.disconnected;
                statusEvent.name = "DISCONNECTED";
                statusEvent.info = "";
                applyStatus(statusEvent, true, connected, true);
            }
        }
        // The last message event is applied after the status event, so its text and progress
        // overwrite what the status event set.
        OpenVPNService current = service;
        if (current != null) {
            OpenVPNService.EventMsg last = current.lastMessageEvent;
            if (last != null && !last.isReset()) {
                messageEvent = current.lastMessageEvent;
            }
        }
        if (messageEvent != null) applyStatus(messageEvent, true, connected, true);
    }

    /**
     * Requests a rewarded ad with the given request. The anonymous loader clears rewardedAd on
     * failure. On success it stores the ad and attaches a RewardedAdCallback built from the
     * loader.
     */
    public final void loadAd(f adRequest) {
        c.b.b.a.a.d0.b_2 loadCallback = new RewardedAdLoader() {
            @Override
            public void a(m loadAdError) {
                OpenVPNClient.this.rewardedAd = null;
            }

            @Override
            public void b(Object loaded) {
                c.b.b.a.a.d0.a_2 ad = (c.b.b.a.a.d0.a_2) loaded;
                OpenVPNClient.this.rewardedAd = ad;
                ad.a(new RewardedAdCallback(this));
            }
        };
        b.p.m.e(this, "Context cannot be null.");
        b.p.m.e("YOUR_REWARDED_AD_UNIT_ID", "AdUnitId cannot be null.");
        b.p.m.e(adRequest, "AdRequest cannot be null.");
        b.p.m.e(loadCallback, "LoadCallback cannot be null.");
        ub0 loader = new ub0(this, "YOUR_REWARDED_AD_UNIT_ID");
        ht requestData = adRequest.a;
        try {
            lb0 remote = loader.a;
            // If the loader has no remote object, nothing is requested and neither loader callback
            // runs, so rewardedAd keeps its earlier value.
            if (remote != null) {
                remote.P1(up.a.a(loader.b, requestData), new xb0(loadCallback, loader));
            }
        } catch (RemoteException e) {
            c.b.b.a.b.k.d_2.T2("#007 Could not call remote method.", e);
        }
    }

    /**
     * Acts on the AUTOSTART_PROFILE_NAME intent extra once the service is bound and the activity
     * started. It returns true only when disconnected and the named profile exists; the caller
     * then rebuilds the view, which consumes pendingProfile and connects. If a different profile
     * is connected, it sets pendingProfile and disconnects, so the disconnected rebuild starts the
     * wanted one. If that profile is already connected, the extra is simply consumed.
     */
    public final boolean handleAutostart(boolean connected) {
        if ((stateFlags & 3) == 3) {
            Intent intent = getIntent();
            String profileName = intent.getStringExtra("net.alrolin.openvpn.AUTOSTART_PROFILE_NAME");
            if (profileName != null) {
                pendingProfile = null;
                // Removing the extra makes the second caller, onStart or onServiceBound, a no-op
                // for the same intent.
                intent.removeExtra("net.alrolin.openvpn.AUTOSTART_PROFILE_NAME");
                if (!connected) {
                    OpenVPNService.ProfileList profiles = getProfiles();
                    if (profiles != null && profiles.getByName(profileName) != null) {
                        pendingProfile = profileName;
                        return true;
                    } else {
                        // Unknown names produce a dialog and leave pendingProfile null.
                        showDialog(getStringRes(com.misaki.toravpn.R.string.profile_not_found), profileName, null);
                    }
                } else if (!getSelectedProfile().name.equals(profileName)) {
                    pendingProfile = profileName;
                    disconnectVpn(false);
                }
            }
        }
        return false;
    }

    /**
     * Flag meanings: replay is true for stored events from onServiceBound and false for live ones
     * from handleEvent. connected is whether the service runs. suppressDialogs hides the TAP and
     * tun error dialogs.
     */
    public final void applyStatus(OpenVPNService.EventMsg event, boolean replay, boolean connected, boolean suppressDialogs) {
        int flags = event.flags;
        // events sent by another receiver, or flagged as such, must not overwrite the saved profile
        if (event.sender != null && ((flags & 0x10) != 0 || event.sender != this)) {
            flags |= 0x20000;
        }
        // A live event without flag 8 and without a profile name only rebuilds for the core-thread
        // active and inactive messages, and then without the reset flag. Replays, events with flag
        // 8 and events naming a profile force a full rebuild through 65536.
        if (!replay && ((flags & 8) == 0 && event.profileName == null)) {
            int resId = event.resId;
            if (resId == com.misaki.toravpn.R.string.core_thread_active) {
                updateProfileView(true, flags, null);
            } else if (resId == com.misaki.toravpn.R.string.core_thread_inactive) {
                updateProfileView(false, flags, null);
            }
        } else {
            updateProfileView(connected, flags | 65536, event.profileName);
        }
        int resId = event.resId;
        if (resId == com.misaki.toravpn.R.string.connected) {
            // Scrolls the view back to the top once connected.
            scrollView.q(View.FOCUS_UP);
            // On connect, a second interstitial that is already loaded is passed this activity.
            // Otherwise a new one is requested with an empty request for later use.
            c.b.b.a.a.z.a_2 ad = secondInterstitialAd;
            if (ad != null) {
                ad.d(this);
            } else {
                f.a_2 builder = new f.a_2();
                loadSecondInterstitial(new f(builder));
            }
        } else if (resId == com.misaki.toravpn.R.string.tap_not_supported) {
            // The TAP and tun dialogs appear only for live events, because onServiceBound passes
            // suppressDialogs true.
            if (!suppressDialogs) {
                showDialog(getStringRes(com.misaki.toravpn.R.string.tap_unsupported_title), getStringRes(com.misaki.toravpn.R.string.tap_unsupported_error), null);
            }
        } else if (resId == com.misaki.toravpn.R.string.tun_iface_create) {
            if (!suppressDialogs) {
                showDialog(getStringRes(com.misaki.toravpn.R.string.tun_ko_title), getStringRes(com.misaki.toravpn.R.string.tun_ko_error), null);
            }
        } else if (resId == com.misaki.toravpn.R.string.warn_msg) {
            // The warning dialog is shown even on replay. While it is up, warningState 4 makes an
            // autostart finish wait, as the block at the end shows.
            warningState = 4;
            showDialog(getStringRes(com.misaki.toravpn.R.string.warning_title), event.info, new StateResetTask(this));
        }
        // Events with priority below 1 leave the status text alone. Connected shows only its own
        // string. Other events append their info, so "Connecting" with info "udp" shows as
        // "Connecting udp".
        if (event.priority >= 1) {
            if (event.resId == com.misaki.toravpn.R.string.connected) {
                showStatusText(event.resId);
                if (event.connInfo != null) {
                    settings.getBoolean("expand_stats", false);
                }
            } else if (event.info.length() > 0) {
                String str = String.format("%s %s", getStringRes(event.resId), event.info);
                statusView.setVisibility(0);
                statusView.setText(str);
            } else showStatusText(event.resId);
        }
        // updateProgress hides the bar for 0 and for 99 or more.
        updateProgress(event.progress);
        updateStats();
        // Finishes an autostart when the connection comes up. With autostart_finish_on_connect on,
        // and no warning dialog up, AutostartFinishTask runs 500 ms later. With the setting off,
        // the autostart state simply returns to 1.
        if (event.resId == com.misaki.toravpn.R.string.connected) {
            if (autostartState != 1) {
                if (settings.getBoolean("autostart_finish_on_connect", false)) {
                    if (warningState == 4) {
                        warningState = autostartState;
                    } else {
                        new Handler().postDelayed(new AutostartFinishTask(this), 500L);
                    }
                } else {
                    autostartState = 1;
                }
            }
        }
    }

    /**
     * Gathers everything a connect needs: the selected profile, proxy, credentials, protocol
     * settings and an optional http-proxy payload. It puts them into a CONNECT intent for
     * OpenVPNService. The username and password are saved per profile first, so updateProfileView
     * can prefill them next time.
     */
    public final void connectVpn() {
        OpenVPNService.ProfileList profiles = getProfiles();
        OpenVPNService.Profile active = profiles != null ? profiles.getByName(getSelectedProfileName()) : null;
        String certAlias;
        // An external-PKI profile with no alias is sent with the DISABLE_CLIENT_CERT alias. All
        // other profiles send a null alias.
        if (active != null && active.externalPki && active.epkiAlias == null) {
            certAlias = "DISABLE_CLIENT_CERT";
        } else certAlias = null;
        String selectedProfileName = getSelectedProfileName();
        String proxyName = null;
        // Visibility 0 is VISIBLE. The proxy is only read when updateProfileView showed the proxy
        // group, which happens only when disconnected and proxies exist.
        if (proxyGroup.getVisibility() == 0) {
            ProxyStore proxyStore = getProxyStore();
            if (proxyStore != null) proxyName = proxyStore.getCurrent(false);
        }
        String username = null;
        if (usernameGroup.getVisibility() == 0) {
            username = usernameField.getText().toString();
            // An empty username is sent as "" but not saved. The key built here is the one
            // updateProfileView reads back.
            if (username.length() > 0) {
                AppSettings appSettings = settings;
                SharedPreferences.Editor edit = appSettings.prefs.edit();
                edit.putString(appSettings.key(selectedProfileName, "username"), username);
                edit.apply();
            }
        }
        String password = null;
        if (passwordGroup.getVisibility() == 0) {
            password = passwordField.getText().toString();
            AppSettings appSettings = settings;
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            // The auth_password_save preference is written as false. The password is then still
            // encrypted into the CredentialStore, under the same "auth" key that updateProfileView
            // decrypts to prefill the field.
            edit.putBoolean(appSettings.key(selectedProfileName, "auth_password_save"), false);
            edit.apply();
            CredentialStore credentialStore = passwordStore;
            SharedPreferences.Editor edit2 = credentialStore.prefs.edit();
            String authKey = credentialStore.prefKey("auth", selectedProfileName);
            credentialStore.loadKey();
            String encrypted = null;
            // Encryption needs both a loaded key and a key store after loadKey. Without them
            // nothing is stored, but the plain password still goes into the intent.
            if (password != null && credentialStore.key != null && credentialStore.keyStore != null) {
                try {
                    Cipher cipher = Cipher.getInstance(credentialStore.transformation);
                    // With NO_WRAP the stored text has no line breaks.
                    cipher.init(Cipher.ENCRYPT_MODE, credentialStore.key, credentialStore.params);
                    byte[] cipherText = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
                    encrypted = Base64.encodeToString(cipherText, Base64.NO_WRAP);
                } catch (Exception e) {
                    Log.e("PasswordUtil", "en", e);
                    credentialStore.reset(true);
                }
            }
            if (encrypted != null) {
                edit2.putString(authKey, encrypted);
                edit2.apply();
            }
        }
        // The fields are cleared only after their values were copied into locals, so the intent
        // still carries them.
        usernameField.setText("");
        passwordField.setText("");
        String proto = settings.getString("vpn_proto");
        String ipv6 = settings.getString("ipv6");
        String connTimeout = settings.getString("conn_timeout");
        String compressionMode = settings.getString("compression_mode");
        durationView.setText("");
        bytesInView.setText("");
        bytesOutView.setText("");
        settings.getBoolean("expand_stats", false);
        // The payload flags are read through a second AppSettings instance, separate from the
        // settings field. Every flag defaults to false except USE_HOST.
        AppSettings app = new AppSettings(j.a(this));
        boolean f_pull = app.getBoolean("PULL_KEY", false);
        boolean f_redirect = app.getBoolean("REDIRECT_KEY", false);
        boolean f_onlinehost = app.getBoolean("ONLINE_HOST_KEY", false);
        boolean f_forwardhost = app.getBoolean("FORWARD_HOST_KEY", false);
        boolean f_forwardedfor = app.getBoolean("FORWARDED_FOR_KEY", false);
        boolean f_keepalive = app.getBoolean("KEEP_ALIVE_KEY", false);
        boolean f_googleDns = app.getBoolean("USE_DNS", false);
        boolean f_customDns = app.getBoolean("USE_DNS2", false);
        boolean f_headerhost = app.getBoolean("USE_HOST", true);
        boolean f_get = app.getBoolean("USE_GET", false);
        boolean f_post = app.getBoolean("USE_POST", false);
        boolean f_put = app.getBoolean("USE_PUT", false);
        boolean f_start = app.getBoolean("USEKEY_START", false);
        boolean f_upgradeInsecure2 = app.getBoolean("USE_FONT", false);
        boolean f_upgradeInsecure1 = app.getBoolean("USE_BACK", false);
        boolean f_HEAD = app.getBoolean("USE_HEAD", false);
        boolean f_TRACE = app.getBoolean("USE_TRACE", false);
        boolean f_OPTIONS = app.getBoolean("USE_OPTIONS", false);
        boolean f_PATCH = app.getBoolean("USE_PATCH", false);
        boolean f_PROPATCH = app.getBoolean("USE_PROPATCH", false);
        boolean f_DELETE = app.getBoolean("USE_DELETE", false);
        // A one-character string made from byte 34, the ASCII double quote. It wraps the request
        // lines below.
        String dq = new String(new byte[] {34});
        String userhost = app.getString("URL_HOST_KEY");
        // Used when USE_HOST is off, so the first payload line ends in two quotes.
        String emptyHost = dq + dq + "\n";
        String upgradeInsecure2 = "";
        if (f_upgradeInsecure2) {
            upgradeInsecure2 = "http-proxy-option EXT2 Upgrade-Insecure-Requests: 2\n";
        }
        String upgradeInsecure1 = "";
        if (f_upgradeInsecure1) {
            upgradeInsecure1 = "http-proxy-option EXT2 Upgrade-Insecure-Requests: 1\n";
        }
        String googleDns;
        if (f_googleDns) googleDns = "dhcp-option DNS 8.8.8.8\ndhcp-option DNS 8.8.4.4\n";
        else googleDns = "";
        String dns0;
        String dns1;
        if (f_customDns) {
            dns0 = "dhcp-option DNS " + app.getString("DNS_ONE") + "\n";
            dns1 = "dhcp-option DNS " + app.getString("DNS_TWO") + "\n";
        } else {
            dns0 = dns1 = "";
        }
        String pull;
        if (f_pull)
            pull = "pull\n";
        else pull = "";
        String redirectGateway = "";
        if (f_redirect) redirectGateway = "redirect-gateway def1\n";
        String onlineHost = "";
        if (f_onlinehost) onlineHost = "http-proxy-option EXT2 X-Online-Host: " + userhost + "\n";
        String forwardHost = "";
        if (f_forwardhost) forwardHost = "http-proxy-option EXT2 X-Forward-Host: " + userhost + "\n";
        String forwardedFor = "";
        if (f_forwardedfor) forwardedFor = "http-proxy-option EXT2 X-Forwarded-For: " + userhost + "\n";
        String keepAlive = "";
        if (f_keepalive) keepAlive = "http-proxy-option EXT2 Connection Keep-Alive\n";
        String headerHostPart = f_headerhost ? "Host: " + userhost + "\n" : emptyHost;
        String getRequest = "";
        if (f_get) getRequest = "http-proxy-option EXT2 " + dq + "GET http://" + userhost + " HTTP/1.0" + dq + "\n";
        String postRequest = "";
        if (f_post) postRequest = "http-proxy-option EXT2 " + dq + "POST http://" + userhost + " HTTP/1.0" + dq + "\n";
        String putRequest = "";
        if (f_put) putRequest = "http-proxy-option EXT2 " + dq + "PUT @" + userhost + " HTTP/1.0" + dq + "\n";
        String headRequest = "";
        if (f_HEAD) headRequest = "http-proxy-option EXT2 " + dq + "HEAD @" + userhost + " HTTP/1.0" + dq + "\n";
        String traceRequest = "";
        if (f_TRACE) traceRequest = "http-proxy-option EXT2 " + dq + "TRACE @" + userhost + " HTTP/1.0" + dq + "\n";
        String optionsRequest = "";
        if (f_OPTIONS) optionsRequest = "http-proxy-option EXT2 " + dq + "OPTIONS @" + userhost + " HTTP/1.0" + dq + "\n";
        String patchRequest = "";
        if (f_PATCH)
            patchRequest = "http-proxy-option EXT2 " + dq + "PATCH @" + userhost + " HTTP/1.0" + dq + "\n";
        String propatchRequest = "";
        if (f_PROPATCH)
            propatchRequest = "http-proxy-option EXT2 " + dq + "PROPATCH @" + userhost + " HTTP/1.0" + dq + "\n";
        String deleteRequest = "";
        if (f_DELETE)
            deleteRequest = "http-proxy-option EXT2 " + dq + "DELETE @" + userhost + " HTTP/1.0" + dq + "\n";
        String content = null;

        // The payload, including the DNS, pull and redirect lines, is built only when USEKEY_START
        // is on. Otherwise CONTENT is null. For example, with only USE_HOST on and host "h", the
        // result is "http-proxy-option EXT2 Host: h\n\n".
        if (f_start) {
            content = "http-proxy-option EXT2 " + headerHostPart + getRequest + postRequest + putRequest + headRequest + traceRequest + optionsRequest + patchRequest + propatchRequest + deleteRequest + onlineHost + forwardHost + forwardedFor + keepAlive + upgradeInsecure2 + upgradeInsecure1 + googleDns + dns0 + dns1 + pull + redirectGateway + "\n";
        }
        // Proxy credentials, server, response and private-key password are sent as null.
        // CACHE_PASSWORD is false, and the proxy credential dialog is allowed.
        Intent intent = new Intent(this, OpenVPNService.class).setAction("net.alrolin.openvpn.CONNECT").putExtra("net.alrolin.openvpn.PROFILE", selectedProfileName).putExtra("net.alrolin.openvpn.GUI_VERSION", "com.example.toravpn 1.0.7-17").putExtra("net.alrolin.openvpn.PROXY_NAME", proxyName).putExtra("net.alrolin.openvpn.PROXY_USERNAME", (String) null).putExtra("net.alrolin.openvpn.CONTENT", content).putExtra("net.alrolin.openvpn.PROXY_PASSWORD", (String) null).putExtra("net.alrolin.openvpn.PROXY_ALLOW_CREDS_DIALOG", true).putExtra("net.alrolin.openvpn.SERVER", (String) null).putExtra("net.alrolin.openvpn.PROTO", proto).putExtra("net.alrolin.openvpn.IPv6", ipv6).putExtra("net.alrolin.openvpn.CONN_TIMEOUT", connTimeout).putExtra("net.alrolin.openvpn.USERNAME", username).putExtra("net.alrolin.openvpn.PASSWORD", password).putExtra("net.alrolin.openvpn.CACHE_PASSWORD", false).putExtra("net.alrolin.openvpn.PK_PASSWORD", (String) null).putExtra("net.alrolin.openvpn.RESPONSE", (String) null).putExtra("net.alrolin.openvpn.EPKI_ALIAS", certAlias).putExtra("net.alrolin.openvpn.COMPRESSION_MODE", compressionMode);

        OpenVPNService svc = service;
        if (svc != null) {
            // Removing before addFirst keeps one entry for this activity and puts it at the head
            // of the service's listener deque.
            svc.listeners.remove(this);
            svc.listeners.addFirst(this);
        }

        // The service receives the CONNECT action and all the extras from this intent.
        startService(intent);
    }

    /**
     * With exactly one profile, its name is returned whatever the spinner shows. With several, the
     * spinner's selection is returned. With none, or a null selection, it returns
     * "UNDEFINED_PROFILE".
     */
    public final String getSelectedProfileName() {
        ArrayList profiles = getProfiles();
        String name = null;
        if (profiles != null) {
            int count = profiles.size();
            if (count > 0) {
                if (count == 1) {
                    name = ((OpenVPNService.Profile) profiles.get(0)).name;
                } else { // Multiple profiles
                    name = ClientUtils.getSelected(profileSpinner);
                }
            }
        }
        if (name == null) name = "UNDEFINED_PROFILE";
        return name;
    }

    /**
     * Refreshes the duration and byte counters, only while the service is running. The values come
     * from the service's connect time and its client's transport stats. A service that is not
     * connected shows 0:00:00 and zero bytes.
     */
    public final void updateStats() {
        if (isServiceRunning()) {
            OpenVPNService svc = service;
            OpenVPNService.ConnectionStats stats;
            if (svc != null) {
                stats = new OpenVPNService.ConnectionStats();
                ClientAPI_TransportStats transportStats = svc.client.transport_stats();
                if (svc.connected) {
                    // The cast applies to the millisecond difference before dividing by 1000. For
                    // example, 3,725,000 ms becomes 3725 s, which the format below prints as
                    // "1:02:05". A negative result from clock skew is clamped to 0.
                    stats.duration = (int) (SystemClock.elapsedRealtime() - svc.connectTime) / 1000;
                    if (stats.duration < 0) stats.duration = 0;
                    stats.bytesIn = transportStats.getBytesIn();
                    stats.bytesOut = transportStats.getBytesOut();
                    transportStats.getLastPacketReceived();
                } else {
                    stats.duration = 0;
                    stats.bytesIn = 0L;
                    stats.bytesOut = 0L;
                }
            } else stats = null;
            durationView.setText(String.format("%d:%02d:%02d", stats.duration / 3600, stats.duration / 60 % 60, stats.duration % 60));
            bytesInView.setText(formatBytes(stats.bytesIn));
            bytesOutView.setText(formatBytes(stats.bytesOut));
        }
    }

    /**
     * Asks the system for VPN consent before connecting. VpnService.prepare returns null when
     * consent is already given, and then connectVpn runs at once. Otherwise the consent screen is
     * launched, and VpnPrepareCallback handles what follows.
     */
    public final void prepareAndConnect() {
        cancelPendingRunnable();
        Intent prepareIntent = VpnService.prepare(this);
        TimerManager timer = timerManager;
        boolean f_check = checkAutoExists;
        // Throws if timerManager is still null. It is created in onCreate, so this must not run
        // earlier.
        Objects.requireNonNull(timer);
        if (!f_check) {
            System.currentTimeMillis();
        }
        if (prepareIntent != null) {
            try {
                vpnPrepareLauncher.a(prepareIntent, null);
            } catch (ActivityNotFoundException e) {
                showDialog(getStringRes(com.misaki.toravpn.R.string.vpn_permission_dialog_missing_title),
                        getStringRes(com.misaki.toravpn.R.string.vpn_permission_dialog_missing_text), null);
            }
        } else {
            connectVpn();
        }
    }

    /**
     * Rebuilds the profile-dependent widgets when flags contain 65536 or the connection state
     * changed since the last call. Flag 0x20000 stops the chosen profile from being saved as the
     * "profile" preference. Flag 0x40000 takes the profile from the spinner. isConnected is
     * updated at the end, and a pending autostart connects if the rebuild allowed it.
     */
    public final void updateProfileView(boolean connected, int flags, String profileName) {
        // time_service defaults to true. The first rebuild that finds profiles adds 3,600,000 ms
        // (one hour) to the timer and then writes false, so the grant happens once.
        boolean f_time = appPrefs.getBoolean("time_service", true);
        cancelPendingRunnable();
        int resetFlag = flags & 65536;
        boolean autoConnect = false;
        if ((resetFlag != 0) || (connected != isConnected)) {
            usernameField.setText("");
            passwordField.setText("");
            String requestedName;
            // pendingProfile is consumed only on a disconnected rebuild, where it becomes the
            // requested name and arms an auto-connect. While connected it is kept for a later
            // rebuild.
            if (!connected && pendingProfile != null) {
                requestedName = pendingProfile;
                pendingProfile = null;
                autoConnect = true;
            } else {
                requestedName = profileName;
                autoConnect = false;
            }
            OpenVPNService.Profile profile;
            OpenVPNService.ProfileList profiles = getProfiles();
            if ((profiles != null) && (profiles.size() > 0)) {
                String[] names = new String[profiles.size()];
                int index = 0;
                while (index < profiles.size()) {
                    names[index] = profiles.get(index).name;
                    index++;
                }
                ClientUtils.setItems(this, profileSpinner, names);
                // source records where the profile came from: 1 no choice yet, 2 the connected
                // profile, 3 the requested name, 4 the saved preference, 5 the spinner, 6 the
                // first profile. Each fallback below only runs if the earlier one found nothing.
                int source;
                if (connected) {
                    profile = getSelectedProfile();
                    source = 2;
                } else {
                    profile = null;
                    source = 1;
                }
                if ((profile == null) && (requestedName != null)) {
                    source = 3;
                    profile = profiles.getByName(requestedName);
                    // An unknown requested name cancels the auto-connect, and the lookup falls
                    // through to the spinner or the preference.
                    if (profile == null) {
                        autoConnect = false;
                    }
                }
                if (profile == null) {
                    if ((flags & 0x40000) != 0) {
                        profile = profiles.getByName(ClientUtils.getSelected(profileSpinner));
                        source = 5;
                    } else {
                        profile = profiles.getByName(settings.getString("profile"));
                        source = 4;
                    }
                }
                if (profile == null) {
                    source = 6;
                    profile = profiles.get(0);
                }
                // The choice is saved, and listeners notified, unless it was read from that same
                // preference or the event carried 0x20000. For example, onItemSelected passes
                // 327680 (0x10000 plus 0x40000), which sets source 5 and saves it.
                if ((source != 4) && ((flags & 0x20000) == 0)) {
                    AppSettings appSettings = settings;
                    String name = profile.name;
                    SharedPreferences.Editor edit = appSettings.prefs.edit();
                    edit.putString("profile", name);
                    edit.apply();
                    notifyPrefsChanged(true);
                }
                // When the spinner supplied the profile, it already shows it, so it is not
                // reselected.
                if (source != 5) {
                    ClientUtils.select(profileSpinner, profile.name);
                }
                // NO_FILE records whether any profile exists, true here and false in the else
                // branch. commit writes it synchronously.
                prefsEditor.putBoolean("NO_FILE", true).commit();
                welcomeLayout.setVisibility(8);
                profileGroup.setVisibility(0);
                // The profile cannot be switched while connected.
                profileSpinner.setEnabled(!connected);
                if (f_time) {
                    timerManager.addTime(3600000L, false);
                    timerManager.attach(remainingTimeView, timerListener);
                    prefsEditor.putBoolean("time_service", false).commit();
                }
            } else {
                prefsEditor.putBoolean("NO_FILE", false).commit();
                welcomeLayout.setVisibility(0);
                profileGroup.setVisibility(8);
                profile = null;
            }
            if (profile != null) {
                // A forced rebuild drops any stored challenge from the profile.
                if (resetFlag != 0) {
                    profile.challenge = null;
                }
                ProxyStore proxyStore = getProxyStore();
                // The proxy list is shown only while disconnected and when proxies exist. The
                // names array has one spare slot for the "none" entry, so two proxies give [p1,
                // p2, none].
                if (!connected && proxyStore.proxies.size() > 0) {
                    Spinner spinner = proxySpinner;
                    int size = proxyStore.proxies.size();
                    String[] proxyNames = proxyStore.proxies.keySet().toArray(new String[size + 1]);
                    proxyNames[size] = proxyStore.noneName;
                    ClientUtils.setItems(this, spinner, proxyNames);
                    String currentProxy = proxyStore.getCurrent(true);
                    if (currentProxy != null) {
                        ClientUtils.select(proxySpinner, currentProxy);
                    }
                    proxyGroup.setVisibility(0);
                } else {
                    proxyGroup.setVisibility(8);
                }
                EditText focusField;
                if (connected) {
                    usernameGroup.setVisibility(8);
                    passwordGroup.setVisibility(8);
                    focusField = null;
                } else {
                    boolean hasLockedUsername;
                    // The username row is hidden for autologin profiles without a locked username,
                    // and for profiles that skip credentials. A locked username is shown
                    // read-only. Otherwise the field is editable and prefilled from the saved
                    // username, or it becomes the focus target.
                    if (profile.lockedUsername.length() > 0) {
                        hasLockedUsername = true;
                    } else {
                        hasLockedUsername = false;
                    }
                    boolean autologin = profile.autologin;
                    boolean skipCredentials = profile.skipsCredentials();
                    if (autologin && !hasLockedUsername || skipCredentials) {
                        usernameGroup.setVisibility(8);
                        focusField = null;
                    } else {
                        if (hasLockedUsername) {
                            usernameField.setText(profile.lockedUsername);
                            EditText field = usernameField;
                            field.setEnabled(false);
                            field.setFocusable(false);
                            field.setFocusableInTouchMode(false);
                            focusField = null;
                        } else {
                            EditText field = usernameField;
                            field.setEnabled(true);
                            field.setFocusable(true);
                            field.setFocusableInTouchMode(true);
                            AppSettings appSettings = settings;
                            String name = profile.name;
                            Objects.requireNonNull(appSettings);
                            String savedUsername = null;
                            try {
                                savedUsername = appSettings.prefs.getString(appSettings.key(name, "username"), null);
                            } catch (ClassCastException e) {
                            }
                            if (savedUsername == null) {
                                focusField = usernameField;
                            } else {
                                usernameField.setText(savedUsername);
                                focusField = null;
                            }
                        }
                        usernameGroup.setVisibility(0);
                    }
                    // Profiles that need a password stop and hide the timer, and write
                    // check_auto.txt with {"check_auto":"ok"}. Write errors are ignored, which is
                    // why checkAutoExists is then read from the disk rather than assumed.
                    if (!autologin && !skipCredentials) {
                        timerGroup.setVisibility(8);
                        timerManager.cancel();
                        try {
                            File file_write = new File(getFilesDir(), "check_auto.txt");
                            JSONObject json_write = new JSONObject().put("check_auto", "ok");
                            ClientUtils.writeFile(this, file_write.getName(), json_write.toString());
                        } catch (Exception e) {
                        }
                        checkAutoExists = new File(getFilesDir(), "check_auto.txt").exists();
                        passwordGroup.setVisibility(0);
                        CredentialStore credentialStore = passwordStore;
                        String name = profile.name;
                        Objects.requireNonNull(credentialStore);
                        String savedPassword;
                        try {
                            // A stored value that is not a string resets the whole credential
                            // store, and no password is prefilled.
                            savedPassword = credentialStore.decrypt(credentialStore.prefs.getString(credentialStore.prefKey("auth", name), null));
                        } catch (ClassCastException e) {
                            Log.d("PasswordUtil", "get() class cast exception");
                            credentialStore.reset(true);
                            savedPassword = null;
                        }
                        // A saved password fills the field. Otherwise the password field takes
                        // focus, unless the username field already claimed it.
                        if (savedPassword != null) {
                            passwordField.setText(savedPassword);
                        } else if (focusField == null) {
                            focusField = passwordField;
                        }
                    } else {
                        passwordGroup.setVisibility(8);
                        // Autologin and credential-free profiles remove the marker file. They
                        // refresh checkAutoExists from the disk and show the running timer.
                        if (checkAutoExists) {
                            boolean deleted = new File(getFilesDir(), "check_auto.txt").delete();
                            Log.d("TAG", "Remove file path: " + deleted);
                            checkAutoExists = new File(getFilesDir(), "check_auto.txt").exists();
                        }
                        timerGroup.setVisibility(0);
                        timerManager.attach(remainingTimeView, timerListener);
                    }
                }
                buttonGroup.setVisibility(0);
                if (connected) {
                    bytesGroup.setVisibility(0);
                    connectButton.setVisibility(8);
                    disconnectButton.setVisibility(0);
                    // While connected, the timer is shown only when no marker file exists, that
                    // is, for profiles that need no password.
                    if (!checkAutoExists) {
                        timerGroup.setVisibility(0);
                        timerManager.attach(remainingTimeView, timerListener);
                    } else timerGroup.setVisibility(8);
                } else {
                    bytesGroup.setVisibility(8);
                    connectButton.setVisibility(0);
                    disconnectButton.setVisibility(8);
                }
                // An empty field that needs typing cancels any auto-connect, so an autostart
                // cannot run without the user's input.
                if (focusField != null) {
                    autoConnect = false;
                }
                // With auto_keyboard on, the keyboard opens for the focus field. With no focus
                // field, it is hidden from every input field.
                boolean toggle = settings.getBoolean("auto_keyboard", false);
                if (focusField != null) {
                    focusField.requestFocus();
                    if (toggle) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(focusField, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                } else {
                    scrollView.requestFocus();
                    if (toggle) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            TextView[] fields = inputFields;
                            int length = fields.length;
                            int idx = 0;
                            while (idx < length) {
                                TextView field = fields[idx];
                                imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
                                idx++;
                            }
                        }
                    }
                }
            } else {
                proxyGroup.setVisibility(8);
                usernameGroup.setVisibility(8);
                passwordGroup.setVisibility(8);
                bytesGroup.setVisibility(8);
                buttonGroup.setVisibility(8);
                showStatusText(com.misaki.toravpn.R.string.no_profiles_loaded);
            }
            // Traffic counters only tick while connected.
            if (connected) {
                scheduleStatsUpdate();
            } else {
                cancelStatsUpdate();
            }
        }
        // Recorded after the rebuild, so the next call compares against this state.
        isConnected = connected;
        // The auto-connect marks autostartState 2 and runs the consent-and-connect path. onStart
        // later turns 2 into 3.
        if ((autoConnect) && (!connected)) {
            autostartState = 2;
            prepareAndConnect();
        }
    }

    /**
     * Item ids are the string resource ids that addMenuItem uses as both id and title. Keys come
     * from the MENU_KEY extra. Every handled item returns true, even when its key or store is
     * missing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String key;
        int itemId = item.getItemId();
        switch (itemId) {
            case com.misaki.toravpn.R.string.profile_context_cancel:
            case com.misaki.toravpn.R.string.proxy_context_cancel:
                return true;
            case com.misaki.toravpn.R.string.proxy_context_delete:
                key = getMenuKey(item);
                ProxyStore store = getProxyStore();
                i.a_2 builder = new i.a_2(this, com.misaki.toravpn.R.style.CustomDialog);
                builder.a.d = key;
                builder.b(com.misaki.toravpn.R.string.proxy_delete_confirm_title);
                builder.d(com.misaki.toravpn.R.string.proxy_delete_confirm_yes, new DeleteClickListener(this, store, key));
                builder.c(com.misaki.toravpn.R.string.proxy_delete_confirm_cancel, null);
                builder.f();
                return true;
            case com.misaki.toravpn.R.string.proxy_context_edit:
                key = getMenuKey(item);
                if (key == null) {
                    return true;
                }
                startActivity(new Intent(this, OpenVPNAddProxy.class)
                        .putExtra("net.alrolin.openvpn.PROXY_NAME", key));
                return true;
            case com.misaki.toravpn.R.string.profile_context_menu_delete:
                key = getMenuKey(item);
                if (key == null) {
                    return true;
                }
                // The same ProfileDeleteListener receives both the confirm and the cancel button.
                ProfileDeleteListener deleteListener = new ProfileDeleteListener(this, key);
                i.a_2 dialog = new i.a_2(this, com.misaki.toravpn.R.style.CustomDialog);
                dialog.a.d = key;
                dialog.b(com.misaki.toravpn.R.string.delete_profile_confirm_title);
                dialog.d(com.misaki.toravpn.R.string.delete_profile_confirm_yes, deleteListener);
                dialog.c(com.misaki.toravpn.R.string.delete_profile_confirm_cancel, deleteListener);
                dialog.f();
                return true;
            case com.misaki.toravpn.R.string.profile_context_menu_change_profile:
                profileSpinner.performClick();
                return true;
            case com.misaki.toravpn.R.string.proxy_context_change_proxy:
                proxySpinner.performClick();
                return true;
            case com.misaki.toravpn.R.string.profile_context_forget_creds:
                OpenVPNService.ProfileList profiles = getProfiles();
                if (profiles == null) {
                    return true;
                }
                String key2 = getMenuKey(item);
                OpenVPNService.Profile profile = profiles.getByName(key2);
                if (profile == null) {
                    return true;
                }
                key = profile.name;
                // Forgetting credentials removes both the "pk" and the "auth" entries. The forced
                // rebuild that follows empties the password field.
                passwordStore.remove("pk", key);
                passwordStore.remove("auth", key);
                updateProfileView(isServiceRunning(), 65536, null);
                return true;
            case com.misaki.toravpn.R.string.profile_context_menu_rename:
                key = getMenuKey(item);
                if (key == null) {
                    return true;
                }
                View layout = getLayoutInflater().inflate(com.misaki.toravpn.R.layout.rename_profile_dialog, null);
                EditText et = layout.findViewById(com.misaki.toravpn.R.id.rename_profile_name);
                et.setText(key);
                et.selectAll();
                i.a_2 db2 = new i.a_2(this, com.misaki.toravpn.R.style.CustomDialog);
                db2.e(com.misaki.toravpn.R.string.rename_profile_title);
                db2.a.o = layout;
                db2.d(com.misaki.toravpn.R.string.rename_profile_yes, new RenameProfileListener(this, key, et));
                db2.c(com.misaki.toravpn.R.string.rename_profile_cancel, null);
                db2.f();
                return true;
            case com.misaki.toravpn.R.string.proxy_context_forget_creds:
                key = getMenuKey(item);
                ProxyStore proxyStore = getProxyStore();
                if (proxyStore == null) {
                    return true;
                }
                // Only an existing entry is blanked and marked dirty, but save runs either way.
                ProxyStore.Entry st = proxyStore.get(key);
                if (st != null) {
                    st.password = "";
                    st.username = "";
                    proxyStore.dirty = true;
                }
                proxyStore.save();
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the preference stores, writes the defaults that are missing, binds the views and
     * listeners, and starts the ad loads and the timer. Each default is written only when its key
     * is absent, so user choices persist across launches.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        settings = new AppSettings(j.a(this));
        passwordStore = new CredentialStore(j.a(this));
        appPrefs = j.a(this);
        prefsEditor = appPrefs.edit();
        AppSettings appSettings = settings;
        if (!appSettings.prefs.contains("vpn_proto")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putString("vpn_proto", "adaptive");
            edit.apply();
        }
        appSettings = settings;
        if (!appSettings.prefs.contains("ipv6")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putString("ipv6", "default");
            edit.apply();
        }
        appSettings = settings;
        if (!appSettings.prefs.contains("conn_timeout")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putString("conn_timeout", "60");
            edit.apply();
        }
        appSettings = settings;
        if (!appSettings.prefs.contains("compression_mode")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putString("compression_mode", "yes");
            edit.apply();
        }
        appSettings = settings;
        if (!appSettings.prefs.contains("tls_version_min_override")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putString("tls_version_min_override", "default");
            edit.apply();
        }
        appSettings = settings;
        if (!appSettings.prefs.contains("auto_keyboard")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putBoolean("auto_keyboard", true);
            edit.apply();
        }
        appSettings = settings;
        if (!appSettings.prefs.contains("google_dns_fallback")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putBoolean("google_dns_fallback", true);
            edit.apply();
        }
        appSettings = settings;
        if (!appSettings.prefs.contains("autostart_finish_on_connect")) {
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            edit.putBoolean("autostart_finish_on_connect", true);
            edit.apply();
        }
        setContentView(com.misaki.toravpn.R.layout.layout_main);
        // This policy allows disk and network access on the main thread, where updateProfileView
        // writes and deletes check_auto.txt.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        scrollView = findViewById(com.misaki.toravpn.R.id.main_scroll_view);
        profileGroup = findViewById(com.misaki.toravpn.R.id.profile_group);
        proxyGroup = findViewById(com.misaki.toravpn.R.id.proxy_group);
        usernameGroup = findViewById(com.misaki.toravpn.R.id.username_group);
        passwordGroup = findViewById(com.misaki.toravpn.R.id.password_group);
        bytesGroup = findViewById(com.misaki.toravpn.R.id.bytes_group);
        buttonGroup = findViewById(com.misaki.toravpn.R.id.button_group);
        profileSpinner = findViewById(com.misaki.toravpn.R.id.profile);
        proxySpinner = findViewById(com.misaki.toravpn.R.id.proxy);
        usernameField = findViewById(com.misaki.toravpn.R.id.username);
        passwordField = findViewById(com.misaki.toravpn.R.id.password);
        statusView = findViewById(com.misaki.toravpn.R.id.status);
        progressBar = findViewById(com.misaki.toravpn.R.id.progress);
        connectButton = findViewById(com.misaki.toravpn.R.id.connect);
        disconnectButton = findViewById(com.misaki.toravpn.R.id.disconnect);
        durationView = findViewById(com.misaki.toravpn.R.id.duration);
        bytesInView = findViewById(com.misaki.toravpn.R.id.bytes_in);
        bytesOutView = findViewById(com.misaki.toravpn.R.id.bytes_out);
        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        profileSpinner.setOnItemSelectedListener(this);
        proxySpinner.setOnItemSelectedListener(this);
        registerForContextMenu(profileSpinner);
        registerForContextMenu(proxySpinner);
        usernameField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);
        // Password first, then username, in both arrays. onEditorAction depends on this shared
        // order.
        inputGroups = new View[]{passwordGroup, usernameGroup};
        inputFields = new EditText[]{passwordField, usernameField};
        welcomeLayout = findViewById(com.misaki.toravpn.R.id.layout_welcome);
        setupNavigation();
        BottomNavigationView bnv = findViewById(com.misaki.toravpn.R.id.bnv);
        bnv.setOnNavigationItemSelectedListener(new NavigationListener(this));
        Toolbar toolbar = findViewById(com.misaki.toravpn.R.id.toolbar);
        H(toolbar);
        findViewById(com.misaki.toravpn.R.id.appBar).bringToFront();
        versionView = findViewById(com.misaki.toravpn.R.id.version_config);
        // The version label reads the file_version preference and shows "0.0" when it is unset.
        versionView.setText(String.format("%s %s", getString(com.misaki.toravpn.R.string.top_version),
                appPrefs.getString("file_version", "0.0")));
        AdView adView = findViewById(com.misaki.toravpn.R.id.adView);
        f.a_2 requestBuilder = new f.a_2();
        // One request object is shared by the banner, both interstitials and the rewarded ad.
        f adrequest = new f(requestBuilder);
        adView.a(adrequest);
        loadFirstInterstitial(adrequest);
        loadSecondInterstitial(adrequest);
        // Seeds checkAutoExists from the disk before any rebuild reads it.
        File checkFile = new File(getFilesDir(), "check_auto.txt");
        checkAutoExists = checkFile.exists();
        // Created here, before prepareAndConnect can require it.
        timerManager = new TimerManager(this);
        timerGroup = findViewById(com.misaki.toravpn.R.id.timer_group);
        remainingTimeView = findViewById(com.misaki.toravpn.R.id.tvRemainingTime);
        findViewById(com.misaki.toravpn.R.id.btnAddTime).setOnClickListener(new AddTimeClickListener(this));
        loadAd(adrequest);
    }

    /**
     * Builds long-press menus for the two spinners, and only while the service is not running.
     * Items that cannot apply are added disabled rather than left out: change is enabled only with
     * more than one entry, and edit and delete are disabled for the "none" proxy.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int viewId = v.getId();
        if (!isServiceRunning() && viewId == com.misaki.toravpn.R.id.profile) {
            OpenVPNService.ProfileList profiles = getProfiles();
            OpenVPNService.Profile profile = profiles != null ?
                    profiles.getByName(getSelectedProfileName()) : null;
            if (profile != null) {
                String name = profile.name;
                menu.setHeaderTitle(name);
                ArrayAdapter adapter = (ArrayAdapter) profileSpinner.getAdapter();
                addMenuItem(menu, com.misaki.toravpn.R.string.profile_context_menu_change_profile,
                        (adapter == null ? 0 : adapter.getCount()) > 1, null);
                addMenuItem(menu, com.misaki.toravpn.R.string.profile_context_menu_delete, true, name);
                addMenuItem(menu, com.misaki.toravpn.R.string.profile_context_menu_rename, true, name);
                addMenuItem(menu, com.misaki.toravpn.R.string.profile_context_forget_creds, true, name);
            } else {
                menu.setHeaderTitle(com.misaki.toravpn.R.string.profile_context_none_selected);
            }
            addMenuItem(menu, com.misaki.toravpn.R.string.profile_context_cancel, true, null);
        } else if (!isServiceRunning() && viewId == com.misaki.toravpn.R.id.proxy) {
            ProxyStore proxyStore = getProxyStore();
            if (proxyStore != null) {
                String name2 = proxyStore.getCurrent(true);
                boolean f_manual = proxyStore.isNone(name2);
                menu.setHeaderTitle(name2);
                ArrayAdapter adapter2 = (ArrayAdapter) proxySpinner.getAdapter();
                addMenuItem(menu, com.misaki.toravpn.R.string.proxy_context_change_proxy,
                        (adapter2 == null ? 0 : adapter2.getCount()) > 1, null);
                addMenuItem(menu, com.misaki.toravpn.R.string.proxy_context_edit, !f_manual, name2);
                addMenuItem(menu, com.misaki.toravpn.R.string.proxy_context_delete, !f_manual, name2);
                ProxyStore.Entry entry = proxyStore.get(name2);
                // Forget-credentials for a proxy is enabled only when that proxy has a non-empty
                // stored password.
                addMenuItem(menu, com.misaki.toravpn.R.string.proxy_context_forget_creds,
                        entry != null && entry.password.length() > 0, name2);
            } else {
                menu.setHeaderTitle(com.misaki.toravpn.R.string.proxy_context_none_selected);
            }
            addMenuItem(menu, com.misaki.toravpn.R.string.proxy_context_cancel, true, null);
        }
    }

    /**
     * The title resource also serves as the item id, which is what onContextItemSelected switches
     * on. A non-null key rides along as the MENU_KEY extra that getMenuKey reads back.
     */
    public final void addMenuItem(ContextMenu contextMenu, int titleRes, boolean enabled, String key) {
        MenuItem item = contextMenu.add(0, titleRes, 0, titleRes)
                .setEnabled(enabled);
        if (key != null) {
            item.setIntent(new Intent().putExtra("net.alrolin.openvpn.MENU_KEY", key));
        }
    }

    /**
     * Stops the stats refresh and the timers. It disconnects only when stopOnDestroy is set;
     * otherwise the VPN keeps running after the activity ends.
     */
    @Override
    public void onDestroy() {
        cancelStatsUpdate();
        cancelTimers();
        if (stopOnDestroy) {
            disconnectVpn(true);
        }
        super.onDestroy();
    }

    /**
     * Handles only the first visible field in the order password, username. With both rows shown,
     * the username's action returns false and only the password's Done connects. Done connects
     * only while the connect button is visible.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        TextView focusedField = null;
        for (int i = 0; i < inputGroups.length; i++) {
            if (inputGroups[i].getVisibility() == 0) {
                focusedField = inputFields[i];
                break;
            }
        }
        if (v != focusedField) return false;
        if (isImeDone(actionId, event) && connectButton.getVisibility() == 0) {
            onClick(connectButton);
        }
        return true;
    }

    /**
     * A profile choice rebuilds with 327680, that is 0x10000 to force the rebuild plus 0x40000 to
     * take the profile from the spinner. A proxy choice stores the selected name as the current
     * proxy, saves it and notifies listeners.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        cancelPendingRunnable();
        int parentId = parent.getId();
        if (parentId == com.misaki.toravpn.R.id.profile) {
            updateProfileView(isServiceRunning(), 327680, null);
        } else if (parentId == com.misaki.toravpn.R.id.proxy) {
            ProxyStore proxyStore = getProxyStore();
            if (proxyStore != null) {
                ArrayAdapter adapter = (ArrayAdapter) proxySpinner.getAdapter();
                String proxyName = adapter != null ? (String) adapter.getItem(position) : null;
                proxyStore.setCurrent(proxyName);
                proxyStore.save();
                notifyPrefsChanged(true);
            }
        }
    }

    /**
     * Each resume registers a ResolutionCallback listener on the update manager's task.
     */
    @Override
    public void onResume() {
        super.onResume();
        // updateManager is assigned in onStart, which runs before onResume.
        c.b.b.c.a.e.m task = updateManager.a();
        ResolutionCallback callback = new ResolutionCallback(this);
        Objects.requireNonNull(task);
        Executor executor = c.b.b.c.a.e.c_2.a;
        task.b.a(new g(executor, callback));
        task.b();
    }

    /**
     * Creates the update component once per process under the ClientUtils lock, using the
     * application context when available, and registers UpdateCheckCallback. Then it marks the
     * activity started for autostart. An auto-connect begun before a stop moves from state 2 to 3.
     * Stats resume if the service runs. A true result from handleAutostart forces a rebuild, which
     * consumes pendingProfile and connects.
     */
    @Override
    public void onStart() {
        super.onStart();
        c.b.b.c.a.a.d_2 updateComponent;
        synchronized (ClientUtils.class) {
            if (ClientUtils.updateComponent == null) {
                Context applicationContext = getApplicationContext();
                c.b.b.c.a.a.i module = new c.b.b.c.a.a.i(applicationContext == null ? this : applicationContext);
                ClientUtils.updateComponent = new c.b.b.c.a.a.d_2(module);
            }
            updateComponent = ClientUtils.updateComponent;
        }
        updateManager = (c.b.b.c.a.a.b_2) updateComponent.f.zza();
        c.b.b.c.a.e.m task = updateManager.a();
        UpdateCheckCallback callback = new UpdateCheckCallback(this);
        Objects.requireNonNull(task);
        Executor executor = c.b.b.c.a.e.c_2.a;
        task.b.a(new g(executor, callback));
        task.b();

        stateFlags |= 2;

        if (autostartState == 2) {
            autostartState = 3;
        }

        boolean isRunning = isServiceRunning();
        if (isRunning) scheduleStatsUpdate();

        if (handleAutostart(isRunning)) {
            updateProfileView(isRunning, 65536, null);
        }
    }

    /**
     * Loads the first interstitial. Failure clears interstitialAd. Success stores it and attaches
     * an ImportAdCallback built from the loader.
     */
    public void loadFirstInterstitial(f adRequest) {
        c.b.b.a.a.z.b_2 callback = new ImportAdLoader(adRequest) {
            @Override
            public void a(m loadAdError) {
                OpenVPNClient.this.interstitialAd = null;
            }

            @Override
            public void b(Object loaded) {
                c.b.b.a.a.z.a_2 ad = (c.b.b.a.a.z.a_2) loaded;
                OpenVPNClient.this.interstitialAd = ad;
                ad.b(new ImportAdCallback(this));
            }
        };
        c.b.b.a.a.z.a_2.a(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID_1",
                adRequest, callback);
    }

    /**
     * Loads the second interstitial, which applyStatus uses on connect. Failure clears the field,
     * and success attaches a ConnectedAdCallback.
     */
    public void loadSecondInterstitial(f request) {
        c.b.b.a.a.z.b_2 adLoadCallback = new ConnectedAdLoader(request) {
            @Override
            public void a(m loadAdError) {
                OpenVPNClient.this.secondInterstitialAd = null;
            }

            @Override
            public void b(Object loaded) {
                c.b.b.a.a.z.a_2 ad = (c.b.b.a.a.z.a_2) loaded;
                OpenVPNClient.this.secondInterstitialAd = ad;
                ad.b(new ConnectedAdCallback(this));
            }
        };

        c.b.b.a.a.z.a_2.a(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID_2",
                request, adLoadCallback);
    }

    /**
     * The load callback of the rewarded ad. RewardedAdCallback reaches the activity through it.
     */
    public class RewardedAdLoader extends c.b.b.a.a.d0.b_2 {
        public final OpenVPNClient client = OpenVPNClient.this;
    }

    /**
     * The load callback of the first interstitial, with the request it was loaded with.
     */
    public class ImportAdLoader extends c.b.b.a.a.z.b_2 {
        public final OpenVPNClient client = OpenVPNClient.this;
        public final f request;

        public ImportAdLoader(f request) {
            this.request = request;
        }
    }

    /**
     * The load callback of the second interstitial, with the request it was loaded with.
     */
    public class ConnectedAdLoader extends c.b.b.a.a.z.b_2 {
        public final OpenVPNClient client = OpenVPNClient.this;
        public final f request;

        public ConnectedAdLoader(f request) {
            this.request = request;
        }
    }

    /**
     * Stats stop while the screen is hidden. onStart restarts them if the service is still
     * running.
     */
    @Override
    public void onStop() {
        cancelStatsUpdate();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(com.misaki.toravpn.R.menu.main_menu, menu);
        return true;
    }

    /**
     * Replaces the held intent, so the next handleAutostart call reads this intent's autostart
     * extra.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Opens the web view or about screen for the two known items. All other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == com.misaki.toravpn.R.id.main_webview) {
            startActivity(new Intent(this, OpenVPNWebview.class));
            return true;
        } else if (itemId == com.misaki.toravpn.R.id.main_info) {
            startActivity(new Intent(this, OpenVPNAbout.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelling first keeps at most one queued refresh, which runs one second later.
     */
    public final void scheduleStatsUpdate() {
        cancelStatsUpdate();
        uiHandler.postDelayed(statsUpdateRunnable, 1000L);
    }

    public final void cancelStatsUpdate() {
        uiHandler.removeCallbacks(statsUpdateRunnable);
    }

    /**
     * Shows the bar only strictly between 0 and 99. For example, 50 is drawn, while 0, 99 and 100
     * hide it.
     */
    public final void updateProgress(int progress) {
        if (progress <= 0 || progress >= 99) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    public final void showStatusText(int resId) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(resId);
    }

    public final void cancelPendingRunnable() {
        timerHandler.removeCallbacks(pendingRunnable);
    }

    /**
     * Throws if the item carries no intent. Items are given one only when addMenuItem receives a
     * key.
     */
    public final String getMenuKey(MenuItem item) {
        Intent intent = item.getIntent();
        Objects.requireNonNull(intent);
        return intent.getStringExtra("net.alrolin.openvpn.MENU_KEY");
    }

    /**
     * Posts a ToastTask with the message to the UI thread, so callers on other threads can use it.
     */
    public void showMessageOnUi(String message) {
        runOnUiThread(new ToastTask(this, message));
    }

    /**
     * Live service events are applied with replay false and dialogs allowed.
     */
    @Override
    public void handleEvent(OpenVPNService.EventMsg status) {
        applyStatus(status, false, isServiceRunning(), false);
    }

    /**
     * The back key asks for confirmation, offering the FinishClickListener and ExitClickListener
     * actions instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        i.a_2 dialog = new i.a_2(this, com.misaki.toravpn.R.style.CustomDialog);
        dialog.e(com.misaki.toravpn.R.string.confirm);
        dialog.b(com.misaki.toravpn.R.string.exit_confirm);
        dialog.c(com.misaki.toravpn.R.string.minimize_exit, new FinishClickListener(this));
        dialog.d(com.misaki.toravpn.R.string.click_exit, new ExitClickListener(this));
        dialog.f();
    }

    /**
     * Any button press cancels autostart: the pending task, pendingProfile and autostartState are
     * all reset before acting.
     */
    @Override
    public void onClick(View v) {
        cancelPendingRunnable();
        pendingProfile = null;
        autostartState = 1;
        int viewId = v.getId();

        if (viewId == com.misaki.toravpn.R.id.connect) {
            prepareAndConnect();
        } else if (viewId == com.misaki.toravpn.R.id.disconnect) {
            disconnectVpn(false);
        }
    }

    /**
     * Builds the activity PendingIntent the base class requests, from the intent this activity
     * holds at that moment, which onNewIntent may have replaced.
     */
    @Override
    public PendingIntent getPendingIntent(int requestCode) {
        // Any matching PendingIntent is replaced by one carrying the current intent. Android 12
        // and later refuse one without a mutability flag.
        return PendingIntent.getActivity(this, requestCode, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
