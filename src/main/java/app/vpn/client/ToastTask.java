/*
 * Shows the stored message as a long toast, with the client activity as context, each time it
 * runs; Toast needs a thread with a Looper, usually the UI thread.
 */
package app.vpn.client;

import android.widget.Toast;

import net.alrolin.openvpn.OpenVPNClient;

public final class ToastTask implements Runnable {
    public final OpenVPNClient client;
    public final String message;
    public ToastTask(OpenVPNClient openVPNClient, String str) {
        this.client = openVPNClient;
        this.message = str;
    }
    @Override
    public final void run() {
        Toast.makeText(this.client, this.message, Toast.LENGTH_LONG).show();
    }
}
