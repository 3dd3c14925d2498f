// Stand-in for the Google Mobile Ads banner view (no ad network: keeps the request, shows nothing).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private c.b.b.a.a.f request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(c.b.b.a.a.f request) {
        this.request = request;
    }
}
