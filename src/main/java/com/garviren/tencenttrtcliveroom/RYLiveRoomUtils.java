package com.garviren.tencenttrtcliveroom;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * Asks the sdktoken server, whose base address is the system property trtcliveroom.server, about
 * the app's licence and its users' signatures. Unset, or on any failure, the answer is a refusal.
 */
public class RYLiveRoomUtils {
    private static final RYLiveRoomUtils instance = new RYLiveRoomUtils();

    public static RYLiveRoomUtils getInstance() {
        return instance;
    }

    /**
     * True only when the server answers {"status": true} to the params.
     */
    public boolean checkAuth(String path, JSONObject params) {
        JSONObject answer = post(path, params);
        return answer != null && answer.optBoolean("status");
    }

    /**
     * The user's signature, or null when the server gives none.
     */
    public String getUserSig(String path, String userId) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
        } catch (Exception e) {
            return null;
        }
        JSONObject answer = post(path, params);
        return answer != null && answer.optBoolean("status") ? answer.optString("userSig", null) : null;
    }

    /**
     * Posts params as JSON on a worker thread, as Android forbids the network on the main thread,
     * and waits for the answer. Null when the server is not set or the request fails.
     */
    private JSONObject post(final String path, final JSONObject params) {
        final String server = System.getProperty("trtcliveroom.server");
        if (server == null || server.isEmpty()) {
            return null;
        }
        FutureTask<JSONObject> task = new FutureTask<>(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toString().getBytes("UTF-8"));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                }
                return new JSONObject(body.toString("UTF-8"));
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }
}
