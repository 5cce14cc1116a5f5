/*
 * Stand-in for the APICloud engine's window (UZWebView). The engine is the host program that loads
 * these modules and is not served by any registry; this stand-in only holds the layout, shown on an
 * Activity, that modules put their views into.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

public class UZWebView {
    private final Activity activity;
    private final RelativeLayout layout;

    public UZWebView(Activity activity) {
        this.activity = activity;
        this.layout = new RelativeLayout(activity);
        activity.setContentView(layout);
    }

    public Activity getActivity() {
        return activity;
    }

    public RelativeLayout getLayout() {
        return layout;
    }
}
