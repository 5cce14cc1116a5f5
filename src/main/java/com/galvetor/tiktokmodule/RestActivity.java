package com.galvetor.tiktokmodule;

import android.app.Activity;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * Opened by jsmethod_pick: asks TiktokModule to open the system video picker, then finishes.
 */
public class RestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().post(new EventMessage(1));
        finish();
    }
}
