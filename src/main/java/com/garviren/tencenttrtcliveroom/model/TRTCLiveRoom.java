/*
 * Declares what one logged-in user can do in a live room of Tencent's cloud: log in, create or
 * enter rooms, preview the camera and publish, link-mic and PK requests, muting and room messages.
 * It also holds one process-wide instance. Results come back through the TRTCLiveRoomCallback
 * interfaces rather than as return values, and room events arrive on the delegate set with
 * setDelegate. sharedInstance creates a TRTCLiveRoomImpl lazily. destroySharedInstance only
 * forgets it, so the next sharedInstance call builds a fresh one.
 */
package com.garviren.tencenttrtcliveroom.model;

import android.content.Context;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

/**
 * A live room of Tencent's cloud, as one user of it sees it.
 */
public abstract class TRTCLiveRoom {
    /**
     * Read and written only inside the two synchronized static methods, so the class lock guards
     * it.
     */
    private static TRTCLiveRoom sInstance;

    /**
     * The context is used only when the instance is created. Later calls return the existing
     * instance, whatever context they pass.
     */
    public static synchronized TRTCLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCLiveRoomImpl(context);
        }
        return sInstance;
    }

    /**
     * Clears the reference only. No logout or room exit is issued here.
     */
    public static synchronized void destroySharedInstance() {
        sInstance = null;
    }

    public abstract void setDelegate(TRTCLiveRoomDelegate delegate);

    /**
     * sdkAppId, userId and userSig identify the user. The tests pass a null config and still get
     * success.
     */
    public abstract void login(int sdkAppId, String userId, String userSig, TRTCLiveRoomDef.TRTCLiveRoomConfig config, TRTCLiveRoomCallback.ActionCallback callback);

    /**
     * The tests expect code -1 with "not logged in" when logout runs without a login.
     */
    public abstract void logout(TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void setSelfProfile(String userName, String avatarUrl, TRTCLiveRoomCallback.ActionCallback callback);

    /**
     * The tests expect -1 "room exists" when the roomId is taken, so room ids must differ across a
     * whole run.
     */
    public abstract void createRoom(int roomId, TRTCLiveRoomDef.TRTCCreateRoomParam param, TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void destroyRoom(TRTCLiveRoomCallback.ActionCallback callback);

    /**
     * Entering makes the user part of the audience: the room's other members hear onAudienceEnter.
     */
    public abstract void enterRoom(int roomId, TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void exitRoom(TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void getRoomInfos(List<Integer> roomIdList, TRTCLiveRoomCallback.RoomInfoCallback callback);

    public abstract void getAnchorList(TRTCLiveRoomCallback.UserListCallback callback);

    public abstract void getAudienceList(TRTCLiveRoomCallback.UserListCallback callback);

    /**
     * view is where the local camera is drawn. stopCameraPreview takes no callback.
     */
    public abstract void startCameraPreview(boolean isFront, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void stopCameraPreview();

    public abstract void startPublish(String streamId, TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void stopPublish(TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void startPlay(String userId, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void stopPlay(String userId, TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void requestJoinAnchor(String reason, TRTCLiveRoomCallback.ActionCallback callback);

    /**
     * Answers a join request that the delegate reported. Nothing comes back to this caller; the
     * outcome reaches the requester's callback.
     */
    public abstract void responseJoinAnchor(String userId, boolean agree, String reason);

    public abstract void kickoutJoinAnchor(String userId, TRTCLiveRoomCallback.ActionCallback callback);

    /**
     * Asks the owner userId of room roomId for a PK. The answer arrives on callback.
     */
    public abstract void requestRoomPK(int roomId, String userId, TRTCLiveRoomCallback.ActionCallback callback);

    /**
     * Like responseJoinAnchor, the answer goes to the requester rather than to this caller.
     */
    public abstract void responseRoomPK(String userId, boolean agree, String reason);

    public abstract void quitRoomPK(TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void switchCamera();

    public abstract void setMirror(boolean isMirror);

    public abstract void muteLocalAudio(boolean mute);

    public abstract void muteRemoteAudio(String userId, boolean mute);

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract TXAudioEffectManager getAudioEffectManager();

    public abstract TXBeautyManager getBeautyManager();

    public abstract void sendRoomTextMsg(String message, TRTCLiveRoomCallback.ActionCallback callback);

    public abstract void sendRoomCustomMsg(String cmd, String message, TRTCLiveRoomCallback.ActionCallback callback);
}
