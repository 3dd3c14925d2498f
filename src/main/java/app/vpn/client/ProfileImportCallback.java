/*
 * Handles the result of a document pick. When the result code equals RESULT_OK, it looks up the
 * picked document's display name and accepts only names ending in .ovpn. It then reads the whole
 * document, passes the bytes through ProfileCodec.decode, and sends the UTF-8 text with the
 * derived profile name to OpenVPNService as an import request. Any other result code, an empty
 * cursor or another extension ends without a request.
 */
package app.vpn.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;

public final class ProfileImportCallback implements b.a.e.b_2 {
    public final OpenVPNClient client;

    public ProfileImportCallback(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void a(Object obj) {
        OpenVPNClient client2 = this.client;
        b.a.e.a_2 activityResult = (b.a.e.a_2) obj;
        Objects.requireNonNull(client2);
        if (activityResult.c_4 == Activity.RESULT_OK) {
            Intent intent = activityResult.d;
            Objects.requireNonNull(intent);
            Uri data = intent.getData();
            try (Cursor cursor = client2.getContentResolver().query(data, null, null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    String fileName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    // The check runs on a lower-cased copy, so "Home.OVPN" is also accepted; five
                    // characters are cut whatever their case, so it yields the profile name
                    // "Home".
                    if (fileName.toLowerCase().endsWith(".ovpn")) {
                        // Profile name is the file name without the ".ovpn" extension
                        String profileName = fileName.substring(0, fileName.length() - 5);
                        Log.d("OpenVPNClient", profileName);
                        try (InputStream inputStream = client2.getContentResolver().openInputStream(data);
                             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                            // The loop copies 10240-byte chunks until read returns -1, writing
                            // only the count actually read, so a short final chunk adds no stale
                            // bytes; a 25000-byte file takes at least three reads before the -1.
                            byte[] buffer = new byte[10240];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                            String content = new String(ProfileCodec.decode(byteArrayOutputStream.toByteArray()), StandardCharsets.UTF_8);
                            client2.startService(new Intent(client2, OpenVPNService.class).setAction("net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH").putExtra(".NAME_PATH", profileName).putExtra(".PATH_CONTENT", content));
                        } catch (Exception e) {
                            Log.d("OpenVPNClient", e.getMessage(), e);
                        }
                    } else {
                        Log.d("OpenVPNClient", "Selected file not supported");
                    }
                }
            }
        }
    }
}
