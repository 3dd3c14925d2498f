/*
 * On a dialog click, shows a non-cancelable progress dialog over the client. Once that dialog is
 * visible, it hands the dialog to an UpdateTask run on the client's scheduler.
 */
package app.vpn.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.misaki.toravpn.R;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class ProgressClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public ProgressClickListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OpenVPNClient client2 = this.client;
        Objects.requireNonNull(client2);
        ProgressDialog progressDialog = new ProgressDialog(client2);
        progressDialog.setTitle(client2.getString(R.string.progressDialog_title));
        progressDialog.setMessage(client2.getString(R.string.progressDialog_message));
        progressDialog.setIndeterminate(false);
        // Back presses and outside touches cannot close the dialog, so it stays up until code
        // holding this reference dismisses it; the UpdateTask below is the only place this method
        // passes it to.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The task is queued on the client's scheduler only once the dialog is showing.
        if (progressDialog.isShowing()) {
            client2.scheduler.execute(new UpdateTask(client2, progressDialog));
        }
    }
}
