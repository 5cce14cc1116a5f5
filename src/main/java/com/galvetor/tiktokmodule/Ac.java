package com.galvetor.tiktokmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tiktokdemo.lky.tiktokdemo.record.RecordVideoActivity;
import com.tiktokdemo.lky.tiktokdemo.record.bean.MusicBean;

/**
 * The test page that jsmethod_starttest opens: it opens the recording page with the extras that
 * jsmethod_openAc gives it.
 */
public class Ac extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicBean mMusicBean = new MusicBean();
        mMusicBean.setMusicId(1);
        mMusicBean.setUrl("");
        mMusicBean.setLocalPath("");
        mMusicBean.setName("");
        Intent intent = new Intent(this, RecordVideoActivity.class);
        intent.putExtra("MusicBean", mMusicBean);
        intent.putExtra("time", 15);
        startActivity(intent);
    }
}
