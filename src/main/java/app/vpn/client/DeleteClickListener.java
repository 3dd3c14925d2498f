package app.vpn.client;

import android.content.DialogInterface;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class DeleteClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final ProfileList profiles;
    public final String profileName;
    public DeleteClickListener(OpenVPNClient openVPNClient, ProfileList profileList, String str) {
        this.client = openVPNClient;
        this.profiles = profileList;
        this.profileName = str;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseClientActivity activity = this.client;
        ProfileList profileList = this.profiles;
        String str = this.profileName;
        Objects.requireNonNull(activity);
        if (profileList != null) {
            // Drop the entry by hand when the profile could not be deleted
            if (!profileList.delete(str)) {
                profileList.names.remove(str);
                profileList.select(null);
                profileList.changed = true;
            }
            profileList.save();
            activity.refreshProfiles(false);
        }
    }
}
