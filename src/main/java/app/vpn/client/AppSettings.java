package app.vpn.client;

import android.content.SharedPreferences;

/**
 * The app's settings, with keys of their own for each profile.
 */
public final class AppSettings {
    public final SharedPreferences prefs;

    public AppSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The key of a setting that belongs to one profile. */
    public String key(String profileName, String name) {
        // Profile "a" and setting "b" give the key "profile.a.b".
        return "profile." + profileName + "." + name;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /** Null when the setting is absent. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
