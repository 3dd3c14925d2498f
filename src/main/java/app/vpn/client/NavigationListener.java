/*
 * Routes four bottom-navigation items of OpenVPNClient to their actions, returning true for those
 * it handles and false for any other id, so that item is not selected.
 */
package app.vpn.client;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.misaki.toravpn.R;

import net.alrolin.openvpn.OpenVPNAddProxy;
import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNPayload;

/**
 * The bottom navigation: import a profile, update the server profiles, add a proxy, payload
 * settings.
 */
public final class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final OpenVPNClient client;

    public NavigationListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_import:
                // The file picker opens once the storage permission is granted.
                if (client.interstitialAd != null) {
                    // The interstitial ad is shown when one is loaded; the permission request and
                    // the import then go ahead whether or not an ad was there.
                    client.interstitialAd.d(client);
                }
                client.permissionLauncher.a("android.permission.READ_EXTERNAL_STORAGE", null);
                return true;
            case R.id.nav_update:
                // The version check reads from the network, so it runs on the client's scheduler
                // instead of the UI thread, and it posts its results back with runOnUiThread.
                client.scheduler.execute(new VersionCheckTask(client));
                return true;
            case R.id.nav_proxy:
                client.startActivity(new Intent(client, OpenVPNAddProxy.class));
                return true;
            case R.id.nav_payload:
                client.startActivity(new Intent(client, OpenVPNPayload.class));
                return true;
            default:
                return false;
        }
    }
}
