/*
 * Handles a dialog button by deleting one named proxy from a proxy store, saving the store and
 * telling the client activity that preferences changed.
 */
package app.vpn.client;

import android.content.DialogInterface;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class DeleteClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;
    public final ProxyStore proxyStore;
    public final String proxyName;
    public DeleteClickListener(OpenVPNClient openVPNClient, ProxyStore proxyStore, String proxyName) {
        this.client = openVPNClient;
        this.proxyStore = proxyStore;
        this.proxyName = proxyName;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The client is used through its BaseVpnActivity supertype, and requireNonNull throws
        // before the store is touched if it is null.
        BaseVpnActivity activity = this.client;
        Objects.requireNonNull(activity);
        // With no store the click does nothing: no save and no notification.
        if (proxyStore != null) {
            // Drop the entry by hand when the proxy could not be deleted
            if (!proxyStore.delete(proxyName)) {
                proxyStore.proxies.remove(proxyName);
                proxyStore.setCurrent(null);
                proxyStore.dirty = true;
            }
            proxyStore.save();
            activity.notifyPrefsChanged(false);
        }
    }
}
