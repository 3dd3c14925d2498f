/*
 * Keeps the VPN profiles as URL-encoded .ovpn files in the app's files folder and the proxies in
 * proxies.json, both loaded in onCreate, and answers started intents that connect, disconnect,
 * import, rename or delete. A connect reads the profile fresh, appends any CONTENT lines, picks a
 * proxy and runs the blocking core connect on one worker thread. The thread field is the guard
 * that allows one connection at a time, and it is cleared on the main thread when the core
 * returns. Core callbacks and service actions become EventMsg objects that dispatch posts to the
 * main looper, where the last status and error are kept, the notification is updated and each
 * bound listener is told.
 */
package net.alrolin.openvpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.misaki.toravpn.R;

import app.vpn.client.ProxyStore;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Keeps the profiles (the .ovpn files of the files folder) and the proxies, runs the connection
 * through the VPN core on its own thread, and hands every event to the listeners on the main
 * thread.
 */
public class OpenVPNService extends VpnService {
    /**
     * Bit flags, tested with &: FLAG_ERROR events are kept as lastMessageEvent, FLAG_STATUS events
     * with priority 1 or more as lastStatusEvent, and FLAG_RESET marks a profile-list reload, as
     * isReset reads it.
     */
    public static final int FLAG_ERROR = 1;
    public static final int FLAG_STATUS = 2;
    public static final int FLAG_RESET = 8;
    public static final int NOTIFICATION_ID = 1;

    /**
     * The bound activities; dispatch loops over a copy of them, and the first one supplies the
     * notification's tap intent.
     */
    public final ArrayDeque<EventReceiver> listeners = new ArrayDeque<>();
    /**
     * Only written inside dispatch's posted task on the main thread; connect clears
     * lastMessageEvent so an error from an earlier attempt is not left standing.
     */
    public EventMsg lastStatusEvent;
    public EventMsg lastMessageEvent;
    /**
     * Raised by the core callback on CONNECTED and dropped on DISCONNECTED and when the worker
     * ends; volatile so readers on other threads see the latest value. connectTime is the
     * elapsedRealtime at CONNECTED, the base of the shown duration.
     */
    public volatile boolean connected;
    public volatile long connectTime;
    /**
     * The core of the current or last connection; it stays set after the worker ends, so
     * DISCONNECT and onDestroy can still call stop on it.
     */
    public ClientAPI_OpenVPNClient client;
    public Profile currentProfile;
    public ProfileList profiles;
    public ProxyStore proxyStore;
    /**
     * Non-null from connect until the worker's clean-up task runs on the main thread; isActive and
     * reloadProfiles read it.
     */
    private Thread thread;
    /**
     * Every event and the worker's clean-up go through this main-looper handler, so listener calls
     * and field updates happen on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();

    /**
     * What an activity gets from the service: its events, and the intent that brings it back.
     */
    public interface EventReceiver {
        void handleEvent(EventMsg event);

        PendingIntent getPendingIntent(int requestCode);
    }

    /**
     * priority 0 marks a minor event (warnings, thread start and end), 1 a status worth keeping,
     * and 2 is used for every error; progress is a percentage, 30 while connecting and 100 once
     * connected.
     */
    public static class EventMsg {
        public int flags;
        public int resId;
        public String name;
        public String info = "";
        public int priority;
        public int progress;
        public String profileName;
        public Object sender;
        public Object connInfo;

        public boolean isReset() {
            return (flags & FLAG_RESET) != 0;
        }
    }

    public static class Profile {
        public final String name;
        public final File file;
        public final boolean autologin;
        public final String lockedUsername;
        public final boolean externalPki;
        public String epkiAlias;
        public String challenge;

        /**
         * Scans the text once, trimming each line first so indented directives count. autologin is
         * true when no line starts with auth-user-pass, and externalPki when there is neither an
         * inline <key> block nor a key line. lockedUsername is the trimmed text after the first
         * '=' of the last access-server username comment, or empty if there is none.
         */
        public Profile(String name, File file, String text) {
            this.name = name;
            this.file = file;
            boolean auth = false;
            boolean clientKey = text.contains("<key>");
            String username = "";
            for (String line : text.split("\n")) {
                line = line.trim();
                if (line.startsWith("auth-user-pass")) {
                    auth = true;
                } else if (line.startsWith("key ")) {
                    clientKey = true;
                } else if (line.startsWith("# OVPN_ACCESS_SERVER_USERNAME=")) {
                    username = line.substring(line.indexOf('=') + 1).trim();
                }
            }
            autologin = !auth;
            lockedUsername = username;
            externalPki = !clientKey;
        }

