/*
 * Stand-in for the recorder library's camera recorder page (a device, not rebuilt): a plain page
 * that shows its name.
 */
package com.tiktokdemo.lky.tiktokdemo.record;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RecordVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText("RecordVideoActivity");
        setContentView(name);
    }
}
