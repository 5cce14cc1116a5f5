/*
 * Drives TiktokModule through ModuleHost.call as a calls file would, then inspects the results.
 * These include the reply lists, the host's printed output, the activity's views and intents, and
 * the broadcasts sent. setUp starts a fresh host for each test and tearDown closes it, so every
 * module is cleaned up after every test. Several tests rely on replies arriving later on an
 * earlier call's list. This works because openAc and openEdit keep their context for the results
 * of the recorder, the picker and the editor.
 */
package com.galvetor.tiktokmodule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.syrebex.rcz.ModuleHost;
import com.tiktokdemo.lky.tiktokdemo.Constant;
import com.tiktokdemo.lky.tiktokdemo.record.RecordVideoActivity;
import com.tiktokdemo.lky.tiktokdemo.record.VideoPlayActivity;
import com.tiktokdemo.lky.tiktokdemo.record.bean.TidalPatRecordDraftBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each of the module's calls, through the module as the example host joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class TiktokModuleTest {
    /**
     * The page rectangle and the recording time for openAc. The recorder intent must carry time
     * 15.
     */
    private static final String PAGE = "{\"x\":0,\"y\":0,\"w\":360,\"h\":640,\"time\":15}";
    private ModuleHost host;
    private TiktokModule module;

    @Before
    public void setUp() {
        host = new ModuleHost().start();
        // The cast holds because ModuleHost.start registers a TiktokModule under this key.
        module = (TiktokModule) host.modules.get("tiktokModule");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * The returned list keeps growing if the module answers the same context later.
     */
    private List<String> call(String method, String json) throws Exception {
        return host.call("tiktokModule", method, json);
    }

    @Test
    public void openAcShowsTheRecorderInTheWindowAndCloseAcRemovesIt() throws Exception {
        // Comparing the list's toString checks that openAc has answered exactly once at this
        // point.
        assertEquals("[success {\"code\":100,\"msg\":\"打开录制页面\"}]", call("openAc", PAGE).toString());
        // yd_container is the frame the module adds to the host activity. The recorder's decor
        // view must be its first child.
        FrameLayout container = host.activity.findViewById(R.id.yd_container);
        assertTrue(module.locals.getCurrentActivity() instanceof RecordVideoActivity);
        assertEquals(15, module.locals.getCurrentActivity().getIntent().getIntExtra("time", 0));
        assertSame(module.locals.getCurrentActivity().getWindow().getDecorView(), container.getChildAt(0));
        // openAc must have copied RISE.mp3 under Constant.PIC_FILE.
        assertTrue(new File(Constant.PIC_FILE, "RISE.mp3").exists());
        assertEquals("[success {\"code\":0,\"msg\":\"关闭页面\"}]", call("closeAc", "{}").toString());
        // Null means closeAc removed the container itself, not just the recorder inside it.
        assertNull(host.activity.findViewById(R.id.yd_container));
    }

    @Test
    public void openEditHandsTheDraftToTheEditor() throws Exception {
        assertEquals("[success {\"code\":100,\"msg\":\"打开编辑页面\"}]", call("openEdit", "{\"url\":\"/sdcard/a.mp4\",\"name\":\"clip\",\"id\":\"7\","
                + "\"logoPath\":\"widget://res/logo.png\",\"isShowLogo\":true,\"textsize\":20}").toString());
        assertTrue(module.locals.getCurrentActivity() instanceof VideoPlayActivity);
        Intent intent = module.locals.getCurrentActivity().getIntent();
        TidalPatRecordDraftBean draft = (TidalPatRecordDraftBean) intent.getSerializableExtra("mTidalPatRecordDraftBean");
        assertEquals(1, draft.getMusicId());
        assertEquals(Arrays.asList("/sdcard/a.mp4"), ReflectionHelpers.getField(draft, "videoLocalArrays"));
        assertEquals("widget/res/logo.png", intent.getStringExtra("logoPath"));
        // Arrays.asList boxes 20 and the booleans, so the types are compared too. isFromEdit is
        // absent from the JSON, yet it must arrive true.
        assertEquals(Arrays.asList("clip", "7", 20, true, true), Arrays.asList(intent.getStringExtra("name"), intent.getStringExtra("id"),
                intent.getIntExtra("textsize", 0), intent.getBooleanExtra("isShowLogo", false), intent.getBooleanExtra("isFromEdit", false)));
    }

    @Test
    public void deleteFileAnswersCode0ThenCode1() throws Exception {
        File video = new File(host.activity.getFilesDir(), "v.mp4");
        assertTrue(video.createNewFile());
        String json = "{\"url\":\"" + video + "\"}";
        // Code 0 means the file existed and was deleted. The same call again finds nothing and
        // answers code 1, so the two calls must run in this order.
        assertEquals("[success {\"code\":0,\"msg\":\"视频文件删除成功\"}]", call("deleteFile", json).toString());
        assertFalse(video.exists());
        assertEquals("[success {\"code\":1,\"msg\":\"未发现视频文件\"}]", call("deleteFile", json).toString());
    }

    @Test
    public void completeSaveAndMusicAreBroadcast() throws Exception {
        call("completeVideo", "{}");
        call("saveVideo", "{}");
        call("sendMusic", "{\"url\":\"m.mp3\",\"name\":\"song.mp3\",\"id\":3,\"cover\":\"c.png\"}");
        List<Intent> sent = shadowOf(host.activity.getApplication()).getBroadcastIntents();
        List<String> actions = new ArrayList<>();
        for (Intent intent : sent) actions.add(intent.getAction());
        // Broadcasts are recorded in the order they were sent, which here follows the call order.
        assertEquals(Arrays.asList("com.galvetor.complete_video", "com.galvetor.complete", "com.galvetor.music"), actions);
        Intent music = sent.get(2);
        // The name goes in as song.mp3 and arrives as song, without its extension. id stays an
        // int.
        assertEquals(Arrays.asList("m.mp3", "song", 3, "c.png"), Arrays.asList(music.getStringExtra("url"), music.getStringExtra("name"),
                music.getIntExtra("id", 0), music.getStringExtra("cover")));
    }

    @Test
    public void pickAnswersOpenAcsCallbackWithPathAndDuration() throws Exception {
        // recorder keeps openAc's context, and the picker's answer must arrive as its second
        // entry.
        List<String> recorder = call("openAc", PAGE);
        // ModuleHost sees the picker aimed at the external video collection and answers with this
        // video and duration.
        call("pick", "{\"video\":\"/sdcard/DCIM/a.mp4\",\"duration\":\"15000\"}");
        assertTrue(host.output.contains("launched com.galvetor.tiktokmodule.RestActivity"));
        // A duration of 15000 ms is reported as "15", in whole seconds. The escaped slashes come
        // from JSONObject.toString.
        assertEquals("success {\"code\":1,\"url\":\"\\/sdcard\\/DCIM\\/a.mp4\",\"duration\":\"15\",\"msg\":\"返回视频地址和视频长度\"}", recorder.get(1));
        // With no video in the params, ModuleHost cancels the picker, and recorder must gain
        // nothing.
        call("pick", "{}");
        // An unsolicited result, with request code 66 and a URI that has no gallery row, must also
        // leave recorder at two entries.
        module.onActivityResult(66, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/2")));
        assertEquals(2, recorder.size());
    }

    @Test
    public void starttestOpensTheTestPageAndItsRecorder() throws Exception {
        call("starttest", "{}");
        // output holds every printed line in order, so this also shows that starttest printed no
        // reply and no error log.
        assertEquals(Arrays.asList("launched com.galvetor.tiktokmodule.Ac", "launched " + RecordVideoActivity.class.getName()), host.output);
    }

    @Test
    public void testUrlLogsTheResolvedPath() throws Exception {
        call("testUrl", "{\"logoPath\":\"fs://logo.png\"}");
        call("testUrl", "{\"logoPath\":\"widget://res/logo.png\"}");
        assertTrue(host.output.contains("tiktokModule testUrl log lyh--image: " + host.activity.getFilesDir() + "/logo.png"));
        assertTrue(host.output.contains("tiktokModule testUrl log lyh--image: widget/res/logo.png"));
    }

    @Test
    public void resultCallsReachOpenAcsAndOpenEditsCallbacks() throws Exception {
        List<String> recorder = call("openAc", PAGE);
        List<String> editor = call("openEdit", "{\"url\":\"a.mp4\"}");
        // The static result methods reach contexts kept from earlier calls: ResultMsg answers
        // openAc's, and ResultMsgEditMusic answers openEdit's.
        TiktokModule.ResultMsg(2, "a.mp4", "done");
        TiktokModule.ResultMsgEditMusic(3, true, "7");
        assertEquals("success {\"code\":2,\"url\":\"a.mp4\",\"msg\":\"done\"}", recorder.get(1));
        // Index 1 in each list, because index 0 is the code-100 reply sent when the page opened.
        assertEquals("success {\"code\":3,\"status\":true,\"msg\":\"7\"}", editor.get(1));
    }
}
