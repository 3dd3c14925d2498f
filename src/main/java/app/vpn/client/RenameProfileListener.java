/*
 * Sends a rename request for one profile to OpenVPNService when the dialog button is clicked,
 * carrying the stored old name and the text typed into the given field.
 */
package app.vpn.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

public final class RenameProfileListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final String profileName;
    public final EditText nameInput;

    public RenameProfileListener(OpenVPNClient client, String profileName, EditText nameInput) {
        this.client = client;
        this.profileName = profileName;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity client = this.client;
        String profileName = this.profileName;
        EditText nameInput = this.nameInput;
        Objects.requireNonNull(client);
        // The field is read at click time, not at construction, so the latest typed text is used;
        // it is sent as is without trimming, so an empty field gives an empty new name.
        String newProfileName = nameInput.getText().toString();
        client.startService(new Intent(client, OpenVPNService.class).setAction("net.alrolin.openvpn.RENAME_PROFILE").putExtra("net.alrolin.openvpn.PROFILE", profileName).putExtra("net.alrolin.openvpn.NEW_PROFILE", newProfileName));
    }
}
