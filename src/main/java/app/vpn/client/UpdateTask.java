/*
 * Downloads Base64 text that holds an AES-encrypted zip of profiles, decrypts it into a temporary
 * file, deletes the existing .ovpn files in the app's files directory, then extracts each zip
 * entry, passed through ProfileCodec, as a new file there. On success it stores the latest version
 * in preferences, dismisses the progress dialog, starts the service with an import-update action
 * and posts a completion task to the UI thread. Any exception dismisses the dialog and shows an
 * error message instead. All network and file I/O blocks, and the UI is reached only through
 * runOnUiThread and showMessageOnUi.
 */
package app.vpn.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.misaki.toravpn.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.alrolin.openvpn.OpenVPNClient;
import net.alrolin.openvpn.OpenVPNService;
import net.alrolin.openvpn.ovpnapiService;

public final class UpdateTask implements Runnable {
    public final OpenVPNClient client;
    /**
     * Dismissed on both the success path and the error path.
     */
    public final ProgressDialog dialog;

    public UpdateTask(OpenVPNClient openVPNClient, ProgressDialog progressDialog) {
        this.client = openVPNClient;
        this.dialog = progressDialog;
    }

    @Override
    public final void run() {
        OpenVPNClient openVPNClient = this.client;
        ProgressDialog progressDialog = this.dialog;
        Objects.requireNonNull(openVPNClient);
        try {
            // A malformed address from ovpnapiService.zip() throws here and is handled by the
            // catch below.
            URL url = new URL(ovpnapiService.zip());
            File file = new File(openVPNClient.getFilesDir(), "temp");
            // Download the Base64 encoded, AES encrypted archive and decrypt it
            byte[] decrypted;
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream());
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                // The whole response is buffered in memory in 10 KB chunks, because Base64
                // decoding and doFinal both need the complete input.
                byte[] buffer = new byte[10240];
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byte[] b = byteArrayOutputStream.toByteArray();
                // The key bytes come from the platform default charset; AES accepts only 16, 24 or
                // 32 byte keys, and any other length makes init throw.
                SecretKeySpec keySpec = new SecretKeySpec(ovpnapiService.key().getBytes(), "AES");
                // Plain "AES" uses the provider's default mode and padding, so the ciphertext must
                // match them or doFinal throws.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                decrypted = cipher.doFinal(Base64.decode(b, Base64.DEFAULT));
            }
            // The decrypted zip is written to files/temp so that ZipInputStream can read it from
            // disk; each run overwrites that file.
            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decrypted);
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer2 = new byte[10240];
                while (true) {
                    int read2 = byteArrayInputStream.read(buffer2);
                    if (read2 == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer2, 0, read2);
                }
            }
            // Remove the old profiles before extracting the new ones
            File[] files = new File(openVPNClient.getFilesDir().toString()).listFiles();
            // listFiles returns null when the directory cannot be listed, and then nothing is
            // removed.
            if (files != null) {
                for (File file2 : files) {
                    if (file2.toString().endsWith(".ovpn")) {
                        // Only the delete result is logged; a failed delete does not stop
                        // extraction. The old files are gone before the archive is opened, so a
                        // later failure leaves them missing.
                        Log.d("OpenVPNClient", "remove config path: " + file2.delete());
                    }
                }
            }
            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {
                while (true) {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        break;
                    }
                    // Entry names are URL-encoded, so "a/b.ovpn" becomes "a%2Fb.ovpn" and every
                    // entry lands directly in the files directory.
                    File file3 = new File(openVPNClient.getFilesDir(), URLEncoder.encode(nextEntry.getName(), "UTF-8"));
                    byte[] b2;
                    try (ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream()) {
                        byte[] buffer3 = new byte[10240];
                        while (true) {
                            // read returns -1 at the end of the current entry, so each entry's
                            // bytes are collected on their own.
                            int read3 = zipInputStream.read(buffer3);
                            if (read3 == -1) {
                                break;
                            }
                            byteArrayOutputStream2.write(buffer3, 0, read3);
                        }
                        b2 = ProfileCodec.decode(byteArrayOutputStream2.toByteArray());
                    }
                    // Writes the decoded entry, overwriting any existing file with the same
                    // encoded name.
                    try (ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(b2);
                         FileOutputStream fileOutputStream2 = new FileOutputStream(file3)) {
                        byte[] buffer4 = new byte[10240];
                        while (true) {
                            int read4 = byteArrayInputStream2.read(buffer4);
                            if (read4 == -1) {
                                break;
                            }
                            fileOutputStream2.write(buffer4, 0, read4);
                        }
                    }
                }
            }
            // Every post-update step depends on deleting the temp file; when delete returns false,
            // none of them run and no message is shown.
            if (file.delete()) {
                // Both keys store latestVersion as a string, and apply() commits asynchronously.
                openVPNClient.prefsEditor.putString("update", "" + openVPNClient.latestVersion).apply();
                openVPNClient.prefsEditor.putString("file_version", "" + openVPNClient.latestVersion).apply();
                progressDialog.dismiss();
                openVPNClient.startService(new Intent(openVPNClient, OpenVPNService.class).setAction("net.alrolin.openvpn.ACTION_IMPORT_UPDATE"));
                openVPNClient.runOnUiThread(new UpdateCompleteTask(openVPNClient));
            }
        } catch (Exception e) {
            // Reached on any download, decryption, zip or file error; files already deleted or
            // extracted stay as they are.
            progressDialog.dismiss();
            openVPNClient.showMessageOnUi(openVPNClient.getString(R.string.executor_error));
        }
    }
}
