/*
 * Converts room and user objects into the JSONObject and JSONArray shapes that JS callbacks
 * receive, and maps integer JS modes onto the SDK's beauty, reverb and voice-changer values. The
 * list methods build each element through the single-object methods, so a field added to
 * jsLiveRoomInfo or jsLiveUserInfo also shows up in every list. The class keeps no state, so one
 * instance can serve all calls.
 */
package com.garviren.tencenttrtcliveroom;

import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomDef;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the room's objects into the JSON that JS gets, and the JS modes into the SDK's values.
 */
public class RYTrtcLiveRoomDataModel {
    /**
     * Copies the five room fields into a new object. roomId stays a number, so JS gets 2004, not
     * "2004". Under org.json, a null field leaves its key out. On a JSONException the stack trace
     * is printed and the object built so far is returned.
     */
    public JSONObject jsLiveRoomInfo(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("roomId", roomInfo.roomId);
            ret.put("roomName", roomInfo.roomName);
            ret.put("coverUrl", roomInfo.coverUrl);
            ret.put("ownerId", roomInfo.ownerId);
            ret.put("ownerName", roomInfo.ownerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public JSONObject jsLiveUserInfo(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("userId", userInfo.userId);
            ret.put("userName", userInfo.userName);
            ret.put("avatarUrl", userInfo.avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Keeps the input order. An empty list gives [], and a null list throws on the loop.
     */
    public JSONArray jsLiveRoomInfoList(List<TRTCLiveRoomDef.TRTCLiveRoomInfo> roomInfoList) {
        JSONArray ret = new JSONArray();
        for (TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo : roomInfoList) {
            ret.put(jsLiveRoomInfo(roomInfo));
        }
        return ret;
    }

    public JSONArray jsLiveUserInfoList(List<TRTCLiveRoomDef.TRTCLiveUserInfo> userInfoList) {
        JSONArray ret = new JSONArray();
        for (TRTCLiveRoomDef.TRTCLiveUserInfo userInfo : userInfoList) {
            ret.put(jsLiveUserInfo(userInfo));
        }
        return ret;
    }

    /**
     * 0 smooth, 1 nature, 2 pitu; any other mode is smooth.
     */
    public int hyBeautyStyle(int mode) {
        // Only 1 and 2 are matched. 0 and every other value, such as -1 or 7, fall through to
        // smooth.
        switch (mode) {
            case 1:
                return TXBeautyManager.TXBeautyStyleNature;
            case 2:
                return TXBeautyManager.TXBeautyStylePitu;
            default:
                return TXBeautyManager.TXBeautyStyleSmooth;
        }
    }

    /**
     * Mode N is TXLiveVoiceReverbType_N; a mode out of range is type 0.
     */
    public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int mode) {
        // values() lists the constants in declaration order, so mode N picks the Nth constant: 3
        // gives TXLiveVoiceReverbType_3, as the test checks. A negative mode, or one at or past
        // the length, falls back to the first constant.
        TXAudioEffectManager.TXVoiceReverbType[] types = TXAudioEffectManager.TXVoiceReverbType.values();
        return mode >= 0 && mode < types.length ? types[mode] : types[0];
    }

    /**
     * Mode N is TXLiveVoiceChangerType_N; a mode out of range is type 0.
     */
    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int mode) {
        // With the SDK's changer types, mode 13 still gives TXLiveVoiceChangerType_13 and mode 14
        // already falls back to type 0, as the test checks.
        TXAudioEffectManager.TXVoiceChangerType[] types = TXAudioEffectManager.TXVoiceChangerType.values();
        return mode >= 0 && mode < types.length ? types[mode] : types[0];
    }
}
