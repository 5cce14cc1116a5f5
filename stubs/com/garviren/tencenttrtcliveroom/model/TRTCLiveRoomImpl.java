/*
 * Stand-in for Tencent's cloud live room (its TRTC and IM servers can't be had, and the SDK's
 * native core does not load on the JVM). Every instance in one process is a client of one
 * in-memory cloud, so a second instance is another user. It relays the room's calls and events
 * between its users at once: no media, no threads, no timers. Failures answer code -1.
 */
package com.garviren.tencenttrtcliveroom.model;

import android.content.Context;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCLiveRoomImpl extends TRTCLiveRoom {
    private static final int ERR = -1;
    /** Seconds that a link-mic or PK request waits for its answer, as the events tell it. */
    private static final int TIMEOUT = 15;
    private static final Map<Integer, Room> rooms = new HashMap<>();
    private static final Map<String, TRTCLiveRoomImpl> users = new HashMap<>();

    private static class Room {
        final TRTCLiveRoomDef.TRTCLiveRoomInfo info = new TRTCLiveRoomDef.TRTCLiveRoomInfo();
        final List<TRTCLiveRoomImpl> anchors = new ArrayList<>();
        final List<TRTCLiveRoomImpl> audience = new ArrayList<>();

        List<TRTCLiveRoomImpl> members() {
            List<TRTCLiveRoomImpl> members = new ArrayList<>(anchors);
            members.addAll(audience);
            return members;
        }
    }

    private TRTCLiveRoomDelegate delegate;
    private String userId;
    private String userName = "";
    private String avatarUrl = "";
    private Room room;
    private TRTCLiveRoomCallback.ActionCallback joinAnchorRequest;
    private TRTCLiveRoomCallback.ActionCallback roomPKRequest;
    private TRTCLiveRoomImpl pkPeer;

    /**
     * The context is ignored here, whereas the SDK's implementation uses it to set up its cloud
     * engine.
     */
    public TRTCLiveRoomImpl(Context context) {
    }

    private TRTCLiveRoomDef.TRTCLiveUserInfo userInfo() {
        TRTCLiveRoomDef.TRTCLiveUserInfo info = new TRTCLiveRoomDef.TRTCLiveUserInfo();
        info.userId = userId;
        info.userName = userName;
        info.avatarUrl = avatarUrl;
        return info;
    }

    /** Why the call can't be made, or null when it can. */
    private String refusal(boolean needsRoom) {
        if (userId == null) return "not logged in";
        if (needsRoom && room == null) return "not in a room";
        return null;
    }

    private static void tell(TRTCLiveRoomImpl user, Consumer<TRTCLiveRoomDelegate> event) {
        if (user.delegate != null) event.accept(user.delegate);
    }

    /** Tells the event to every member of the room but one. */
    private static void tellRoom(Room room, TRTCLiveRoomImpl except, Consumer<TRTCLiveRoomDelegate> event) {
        for (TRTCLiveRoomImpl member : room.members()) {
            if (member != except) tell(member, event);
        }
    }

    private List<TRTCLiveRoomDef.TRTCLiveUserInfo> userInfos(List<TRTCLiveRoomImpl> members) {
        List<TRTCLiveRoomDef.TRTCLiveUserInfo> infos = new ArrayList<>();
        for (TRTCLiveRoomImpl member : members) infos.add(member.userInfo());
        return infos;
    }

    @Override
    public void setDelegate(TRTCLiveRoomDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void login(int sdkAppId, String userId, String userSig, TRTCLiveRoomDef.TRTCLiveRoomConfig config, TRTCLiveRoomCallback.ActionCallback callback) {
        this.userId = userId;
        users.put(userId, this);
        callback.onCallback(0, "login success");
    }

    @Override
    public void logout(TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(false);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        users.remove(userId);
        userId = null;
        callback.onCallback(0, "logout success");
    }

    @Override
    public void setSelfProfile(String userName, String avatarUrl, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(false);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        callback.onCallback(0, "set profile success");
    }

    @Override
    public void createRoom(int roomId, TRTCLiveRoomDef.TRTCCreateRoomParam param, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(false);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        if (rooms.containsKey(roomId)) { callback.onCallback(ERR, "room exists"); return; }
        room = new Room();
        room.info.roomId = roomId;
        room.info.roomName = param.roomName;
        room.info.coverUrl = param.coverUrl;
        room.info.ownerId = userId;
        room.info.ownerName = userName;
        room.anchors.add(this);
        rooms.put(roomId, room);
        callback.onCallback(0, "create room success");
    }

    @Override
    public void destroyRoom(TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        if (!userId.equals(room.info.ownerId)) { callback.onCallback(ERR, "not the owner"); return; }
        Room destroyed = room;
        final String roomId = String.valueOf(destroyed.info.roomId);
        rooms.remove(destroyed.info.roomId);
        for (TRTCLiveRoomImpl member : destroyed.members()) member.room = null;
        tellRoom(destroyed, this, d -> d.onRoomDestroy(roomId));
        callback.onCallback(0, "destroy room success");
    }

    @Override
    public void enterRoom(int roomId, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(false);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        final Room entered = rooms.get(roomId);
        if (entered == null) { callback.onCallback(ERR, "room not found"); return; }
        room = entered;
        room.audience.add(this);
        callback.onCallback(0, "enter room success");
        tell(this, d -> d.onRoomInfoChange(entered.info));
        final TRTCLiveRoomDef.TRTCLiveUserInfo info = userInfo();
        tellRoom(room, this, d -> d.onAudienceEnter(info));
    }

    @Override
    public void exitRoom(TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        final TRTCLiveRoomDef.TRTCLiveUserInfo info = userInfo();
        if (room.anchors.remove(this)) {
            tellRoom(room, this, d -> d.onAnchorExit(info.userId));
        } else {
            room.audience.remove(this);
            tellRoom(room, this, d -> d.onAudienceExit(info));
        }
        room = null;
        callback.onCallback(0, "exit room success");
    }

    @Override
    public void getRoomInfos(List<Integer> roomIdList, TRTCLiveRoomCallback.RoomInfoCallback callback) {
        String refusal = refusal(false);
        if (refusal != null) { callback.onCallback(ERR, refusal, null); return; }
        List<TRTCLiveRoomDef.TRTCLiveRoomInfo> infos = new ArrayList<>();
        for (Integer roomId : roomIdList) {
            if (rooms.containsKey(roomId)) infos.add(rooms.get(roomId).info);
        }
        callback.onCallback(0, "success", infos);
    }

    @Override
    public void getAnchorList(TRTCLiveRoomCallback.UserListCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal, null); return; }
        callback.onCallback(0, "success", userInfos(room.anchors));
    }

    @Override
    public void getAudienceList(TRTCLiveRoomCallback.UserListCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal, null); return; }
        callback.onCallback(0, "success", userInfos(room.audience));
    }

    @Override
    public void startCameraPreview(boolean isFront, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback) {
        callback.onCallback(0, "success");
    }

    @Override
    public void stopCameraPreview() {
    }

    @Override
    public void startPublish(String streamId, TRTCLiveRoomCallback.ActionCallback callback) {
        callback.onCallback(0, "success");
    }

    @Override
    public void stopPublish(TRTCLiveRoomCallback.ActionCallback callback) {
        callback.onCallback(0, "success");
    }

    @Override
    public void startPlay(String userId, TXCloudVideoView view, TRTCLiveRoomCallback.ActionCallback callback) {
        if (room != null) {
            for (TRTCLiveRoomImpl anchor : room.anchors) {
                if (anchor.userId.equals(userId)) { callback.onCallback(0, "success"); return; }
            }
        }
        callback.onCallback(ERR, "no such anchor in the room");
    }

    @Override
    public void stopPlay(String userId, TRTCLiveRoomCallback.ActionCallback callback) {
        callback.onCallback(0, "success");
    }

    @Override
    public void requestJoinAnchor(final String reason, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        joinAnchorRequest = callback;
        final TRTCLiveRoomDef.TRTCLiveUserInfo info = userInfo();
        tell(users.get(room.info.ownerId), d -> d.onRequestJoinAnchor(info, reason, TIMEOUT));
    }

    @Override
    public void responseJoinAnchor(final String userId, boolean agree, String reason) {
        TRTCLiveRoomImpl requester = users.get(userId);
        if (requester == null || requester.joinAnchorRequest == null) return;
        TRTCLiveRoomCallback.ActionCallback callback = requester.joinAnchorRequest;
        requester.joinAnchorRequest = null;
        if (!agree) { callback.onCallback(ERR, reason); return; }
        requester.room.audience.remove(requester);
        requester.room.anchors.add(requester);
        callback.onCallback(0, reason);
        tellRoom(requester.room, requester, d -> d.onAnchorEnter(userId));
    }

    @Override
    public void kickoutJoinAnchor(final String userId, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        TRTCLiveRoomImpl anchor = users.get(userId);
        if (anchor == null || anchor.room != room || userId.equals(room.info.ownerId) || !room.anchors.remove(anchor)) {
            callback.onCallback(ERR, "no such joined anchor");
            return;
        }
        room.audience.add(anchor);
        tell(anchor, d -> d.onKickoutJoinAnchor());
        tellRoom(room, anchor, d -> d.onAnchorExit(userId));
        callback.onCallback(0, "success");
    }

    @Override
    public void requestRoomPK(int roomId, String userId, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        Room other = rooms.get(roomId);
        if (other == null || !other.info.ownerId.equals(userId)) { callback.onCallback(ERR, "no such room owner"); return; }
        roomPKRequest = callback;
        final TRTCLiveRoomDef.TRTCLiveUserInfo info = userInfo();
        tell(users.get(userId), d -> d.onRequestRoomPK(info, TIMEOUT));
    }

    @Override
    public void responseRoomPK(String userId, boolean agree, String reason) {
        TRTCLiveRoomImpl requester = users.get(userId);
        if (requester == null || requester.roomPKRequest == null) return;
        TRTCLiveRoomCallback.ActionCallback callback = requester.roomPKRequest;
        requester.roomPKRequest = null;
        if (!agree) { callback.onCallback(ERR, reason); return; }
        requester.pkPeer = this;
        pkPeer = requester;
        callback.onCallback(0, reason);
    }

    @Override
    public void quitRoomPK(TRTCLiveRoomCallback.ActionCallback callback) {
        if (pkPeer == null) { callback.onCallback(ERR, "not in a PK"); return; }
        tell(pkPeer, d -> d.onQuitRoomPK());
        pkPeer.pkPeer = null;
        pkPeer = null;
        callback.onCallback(0, "success");
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void setMirror(boolean isMirror) {
    }

    @Override
    public void muteLocalAudio(boolean mute) {
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
    }

    /** A stand-in of the SDK's interface that does nothing and answers 0 or false. */
    private static <T> T inert(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (returns == boolean.class) return false;
            if (returns == long.class) return 0L;
            if (returns == int.class) return 0;
            return null;
        }));
    }

    @Override
    public TXAudioEffectManager getAudioEffectManager() {
        return inert(TXAudioEffectManager.class);
    }

    @Override
    public TXBeautyManager getBeautyManager() {
        return inert(TXBeautyManager.class);
    }

    @Override
    public void sendRoomTextMsg(final String message, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        final TRTCLiveRoomDef.TRTCLiveUserInfo info = userInfo();
        tellRoom(room, this, d -> d.onRecvRoomTextMsg(message, info));
        callback.onCallback(0, "success");
    }

    @Override
    public void sendRoomCustomMsg(final String cmd, final String message, TRTCLiveRoomCallback.ActionCallback callback) {
        String refusal = refusal(true);
        if (refusal != null) { callback.onCallback(ERR, refusal); return; }
        final TRTCLiveRoomDef.TRTCLiveUserInfo info = userInfo();
        tellRoom(room, this, d -> d.onRecvRoomCustomMsg(cmd, message, info));
        callback.onCallback(0, "success");
    }
}
