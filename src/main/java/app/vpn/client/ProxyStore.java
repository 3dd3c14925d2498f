/*
 * Loads the proxy map and the chosen name from a JSON file once, in the constructor, and writes
 * them back only from save. Each real change made through setCurrent, put or delete sets dirty,
 * and save writes only while dirty is set. Names are held in a TreeMap, so they are ordered by
 * name both in memory and in the file. A change reaches the file only when a caller then calls
 * save.
 */
package app.vpn.client;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The HTTP proxies by name and the one chosen, kept in a JSON file of the app's private storage.
 * The "none" entry is not stored: it is always listed last and stands for no proxy.
 */
public final class ProxyStore {
    /**
     * One proxy, as held in memory and in the file; username and password default to empty
     * strings, and loading with optString also gives "" when the file lacks them.
     */
    public static final class Entry {
        public String host;
        public int port;
        public String username = "";
        public String password = "";
    }

    public final TreeMap<String, Entry> proxies = new TreeMap<>();
    public final String noneName;
    /**
     * Set by each real change and cleared by a successful save.
     */
    public boolean dirty;
    private final File file;
    /**
     * Null means no proxy; a name loaded from the file whose entry is absent counts as no proxy in
     * getCurrent.
     */
    private String current;

    public ProxyStore(File file, String noneName) {
        this.file = file;
        this.noneName = noneName;
        // A missing or malformed file leaves the store with no proxy chosen; entries read before a
        // bad entry stay in the map.
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject list = json.getJSONObject("proxies");
            for (Iterator<String> names = list.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject item = list.getJSONObject(name);
                Entry entry = new Entry();
                entry.host = item.getString("host");
                entry.port = item.getInt("port");
                entry.username = item.optString("username");
                entry.password = item.optString("password");
                proxies.put(name, entry);
            }
            current = json.has("current") ? json.getString("current") : null;
        } catch (IOException | JSONException e) {
            Log.d("ProxyStore", "no saved proxies: " + e);
        }
    }

    /** The chosen proxy's name; for no proxy, noneName when includeNone, else null. */
    public String getCurrent(boolean includeNone) {
        if (current != null && proxies.containsKey(current)) {
            return current;
        }
        return includeNone ? noneName : null;
    }

    public boolean isNone(String name) {
        return name == null || name.equals(noneName);
    }

    public Entry get(String name) {
        return name != null ? proxies.get(name) : null;
    }

    public void setCurrent(String name) {
        // Passing noneName or null both store null, so the none entry is never written as current.
        String value = isNone(name) ? null : name;
        // dirty is set only on a real change: choosing the same proxy again, or none while none is
        // already chosen, writes nothing.
        if (value == null ? current != null : !value.equals(current)) {
            current = value;
            dirty = true;
        }
    }

    /** Adds the proxy, or replaces the one of that name. */
    public void put(String name, Entry entry) {
        proxies.put(name, entry);
        dirty = true;
    }

    public boolean delete(String name) {
        if (proxies.remove(name) == null) {
            return false;
        }
        // Deleting the chosen proxy falls back to no proxy.
        if (name.equals(current)) {
            current = null;
        }
        dirty = true;
        return true;
    }

    /** Writes the store when it changed. */
    public void save() {
        if (!dirty) {
            return;
        }
        try {
            JSONObject list = new JSONObject();
            for (String name : proxies.keySet()) {
                Entry entry = proxies.get(name);
                list.put(name, new JSONObject().put("host", entry.host).put("port", entry.port)
                        .put("username", entry.username).put("password", entry.password));
            }
            // putOpt leaves out "current" when it is null, and the constructor reads that back as
            // no proxy.
            JSONObject json = new JSONObject().put("proxies", list).putOpt("current", current);
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            // dirty is cleared only after the write succeeds, so a save that failed is tried again
            // on the next call.
            dirty = false;
        } catch (IOException | JSONException e) {
            Log.e("ProxyStore", "save", e);
        }
    }
}