        /** A pending dynamic challenge replaces the username and password. */
        public boolean skipsCredentials() {
            return challenge != null;
        }
    }

    public static class ProfileList extends ArrayList<Profile> {
        /**
         * Linear scan that returns the first profile whose name equals the given one, or null; a
         * null name matches nothing.
         */
        public Profile getByName(String name) {
            for (Profile profile : this) {
                if (profile.name.equals(name)) {
                    return profile;
                }
            }
            return null;
        }
    }

    public static class ConnectionStats {
        public int duration;
        public long bytesIn;
        public long bytesOut;
    }

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    /**
     * The core's callback: its events become status and error events for the listeners.
     */
    private class Core extends ClientAPI_OpenVPNClient {
        /**
         * The order of the checks matters: the TAP and TUN failures and WARN are matched by name
         * before the error flag, so they keep their own messages, and WARN stays a minor status
         * even when it comes flagged as an error.
         */
        @Override
        protected void event(String name, String info, boolean error) {
            if (name.equals("TAP_NOT_SUPPORTED")) {
                post(newEvent(FLAG_ERROR, R.string.tap_not_supported, name, info, 2, 0));
            } else if (name.equals("TUN_IFACE_CREATE")) {
                post(newEvent(FLAG_ERROR, R.string.tun_iface_create, name, info, 2, 0));
            } else if (name.equals("WARN")) {
                post(newEvent(FLAG_STATUS, R.string.warn_msg, name, info, 0, 0));
            } else if (error) {
                post(newEvent(FLAG_ERROR, R.string.connection_error, name, info, 2, 0));
            } else if (name.equals("CONNECTED")) {
                // CONNECTED is the only event that sets the start time and raises progress to 100.
                connectTime = SystemClock.elapsedRealtime();
                connected = true;
                post(newEvent(FLAG_STATUS, R.string.connected, name, info, 1, 100));
            } else if (name.equals("DISCONNECTED")) {
                connected = false;
                post(newEvent(FLAG_STATUS, R.string.disconnected, name, info, 1, 0));
            }
        }
    }

    /**
     * Profiles and proxies are loaded once here and afterwards only reloaded by the profile
     * actions; the proxy store is given the proxy_none string.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        profiles = loadProfiles();
        proxyStore = new ProxyStore(new File(getFilesDir(), "proxies.json"), getString(R.string.proxy_none));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind carrying the VpnService interface action gets the platform binder; every other
        // bind, such as an activity's, gets LocalBinder for direct access to this service.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart of the service, or an intent with no action does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "net.alrolin.openvpn.CONNECT":
                connect(intent);
                break;
            case "net.alrolin.openvpn.DISCONNECT":
                if (client != null) {
                    client.stop();
                }
                // Stopping the core alone leaves the service running; this extra also stops the
                // service.
                if (intent.getBooleanExtra("net.alrolin.openvpn.STOP_SERVICE", false)) {
                    stopSelf();
                }
                break;
            case "net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH":
                // The content is written under the URL-encoded name, so a name with spaces or
                // slashes stays a single file in the folder; the list is then reread with the new
                // profile selected.
                String name = intent.getStringExtra(".NAME_PATH");
                try {
                    Files.write(profileFile(name).toPath(), intent.getStringExtra(".PATH_CONTENT").getBytes(StandardCharsets.UTF_8));
                    reloadProfiles(name);
                } catch (IOException e) {
                    // A write failure reaches the listeners as a connection_error event that
                    // carries the I/O message.
                    post(newEvent(FLAG_ERROR, R.string.connection_error, "IMPORT_ERROR", e.getMessage(), 2, 0));
                }
                break;
            case "net.alrolin.openvpn.RENAME_PROFILE":
                rename(intent.getStringExtra("net.alrolin.openvpn.PROFILE"), intent.getStringExtra("net.alrolin.openvpn.NEW_PROFILE"));
                break;
            case "net.alrolin.openvpn.DELETE_PROFILE":
                // A missing profile or a failed delete still reloads, so the listeners rebuild
                // from the folder either way.
                Profile profile = profiles.getByName(intent.getStringExtra("net.alrolin.openvpn.PROFILE"));
                if (profile != null && !profile.file.delete()) {
                    Log.d("OpenVPNService", "could not delete " + profile.file);
                }
                reloadProfiles(null);
                break;
            case "net.alrolin.openvpn.ACTION_IMPORT_UPDATE":
                // Picks up profile files written straight into the folder, with no profile
                // selected.
                reloadProfiles(null);
                break;
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            client.stop();
        }
        super.onDestroy();
    }

    /** Bound, and a connection is up or under way. */
    public boolean isActive() {
        return thread != null;
    }

