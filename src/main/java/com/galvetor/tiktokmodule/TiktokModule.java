/*
 * Connects script calls from a UZModule web view to native Android screens for recording, editing
 * and picking videos. jsmethod_openAc and jsmethod_openEdit each put a container view over the web
 * page at the caller's x, y, w and h, and run an activity inside it through a
 * LocalActivityManager. Opening again or calling jsmethod_closeAc takes down the screen that was
 * open. The embedded activities send their results back through static callback contexts and the
 * static Result* methods. Other calls only send broadcast intents. Picking a video starts from an
 * EventBus message and ends in onActivityResult, which returns the file's path and duration.
 */
package com.galvetor.tiktokmodule;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.heyhou.social.video.VideoInfo;
import com.tiktokdemo.lky.tiktokdemo.Constant;
import com.tiktokdemo.lky.tiktokdemo.record.RecordVideoActivity;
import com.tiktokdemo.lky.tiktokdemo.record.VideoPlayActivity;
import com.tiktokdemo.lky.tiktokdemo.record.bean.MusicBean;
import com.tiktokdemo.lky.tiktokdemo.record.bean.TidalPatRecordDraftBean;
import com.tiktokdemo.lky.tiktokdemo.record.helper.RecordTimeType;
import com.tiktokdemo.lky.tiktokdemo.record.presenter.RecordVideoPresenter;
import com.tiktokdemo.lky.tiktokdemo.utils.FileUtils;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TiktokModule extends UZModule {
    /**
     * Asset file name. It is copied into Constant.PIC_FILE when the file at mLocalMusicPath is
     * missing.
     */
    private final String LOCAL_MUSIC_NAME = "RISE.mp3";
    private final String LOCAL_VIDEO_NAME = "RBB.mp4";
    private String mLocalMusicPath = Constant.PIC_FILE + File.separator + LOCAL_MUSIC_NAME;
    private String mLocalVideoPath = Constant.PIC_FILE + File.separator + LOCAL_VIDEO_NAME;
    /**
     * The container that is currently in the window, or null when nothing is open. The open and
     * close calls tear down the old container only when both this field and locals are set.
     */
    private View mContentView;
    /**
     * Decor view of the activity hosted by locals. It is added as a child of the container's
     * yd_container frame.
     */
    View mDiscoverViews ;
    public TiktokModule(UZWebView webView) {
        super(webView);
        // Registering here lets onReceiveMsg get EventMessage posts. onClean unregisters, so the
        // bus stops sending events to a module that has been cleaned up.
        EventBus.getDefault().register(this);
    }
    /**
     * Hosts the activity that is embedded in the container. Each open call replaces it with a new
     * manager.
     */
    LocalActivityManager locals = null;
    /**
     * Holds 15 until jsmethod_openAc stores the caller's "time". jsmethod_openEdit passes it on,
     * so the edit screen gets the time used by the last recording screen.
     */
    int recordTime = 15;
    //删除视频文件
    public void jsmethod_deleteFile(final UZModuleContext moduleContext) {
        // An empty "url" skips the file check and goes straight to code 1. Both outcomes are
        // reported through success, never as an error.
        String filePath = moduleContext.optString("url");
        if (!filePath.equals("") && FileUtils.checkFileExits(filePath)) {
            FileUtils.deleteFile(filePath);
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 0);
                ret.put("msg", "视频文件删除成功");
                moduleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 1);
                ret.put("msg", "未发现视频文件");
                moduleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so the embedded activities can report without a module instance. Only the context
     * from the most recent jsmethod_openAc call receives ResultMsg and ResultVideoMsg.
     */
    public static UZModuleContext uzModuleContext;
    public void jsmethod_openAc(UZModuleContext moduleContext) {
        uzModuleContext = moduleContext;
        int x = moduleContext.optInt("x");
        int y = moduleContext.optInt("y");
        int w = moduleContext.optInt("w");
        int h = moduleContext.optInt("h");
        int	 time = moduleContext.optInt("time");
        String fixedOn = moduleContext.optString("fixedOn");
        // Destroys the activities that were hosted and removes the old container before a new one
        // is built. Without this step, a second open would stack a second container over the
        // first.
        if (mContentView != null && locals != null) {
            locals.removeAllActivities();
            this.removeViewFromCurWindow(mContentView);
        }
        mContentView = View.inflate(getContext(), R.layout.activity_reader_new, null);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(w, h);
        localLayoutParams.leftMargin = x;
        localLayoutParams.topMargin = y;
        this.insertViewToCurWindow(mContentView, localLayoutParams, fixedOn, true);
        mContentView.invalidate();
        // Single mode lets the manager hold one running activity at a time. dispatchCreate has to
        // run before startActivity so the manager's state exists first.
        locals= new LocalActivityManager(getContext(),true);
        locals.dispatchCreate(null);
        FrameLayout container = mContentView.findViewById(R.id.yd_container);
        // Copies the music asset only when it is absent, so later opens reuse the file already on
        // disk.
        if (!FileUtils.checkFileExits(mLocalMusicPath)) {
            FileUtils.copyFileFromAssets(context(), LOCAL_MUSIC_NAME, Constant.PIC_FILE);
        }
        recordTime =time;
        // Placeholder music: id 1 with empty url, path and name.
        MusicBean mMusicBean = new MusicBean();
        mMusicBean.setMusicId(1);
        mMusicBean.setUrl("");
        mMusicBean.setLocalPath("");
        mMusicBean.setName("");
        Intent intent = new Intent(context(), RecordVideoActivity.class);
        intent.putExtra("MusicBean",mMusicBean);
        intent.putExtra("time",time);
        // The returned Window's decor view is added to the container below. This is how the
        // activity's UI shows up inside the page area the caller chose.
        Window window = locals.startActivity("78797",intent);
        //将activity的视图嵌入容器
        mDiscoverViews = window.getDecorView();
        container.addView(mDiscoverViews);
        // Code 100 only confirms the screen opened. Later recording results reach the same context
        // through the static Result methods.
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 100);
            ret.put("msg", "打开录制页面");
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //编辑页面
    public static UZModuleContext VuzModuleContext;
    /**
     * Never assigned in this class. When another class sets it, its recorded segment paths become
     * the clip list in place of the single "url".
     */
    public static RecordVideoPresenter mPresenter ;
    public void jsmethod_openEdit(UZModuleContext moduleContext) {
        VuzModuleContext =moduleContext;
        int x = moduleContext.optInt("x");
        int y = moduleContext.optInt("y");
        int w = moduleContext.optInt("w");
        int h = moduleContext.optInt("h");
        int	 textSize = moduleContext.optInt("textsize");
        int	 textLen = moduleContext.optInt("textlen");
        String  url = moduleContext.optString("logoPath");
        boolean isShowLogo= moduleContext.optBoolean("isShowLogo");
        String filePath = "";
        if(url.startsWith("widget")){
            filePath = url.replace(":/","");
        }else{
            filePath = url;
        }
        String fixedOn = moduleContext.optString("fixedOn");
        String videoUrl = moduleContext.optString("url");
        String videoName = moduleContext.optString("name");
        String id = moduleContext.optString("id");

        // Same teardown as in jsmethod_openAc. The recording and edit screens share mContentView
        // and locals, so opening one replaces the other.
        if (mContentView != null && locals != null) {
            locals.removeAllActivities();
            this.removeViewFromCurWindow(mContentView);
        }
        mContentView = View.inflate(getContext(), R.layout.activity_reader_new, null);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(w, h);
        localLayoutParams.leftMargin = x;
        localLayoutParams.topMargin = y;
        this.insertViewToCurWindow(mContentView, localLayoutParams, fixedOn, true);
        mContentView.invalidate();
        locals= new LocalActivityManager(getContext(),true);
        locals.dispatchCreate(null);
        FrameLayout container = mContentView.findViewById(R.id.yd_container);
        if (!FileUtils.checkFileExits(mLocalMusicPath)) {
            FileUtils.copyFileFromAssets(context(), LOCAL_MUSIC_NAME, Constant.PIC_FILE);
        }
         Intent intent = new Intent(context(), VideoPlayActivity.class);
         intent.putExtra("isFromEdit",true);
        MusicBean mMusicBean = new MusicBean();
        mMusicBean.setMusicId(1);          //背景音乐id
        mMusicBean.setUrl("");             //地址
        mMusicBean.setLocalPath("");
        mMusicBean.setName("");
        // The draft describes the clip for the edit screen. Its record time type is always
        // RECORD_TIME_15 and its music id is always 1, whatever the caller sends.
        TidalPatRecordDraftBean mTidalPatRecordDraftBean = new TidalPatRecordDraftBean();
        mTidalPatRecordDraftBean.setVideoLocalUrl(videoUrl);
        mTidalPatRecordDraftBean.setRecordTimeType(RecordTimeType.RECORD_TIME_15 );
        mTidalPatRecordDraftBean.setMusicId(1);
        mTidalPatRecordDraftBean.setMusicName(mMusicBean.getName());
        mTidalPatRecordDraftBean.setMusicLocalUrl(mMusicBean.getUrl());
        // The volumes depend on the music id. With id 1, the original volume is 0 and the
        // background volume is 50. With id 0 they would be 50 and 0.
        mTidalPatRecordDraftBean.setOriginalVolume(mTidalPatRecordDraftBean.getMusicId() != 0 ? 0 : 50);
        mTidalPatRecordDraftBean.setBackgroundVolume(mTidalPatRecordDraftBean.getMusicId() != 0 ? 50 : 0);
        ArrayList<String> mVideoLocalArrays  = new ArrayList<>();
        // With a presenter, every VideoInfo path is collected in recorded order. Without one, the
        // list holds only videoUrl.
        if(mPresenter != null){
            List<VideoInfo> videoInfos = mPresenter.getRecordVideoInfos();
            for(int i = 0;i<videoInfos.size();i++){
                VideoInfo info = videoInfos.get(i);
                mVideoLocalArrays.add(info.getVideoPath());
            }
            mTidalPatRecordDraftBean.setVideoLocalArraysFromList(mVideoLocalArrays);
        }else{
            mVideoLocalArrays.add(videoUrl);
            mTidalPatRecordDraftBean.setVideoLocalArraysFromList(mVideoLocalArrays);
        }
        intent.putExtra("mTidalPatRecordDraftBean",mTidalPatRecordDraftBean);
        // Sends recordTime, not a value taken from this call.
        intent.putExtra("time",recordTime);
        intent.putExtra("textsize",textSize);
        intent.putExtra("textlen",textLen);
        intent.putExtra("name",videoName);
        intent.putExtra("id",id);
        intent.putExtra("logoPath",filePath);
        intent.putExtra("isShowLogo",isShowLogo);
        // Same embedding steps as in jsmethod_openAc. Code 100 confirms the edit screen opened,
        // and edit results arrive later through VuzModuleContext.
        Window window = locals.startActivity("885556",intent);
        //将activity的视图嵌入容器
        mDiscoverViews = window.getDecorView();
        container.addView(mDiscoverViews);
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 100);
            ret.put("msg", "打开编辑页面");
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the resolved path and two fixed sizes. It sends nothing back to the script.
     * Non-widget paths are resolved with makeRealPath.
     */
    public void jsmethod_testUrl(UZModuleContext moduleContext) {
        String url = moduleContext.optString("logoPath");
        String filePath = "";
        if(url.startsWith("widget")){
            filePath = url.replace(":/","");
        }else{
            filePath = makeRealPath(url);
        }
        int scalheight =200;
        int  scalwidth=87;

        Log.e("lyh--image","scalheight:"+scalheight+"scalwidth:"+scalwidth);
        Log.e("lyh--image",filePath);
    }

    //合成完成
    public void jsmethod_saveVideo(UZModuleContext moduleContext) {
        // Sends no callback. The script learns the outcome only through what the receivers send
        // back on the stored contexts.
        Intent intent = new Intent();
        intent.setAction("com.galvetor.complete");
        context().sendBroadcast(intent);
    }

    //完成当前录制视频
    public void jsmethod_completeVideo(UZModuleContext moduleContext) {
        // Same pattern as jsmethod_saveVideo, with the complete_video action.
        Intent intent = new Intent();
        intent.setAction("com.galvetor.complete_video");
        context().sendBroadcast(intent);
    }

    //测试页面打开当前插件开启录制
    public void jsmethod_starttest(UZModuleContext moduleContext) {
        Intent intent = new Intent(context(), Ac.class);
        startActivity(intent);
    }

    //关闭当前录制页面
    public void jsmethod_closeAc(UZModuleContext moduleContext) {
        // When nothing is open, no callback is sent. Clearing mContentView makes the next open
        // skip the teardown step.
        if (mContentView != null && locals != null) {
            Log.e("lyh---",locals.getCurrentActivity().getLocalClassName());
            locals.removeAllActivities();
            this.removeViewFromCurWindow(mContentView);
            mContentView = null;
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 0);
                ret.put("msg", "关闭页面");
                moduleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until jsmethod_openAc has stored a context. Every result uses success with
     * false, and the same context is reused for each later report.
     */
    public static void ResultMsg(int code,String  url,String msg){
        if(uzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                ret.put("url", url);
                ret.put("msg", msg);
                uzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the duration as a string. onActivityResult uses this to return a picked video's path
     * and length.
     */
    public static void ResultVideoMsg(int code,String  url,String duration,String msg){
        if(uzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                ret.put("url", url);
                ret.put("duration",duration);
                ret.put("msg", msg);
                uzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public static void ResultMsgEdit(int code,String  url,String msg){
        if(VuzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                ret.put("url", url);
                ret.put("msg", msg);
                VuzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress updates for the edit screen, sent on the same context as the edit results.
     */
    public static void ResultMsgEdits(int code,int  progress,String msg){
        if(VuzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                ret.put("progress", progress);
                ret.put("msg", msg);
                VuzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The JSON holds only the code. status is not sent.
     */
    public static void ResultCom(int code,boolean status){
        if(VuzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                VuzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like ResultMsgEdit, but carries a boolean status in place of a url.
     */
    public static void ResultMsgEditMusic(int code,boolean status,String msg){
        if(VuzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                ret.put("status", status);
                ret.put("msg", msg);
                VuzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void ResultMsgMusic(int code){
        if(VuzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                VuzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Music progress reports, sent with only the code and progress fields.
     */
    public static void ResultMsgMusicProgress(int code,int progress){
        if(VuzModuleContext!=null){
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",code);
                ret.put("progress",progress);
                VuzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //发送音乐
    public void jsmethod_sendMusic(UZModuleContext moduleContext) {
        // Removes every ".mp3" in the name, so "song.mp3" becomes "song". The broadcast carries
        // url, name, id and cover, and the script gets no callback.
        String url = moduleContext.optString("url");
        String name = moduleContext.optString("name").replace(".mp3","");
        Log.e("lyh","缓存歌曲名称："+name);
        int id = moduleContext.optInt("id");
        String cover = moduleContext.optString("cover");
        Intent intent = new Intent();
        intent.setAction("com.galvetor.music");
        intent.putExtra("url",url);
        intent.putExtra("name",name);
        intent.putExtra("id",id);
        intent.putExtra("cover",cover);
        context().sendBroadcast(intent);
    }
    //获取手机视频
    public void jsmethod_pick(UZModuleContext moduleContext) {
        // Only opens RestActivity. The system picker is launched later, when an EventMessage of
        // type 1 reaches onReceiveMsg.
        Intent intent = new Intent(context(), RestActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the main thread because it starts an activity. Only type 1 is handled, and any other
     * type is ignored. Request code 66 is matched in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onReceiveMsg(EventMessage message){
        if (message.getType() == 1) {
            Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentPick,66);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("lyh","选取视频结果");
        // Request 66 reads the DATA column for the picked uri. If there is no cursor, no row or no
        // such column, it returns without any callback.
        if (requestCode == 66 &&resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContext().getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(proj[0]) < 0) {
                if (cursor != null) cursor.close();
                return;
            }
            // 获取视频路径
            String pickPath = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(pickPath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Converts milliseconds to microseconds and then to whole seconds, cutting off the
            // remainder. For example, "15900" becomes 15900000 µs, which becomes 15.
            long timeInMicros = Long.valueOf(duration) * 1000;
            long durationInSeconds = timeInMicros / 1000000;
            Log.e("lyh","视频长度："+durationInSeconds);
            ResultVideoMsg(1,pickPath,durationInSeconds+"","返回视频地址和视频长度");
        }else if(resultCode == Activity.RESULT_OK&&data!=null){
            if(requestCode==2) {
                Uri uri = data.getData();//这里获取到的uri并不是文件的实际路径
                String path = getRealPathFromURI(uri);
                Log.d("path", "path==" + path);
                File file = new File(path);
                String filepath = file.getAbsolutePath();                                //获取本地视频路径
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(filepath);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长(毫秒)
                Log.e("lyh","视频长度："+duration);
                ResultVideoMsg(1,path,duration,"返回视频地址和视频长度");
            }
        }
        // A result that is not OK is only logged. The script gets no callback.
        if(resultCode != Activity.RESULT_OK){
            Log.e("lyh","选取视频结果失败");
        }
    }
    /**
     * Returns null when the query yields no rows. Otherwise it returns the DATA column of the
     * first row.
     */
    public String getRealPathFromURI(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context().getContentResolver().query(uri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(columnIndex);
        }
        cursor.close();
        return res;
    }

    @Override
    protected void onClean() {
        super.onClean();
        EventBus.getDefault().unregister(this);
    }
}
