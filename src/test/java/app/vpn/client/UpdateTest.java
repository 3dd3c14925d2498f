/*
 * Robolectric tests of the profile update against UpdateServer.java, run as a separate java
 * process that serves one profile and a changelog line for version 2.5. setUp starts that process,
 * points the client at it through toravpn.api and toravpn.key, and launches the client with an Old
 * profile. versionDialog() opens the update check and waits for its dialog. One test accepts and
 * expects the profiles replaced; the other kills the server first and expects an error toast with
 * the profiles kept.
 */
package app.vpn.client;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.misaki.toravpn.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    Process server;
    Host host;
    OpenVPNClient a;

    /** Starts the update server stand-in on a free local port with one profile and a change log. */
    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("server").toFile();
        Files.write(new File(dir, "Free SG New.ovpn").toPath(), "remote 127.0.0.1 9\n".getBytes());
        // Port 0 lets the server pick a free port; the key must match toravpn.key and the version
        // is the one the test expects to see.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/UpdateServer.java",
                "0", "0123456789abcdef", "2.5", dir.getPath(), "New servers").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so the client is not launched before the
        // server listens; the port is cut from that line.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("toravpn.api", "http://127.0.0.1:" + line.substring("listening on ".length()));
        System.setProperty("toravpn.key", "0123456789abcdef");
        Host.profile("Old", "remote 127.0.0.1 9\n");
        host = new Host();
        a = host.launch(new Intent());
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    AlertDialog versionDialog() throws Exception {
        a.findViewById(R.id.nav_update).performClick();
        // The dialog appears later, so it is awaited rather than read at once.
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateReplacesTheProfilesWithTheServersAndShowsTheVersion() throws Exception {
        AlertDialog dialog = versionDialog();
        assertEquals("New servers\n", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> a.versionView.getText().toString().equals("Server profiles version 2.5"));
        host.idle();
        // Old is gone: the download replaced the profiles rather than adding to them.
        assertEquals("*Free SG New", Host.items(a.profileSpinner));

        a.findViewById(R.id.nav_update).performClick();
        // The server still offers 2.5, so a second check reports nothing new.
        host.waitFor(() -> "The server profiles are up to date.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedDownloadOrUnreachableServerSaysSoAndKeepsTheProfiles() throws Exception {
        AlertDialog dialog = versionDialog();
        server.destroy();
        // Waiting ensures the process is gone before the download starts.
        server.waitFor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> "The server could not be reached.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("*Old", Host.items(a.profileSpinner));

        // Cleared so the wait below cannot pass on the earlier toast.
        ShadowToast.reset();
        a.findViewById(R.id.nav_update).performClick();
        host.waitFor(() -> "The server could not be reached.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
