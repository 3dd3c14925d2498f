/*
 * Shows the update server's web page, whose address page() builds from a system property, in a
 * full-screen WebView.
 */
package net.alrolin.openvpn;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The update server's web page.
 */
public class OpenVPNWebview extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(ovpnapiService.page());
    }
}
