/*
 * Robolectric test that drives the proxy screens of OpenVPNClient against a local HTTP proxy from
 * proxy(), which records each request in the requests queue and replies with the current answer.
 * save() opens OpenVPNAddProxy with a given intent, fills its fields and clicks save. The test
 * method sets host and a before it first calls save(). It then checks the validation toasts, the
 * spinner list and the CONNECT request sent through the chosen proxy, and finally edit,
 * forget-credentials and delete from the context menu.
 */
package app.vpn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.misaki.toravpn.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.alrolin.openvpn.OpenVPNAddProxy;
import net.alrolin.openvpn.OpenVPNClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    Host host;
    OpenVPNClient a;
    /**
     * Filled by the proxy handler and drained by poll with a timeout, so a missing request fails
     * after five seconds instead of hanging.
     */
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * Read by the handler on each request; volatile so the test's switch to a 403 reply is seen
     * there.
     */
    volatile String answer = "HTTP/1.0 200 OK";

    /** The test's HTTP proxy: keeps each request up to its empty line, answers it, and holds on. */
    ServerSocket proxy() throws IOException {
        return Host.server(socket -> {
            StringBuilder request = new StringBuilder();
            InputStream in = socket.getInputStream();
            // The blank-line check runs before read(), so reading stops as soon as the headers end
            // instead of waiting for more bytes; each byte becomes one char, which suits ASCII
            // headers.
            for (int b; request.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1; ) {
                request.append((char) b);
            }
            requests.add(request.toString());
            socket.getOutputStream().write((answer + "\r\n\r\n").getBytes());
        });
    }

    /** Fills the proxy screen (opened with the given intent) and saves. */
    OpenVPNAddProxy save(Intent intent, String... fields) {
        OpenVPNAddProxy screen = Robolectric.buildActivity(OpenVPNAddProxy.class, intent).setup().get();
        host.idle();
        // Fields map by position; for example save(add, "office", "", "8080") sets name, an empty
        // host and the port, and leaves the login fields alone.
        int[] ids = {R.id.proxy_name, R.id.proxy_host, R.id.proxy_port, R.id.proxy_username, R.id.proxy_password};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        }
        screen.findViewById(R.id.proxy_save).performClick();
        host.idle();
        return screen;
    }

    @Test
    public void addChooseConnectEditForgetAndDeleteProxies() throws Exception {
        ServerSocket server = proxy();
        Host.profile("Free A", "remote 127.0.0.1 9\n");
        host = new Host();
        a = host.launch(new Intent());
        b.p.j.a(a).edit().putBoolean("USEKEY_START", true).putBoolean("KEEP_ALIVE_KEY", true).putString("URL_HOST_KEY", "cdn.example").commit();
        a.findViewById(R.id.nav_proxy).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        // An empty host keeps the screen open and shows a toast instead of saving.
        assertFalse(save(add, "office", "", "8080").isFinishing());
        assertEquals("The proxy needs a host.", ShadowToast.getTextOfLatestToast());
        save(add, "office", "127.0.0.1", "80x");
        assertEquals("The port must be a number.", ShadowToast.getTextOfLatestToast());
        save(add, "office", "127.0.0.1", String.valueOf(server.getLocalPort()), "bob", "pw");
        // No name given; the spinner then lists this proxy as localhost.
        save(add, "", "localhost", "3128");
        assertEquals("*None", Host.items(a.proxySpinner).replace("localhost office ", ""));

        // Index 1 in localhost, office, None is office.
        a.proxySpinner.setSelection(1);
        assertEquals("office", a.getProxyStore().getCurrent(false));
        a.connectButton.performClick();
        assertEquals("office", shadowOf(host.app).peekNextStartedService().getStringExtra("net.alrolin.openvpn.PROXY_NAME"));
        host.waitFor(() -> a.service.connected);
        String request = "CONNECT 127.0.0.1:9 HTTP/1.0\r\nHost: cdn.example\r\nConnection Keep-Alive\r\n"
                + "Proxy-Authorization: Basic Ym9iOnB3\r\n\r\n";
        // The Proxy-Authorization line is expected while a username and password are saved; the
        // request after the credentials are forgotten lacks it.
        assertEquals(request, requests.poll(5, TimeUnit.SECONDS));
        // The bytes counted out equal the CONNECT request length, so nothing else had gone through
        // the transport.
        assertEquals(request.length(), host.service.client.transport_stats().getBytesOut());
        host.service.onStartCommand(new Intent("net.alrolin.openvpn.DISCONNECT"), 0, 0);
        host.waitFor(() -> !a.isServiceRunning());

        host.menu(R.string.proxy_context_edit, "office", 0);
        // Only the name is set; the other fields keep their loaded values, which is why the
        // username still reads bob.
        OpenVPNAddProxy edit = save(shadowOf(a).getNextStartedActivity(), "work");
        assertEquals("bob", edit.usernameField.getText().toString());
        // Renaming puts work where office was instead of adding an entry.
        assertEquals("localhost work *None", Host.items(a.proxySpinner));
        host.menu(R.string.proxy_context_forget_creds, "work", 0);
        assertEquals("", a.getProxyStore().get("work").password);
        // Set before connecting so the handler's next reply is the refusal.
        answer = "HTTP/1.0 403 Forbidden";
        a.proxySpinner.setSelection(1);
        a.connectButton.performClick();
        host.waitFor(() -> a.statusView.getText().toString().equals("Error: HTTP/1.0 403 Forbidden") && !a.isServiceRunning());
        assertEquals("CONNECT 127.0.0.1:9 HTTP/1.0\r\nHost: cdn.example\r\nConnection Keep-Alive\r\n\r\n", requests.poll(5, TimeUnit.SECONDS));
        assertFalse(host.service.connected);
        server.close();
        host.menu(R.string.proxy_context_delete, "work", DialogInterface.BUTTON_POSITIVE);
        assertEquals("localhost *None", Host.items(a.proxySpinner));
        // A fresh ProxyStore reads proxies.json again, so this checks that the deletion reached
        // the file, not only the spinner.
        assertNull(new ProxyStore(new java.io.File(a.getFilesDir(), "proxies.json"), "None").get("work"));
    }
}
