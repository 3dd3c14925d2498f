/*
 * Robolectric tests of the profile list as the activity shows it: first start and import, rename
 * and delete through the context menu, stored credentials, the choice of the selected profile, and
 * the spinner's row icons. Each test writes its profiles into the files folder before Host is
 * built, so the service loads them when it is created.
 */
package app.vpn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misaki.toravpn.R;

import java.io.File;
import java.nio.file.Files;

import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    Host host;
    OpenVPNClient a;

    OpenVPNClient launch(String... names) throws Exception {
        for (String name : names) {
            // Names starting with Free get no auth-user-pass line, so their profiles log in
            // without credentials; all other names ask for a password.
            Host.profile(name, "client\nremote 127.0.0.1 1194\n" + (name.startsWith("Free") ? "" : "auth-user-pass\n"));
        }
        host = new Host();
        return a = host.launch(new Intent());
    }

    void rename(String from, String to) {
        host.menu(R.string.profile_context_menu_rename, from, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_profile_name)).setText(to);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    @Test
    public void startShowsWelcomeThenImportedProfileSelected() throws Exception {
        launch();
        assertEquals(View.VISIBLE, a.welcomeLayout.getVisibility());
        assertTrue(a.versionView.getText().toString().endsWith(" 0.0"));
        File dir = Files.createTempDirectory("picked").toFile();
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "remote 127.0.0.1 1194\n".getBytes());
        // A picked file whose name lacks .ovpn is expected not to become a profile, so the welcome
        // screen stays.
        host.importFile(notes);
        assertEquals(View.VISIBLE, a.welcomeLayout.getVisibility());

        Host.profile("Free A", "remote 127.0.0.1 1194\n");
        File picked = new File(dir, "VIP JP.ovpn");
        Files.write(picked.toPath(), "remote 127.0.0.1 1194\nauth-user-pass\n".getBytes());
        // Free A is written straight into the folder, and the IMPORT_UPDATE intent makes the
        // service reread the folder before the real import.
        host.service.onStartCommand(new Intent("net.alrolin.openvpn.ACTION_IMPORT_UPDATE"), 0, 0);
        host.importFile(picked);
        assertEquals(View.GONE, a.welcomeLayout.getVisibility());
        // The list is sorted with the imported profile selected, and its auth-user-pass line shows
        // the password field.
        assertEquals("Free A *VIP JP", Host.items(a.profileSpinner));
        assertEquals(View.VISIBLE, a.passwordGroup.getVisibility());
    }

    @Test
    public void renameAndDeleteThroughTheContextMenu() throws Exception {
        launch("Free A", "Free B");
        // A rename that works selects the profile under its new name, and the sorted list puts it
        // after Free B.
        rename("Free A", "Free C");
        assertEquals("Free B *Free C", Host.items(a.profileSpinner));
        rename("Free C", "Free B");
        assertEquals("Rename failed: the name is taken", a.statusView.getText().toString());
        // A blank name counts as empty once trimmed; failed renames leave the list as it was.
        rename("Free C", " ");
        assertEquals("Rename failed: the name is empty", a.statusView.getText().toString());
        assertEquals("Free B *Free C", Host.items(a.profileSpinner));

        // Cancelling the delete dialog keeps the profile; confirming removes it and selects what
        // remains.
        host.menu(R.string.profile_context_menu_delete, "Free C", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Free B *Free C", Host.items(a.profileSpinner));
        host.menu(R.string.profile_context_menu_delete, "Free C", DialogInterface.BUTTON_POSITIVE);
        assertEquals("*Free B", Host.items(a.profileSpinner));
    }

    @Test
    public void usernameAndEncryptedPasswordAreKeptUntilForgotten() throws Exception {
        launch("VIP TH");
        a.usernameField.setText("alice");
        a.passwordField.setText("secret");
        a.connectButton.performClick();
        // The typed password reaches the service in the PASSWORD extra of the connect intent. The
        // stored copy differs from it and decrypts back to the same text.
        assertEquals("secret", shadowOf(host.app).getNextStartedService().getStringExtra("net.alrolin.openvpn.PASSWORD"));
        String stored = a.passwordStore.prefs.getString(a.passwordStore.prefKey("auth", "VIP TH"), null);
        assertNotEquals("secret", stored);
        assertEquals("secret", new CredentialStore(b.p.j.a(a)).decrypt(stored));

        // A refresh refills both fields from storage, and forgetting the credentials clears only
        // the password.
        a.updateProfileView(false, 65536, null);
        assertEquals("alice", a.usernameField.getText().toString());
        assertEquals("secret", a.passwordField.getText().toString());
        host.menu(R.string.profile_context_forget_creds, "VIP TH", 0);
        assertEquals("alice", a.usernameField.getText().toString());
        assertEquals("", a.passwordField.getText().toString());
    }

    @Test
    public void profileComesFromRequestThenSavedThenSpinnerThenFirst() throws Exception {
        // Free B is saved as the choice before launch, so it is the one preselected.
        b.p.j.a(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("profile", "Free B").commit();
        launch("Free A", "Free B", "Free C");
        assertEquals("Free A *Free B Free C", Host.items(a.profileSpinner));
        // A requested profile wins and is saved; with none requested, the spinner's selection is
        // saved.
        a.updateProfileView(false, 65536, "Free C");
        assertEquals("Free C", a.settings.getString("profile"));
        a.profileSpinner.setSelection(0, false);
        a.updateProfileView(false, 327680, null);
        assertEquals("Free A", a.settings.getString("profile"));
        a.settings.prefs.edit().putString("profile", "gone").commit();
        // When neither the saved name nor the requested name exists, the first profile is
        // selected.
        a.updateProfileView(false, 65536, "gone too");
        assertEquals("*Free A Free B Free C", Host.items(a.profileSpinner));
    }

    @Test
    public void spinnerRowsShowIconAndCarrierBadge() throws Exception {
        launch("Free SG AIS", "KR Dtac", "Plain", "VIP TH");
        // Each row pairs the expected profile icon with the expected badge, and 0 where the badge
        // is hidden; Plain gets ic_icon_ovpn.
        int[][] expected = {{R.drawable.ic_icon_free, R.drawable.ic_sim_ais}, {R.drawable.ic_icon_korea, R.drawable.ic_sim_dtac},
                {R.drawable.ic_icon_ovpn, 0}, {R.drawable.ic_icon_thailand, 0}};
        for (int i = 0; i < expected.length; i++) {
            View row = a.profileSpinner.getAdapter().getDropDownView(i, null, new LinearLayout(a));
            assertEquals(expected[i][0], shadowOf(((ImageView) row.findViewById(R.id.spinner_image)).getDrawable()).getCreatedFromResId());
            ImageView badge = row.findViewById(R.id.spinner_image_selected);
            assertEquals(expected[i][1], badge.getVisibility() == View.VISIBLE ? shadowOf(badge.getDrawable()).getCreatedFromResId() : 0);
        }
    }
}
