/*
 * Stand-in for the APICloud engine's module base class (UZModule). The engine makes each module on
 * its window and calls its jsmethod_ methods; this stand-in gives a module that window's Activity
 * and layout. The stand-in has one window, so fixedOn and fixed name no other frame.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getActivity();
    }

    public Activity getContext() {
        return webView.getActivity();
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        webView.getLayout().addView(view, params);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        webView.getLayout().removeView(view);
    }

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }

    /** The engine hands the result to this module's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        getContext().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The engine calls this when the window closes. */
    protected void onClean() {
    }

    /** fs:// is the app's files folder and cache:// its cache folder; other paths stay as they are. */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return context().getFilesDir() + "/" + path.substring(5);
        }
        if (path.startsWith("cache://")) {
            return context().getCacheDir() + "/" + path.substring(8);
        }
        return path;
    }
}