    /**
     * Hands the event to every listener but one (null for none) on the main thread. Status and
     * error events are kept for activities that bind later; the notification follows the status.
     */
    public void dispatch(EventMsg event, EventReceiver except) {
        // All of this runs later on the main thread, so dispatch can be called from any thread.
        // The listeners are copied first, so a receiver that binds or unbinds during handleEvent
        // does not disturb the loop.
        handler.post(() -> {
            if ((event.flags & FLAG_ERROR) != 0) {
                lastMessageEvent = event;
            } else if ((event.flags & FLAG_STATUS) != 0 && event.priority >= 1) {
                lastStatusEvent = event;
            }
            updateNotification(event);
            for (EventReceiver receiver : new ArrayList<>(listeners)) {
                if (receiver != except) {
                    receiver.handleEvent(event);
                }
            }
        });
    }

    /**
     * While connected, an ongoing notification shows the status and profile, and its tap brings
     * back the first listener's screen; once the connection ends it goes.
     */
    private void updateNotification(EventMsg event) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // This is checked before the event type, so the DISCONNECTED event, the worker's end and
        // any later event all remove the notification.
        if (!connected) {
            manager.cancel(NOTIFICATION_ID);
        } else if ((event.flags & FLAG_STATUS) != 0 && event.priority >= 1 && !listeners.isEmpty()) {
            // Creating a channel that already exists with the same id does no harm, so this is
            // done on each update.
            manager.createNotificationChannel(new NotificationChannel("status", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            manager.notify(NOTIFICATION_ID, new Notification.Builder(this, "status")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(event.resId) + " " + currentProfile.name)
                    .setSmallIcon(R.drawable.ic_icon_ovpn)
                    .setOngoing(true)
                    .setContentIntent(listeners.peekFirst().getPendingIntent(0))
                    .build());
        }
    }

    private void post(EventMsg event) {
        dispatch(event, null);
    }

    /**
     * A null info becomes an empty string, so listeners can show it without checks.
     */
    private static EventMsg newEvent(int flags, int resId, String name, String info, int priority, int progress) {
        EventMsg event = new EventMsg();
        event.flags = flags;
        event.resId = resId;
        event.name = name;
        event.info = info != null ? info : "";
        event.priority = priority;
        event.progress = progress;
        return event;
    }

