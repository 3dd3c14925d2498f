// Stand-in for the Google Mobile Ads RewardedAd (shrunk name c.b.b.a.a.d0.a_2).
package c.b.b.a.a.d0;

import android.app.Activity;

public class a_2 {
    private c.b.b.a.a.l callback;

    public void a(c.b.b.a.a.l callback) {
        this.callback = callback;
    }

    /**
     * Fires shown, reward and dismissed at once, unlike real ads.
     */
    public void c(Activity activity, c.b.b.a.a.q rewardListener) {
        if (callback != null) {
            callback.c();
        }
        if (rewardListener != null) {
            rewardListener.a(Integer.valueOf(1));
        }
        if (callback != null) {
            callback.a();
        }
    }
}
