/*
 * Fills its form only after the service binds, because the proxy store comes from the service. On
 * save it checks the host and port, stores the entry, writes the file and tells other screens
 * through the UI-reset event before closing. Without a PROXY_NAME extra, get(null) returns null
 * and the form stays empty.
 */
package net.alrolin.openvpn;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.misaki.toravpn.R;

import app.vpn.client.BaseVpnActivity;
import app.vpn.client.ProxyStore;

/**
 * Edits the proxy named by the PROXY_NAME extra, or adds a new one without it.
 */
public class OpenVPNAddProxy extends BaseVpnActivity implements View.OnClickListener {
    public EditText nameField;
    public EditText hostField;
    public EditText portField;
    public EditText usernameField;
    public EditText passwordField;
    /**
     * Name of the entry being edited; null when a proxy is being added.
     */
    public String proxyName;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_add_proxy);
        nameField = findViewById(R.id.proxy_name);
        hostField = findViewById(R.id.proxy_host);
        portField = findViewById(R.id.proxy_port);
        usernameField = findViewById(R.id.proxy_username);
        passwordField = findViewById(R.id.proxy_password);
        findViewById(R.id.proxy_save).setOnClickListener(this);
        proxyName = getIntent().getStringExtra("net.alrolin.openvpn.PROXY_NAME");
    }

    @Override
    public void onServiceBound() {
        ProxyStore.Entry entry = getProxyStore().get(proxyName);
        if (entry != null) {
            nameField.setText(proxyName);
            hostField.setText(entry.host);
            portField.setText(String.valueOf(entry.port));
            usernameField.setText(entry.username);
            passwordField.setText(entry.password);
        }
    }

    @Override
    public void onClick(View v) {
        ProxyStore store = getProxyStore();
        ProxyStore.Entry entry = new ProxyStore.Entry();
        entry.host = hostField.getText().toString().trim();
        // Before the service binds, the store is null and the same host-missing message is shown.
        if (store == null || entry.host.isEmpty()) {
            Toast.makeText(this, R.string.proxy_host_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Any text that is not an integer, such as "80a" or an empty field, stops the save.
            entry.port = Integer.parseInt(portField.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.proxy_port_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        entry.username = usernameField.getText().toString();
        entry.password = passwordField.getText().toString();
        String name = nameField.getText().toString().trim();
        // When no name is given, the host serves as the name, so host "gate" gives an entry named
        // "gate".
        if (name.isEmpty()) {
            name = entry.host;
        }
        // An edit under a new name replaces the old entry.
        if (proxyName != null && !proxyName.equals(name)) {
            store.delete(proxyName);
        }
        // put replaces any entry of that name, including a different proxy's entry when an edit
        // renames onto it.
        store.put(name, entry);
        store.save();
        // Passing true leaves this screen out of the UI-reset event, since it finishes right
        // after.
        notifyPrefsChanged(true);
        finish();
    }
}
