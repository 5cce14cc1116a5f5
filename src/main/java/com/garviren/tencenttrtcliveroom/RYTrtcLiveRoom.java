/*
 * Exposes a live-streaming room to the JavaScript side of a UZModule host. Each jsmethod_ entry
 * reads its arguments from a UZModuleContext, checks the keys it requires, calls the shared
 * TRTCLiveRoom instance or its audio-effect and beauty managers, and answers the same context
 * through callbackSucc, callbackFail or callbackParam. init must run first: it creates the room
 * instance, the two managers, the data model and the remote-view map that later calls dereference,
 * and it sets isAuth, which gates the view-update, audio-effect, music and beauty calls. Room
 * events, link-mic outcomes, PK outcomes and music progress go to separately stored listener
 * contexts, which stay set until their matching remove call clears them.
 */
package com.garviren.tencenttrtcliveroom;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoom;
import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomCallback;
import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomDef;
import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomDelegate;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * insertViewToCurWindow, removeViewFromCurWindow, context() and getContext() are inherited from
 * UZModule and are not defined in this class; every video view shown by the module goes through
 * them.
 */
public class RYTrtcLiveRoom extends UZModule {
    /**
     * Turns room and user info objects into JSON for replies and events, and maps the integer
     * modes sent from script to reverb, voice-changer and beauty-style values. It is created in
     * init, so any call that converts data needs init to have run.
     */
    private RYTrtcLiveRoomDataModel dataModel;
    /**
     * Obtained from mLiveRoom in init; the beauty calls use it directly, without going through
     * mLiveRoom.
     */
    private TXBeautyManager mBeautyManager;
    /**
     * Obtained from mLiveRoom in init; the voice and music calls use it directly, and music
     * observers are registered on it per music id.
     */
    private TXAudioEffectManager mAudioEffectManager;
    /**
     * Holds the instance returned by TRTCLiveRoom.sharedInstance. init sets it and destroy nulls
     * it, so every room call needs an init since the last destroy.
     */
    private TRTCLiveRoom mLiveRoom;
    /**
     * The camera preview view. Each startCameraPreview replaces it, and updateLocalView and
     * stopCameraPreview act on whatever view it holds, so they expect a preview to have been
     * started.
     */
    private TXCloudVideoView mLocalView;
    /**
     * Remote playback views keyed by userId. startPlay puts, updateRemoteView reads and stopPlay
     * removes, so each userId has at most one entry because put replaces the earlier view.
     */
    private Map<String, TXCloudVideoView> mRemoteViewList;
    /**
     * Receives every room event from the delegate. setLiveRoomListener sets it and
     * removeLiveRoomListener nulls it, and each delegate method tests it for null before building
     * a payload.
     */
    private UZModuleContext liveRoomListenCallback;
    /**
     * One context shared by the music observers of every id. The last setMusicListener call wins,
     * and removeMusicListener clears it for all ids at once.
     */
    private UZModuleContext musicListenCallback;
    /**
     * Receives the later outcome of requestJoinAnchor. Only the set and remove calls write it; no
     * delegate method reads it.
     */
    private UZModuleContext linkMicListenCallback;
    /**
     * Receives the later outcome of requestRoomPK, following the same pattern as the link-mic
     * listener: the set and remove calls store and clear it, and only the request callback reads
     * it.
     */
    private UZModuleContext roomPKListenCallback;
    /**
     * True only when the server check in init returned true. init resets it to false each time
     * before the optional check, so a later init without isServerAuth turns the gated methods off
     * again.
     */
    private Boolean isAuth;

    /**
     * Sets no state of its own; every field stays null until init runs.
     */
    public RYTrtcLiveRoom(UZWebView webView) {
        super(webView);
    }

