/*
 * Receives a Boolean and, only when it is true, builds a picker intent for openable documents and
 * passes it to the client's importProfileLauncher; false does nothing.
 */
package app.vpn.client;

import android.content.Intent;
import android.provider.DocumentsContract;

import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;

public final class FilePickerCallback implements b.a.e.b_2 {
    public final OpenVPNClient client;

    public FilePickerCallback(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void a(Object obj) {
        OpenVPNClient client2 = this.client;
        Boolean bool = (Boolean) obj;
        Objects.requireNonNull(client2);
        if (bool.booleanValue()) {
            Intent baseIntent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");
            // The picker opens at the root of the primary shared storage (/storage/emulated/0).
            Intent intent = baseIntent.putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:"));
            client2.importProfileLauncher.a(intent.putExtra("android.content.extra.SHOW_ADVANCED", true).setType("*/*"), null);
        }
    }
}
