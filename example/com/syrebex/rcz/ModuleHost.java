package com.syrebex.rcz;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.galvetor.tiktokmodule.TiktokModule;
import com.garviren.tencenttrtcliveroom.RYTrtcLiveRoom;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the APICloud engine's part under Robolectric. It reads the file that -Dcalls
 * names, one call a line, "MODULE METHOD {json}", calls jsmethod_METHOD of the module with those
 * params and prints every reply on one line. As Android would, it launches the activities that the
 * modules start; the system video picker answers with the "video" and "duration" of the pick call,
 * a video on shared storage, or is cancelled when it has none or is not shown shared storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {
    public Activity activity;
    public final Map<String, UZModule> modules = new LinkedHashMap<>();
    /** Every line printed: replies, the modules' error logs, and the pages launched. */
    public final List<String> output = new ArrayList<>();
    private final Gallery gallery = new Gallery();

    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length >= 2 && !call[0].startsWith("#")) {
                call(call[0], call[1], call.length > 2 ? call[2] : "{}");
            }
        }
        close();
    }

    public ModuleHost start() {
        // Robolectric's part, not the engine's: LocalActivityManager stops in the SDK sandbox check.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        ShadowContentResolver.registerProviderInternal("media", gallery);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(activity);
        modules.put("trtcliveroom", new RYTrtcLiveRoom(webView));
        modules.put("tiktokModule", new TiktokModule(webView));
        return this;
    }

    /** Calls jsmethod_METHOD; the list gets every reply on the call's context, now and later. */
    public List<String> call(String module, String method, String json) throws Exception {
        final String name = module + " " + method;
        final List<String> replies = new ArrayList<>();
        JSONObject params = new JSONObject(json);
        UZModuleContext context = new UZModuleContext(params, activity, (success, ret, delete) -> {
            replies.add((success ? "success " : "error ") + ret);
            print(name + " " + replies.get(replies.size() - 1));
        });
        UZModule target = modules.get(module);
        try {
            target.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(target, context);
        } catch (InvocationTargetException e) {
            print(name + " threw " + e.getCause());
        }
        launchStarted(target, params);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.ERROR) print(name + " log " + item.tag + ": " + item.msg);
        }
        ShadowLog.clear();
        return replies;
    }

    private void launchStarted(UZModule module, JSONObject params) throws Exception {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null) {
                Class<? extends Activity> page = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                print("launched " + page.getName());
                Robolectric.buildActivity(page, started.intent).setup();
            } else if (params.has("video") && MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(started.intent.getData())) {
                // The video lies on shared storage, so only the external collection offers it.
                gallery.video = params.getString("video");
                gallery.picked = Uri.withAppendedPath(started.intent.getData(), "1");
                ShadowMediaMetadataRetriever.addMetadata(gallery.video, MediaMetadataRetriever.METADATA_KEY_DURATION, params.optString("duration"));
                module.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(gallery.picked));
            } else {
                module.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }

    private void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** The window closes: the engine cleans each module up. */
    public void close() throws Exception {
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        for (UZModule module : modules.values()) {
            onClean.invoke(module);
        }
    }

    /** The phone's media store, as the system picker sees it: the one video picked, no other item. */
    public static class Gallery extends ContentProvider {
        String video;
        Uri picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(picked)) cursor.addRow(new Object[]{video});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
