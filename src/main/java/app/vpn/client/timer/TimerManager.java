/*
 * Keeps the remaining free time in milliseconds under "remaining" in the "timer" preferences, so
 * it outlives the screen. attach binds a text view and a listener and starts a tick each second on
 * the main looper; a tick subtracts the real time since the previous tick only while the context
 * is a BaseVpnActivity whose service is connected, then saves the result and schedules itself
 * again. A manager built with such an activity adds itself to that activity's timers, so
 * cancelTimers can stop its ticks.
 */
package app.vpn.client.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import com.misaki.toravpn.R;

import app.vpn.client.BaseVpnActivity;

import java.util.Locale;

/**
 * The free time that profiles without a password run on. The remaining time is kept in the
 * preferences; while the VPN is connected it counts down, shown once a second, and at zero the
 * listener is told.
 */
public class TimerManager {
    public interface Listener {
        void onTimeUp();
    }

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in attach and cancel finds the tick that
     * was posted.
     */
    private final Runnable tick = this::tick;
    private TextView view;
    private Listener listener;
    /**
     * Elapsed realtime of the previous tick; the actual gap to now, not a fixed second, is
     * subtracted, so a late tick still counts its whole delay.
     */
    private long lastTick;

    public TimerManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
        if (context instanceof BaseVpnActivity) {
            ((BaseVpnActivity) context).timers.add(this);
        }
    }

    public void addTime(long ms, boolean announce) {
        // Adds to the saved total and shows the new value at once; with announce, a toast names
        // the added amount, for example 3600000 ms as "1:00:00".
        long remaining = prefs.getLong("remaining", 0L) + ms;
        prefs.edit().putLong("remaining", remaining).apply();
        show(remaining);
        if (announce) {
            Toast.makeText(context, context.getString(R.string.time_added, format(ms)), Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the remaining time in view and counts it down, telling listener at zero. */
    public void attach(TextView view, Listener listener) {
        this.view = view;
        this.listener = listener;
        show(prefs.getLong("remaining", 0L));
        lastTick = SystemClock.elapsedRealtime();
        // Removing any pending tick first keeps a second attach from running two countdowns.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        long remaining = prefs.getLong("remaining", 0L);
        long now = SystemClock.elapsedRealtime();
        BaseVpnActivity activity = context instanceof BaseVpnActivity ? (BaseVpnActivity) context : null;
        if (activity != null && activity.service != null && activity.service.connected) {
            // Clamped at zero: 500 ms left with a gap of 1,000 ms gives 0, not -500.
            remaining = Math.max(0L, remaining - (now - lastTick));
            prefs.edit().putLong("remaining", remaining).apply();
            if (remaining == 0L) {
                // onTimeUp is called on every connected tick that ends at zero, and it needs the
                // listener that attach set.
                listener.onTimeUp();
            }
        }
        // lastTick moves on even while disconnected, so time spent disconnected is never charged
        // later.
        lastTick = now;
        show(remaining);
        handler.postDelayed(tick, 1000L);
    }

    private void show(long remaining) {
        if (view != null) {
            view.setText(format(remaining));
        }
    }

    private static String format(long ms) {
        long seconds = ms / 1000L;
        // Hours do not wrap: 90,061,000 ms is 90,061 s, shown as "25:01:01".
        return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
