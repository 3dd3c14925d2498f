// Stand-in for the Google Mobile Ads banner view (no ad network: shows nothing).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(c.b.b.a.a.f request) {
    }
}
