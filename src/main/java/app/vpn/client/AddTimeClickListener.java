package app.vpn.client;

import android.view.View;
import android.widget.Toast;

import com.misaki.toravpn.R;

import net.alrolin.openvpn.OpenVPNClient;

/**
 * The add-time button: a watched rewarded ad earns one hour of free time.
 */
public final class AddTimeClickListener implements View.OnClickListener, c.b.b.a.a.q {
    public final OpenVPNClient client;

    public AddTimeClickListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onClick(View v) {
        c.b.b.a.a.d0.a_2 ad = client.rewardedAd;
        // With no rewarded ad held, no time is added and the user only sees the not-loaded toast.
        if (ad != null) {
            ad.c(client, this);
        } else {
            Toast.makeText(client, R.string.ad_not_loaded, Toast.LENGTH_SHORT).show();
        }
    }

    /** The reward was earned. */
    @Override
    public final void a(Object reward) {
        // 3600000 ms is one hour (60 × 60 × 1000); true makes addTime show a toast naming the
        // added time.
        client.timerManager.addTime(3600000L, true);
    }
}