    private void connect(Intent intent) {
        // One connection at a time: a CONNECT that arrives while the worker lives is ignored.
        if (thread != null) {
            return;
        }
        String name = intent.getStringExtra("net.alrolin.openvpn.PROFILE");
        Profile profile = profiles.getByName(name);
        String text;
        try {
            // The file is read fresh on each connect, so edits made since the last reload take
            // effect. An unknown name leaves profile null, and the read then throws
            // NullPointerException, which ends in the same not-found event as an I/O failure.
            text = new String(Files.readAllBytes(profile.file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            post(newEvent(FLAG_ERROR, R.string.profile_not_found, "PROFILE_NOT_FOUND", name, 2, 0));
            return;
        }
        String content = intent.getStringExtra("net.alrolin.openvpn.CONTENT");
        if (content != null) {
            // The CONTENT lines are appended after a newline, so the profile's last line is not
            // joined to the first extra line.
            text = text + "\n" + content;
        }
        ProxyStore.Entry proxy = proxyStore.get(intent.getStringExtra("net.alrolin.openvpn.PROXY_NAME"));
        int timeout;
        try {
            // A missing extra (parseInt(null)) and non-numeric text both throw
            // NumberFormatException and give a timeout of 0.
            timeout = Integer.parseInt(intent.getStringExtra("net.alrolin.openvpn.CONN_TIMEOUT"));
        } catch (NumberFormatException e) {
            timeout = 0;
        }
        // Effectively final copies for the worker lambda, which cannot capture the reassigned text
        // and timeout.
        String profileText = text;
        String username = intent.getStringExtra("net.alrolin.openvpn.USERNAME");
        String password = intent.getStringExtra("net.alrolin.openvpn.PASSWORD");
        int connTimeout = timeout;
        // These fields are set on the main thread before the worker starts, so the first core
        // event already finds currentProfile for the notification text.
        ClientAPI_OpenVPNClient core = new Core();
        client = core;
        currentProfile = profile;
        connected = false;
        lastMessageEvent = null;
        // core.connect blocks for the whole session. When it returns, the clean-up is posted to
        // the main thread, so thread is cleared there; after that isActive is false and a new
        // CONNECT is accepted.
        thread = new Thread(() -> {
            // With no proxy entry the host and credentials are null and the port is 0.
            core.connect(profileText, username, password, proxy != null ? proxy.host : null, proxy != null ? proxy.port : 0,
                    proxy != null ? proxy.username : null, proxy != null ? proxy.password : null, connTimeout);
            handler.post(() -> {
                thread = null;
                connected = false;
                post(newEvent(0, R.string.core_thread_inactive, "CORE_THREAD_INACTIVE", "", 0, 0));
            });
        }, "OpenVPNClientThread");
        // These are queued on the handler before the worker starts, so listeners get them before
        // any core event.
        post(newEvent(0, R.string.core_thread_active, "CORE_THREAD_ACTIVE", "", 0, 0));
        post(newEvent(FLAG_STATUS, R.string.connecting, "CONNECTING", "", 1, 30));
        thread.start();
    }

    private void rename(String oldName, String newName) {
        Profile profile = profiles.getByName(oldName);
        String reason = null;
        // The checks run in order: blank name (" " counts), name already used, unknown old
        // profile; the first that matches gives the reason. Example: renaming Free C to Free B
        // while Free B exists reports profile_name_taken.
        if (newName == null || newName.trim().isEmpty()) {
            reason = getString(R.string.profile_name_empty);
        } else if (profiles.getByName(newName) != null) {
            reason = getString(R.string.profile_name_taken);
        } else if (profile == null) {
            reason = oldName;
        }
        try {
            // reason == null is tested first, so a null profile is never dereferenced; a false
            // result from renameTo reports the new name, and the encoder's IOException also
            // becomes the reason.
            if (reason == null && !profile.file.renameTo(profileFile(newName))) {
                reason = newName;
            }
        } catch (IOException e) {
            reason = e.getMessage();
        }
        if (reason != null) {
            post(newEvent(FLAG_ERROR, R.string.profile_rename_failed, "RENAME_FAILED", reason, 2, 0));
        } else {
            // A rename that works rebuilds the list with the profile selected under its new name.
            reloadProfiles(newName);
        }
    }

    /**
     * Reads the folder again and tells the listeners to rebuild, selecting profileName if given.
     * With no connection the status reads disconnected.
     */
    private void reloadProfiles(String profileName) {
        profiles = loadProfiles();
        // The event carries only FLAG_RESET, so dispatch neither stores it nor builds a
        // notification from it.
        EventMsg event = newEvent(FLAG_RESET, 0, "UI_RESET", "", 0, 0);
        event.profileName = profileName;
        // While a worker exists, the reset keeps resId 0 and priority 0 and leaves the connection
        // status alone.
        if (thread == null) {
            event.resId = R.string.disconnected;
            event.priority = 1;
        }
        post(event);
    }

    private File profileFile(String name) throws IOException {
        // The whole file name is encoded, so Free A becomes Free+A.ovpn; loadProfiles decodes it
        // back.
        return new File(getFilesDir(), URLEncoder.encode(name + ".ovpn", "UTF-8"));
    }

    private ProfileList loadProfiles() {
        ProfileList list = new ProfileList();
        // listFiles gives null when the folder cannot be listed, which leaves the list empty.
        File[] files = getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    // Decoding maps a stored name back: Free+A.ovpn becomes Free A.ovpn, and
                    // cutting the five characters of .ovpn leaves Free A. A name written with a
                    // literal space, as the tests write them, decodes unchanged. Files not ending
                    // in .ovpn, such as proxies.json, are skipped.
                    String fileName = URLDecoder.decode(file.getName(), "UTF-8");
                    if (!fileName.endsWith(".ovpn")) {
                        continue;
                    }
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    list.add(new Profile(fileName.substring(0, fileName.length() - 5), file, text));
                } catch (IOException e) {
                    // An unreadable file is logged and left out, and the rest of the load goes on.
                    Log.d("OpenVPNService", "unreadable profile " + file, e);
                }
            }
        }
        // Sorted in String natural order, which is case-sensitive: Free B comes before Free C, and
        // upper-case names come before lower-case ones.
        list.sort(Comparator.comparing(profile -> profile.name));
        return list;
    }
}