    /**
     * The SDK objects must exist before anything else, so this call has to precede every other
     * call. It reports success after the optional server check has returned, whatever that check's
     * result.
     */
    public void jsmethod_init(final UZModuleContext moduleContext) {
        // Asks for any missing camera, microphone and storage permissions. The request is
        // asynchronous and its boolean result is not used, so init goes on at once whether or not
        // the user has answered.
        checkPermission();

        // Reset before the check. When isServerAuth is false or sdkAppId is missing, the gated
        // methods then refuse with a callbackParam reply.
        isAuth = false;
        // The check runs only when both conditions hold: isServerAuth is true and an sdkAppId is
        // present.
        if (moduleContext.optBoolean("isServerAuth") && !moduleContext.isNull("sdkAppId")) {
            int sdkAppId;
            String packageName = moduleContext.getContext().getPackageName();
            sdkAppId = moduleContext.optInt("sdkAppId");

            // The check body carries the numeric app id, the host app's package name taken from
            // the Android context, and a fixed module tag.
            JSONObject params = new JSONObject();
            try {
                params.put("sdkAppId", sdkAppId);
                params.put("packageName", packageName);
                params.put("module", "trtcliveroom");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This default path is used unless the caller passes authPath. login reads the same
            // key to override its user-signature path, so one authPath value serves both requests.
            String authPath = "/app/trtcliveroom/auth";
            if (!moduleContext.isNull("authPath")) {
                authPath = moduleContext.optString("authPath");
            }
            // checkAuth returns a boolean straight into isAuth. Because it returns synchronously,
            // the success reply below comes only after the check has finished.
            isAuth = RYLiveRoomUtils.getInstance().checkAuth(authPath, params);
        }

        // A fresh data model and an empty remote-view map are made on every init. Views tracked
        // before a repeated init are then no longer reachable through updateRemoteView or
        // stopPlay.
        dataModel = new RYTrtcLiveRoomDataModel();
        mRemoteViewList = new HashMap<String, TXCloudVideoView>();
        // The managers are read from this instance, so they belong to the room object created or
        // returned here.
        mLiveRoom = TRTCLiveRoom.sharedInstance(context());
        mAudioEffectManager = mLiveRoom.getAudioEffectManager();
        mBeautyManager = mLiveRoom.getBeautyManager();

        // Replies status true whether or not the server check passed. The caller learns about
        // isAuth only when a gated method refuses.
        callbackSucc(moduleContext);
    }

    /**
     * Stores this context and installs a new delegate. The registration reply and every later room
     * event are all sent with success(ret, false) on this same stored context.
     */
    public void jsmethod_setLiveRoomListener(UZModuleContext moduleContext) {
        liveRoomListenCallback = moduleContext;
        // Each call installs a new anonymous delegate. The delegate reads liveRoomListenCallback
        // when an event fires, not when it is installed, so nulling the field alone is enough to
        // stop delivery.
        mLiveRoom.setDelegate(getLiveRoomDelegate());

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        liveRoomListenCallback.success(ret, false);
    }

    /**
     * Builds the delegate that turns each room callback into a JSON object tagged with eventType
     * and pushes it to liveRoomListenCallback. User and room structures pass through dataModel, so
     * their fields in events have the same shape as the user and room entries in the list replies.
     */
    private TRTCLiveRoomDelegate getLiveRoomDelegate() {
        return new TRTCLiveRoomDelegate() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors and warnings share one shape: eventType, the numeric code and the message
                // text from the room.
                if (liveRoomListenCallback == null) return;

                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onError");
                    ret.put("code", errorCode);
                    ret.put("msg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onWarning(int warningCode, String warningMsg) {
                if (liveRoomListenCallback == null) return;

                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onWarning");
                    ret.put("code", warningCode);
                    ret.put("msg", warningMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);

            }

            // Debug logs are not forwarded to the JS side.
            @Override
            public void onDebugLog(String log) {
                if (liveRoomListenCallback == null) return;
            }

            @Override
            public void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
                // The room info is converted by dataModel.jsLiveRoomInfo and nested under the
                // roomInfo key.
                if (liveRoomListenCallback == null) return;

                JSONObject jsRoomInfo = dataModel.jsLiveRoomInfo(roomInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRoomInfoChange");
                    ret.put("roomInfo", jsRoomInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onRoomDestroy(String roomId) {
                // Only the room id string is forwarded; no local views are removed when this event
                // arrives.
                if (liveRoomListenCallback == null) return;

                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRoomDestroy");
                    ret.put("roomId", roomId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onAnchorEnter(String userId) {
                // Anchor entry and exit carry only the userId, whereas audience events carry the
                // full converted user info.
                if (liveRoomListenCallback == null) return;

                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onAnchorEnter");
                    ret.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onAnchorExit(String userId) {
                if (liveRoomListenCallback == null) return;

                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onAnchorExit");
                    ret.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                // The converted user info is nested under userInfo; onAudienceExit uses the same
                // shape.
                if (liveRoomListenCallback == null) return;

                JSONObject jsUserInfo = dataModel.jsLiveUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onAudienceEnter");
                    ret.put("userInfo", jsUserInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                if (liveRoomListenCallback == null) return;

                JSONObject jsUserInfo = dataModel.jsLiveUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onAudienceExit");
                    ret.put("userInfo", jsUserInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeout) {
                // Carries the requester, their reason and the timeout as the room gave them. The
                // anchor answers through responseJoinAnchor with the requester's userId taken from
                // this payload.
                if (liveRoomListenCallback == null) return;

                JSONObject jsUserInfo = dataModel.jsLiveUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRequestJoinAnchor");
                    ret.put("userInfo", jsUserInfo);
                    ret.put("reason", reason);
                    ret.put("timeout", timeout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onKickoutJoinAnchor() {
                // Has no payload besides eventType. Views created by startPlay stay in place until
                // the script calls stopPlay.
                if (liveRoomListenCallback == null) return;

                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onKickoutJoinAnchor");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeout) {
                // Carries the requesting user and the timeout. The script answers through
                // responseRoomPK with that user's userId.
                if (liveRoomListenCallback == null) return;

                JSONObject jsUserInfo = dataModel.jsLiveUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRequestRoomPK");
                    ret.put("userInfo", jsUserInfo);
                    ret.put("timeout", timeout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onQuitRoomPK() {
                // Has no payload besides eventType; the script reacts to it on its own side.
                if (liveRoomListenCallback == null) return;

                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onQuitRoomPK");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                // The sender goes under fromUser here, not under userInfo as in the audience and
                // request events.
                if (liveRoomListenCallback == null) return;

                JSONObject jsUserInfo = dataModel.jsLiveUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRecvRoomTextMsg");
                    ret.put("fromUser", jsUserInfo);
                    ret.put("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }

            @Override
            public void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
                // The cmd argument is sent under the key command, next to fromUser and message.
                if (liveRoomListenCallback == null) return;

                JSONObject jsUserInfo = dataModel.jsLiveUserInfo(userInfo);
                JSONObject ret = new JSONObject();
                try {
                    ret.put("eventType", "onRecvRoomCustomMsg");
                    ret.put("fromUser", jsUserInfo);
                    ret.put("command", cmd);
                    ret.put("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                liveRoomListenCallback.success(ret, false);
            }
        };
    }

    /**
     * Clears both the stored context and the delegate. The reply goes through the call's own
     * context, because the listener context has just been cleared.
     */
    public void jsmethod_removeLiveRoomListener(UZModuleContext moduleContext) {
        if (liveRoomListenCallback != null) {
            liveRoomListenCallback = null;
        }
        mLiveRoom.setDelegate(null);
        callbackSucc(moduleContext);
    }

    /**
     * Clears the keep-screen-on flag that startPlay sets, then releases the shared room instance.
     * After this, room calls need a new init because mLiveRoom is null.
     */
    public void jsmethod_destroy(UZModuleContext moduleContext) {
        getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TRTCLiveRoom.destroySharedInstance();
        mLiveRoom = null;
        callbackSucc(moduleContext);
    }

    /**
     * Checks the required keys, works out the user signature, builds the config and replies from
     * the login callback. Code 0 calls callbackSucc; any other code goes to callbackFail unchanged
     * with the room's message.
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("sdkAppId") || moduleContext.isNull("userId")) {
            // Both keys are checked before anything is read, so a missing userId never reaches the
            // signature request.
            callbackParam(moduleContext, "sdkAppId和userId参数为必填");
            return;
        }

        int sdkAppId = moduleContext.optInt("sdkAppId");
        String userId = moduleContext.optString("userId");

        String userSig;
        // An explicit userSig is always used first. Without one, a signature is fetched only when
        // the server check in init passed; otherwise the call is refused with callbackParam.
        if (!moduleContext.isNull("userSig")) {
            userSig = moduleContext.optString("userSig");
        } else {
            if (!isAuth) {
                callbackParam(moduleContext, "userSig参数为必填");
                return;
            }

            // This default is replaced by authPath when present, the same key init uses for its
            // check path.
            String authPath = "/app/trtcliveroom/getusersig";
            if (!moduleContext.isNull("authPath")) {
                authPath = moduleContext.optString("authPath");
            }
            // getUserSig returns the signature synchronously, so it is ready before
            // mLiveRoom.login is called.
            userSig = RYLiveRoomUtils.getInstance().getUserSig(authPath, userId);
        }

        // Without config, useCDNFirst stays false and cdnPlayDomain stays null. With config,
        // org.json's optBoolean and optString give false and an empty string for missing keys, so
        // config {} yields false and "".
        JSONObject otherParam = moduleContext.optJSONObject("config");
        Boolean useCDNFirst = false;
        String cdnPlayDomain = null;
        if (!moduleContext.isNull("config")) {
            useCDNFirst = otherParam.optBoolean("useCDNFirst");
            cdnPlayDomain = otherParam.optString("cdnPlayDomain");
        }
        TRTCLiveRoomDef.TRTCLiveRoomConfig config = new TRTCLiveRoomDef.TRTCLiveRoomConfig(useCDNFirst, cdnPlayDomain);

        mLiveRoom.login(sdkAppId, userId, userSig, config, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_logout(final UZModuleContext moduleContext) {
        // The reply waits for the room's callback: code 0 calls callbackSucc and any other code
        // calls callbackFail. Most room actions below follow this pattern.
        mLiveRoom.logout(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_setSelfProfile(final UZModuleContext moduleContext) {
        // Refused only when both keys are missing. If one is present, the absent one is still
        // passed on as whatever optString returns for it.
        if (moduleContext.isNull("userName") && moduleContext.isNull("avatarUrl")) {
            callbackParam(moduleContext, "userName或avatarUrl参数其中一个为必填");
            return;
        }

        String userName = moduleContext.optString("userName");
        String avatarUrl = moduleContext.optString("avatarUrl");
        mLiveRoom.setSelfProfile(userName, avatarUrl, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * All three keys are required. roomId is read as an int, and the create parameter carries only
     * the name and cover URL.
     */
    public void jsmethod_createRoom(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("roomId") || moduleContext.isNull("roomName") || moduleContext.isNull("coverUrl")) {
            callbackParam(moduleContext, "roomId、roomName和coverUrl参数为必填");
            return;
        }

        int roomId = moduleContext.optInt("roomId");
        String roomName = moduleContext.optString("roomName");
        String coverUrl = moduleContext.optString("coverUrl");
        TRTCLiveRoomDef.TRTCCreateRoomParam param = new TRTCLiveRoomDef.TRTCCreateRoomParam();
        param.roomName = roomName;
        param.coverUrl = coverUrl;
        mLiveRoom.createRoom(roomId, param, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_destroyRoom(final UZModuleContext moduleContext) {
        mLiveRoom.destroyRoom(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * roomId is read as an int. The reply waits for the room's callback and follows the code-0
     * rule.
     */
    public void jsmethod_enterRoom(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("roomId")) {
            callbackParam(moduleContext, "roomId参数为必填");
            return;
        }
        int roomId = moduleContext.optInt("roomId");
        mLiveRoom.enterRoom(roomId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_exitRoom(final UZModuleContext moduleContext) {
        mLiveRoom.exitRoom(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Converts the script's id array to a list of Integers, then replies with the converted room
     * list beside status true.
     */
    public void jsmethod_getRoomInfos(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("roomIdList")) {
            callbackParam(moduleContext, "roomIdList参数为必填");
            return;
        }
        JSONArray roomIdList = moduleContext.optJSONArray("roomIdList");
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < roomIdList.length(); i++) {
            // Each entry starts as 0 and keeps 0 when getInt throws, so the list has exactly one
            // id per input entry. For example, [101, "102", "abc"] becomes [101, 102, 0], since
            // getInt also parses numeric strings.
            int roomId = 0;
            try {
                roomId = roomIdList.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(roomId);
        }
        mLiveRoom.getRoomInfos(list, new TRTCLiveRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> roomInfo) {
                if (code == 0) {
                    // dataModel.jsLiveRoomInfoList converts the room's result.
                    // moduleContext.success is called directly, not through callbackSucc, so
                    // roomList can sit beside status.
                    JSONArray roomInfoList = dataModel.jsLiveRoomInfoList(roomInfo);

                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("roomList", roomInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Replies with status and userList converted by dataModel; failures use the room's code and
     * message.
     */
    public void jsmethod_getAnchorList(final UZModuleContext moduleContext) {
        mLiveRoom.getAnchorList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> userInfo) {
                if (code == 0) {
                    JSONArray userInfoList = dataModel.jsLiveUserInfoList(userInfo);

                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("userList", userInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Same shape as the anchor list reply, but filled from getAudienceList.
     */
    public void jsmethod_getAudienceList(final UZModuleContext moduleContext) {
        mLiveRoom.getAudienceList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> userInfo) {
                if (code == 0) {
                    JSONArray userInfoList = dataModel.jsLiveUserInfoList(userInfo);

                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("userList", userInfoList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.success(ret);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * rect sets the view's size from w and h and its top-left offset from x and y as left and top
     * margins. For example, rect {x:10, y:20, w:360, h:640} gives a 360×640 view moved 10 right
     * and 20 down. Here isFront chooses the camera and is passed straight to the room.
     */
    public void jsmethod_startCameraPreview(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("rect")) {
            callbackParam(moduleContext, "rect参数为必填");
            return;
        }

        Boolean isFront = moduleContext.optBoolean("isFront");
        JSONObject rectInfo = moduleContext.optJSONObject("rect");
        int x = rectInfo.optInt("x");
        int y = rectInfo.optInt("y");
        int w = rectInfo.optInt("w");
        int h = rectInfo.optInt("h");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x, y, 0, 0);
        // A new view is created each call and replaces mLocalView, so updateLocalView and
        // stopCameraPreview then act on this newest view.
        mLocalView = new TXCloudVideoView(context());

        // With fixedOn, that string and the fixed flag (default false) go to the four-argument
        // insertViewToCurWindow. Without fixedOn, the two-argument form is used.
        if (!moduleContext.isNull("fixedOn")) {
            String fixedOn = moduleContext.optString("fixedOn");
            Boolean fixed = moduleContext.optBoolean("fixed", false);
            insertViewToCurWindow(mLocalView, params, fixedOn, fixed);
        } else {
            insertViewToCurWindow(mLocalView, params);
        }
        // The view is already in the window when the preview starts. The reply waits for the room
        // callback and follows the code-0 rule.
        mLiveRoom.startCameraPreview(isFront, mLocalView, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_updateLocalView(UZModuleContext moduleContext) {
        // Gated on isAuth, and uses mLocalView directly, so startCameraPreview must have run since
        // init.
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Without rect the layout is left as it was; with rect, new params are built the same way
        // as in startCameraPreview.
        if (!moduleContext.isNull("rect")) {
            JSONObject rectInfo = moduleContext.optJSONObject("rect");
            int x = rectInfo.optInt("x");
            int y = rectInfo.optInt("y");
            int w = rectInfo.optInt("w");
            int h = rectInfo.optInt("h");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(x, y, 0, 0);
            mLocalView.setLayoutParams(params);
        }
        // Here isFront means stacking order: true calls bringToFront, and a missing key leaves the
        // stacking unchanged. In startCameraPreview the same key picks the camera instead.
        Boolean isFront = false;
        if (!moduleContext.isNull("isFront")) {
            isFront = moduleContext.optBoolean("isFront");
        }
        if (isFront) {
            mLocalView.bringToFront();
        }

        callbackSucc(moduleContext);
    }

    public void jsmethod_stopCameraPreview(UZModuleContext moduleContext) {
        // Takes the view off the window before stopping the preview. mLocalView still holds the
        // removed view afterwards.
        removeViewFromCurWindow(mLocalView);
        mLiveRoom.stopCameraPreview();
        callbackSucc(moduleContext);
    }

    public void jsmethod_startPublish(final UZModuleContext moduleContext) {
        // streamId is the only input. The outcome is reported by the room callback with the code-0
        // rule.
        if (moduleContext.isNull("streamId")) {
            callbackParam(moduleContext, "streamId参数为必填");
            return;
        }

        String streamId = moduleContext.optString("streamId");
        mLiveRoom.startPublish(streamId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_stopPublish(final UZModuleContext moduleContext) {
        mLiveRoom.stopPublish(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_startPlay(final UZModuleContext moduleContext) {
        // Both keys are needed: userId keys the view in mRemoteViewList, and rect places it the
        // same way startCameraPreview does.
        if (moduleContext.isNull("userId") || moduleContext.isNull("rect")) {
            callbackParam(moduleContext, "userId和rect参数为必填");
            return;
        }

        String userId = moduleContext.optString("userId");
        JSONObject rectInfo = moduleContext.optJSONObject("rect");
        int x = rectInfo.optInt("x");
        int y = rectInfo.optInt("y");
        int w = rectInfo.optInt("w");
        int h = rectInfo.optInt("h");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x, y, 0, 0);
        // Stored under userId before the SDK call. A second startPlay for the same userId replaces
        // the map entry and takes the earlier view off the window.
        TXCloudVideoView videoView = new TXCloudVideoView(context());
        TXCloudVideoView oldView = mRemoteViewList.put(userId, videoView);
        if (oldView != null) {
            removeViewFromCurWindow(oldView);
        }
        if (!moduleContext.isNull("fixedOn")) {
            String fixedOn = moduleContext.optString("fixedOn");
            Boolean fixed = moduleContext.optBoolean("fixed", false);
            insertViewToCurWindow(videoView, params, fixedOn, fixed);
        } else {
            insertViewToCurWindow(videoView, params);
        }
        // Keeps the screen on while remote video is shown. destroy is the only method that clears
        // this flag; stopPlay leaves it set.
        getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLiveRoom.startPlay(userId, videoView, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_updateRemoteView(UZModuleContext moduleContext) {
        // Gated on isAuth like the local update. It acts only on a userId whose view is still in
        // the map, meaning started and not yet stopped; otherwise it replies through
        // callbackParam.
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("userId")) {
            callbackParam(moduleContext, "userId参数为必填");
            return;
        }

        String userId = moduleContext.optString("userId");
        TXCloudVideoView videoView = mRemoteViewList.get(userId);
        if (videoView == null) {
            callbackParam(moduleContext, "该userId未在播放");
            return;
        }
        if (!moduleContext.isNull("rect")) {
            JSONObject rectInfo = moduleContext.optJSONObject("rect");
            int x = rectInfo.optInt("x");
            int y = rectInfo.optInt("y");
            int w = rectInfo.optInt("w");
            int h = rectInfo.optInt("h");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(x, y, 0, 0);
            videoView.setLayoutParams(params);
        }
        Boolean isFront = false;
        if (!moduleContext.isNull("isFront")) {
            isFront = moduleContext.optBoolean("isFront");
        }
        // bringToFront raises this remote view above its siblings, and the missing-key default of
        // false leaves the order as it was.
        if (isFront) {
            videoView.bringToFront();
        }

        callbackSucc(moduleContext);
    }

    public void jsmethod_stopPlay(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId")) {
            callbackParam(moduleContext, "userId参数为必填");
            return;
        }

        String userId = moduleContext.optString("userId");
        // The map entry and the view are removed before the room is asked to stop, so the view is
        // already gone when the callback's reply arrives.
        TXCloudVideoView videoView = mRemoteViewList.get(userId);
        mRemoteViewList.remove(userId);
        removeViewFromCurWindow(videoView);
        mLiveRoom.stopPlay(userId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Only records the context and confirms. The context later receives requestJoinAnchor outcomes
     * through success(ret, false).
     */
    public void jsmethod_setLinkMicListener(UZModuleContext moduleContext) {
        linkMicListenCallback = moduleContext;
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        linkMicListenCallback.success(ret, false);
    }

    /**
     * Clears the stored context, so requestJoinAnchor outcomes that arrive afterwards are dropped.
     */
    public void jsmethod_removeLinkMicListener(UZModuleContext moduleContext) {
        if (linkMicListenCallback != null) {
            linkMicListenCallback = null;
        }
        callbackSucc(moduleContext);
    }

    /**
     * Replies success to the caller at once, before the anchor has answered. The answer later
     * arrives in the callback as onSuccess or onFailure on linkMicListenCallback, with the room's
     * msg under reason; if no link-mic listener is set by then, the answer is dropped.
     */
    public void jsmethod_requestJoinAnchor(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("reason")) {
            callbackParam(moduleContext, "reason参数为必填");
            return;
        }

        String reason = moduleContext.optString("reason");
        mLiveRoom.requestJoinAnchor(reason, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                // The listener is read when the callback fires, not when the request is made, so
                // one set or removed in between decides where the outcome goes.
                if (linkMicListenCallback == null) return;

                if (code == 0) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("eventType", "onSuccess");
                        ret.put("reason", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    linkMicListenCallback.success(ret, false);
                } else {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("eventType", "onFailure");
                        ret.put("reason", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    linkMicListenCallback.success(ret, false);
                }
            }
        });

        // This reply confirms only that the request was sent; it says nothing about the anchor's
        // answer.
        callbackSucc(moduleContext);
    }

    public void jsmethod_responseJoinAnchor(UZModuleContext moduleContext) {
        // All three keys are required, including isAgree. The room call takes no callback, so the
        // reply only confirms that the call was made.
        if (moduleContext.isNull("userId") || moduleContext.isNull("isAgree") || moduleContext.isNull("reason")) {
            callbackParam(moduleContext, "userId、isAgree和reason参数为必填");
            return;
        }

        String userId = moduleContext.optString("userId");
        Boolean isAgree = moduleContext.optBoolean("isAgree");
        String reason = moduleContext.optString("reason");
        mLiveRoom.responseJoinAnchor(userId, isAgree, reason);

        callbackSucc(moduleContext);
    }

    /**
     * Unlike the request calls, this one replies from the room callback under the code-0 rule and
     * does not use a listener.
     */
    public void jsmethod_kickoutJoinAnchor(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("userId")) {
            callbackParam(moduleContext, "userId参数为必填");
            return;
        }

        String userId = moduleContext.optString("userId");
        mLiveRoom.kickoutJoinAnchor(userId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Same pattern as the link-mic listener: it stores the context and sends a status reply on it
     * with success(ret, false).
     */
    public void jsmethod_setRoomPKListener(final UZModuleContext moduleContext) {
        roomPKListenCallback = moduleContext;

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        roomPKListenCallback.success(ret, false);
    }

    public void jsmethod_removeRoomPKListener(UZModuleContext moduleContext) {
        if (roomPKListenCallback != null) {
            roomPKListenCallback = null;
        }

        callbackSucc(moduleContext);
    }

    /**
     * roomId is read as an int. The caller gets an immediate success, and the PK outcome goes
     * later to roomPKListenCallback as onSuccess or onFailure, with the room's message under
     * reason.
     */
    public void jsmethod_requestRoomPK(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("roomId") || moduleContext.isNull("userId")) {
            callbackParam(moduleContext, "roomId和userId参数为必填");
            return;
        }

        int roomId = moduleContext.optInt("roomId");
        String userId = moduleContext.optString("userId");
        mLiveRoom.requestRoomPK(roomId, userId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                // If the PK listener was never set or was removed before the answer comes, the
                // outcome is dropped without any reply.
                if (roomPKListenCallback == null) {
                    return;
                }

                if (code == 0) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("eventType", "onSuccess");
                        ret.put("reason", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    roomPKListenCallback.success(ret, false);
                } else {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("eventType", "onFailure");
                        ret.put("reason", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    roomPKListenCallback.success(ret, false);
                }
            }
        });

        callbackSucc(moduleContext);
    }

    public void jsmethod_responseRoomPK(UZModuleContext moduleContext) {
        // Only userId and reason are checked. isAgree is read without a presence check, unlike in
        // responseJoinAnchor.
        if (moduleContext.isNull("userId") || moduleContext.isNull("reason")) {
            callbackParam(moduleContext, "userId和reason参数为必填");
            return;
        }

        String userId = moduleContext.optString("userId");
        Boolean isAgree = moduleContext.optBoolean("isAgree");
        String reason = moduleContext.optString("reason");
        mLiveRoom.responseRoomPK(userId, isAgree, reason);

        callbackSucc(moduleContext);
    }

    public void jsmethod_quitRoomPK(final UZModuleContext moduleContext) {
        // The reply waits for the room callback under the code-0 rule, so the caller learns
        // whether the PK was left.
        mLiveRoom.quitRoomPK(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * The room call takes no callback and returns nothing here, so the reply is always status
     * true.
     */
    public void jsmethod_switchCamera(UZModuleContext moduleContext) {
        mLiveRoom.switchCamera();

        callbackSucc(moduleContext);
    }

    public void jsmethod_setMirror(UZModuleContext moduleContext) {
        Boolean isMirror = moduleContext.optBoolean("isMirror");
        mLiveRoom.setMirror(isMirror);

        callbackSucc(moduleContext);
    }

    public void jsmethod_muteLocalAudio(UZModuleContext moduleContext) {
        // The flag goes straight to the room. The reply is immediate and unconditional, as in the
        // other mute calls.
        Boolean isMute = moduleContext.optBoolean("isMute");
        mLiveRoom.muteLocalAudio(isMute);

        callbackSucc(moduleContext);
    }

    public void jsmethod_muteRemoteAudio(UZModuleContext moduleContext) {
        // userId is required. The room call returns nothing here, so success means only that the
        // call was made.
        if (moduleContext.isNull("userId")) {
            callbackParam(moduleContext, "userId参数为必填");
            return;
        }

        String userId = moduleContext.optString("userId");
        Boolean isMute = moduleContext.optBoolean("isMute");
        mLiveRoom.muteRemoteAudio(userId, isMute);

        callbackSucc(moduleContext);
    }

    public void jsmethod_muteAllRemoteAudio(UZModuleContext moduleContext) {
        Boolean isMute = moduleContext.optBoolean("isMute");
        mLiveRoom.muteAllRemoteAudio(isMute);

        callbackSucc(moduleContext);
    }

    public void jsmethod_enableVoiceEarMonitor(UZModuleContext moduleContext) {
        // Gated on isAuth. It goes to the audio-effect manager directly instead of through
        // mLiveRoom.
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        boolean enable = moduleContext.optBoolean("enable");
        mAudioEffectManager.enableVoiceEarMonitor(enable);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setVoiceEarMonitorVolume(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // volume is required and passed on unchanged as an int; no range is checked here.
        if (moduleContext.isNull("volume")) {
            callbackParam(moduleContext, "volume参数为必填");
            return;
        }

        int volume = moduleContext.optInt("volume");
        mAudioEffectManager.setVoiceEarMonitorVolume(volume);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setVoiceReverbType(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // mode is an integer from script that dataModel.hyVoiceReverbType turns into the manager's
        // reverb enum.
        if (moduleContext.isNull("mode")) {
            callbackParam(moduleContext, "mode参数为必填");
            return;
        }

        int mode = moduleContext.optInt("mode");
        TXAudioEffectManager.TXVoiceReverbType type = dataModel.hyVoiceReverbType(mode);
        mAudioEffectManager.setVoiceReverbType(type);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setVoiceChangerType(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("mode")) {
            callbackParam(moduleContext, "mode参数为必填");
            return;
        }

        // The voice-changer mode is mapped the same way, through dataModel.hyVoiceChangeType.
        int mode = moduleContext.optInt("mode");
        TXAudioEffectManager.TXVoiceChangerType type = dataModel.hyVoiceChangeType(mode);
        mAudioEffectManager.setVoiceChangerType(type);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setVoiceCaptureVolume(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("volume")) {
            callbackParam(moduleContext, "volume参数为必填");
            return;
        }

        // volume is passed on unchanged, as with the ear-monitor volume.
        int volume = moduleContext.optInt("volume");
        mAudioEffectManager.setVoiceCaptureVolume(volume);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setMusicListener(UZModuleContext moduleContext) {
        // Registers an observer for one music id but stores the context in the single shared
        // musicListenCallback. Registering a second id therefore sends the first id's events to
        // the newer context as well. Start and complete events carry id and errCode, while
        // progress carries id, curPtsMS and durationMS.
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id")) {
            callbackParam(moduleContext, "id参数为必填");
            return;
        }
        musicListenCallback = moduleContext;
        int id = moduleContext.optInt("id");
        mAudioEffectManager.setMusicObserver(id, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int musicId, int errCode) {
                // The payload is built first and then dropped if the shared listener has been
                // cleared in the meantime.
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", musicId);
                    ret.put("errCode", errCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (musicListenCallback != null) {
                    musicListenCallback.success(ret, false);
                }
            }

            @Override
            public void onPlayProgress(int musicId, long curPtsMS, long durationMS) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", musicId);
                    ret.put("curPtsMS", curPtsMS);
                    ret.put("durationMS", durationMS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (musicListenCallback != null) {
                    musicListenCallback.success(ret, false);
                }
            }

            @Override
            public void onComplete(int musicId, int errCode) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("id", musicId);
                    ret.put("errCode", errCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (musicListenCallback != null) {
                    musicListenCallback.success(ret, false);
                }
            }
        });

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The registration reply goes to the same stored context that the observer events later
        // use.
        musicListenCallback.success(ret, false);
    }

    public void jsmethod_removeMusicListener(UZModuleContext moduleContext) {
        // Needs the same isAuth gate and id as registration; the id picks which observer is
        // detached.
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id")) {
            callbackParam(moduleContext, "id参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");

        // Removing the observer for one id clears the shared musicListenCallback, whatever other
        // ids are registered; their observers then have no context to answer.
        mAudioEffectManager.setMusicObserver(id, null);
        if (musicListenCallback != null) {
            musicListenCallback = null;
        }

        callbackSucc(moduleContext);
    }

    public void jsmethod_startPlayMusic(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id") || moduleContext.isNull("path")) {
            callbackParam(moduleContext, "id和path为必填参数");
            return;
        }

        int id = moduleContext.optInt("id");
        String path = moduleContext.optString("path");
        // publish starts as true and is overridden only when the key is present. loopCount,
        // startTimeMS and endTimeMS keep AudioMusicParam's own defaults unless given, while
        // isShortFile is always read.
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(id, path);
        param.publish = true;
        if (!moduleContext.isNull("publish")) {
            param.publish = moduleContext.optBoolean("publish");
        }
        param.isShortFile = moduleContext.optBoolean("isShortFile");
        if (!moduleContext.isNull("loopCount")) {
            param.loopCount = moduleContext.optInt("loopCount");
        }
        if (!moduleContext.isNull("startTimeMS")) {
            param.startTimeMS = moduleContext.optLong("startTimeMS");
        }
        if (!moduleContext.isNull("endTimeMS")) {
            param.endTimeMS = moduleContext.optLong("endTimeMS");
        }
        // The manager's boolean becomes status in a success reply, so a refused start returns
        // status false rather than an error reply.
        boolean status = mAudioEffectManager.startPlayMusic(param);

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret);
    }

    public void jsmethod_stopPlayMusic(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id")) {
            callbackParam(moduleContext, "id参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        // Stop, pause and resume each take only the id and reply at once, since these manager
        // calls return nothing here.
        mAudioEffectManager.stopPlayMusic(id);
        callbackSucc(moduleContext);
    }

    public void jsmethod_pausePlayMusic(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id")) {
            callbackParam(moduleContext, "id参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        mAudioEffectManager.pausePlayMusic(id);
        callbackSucc(moduleContext);
    }

    public void jsmethod_resumePlayMusic(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id")) {
            callbackParam(moduleContext, "id参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        mAudioEffectManager.resumePlayMusic(id);
        callbackSucc(moduleContext);
    }

    public void jsmethod_setMusicPublishVolume(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Both id and volume are required and passed on as ints; setMusicPlayoutVolume below takes
        // the same inputs.
        if (moduleContext.isNull("id") || moduleContext.isNull("volume")) {
            callbackParam(moduleContext, "id和volume参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        int volume = moduleContext.optInt("volume");
        mAudioEffectManager.setMusicPublishVolume(id, volume);
        callbackSucc(moduleContext);
    }

    public void jsmethod_setMusicPlayoutVolume(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id") || moduleContext.isNull("volume")) {
            callbackParam(moduleContext, "id和volume参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        int volume = moduleContext.optInt("volume");
        mAudioEffectManager.setMusicPlayoutVolume(id, volume);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setAllMusicVolume(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("volume")) {
            callbackParam(moduleContext, "volume参数为必填");
            return;
        }

        int volume = moduleContext.optInt("volume");
        // Takes only a volume and no id.
        mAudioEffectManager.setAllMusicVolume(volume);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setMusicPitch(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id") || moduleContext.isNull("pitch")) {
            callbackParam(moduleContext, "id和pitch参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        // The value is read as a double and narrowed to float, so digits beyond float precision
        // are rounded before the manager sees them.
        float pitch = (float) moduleContext.optDouble("pitch");
        mAudioEffectManager.setMusicPitch(id, pitch);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setMusicSpeedRate(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id") || moduleContext.isNull("speedRate")) {
            callbackParam(moduleContext, "id和speedRate参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        // Narrowed to float the same way as pitch.
        float speedRate = (float) moduleContext.optDouble("speedRate");
        mAudioEffectManager.setMusicSpeedRate(id, speedRate);

        callbackSucc(moduleContext);
    }

    public void jsmethod_getMusicCurrentPosInMS(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id")) {
            callbackParam(moduleContext, "id参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        // A return of -1 counts as failure and is answered through callbackParam (code 110).
        // getMusicDurationInMS answers its -1 through callbackFail (code 911) instead.
        long pos = mAudioEffectManager.getMusicCurrentPosInMS(id);
        if (pos == -1) {
            callbackParam(moduleContext, "获取失败");
            return;
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret);
    }

    public void jsmethod_seekMusicToPosInMS(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("id") || moduleContext.isNull("pts")) {
            callbackParam(moduleContext, "id和pts参数为必填");
            return;
        }

        int id = moduleContext.optInt("id");
        // pts is read as an int, so millisecond positions are limited to int range before they are
        // passed on.
        int pts = moduleContext.optInt("pts");
        mAudioEffectManager.seekMusicToPosInMS(id, pts);

        callbackSucc(moduleContext);
    }

    public void jsmethod_getMusicDurationInMS(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("path")) {
            callbackParam(moduleContext, "path参数为必填");
            return;
        }

        String path = moduleContext.optString("path");
        // The duration is looked up by file path, with no music id. A -1 result goes to
        // callbackFail with code 911.
        long duration = mAudioEffectManager.getMusicDurationInMS(path);
        if (duration == -1) {
            callbackFail(moduleContext, "获取失败");
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret);
    }

    public void jsmethod_setBeautyStyle(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("mode")) {
            callbackParam(moduleContext, "mode参数为必填");
            return;
        }

        int mode = moduleContext.optInt("mode");
        // mode is mapped by dataModel.hyBeautyStyle to the int the beauty manager expects.
        int realMode = dataModel.hyBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(realMode);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setBeautyLevel(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("level")) {
            callbackParam(moduleContext, "level参数为必填");
            return;
        }

        int level = moduleContext.optInt("level");
        // The level is passed on unchanged; the whiteness and ruddy calls follow the same pattern.
        mBeautyManager.setBeautyLevel(level);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setWhitenessLevel(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("level")) {
            callbackParam(moduleContext, "level参数为必填");
            return;
        }

        int level = moduleContext.optInt("level");
        mBeautyManager.setWhitenessLevel(level);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setRuddyLevel(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("level")) {
            callbackParam(moduleContext, "level参数为必填");
            return;
        }

        int level = moduleContext.optInt("level");
        mBeautyManager.setRuddyLevel(level);

        callbackSucc(moduleContext);
    }

    public void jsmethod_enableSharpnessEnhancement(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // A missing enable key means false, which is passed on to disable sharpening.
        Boolean enable = moduleContext.optBoolean("enable", false);
        mBeautyManager.enableSharpnessEnhancement(enable);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setFilter(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("img")) {
            callbackParam(moduleContext, "img参数为必填");
            return;
        }

        // BitmapFactory.decodeFile returns null when the path cannot be decoded, and that result
        // is passed straight to setFilter.
        Bitmap bmp = BitmapFactory.decodeFile(moduleContext.optString("img"));
        mBeautyManager.setFilter(bmp);

        callbackSucc(moduleContext);
    }

    public void jsmethod_setFilterStrength(UZModuleContext moduleContext) {
        if (!isAuth) {
            callbackParam(moduleContext, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (moduleContext.isNull("strength")) {
            callbackParam(moduleContext, "strength参数为必填");
            return;
        }

        // The strength is narrowed from double to float before it is passed on.
        float strength = (float) moduleContext.optDouble("strength");
        mBeautyManager.setFilterStrength(strength);

        callbackSucc(moduleContext);
    }

    public void jsmethod_sendRoomTextMsg(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("msg")) {
            callbackParam(moduleContext, "msg参数为必填");
            return;
        }

        String msg = moduleContext.optString("msg");
        // The callback's msg parameter shadows the outgoing text, so a failure reply carries the
        // room's message, not the text that was sent.
        mLiveRoom.sendRoomTextMsg(msg, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    public void jsmethod_sendRoomCustomMsg(final UZModuleContext moduleContext) {
        if (moduleContext.isNull("cmd") || moduleContext.isNull("msg")) {
            callbackParam(moduleContext, "cmd和msg参数为必填");
            return;
        }

        String cmd = moduleContext.optString("cmd");
        String msg = moduleContext.optString("msg");
        // The custom command and text go together; the reply follows the code-0 rule.
        mLiveRoom.sendRoomCustomMsg(cmd, msg, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(moduleContext);
                } else {
                    callbackFail(moduleContext, code, msg);
                }
            }
        });
    }

    /**
     * Checks four permissions only on API level 23 and above; on older levels it returns true at
     * once. Missing ones are collected and requested in a single call.
     */
    private Boolean checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(context(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionList.size() != 0) {
                // The cast needs context() to be an Activity. The call returns false at once
                // without waiting for the user's answer.
                ActivityCompat.requestPermissions((Activity) context(), permissionList.toArray(new String[0]), 4096);
                return false;
            }
        }

        return true;
    }

    /**
     * Error reply shaped as code and msg, sent through moduleContext.error; callbackFail builds
     * the same shape.
     */
    private void callbackParam(UZModuleContext moduleContext, int code, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.error(ret);
    }

    private void callbackParam(UZModuleContext moduleContext, String msg) {
        // Argument errors, the isAuth refusals, the missing-view case and a -1 position all use
        // code 110.
        callbackParam(moduleContext, 110, msg);
    }

    /**
     * Success reply holding only status. Calls that return data build their own object and call
     * success directly.
     */
    private void callbackSucc(UZModuleContext moduleContext, Boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret);
    }

    private void callbackSucc(UZModuleContext moduleContext) {
        callbackSucc(moduleContext, true);
    }

    /**
     * Carries the room's own code and message. It differs from callbackParam only in which code
     * values reach it.
     */
    private void callbackFail(UZModuleContext moduleContext, int code, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            ret.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.error(ret);
    }

    private void callbackFail(UZModuleContext moduleContext, String msg) {
        // Used only by getMusicDurationInMS, so code 911 appears solely when that lookup returns
        // -1.
        callbackFail(moduleContext, 911, msg);
    }
}
