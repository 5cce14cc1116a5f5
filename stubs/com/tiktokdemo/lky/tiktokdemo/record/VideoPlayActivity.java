/*
 * Stand-in for the recorder library's video editor page (a renderer, not rebuilt): a plain page
 * that shows its name.
 */
package com.tiktokdemo.lky.tiktokdemo.record;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class VideoPlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText("VideoPlayActivity");
        setContentView(name);
    }
}
