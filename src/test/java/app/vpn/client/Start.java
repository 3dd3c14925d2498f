package app.vpn.client;

import android.content.Intent;

import java.io.File;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches OpenVPNClient as the phone would and prints the main screen. The system
 * property toravpn.import may name .ovpn files (comma-separated) to import through the app first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        Host host = new Host();
        // Launches by explicit component, as the phone's launcher would.
        host.launch(new Intent(host.app, OpenVPNClient.class));
        System.out.println(host.screen());
        String files = System.getProperty("toravpn.import", "");
        // Splitting an empty string would give one empty path, hence the isEmpty check.
        for (String path : files.isEmpty() ? new String[0] : files.split(",")) {
            host.importFile(new File(path));
            System.out.println("\nafter importing " + path + ":\n" + host.screen());
        }
    }
}
