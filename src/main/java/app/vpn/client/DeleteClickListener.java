package app.vpn.client;

import android.content.DialogInterface;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class DeleteClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final ProxyStore profiles;
    public final String profileName;
    public DeleteClickListener(OpenVPNClient openVPNClient, ProxyStore profileList, String str) {
        this.client = openVPNClient;
        this.profiles = profileList;
        this.profileName = str;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseVpnActivity activity = this.client;
        ProxyStore profileList = this.profiles;
        String str = this.profileName;
        Objects.requireNonNull(activity);
        if (profileList != null) {
            // Drop the entry by hand when the proxy could not be deleted
            if (!profileList.delete(str)) {
                profileList.proxies.remove(str);
                profileList.setCurrent(null);
                profileList.dirty = true;
            }
            profileList.save();
            activity.notifyPrefsChanged(false);
        }
    }
}
