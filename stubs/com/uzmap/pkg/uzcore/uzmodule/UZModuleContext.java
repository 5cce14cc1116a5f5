/*
 * Stand-in for the APICloud engine's UZModuleContext: one JS call, with its JSON params, and the
 * JS callback that each success or error reply is handed to.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {
    /** The JS callback of the call. delete is false when more replies are to come. */
    public interface Callback {
        void onReply(boolean success, JSONObject ret, boolean delete);
    }

    private final JSONObject params;
    private final Context context;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Context context, Callback callback) {
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public boolean isNull(String name) {
        return params.isNull(name);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public long optLong(String name) {
        return params.optLong(name);
    }

    public double optDouble(String name) {
        return params.optDouble(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.onReply(true, ret, delete);
    }

    public void error(JSONObject ret) {
        callback.onReply(false, ret, true);
    }
}
