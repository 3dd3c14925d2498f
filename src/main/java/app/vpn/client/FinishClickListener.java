/*
 * Dialog button handler that closes the client activity with finish(), whichever button was
 * pressed; the dialog and index are ignored.
 */
package app.vpn.client;

import android.content.DialogInterface;

import net.alrolin.openvpn.OpenVPNClient;

public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public FinishClickListener(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.client.finish();
    }
}
