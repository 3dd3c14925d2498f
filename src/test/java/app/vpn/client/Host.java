package app.vpn.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.misaki.toravpn.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Plays the phone for the app under Robolectric: hosts OpenVPNService (its binder served to
 * bindService, each started intent handed to onStartCommand), idles the main looper, and plays
 * the VPN consent (given) and the file picker (a content provider over local files).
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One service serves the whole Host, built when this field initialises, so profiles written
     * later are not listed until a reload. Every launched activity binds this instance.
     */
    public final OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
    public ActivityController<OpenVPNClient> controller;
    public OpenVPNClient activity;

    public Host() {
        // A plain Intent has no action, so bindService gets LocalBinder rather than the system
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.onBind(new Intent()));
        // The authority matches the content URIs that importFile builds.
        Robolectric.setupContentProvider(Files.class, "app.vpn.client.host");
        // The user allowed VPN connections before: VpnService.prepare answers null.
        ShadowVpnService.setPrepareResult(null);
    }

    /** Writes a profile where the app keeps them, before the service starts. */
    public static void profile(String name, String text) throws IOException {
        // The name is written unencoded and loadProfiles decodes it. "Free SG" stays "Free SG",
        // but a name with '+' or '%' comes back changed.
        java.nio.file.Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".ovpn").toPath(), text.getBytes());
    }

    /** What a local listener does with each client before it holds on to it. */
    public interface Client {
        void serve(Socket socket) throws IOException;
    }

    /** A local TCP listener that plays the VPN server: it sends each client 1500 bytes and holds on. */
    public static ServerSocket vpnServer() throws IOException {
        return server(socket -> socket.getOutputStream().write(new byte[1500]));
    }

    public static ServerSocket server(Client client) throws IOException {
        // Port 0 takes a free port; the backlog is 5 and only loopback is served.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            ArrayList<Socket> clients = new ArrayList<>();
            try {
                while (true) {
                    Socket socket = server.accept();
                    clients.add(socket);
                    // serve runs on the accept thread, so clients are served one after another.
                    client.serve(socket);
                }
            } catch (IOException e) {
                // closed by the test
            }
        }).start();
        return server;
    }

    public OpenVPNClient launch(Intent intent) {
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(OpenVPNClient.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Hands the started intents to the service and runs what is due on the main thread. */
    public void idle() {
        Intent intent;
        // Started intents can post to the main looper, and main-looper work can start services, so
        // both repeat until no intent is left.
        do {
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(intent, 0, 0);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null);
    }

    /** Idles until the condition holds (the VPN core and the update run on threads of their own). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This allows at most 500 rounds of 20 ms, about 10 s. Each round idles, so work the core
        // thread posted gets run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            // The failure message shows the screen as screen() renders it.
            throw new AssertionError("timed out\n" + screen());
        }
    }

    /** Imports a file the way a user does: bottom navigation, storage permission, file picker. */
    public void importFile(File file) {
        activity.findViewById(R.id.nav_import).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The permission is granted only when one was asked for.
        if (request != null) {
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent picker = shadow.peekNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, -1, new Intent().setData(Uri.parse("content://app.vpn.client.host" + file.getAbsolutePath())));
        idle();
    }

    /** Picks a context-menu item for the named profile or proxy, then a dialog button when one is given. */
    public void menu(int item, String name, int button) {
        activity.onContextItemSelected(new RoboMenuItem(item).setIntent(new Intent().putExtra("net.alrolin.openvpn.MENU_KEY", name)));
        // 0 means no dialog is expected.
        if (button != 0) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        }
        idle();
    }

    public static String text(View view) {
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "-";
    }

    public static String items(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The selected item is marked with '*', e.g. "*Free SG Other".
            names.append(i == spinner.getSelectedItemPosition() ? "*" : "").append(adapter.getItem(i)).append(' ');
        }
        return names.toString().trim();
    }

    /** The visible state of the main screen, one line a part ("-" for hidden). */
    public String screen() {
        OpenVPNClient a = activity;
        return "status: " + text(a.statusView)
                + "\nwelcome: " + (a.welcomeLayout.getVisibility() == View.VISIBLE)
                + "\nprofiles: " + (a.profileGroup.getVisibility() == View.VISIBLE ? items(a.profileSpinner) : "-")
                + "\nproxies: " + (a.proxyGroup.getVisibility() == View.VISIBLE ? items(a.proxySpinner) : "-")
                + "\nusername: " + text(a.usernameField) + (a.usernameGroup.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + "\npassword: " + (a.passwordGroup.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + "\nbuttons: " + (a.buttonGroup.getVisibility() != View.VISIBLE ? "-"
                        : a.connectButton.getVisibility() == View.VISIBLE ? "connect" : "disconnect")
                + "\nstats: " + (a.bytesGroup.getVisibility() == View.VISIBLE
                        ? a.durationView.getText() + " in " + a.bytesInView.getText() + " out " + a.bytesOutView.getText() : "-")
                + "\ntime left: " + (a.timerGroup.getVisibility() == View.VISIBLE ? a.remainingTimeView.getText() : "-")
                + "\n" + a.versionView.getText();
    }

    /** The file picker's side: local files under content://app.vpn.client.host/PATH. */
    public static class Files extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            // Only the display name column is given: the file's last path segment.
            cursor.addRow(new Object[]{new File(uri.getPath()).getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file opens read-only whatever mode is asked.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
