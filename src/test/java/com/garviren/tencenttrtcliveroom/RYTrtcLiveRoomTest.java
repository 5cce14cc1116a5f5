/*
 * Exercises the trtcliveroom module's calls through ModuleHost and checks the exact reply strings,
 * window views and events. setUp calls init and then setLiveRoomListener, whose list events
 * collects every later room event. tearDown calls destroy before the host closes. Room and user
 * state outlives each test, so every test uses its own room ids and user ids. other() builds a
 * second TRTCLiveRoomImpl whose delegate and callbacks append to heard, which lets one test play
 * both sides of a room.
 */
package com.garviren.tencenttrtcliveroom;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoom;
import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomCallback;
import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomDef;
import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomDelegate;
import com.garviren.tencenttrtcliveroom.model.TRTCLiveRoomImpl;
import com.syrebex.rcz.ModuleHost;
import com.sun.net.httpserver.HttpServer;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdktoken.SdkTokenServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Each of the module's calls, through the module as the example host joins it. The cloud stand-in
 * keeps its rooms and users for the whole run, so each test has its own room ids. A second
 * stand-in instance is the other user; what it hears goes to heard.
 */
@RunWith(RobolectricTestRunner.class)
public class RYTrtcLiveRoomTest {
    /**
     * The reply list as a string when the module answered once with status true. Stripping the
     * brackets with substring gives the single entry.
     */
    private static final String OK = "[success {\"status\":true}]";
    private ModuleHost host;
    private List<String> events;
    /**
     * Shared by every other() instance and every record() callback, in arrival order. other()
     * clears it after its login, so a second other() call wipes earlier entries.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new ModuleHost().start();
        call("init", "{}");
        // events starts with the listener's own OK, which is why types(events) begins with an
        // empty string.
        events = call("setLiveRoomListener", "{}");
    }

    @After
    public void tearDown() throws Exception {
        // destroy drops the shared room instance, so the next test's sharedInstance builds a new
        // one.
        call("destroy", "{}");
        host.close();
    }

    private List<String> call(String method, String json) throws Exception {
        return host.call("trtcliveroom", method, json);
    }

    private void login(String userId) throws Exception {
        assertEquals(OK, call("login", "{\"sdkAppId\":1,\"userId\":\"" + userId + "\",\"userSig\":\"s\"}").toString());
    }

    private void createRoom(int roomId) throws Exception {
        assertEquals(OK, call("createRoom", "{\"roomId\":" + roomId + ",\"roomName\":\"show\",\"coverUrl\":\"c.png\"}").toString());
    }

    private TRTCLiveRoomCallback.ActionCallback record() {
        // Callback results are logged as "callback code msg", for example "callback 0 ok".
        return (code, msg) -> heard.add("callback " + code + " " + msg);
    }

    /** Another user of the same cloud, logged in. */
    private TRTCLiveRoomImpl other(String userId) {
        TRTCLiveRoomImpl other = new TRTCLiveRoomImpl(host.activity);
        // One dynamic proxy implements every delegate method. Each event is logged by name, plus
        // the first argument when that is a String: onRecvRoomTextMsg("hi", user) becomes
        // "onRecvRoomTextMsg hi", and onAudienceEnter(userInfo) just "onAudienceEnter". The null
        // check covers methods with no arguments, such as onKickoutJoinAnchor.
        other.setDelegate((TRTCLiveRoomDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TRTCLiveRoomDelegate.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                    return null;
                }));
        other.login(1, userId, "s", null, record());
        // Drops the login callback's line, so heard holds only what happens after login.
        heard.clear();
        return other;
    }

    private static List<String> types(List<String> replies) throws Exception {
        List<String> types = new ArrayList<>();
        // Parses the JSON from the first brace on, skipping the success or error prefix. A reply
        // without eventType, such as a listener's own OK, gives "".
        for (String reply : replies) types.add(new JSONObject(reply.substring(reply.indexOf('{'))).optString("eventType"));
        return types;
    }

    private int videoViews() {
        // The content frame's first child is taken as the window the module adds video views to.
        // Only its direct TXCloudVideoView children are counted.
        ViewGroup window = (ViewGroup) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
        int count = 0;
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof TXCloudVideoView) count++;
        }
        return count;
    }

    @Test
    public void initAgainstTheLicenceServerLeavesLicensedCallsRefused() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back from getAddress.
        HttpServer server = SdkTokenServer.start(0);
        // RYLiveRoomUtils reads this property on every post. The finally block clears it, so the
        // other tests fall back to refusal.
        System.setProperty("trtcliveroom.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // init answers OK, yet the licensed calls below are refused with code 110, so the
            // refusal shows only on those calls.
            assertEquals(OK, call("init", "{\"isServerAuth\":true,\"sdkAppId\":1400000001}").toString());
            String refused = "[error {\"code\":110,\"msg\":\"您未注册sdktoken平台应用, 请先开通\"}]";
            assertEquals(refused, call("setVoiceReverbType", "{\"mode\":1}").toString());
            assertEquals(refused, call("startPlayMusic", "{\"id\":1,\"path\":\"a.mp3\"}").toString());
            assertEquals(refused, call("setBeautyStyle", "{\"mode\":1}").toString());
            assertEquals(refused, call("updateLocalView", "{}").toString());
            assertEquals("[error {\"code\":110,\"msg\":\"userSig参数为必填\"}]",
                    call("login", "{\"sdkAppId\":1,\"userId\":\"u\",\"authPath\":\"/sig\"}").toString());
        } finally {
            System.clearProperty("trtcliveroom.server");
            server.stop(0);
        }
    }

    @Test
    public void dataModelMapsTheJsModes() {
        RYTrtcLiveRoomDataModel dataModel = new RYTrtcLiveRoomDataModel();
        // Modes 0, 1 and 2 map to smooth, nature and pitu, in that order.
        assertEquals(Arrays.asList(TXBeautyManager.TXBeautyStyleSmooth, TXBeautyManager.TXBeautyStyleNature, TXBeautyManager.TXBeautyStylePitu),
                Arrays.asList(dataModel.hyBeautyStyle(0), dataModel.hyBeautyStyle(1), dataModel.hyBeautyStyle(2)));
        assertEquals(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3, dataModel.hyVoiceReverbType(3));
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_13, dataModel.hyVoiceChangeType(13));
        // 14 is past the last changer type, so it falls back to type 0.
        assertEquals(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0, dataModel.hyVoiceChangeType(14));
    }

    @Test
    public void loginAndLogout() throws Exception {
        // A missing userId is answered with code 110 and the required-parameter message.
        assertEquals("[error {\"code\":110,\"msg\":\"sdkAppId和userId参数为必填\"}]", call("login", "{\"sdkAppId\":1}").toString());
        login("user1");
        assertEquals(OK, call("logout", "{}").toString());
        // A second logout gets code -1, with the message "not logged in" carried into the reply.
        assertEquals("[error {\"code\":-1,\"msg\":\"not logged in\"}]", call("logout", "{}").toString());
    }

    @Test
    public void setSelfProfileNamesTheUserInTheAnchorList() throws Exception {
        login("user2");
        // An empty object gives 110, because userName or avatarUrl must be present.
        assertEquals("[error {\"code\":110,\"msg\":\"userName或avatarUrl参数其中一个为必填\"}]", call("setSelfProfile", "{}").toString());
        assertEquals(OK, call("setSelfProfile", "{\"userName\":\"Ann\",\"avatarUrl\":\"a.png\"}").toString());
        createRoom(2002);
        // The profile set before createRoom names the owner in the anchor list.
        assertEquals("[success {\"status\":true,\"userList\":[{\"userId\":\"user2\",\"userName\":\"Ann\",\"avatarUrl\":\"a.png\"}]}]",
                call("getAnchorList", "{}").toString());
    }

    @Test
    public void createRoomAndDestroyRoom() throws Exception {
        login("user3");
        // roomId alone is refused; roomName and coverUrl are required as well.
        assertEquals("[error {\"code\":110,\"msg\":\"roomId、roomName和coverUrl参数为必填\"}]", call("createRoom", "{\"roomId\":2003}").toString());
        createRoom(2003);
        assertEquals("[error {\"code\":-1,\"msg\":\"room exists\"}]",
                call("createRoom", "{\"roomId\":2003,\"roomName\":\"again\",\"coverUrl\":\"c.png\"}").toString());
        assertEquals(OK, call("destroyRoom", "{}").toString());
        // After destroyRoom the user is in no room, so a second one fails. The id 2003 is free
        // again, as the final createRoom shows.
        assertEquals("[error {\"code\":-1,\"msg\":\"not in a room\"}]", call("destroyRoom", "{}").toString());
        createRoom(2003);
    }

    @Test
    public void getRoomInfosAnswersTheRoomsThatExist() throws Exception {
        login("user4");
        createRoom(2004);
        // Only 2004 exists. The string "abc" and the unknown 9999 are dropped without an error.
        // ownerName is "" because user4 set no profile.
        assertEquals("[success {\"status\":true,\"roomList\":[{\"roomId\":2004,\"roomName\":\"show\",\"coverUrl\":\"c.png\",\"ownerId\":\"user4\",\"ownerName\":\"\"}]}]",
                call("getRoomInfos", "{\"roomIdList\":[2004,\"abc\",9999]}").toString());
    }

    @Test
    public void roomEventsReachTheListenerUntilItIsRemoved() throws Exception {
        login("owner5");
        createRoom(2005);
        TRTCLiveRoomImpl guest = other("guest5");
        guest.enterRoom(2005, record());
        guest.sendRoomTextMsg("hi", record());
        guest.sendRoomCustomMsg("like", "3", record());
        guest.exitRoom(record());
        // The first entry is setLiveRoomListener's own OK. The guest's four actions follow in
        // order.
        assertEquals(Arrays.asList("", "onAudienceEnter", "onRecvRoomTextMsg", "onRecvRoomCustomMsg", "onAudienceExit"), types(events));
        assertEquals("success {\"eventType\":\"onRecvRoomCustomMsg\",\"fromUser\":{\"userId\":\"guest5\",\"userName\":\"\",\"avatarUrl\":\"\"},\"command\":\"like\",\"message\":\"3\"}",
                events.get(3));
        assertEquals(OK, call("removeLiveRoomListener", "{}").toString());
        guest.enterRoom(2005, record());
        // After removal the guest's second entry adds nothing, so the count stays at 5.
        assertEquals(5, events.size());
    }

    @Test
    public void enterRoomAndExitRoomAsAudience() throws Exception {
        TRTCLiveRoomImpl owner = other("owner6");
        // The other user owns the room, so the module's user enters as audience.
        owner.createRoom(2006, new TRTCLiveRoomDef.TRTCCreateRoomParam(), record());
        login("viewer6");
        assertEquals("[error {\"code\":-1,\"msg\":\"room not found\"}]", call("enterRoom", "{\"roomId\":9996}").toString());
        assertEquals(OK, call("enterRoom", "{\"roomId\":2006}").toString());
        // Index 1 comes right after the listener's OK: entering reports the room's info first.
        assertEquals("onRoomInfoChange", types(events).get(1));
        assertTrue(heard.contains("onAudienceEnter"));
        assertEquals("[success {\"status\":true,\"userList\":[{\"userId\":\"viewer6\",\"userName\":\"\",\"avatarUrl\":\"\"}]}]",
                call("getAudienceList", "{}").toString());
        assertEquals(OK, call("exitRoom", "{}").toString());
        assertTrue(heard.contains("onAudienceExit"));
        // Entering again gives the owner's destroyRoom a member to notify. The roomId arrives as a
        // string.
        call("enterRoom", "{\"roomId\":2006}");
        owner.destroyRoom(record());
        assertEquals("success {\"eventType\":\"onRoomDestroy\",\"roomId\":\"2006\"}", events.get(events.size() - 1));
    }

    @Test
    public void cameraPreviewShowsTheLocalViewInTheWindow() throws Exception {
        // rect is required; isFront is not.
        assertEquals("[error {\"code\":110,\"msg\":\"rect参数为必填\"}]", call("startCameraPreview", "{}").toString());
        assertEquals(OK, call("startCameraPreview", "{\"isFront\":true,\"rect\":{\"x\":10,\"y\":20,\"w\":100,\"h\":200}}").toString());
        // The preview adds one TXCloudVideoView to the window, and stopCameraPreview removes it.
        assertEquals(1, videoViews());
        assertEquals(OK, call("stopCameraPreview", "{}").toString());
        assertEquals(0, videoViews());
    }

    @Test
    public void publishStartsAndStops() throws Exception {
        assertEquals("[error {\"code\":110,\"msg\":\"streamId参数为必填\"}]", call("startPublish", "{}").toString());
        assertEquals(OK, call("startPublish", "{\"streamId\":\"s1\"}").toString());
        assertEquals(OK, call("stopPublish", "{}").toString());
    }

    @Test
    public void remotePlayShowsAnAnchorOfTheRoom() throws Exception {
        other("owner7").createRoom(2007, new TRTCLiveRoomDef.TRTCCreateRoomParam(), record());
        login("viewer7");
        call("enterRoom", "{\"roomId\":2007}");
        String rect = ",\"rect\":{\"x\":0,\"y\":0,\"w\":90,\"h\":160}}";
        assertEquals(OK, call("startPlay", "{\"userId\":\"owner7\"" + rect).toString());
        // Only anchors of the entered room can be played; an unknown user gets -1.
        assertEquals("[error {\"code\":-1,\"msg\":\"no such anchor in the room\"}]", call("startPlay", "{\"userId\":\"nobody\"" + rect).toString());
        assertEquals(2, videoViews());
        assertEquals(OK, call("stopPlay", "{\"userId\":\"owner7\"}").toString());
        assertEquals(1, videoViews());
    }

    @Test
    public void destroyDropsTheRoomAndTheKeepScreenOnFlag() throws Exception {
        // The flag is set by hand so the test can see destroy clear it.
        host.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TRTCLiveRoom room = TRTCLiveRoom.sharedInstance(host.activity);
        assertEquals(OK, call("destroy", "{}").toString());
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // destroy dropped the shared instance, so sharedInstance builds a new one.
        assertNotSame(room, TRTCLiveRoom.sharedInstance(host.activity));
    }

    @Test
    public void linkMicAsAudience() throws Exception {
        TRTCLiveRoomImpl owner = other("owner8");
        owner.createRoom(2008, new TRTCLiveRoomDef.TRTCCreateRoomParam(), record());
        login("fan8");
        call("enterRoom", "{\"roomId\":2008}");
        // Collects the answers to this user's join requests.
        List<String> linkMic = call("setLinkMicListener", "{}");
        assertEquals(OK, call("requestJoinAnchor", "{\"reason\":\"me\"}").toString());
        assertTrue(heard.contains("onRequestJoinAnchor"));
        // A refusal reaches linkMic as onFailure with the reason. The second request is then
        // accepted, and that arrives as onSuccess.
        owner.responseJoinAnchor("fan8", false, "busy");
        call("requestJoinAnchor", "{\"reason\":\"me\"}");
        owner.responseJoinAnchor("fan8", true, "welcome");
        // The first entry is setLinkMicListener's own OK.
        assertEquals(Arrays.asList(OK.substring(1, OK.length() - 1), "success {\"eventType\":\"onFailure\",\"reason\":\"busy\"}",
                "success {\"eventType\":\"onSuccess\",\"reason\":\"welcome\"}"), linkMic);
        owner.kickoutJoinAnchor("fan8", record());
        assertEquals("onKickoutJoinAnchor", types(events).get(events.size() - 1));
    }

    @Test
    public void linkMicAsOwner() throws Exception {
        login("owner9");
        createRoom(2009);
        TRTCLiveRoomImpl fan = other("fan9");
        fan.enterRoom(2009, record());
        fan.requestJoinAnchor("hi", record());
        assertEquals("success {\"eventType\":\"onRequestJoinAnchor\",\"userInfo\":{\"userId\":\"fan9\",\"userName\":\"\",\"avatarUrl\":\"\"},\"reason\":\"hi\",\"timeout\":15}",
                events.get(events.size() - 1));
        // isAgree is required, so leaving it out gives 110 even though reason and userId are
        // present.
        assertEquals("[error {\"code\":110,\"msg\":\"userId、isAgree和reason参数为必填\"}]",
                call("responseJoinAnchor", "{\"userId\":\"fan9\",\"reason\":\"ok\"}").toString());
        assertEquals(OK, call("responseJoinAnchor", "{\"userId\":\"fan9\",\"isAgree\":true,\"reason\":\"ok\"}").toString());
        assertTrue(heard.contains("callback 0 ok"));
        assertEquals(OK, call("kickoutJoinAnchor", "{\"userId\":\"fan9\"}").toString());
        assertTrue(heard.contains("onKickoutJoinAnchor"));
        // Accepting made fan9 an anchor and the kickout removed it, so the last two events are
        // onAnchorEnter and onAnchorExit.
        assertEquals(Arrays.asList("onAnchorEnter", "onAnchorExit"), types(events).subList(events.size() - 2, events.size()));
        // fan9 is no longer a joined anchor, so a second kickout fails.
        assertEquals("[error {\"code\":-1,\"msg\":\"no such joined anchor\"}]", call("kickoutJoinAnchor", "{\"userId\":\"fan9\"}").toString());
    }

    @Test
    public void roomPKBetweenTwoOwners() throws Exception {
        login("owner10");
        createRoom(2010);
        TRTCLiveRoomImpl rival = other("rival10");
        rival.createRoom(2011, new TRTCLiveRoomDef.TRTCCreateRoomParam(), record());
        // Set before the request so the rival's answer lands in pk. pk.get(0) is the listener's
        // own OK.
        List<String> pk = call("setRoomPKListener", "{}");
        assertEquals(OK, call("requestRoomPK", "{\"roomId\":2011,\"userId\":\"rival10\"}").toString());
        assertTrue(heard.contains("onRequestRoomPK"));
        rival.responseRoomPK("owner10", true, "fight");
        assertEquals("success {\"eventType\":\"onSuccess\",\"reason\":\"fight\"}", pk.get(1));
        rival.quitRoomPK(record());
        assertEquals("onQuitRoomPK", types(events).get(events.size() - 1));
        // The roles swap: the rival now asks and this user answers.
        rival.requestRoomPK(2010, "owner10", record());
        assertEquals("onRequestRoomPK", types(events).get(events.size() - 1));
        assertEquals(OK, call("responseRoomPK", "{\"userId\":\"rival10\",\"isAgree\":true,\"reason\":\"ok\"}").toString());
        assertTrue(heard.contains("callback 0 ok"));
        assertEquals(OK, call("quitRoomPK", "{}").toString());
        assertTrue(heard.contains("onQuitRoomPK"));
        // quitRoomPK ended the PK, so a second quit fails.
        assertEquals("[error {\"code\":-1,\"msg\":\"not in a PK\"}]", call("quitRoomPK", "{}").toString());
    }

    @Test
    public void cameraMirrorAndMuteSwitches() throws Exception {
        assertEquals(OK, call("switchCamera", "{}").toString());
        assertEquals(OK, call("setMirror", "{\"isMirror\":true}").toString());
        assertEquals(OK, call("muteLocalAudio", "{\"isMute\":true}").toString());
        assertEquals(OK, call("muteAllRemoteAudio", "{\"isMute\":true}").toString());
        // isMute alone gives 110; userId is required.
        assertEquals("[error {\"code\":110,\"msg\":\"userId参数为必填\"}]", call("muteRemoteAudio", "{\"isMute\":true}").toString());
        assertEquals(OK, call("muteRemoteAudio", "{\"userId\":\"u\",\"isMute\":true}").toString());
    }

    @Test
    public void roomMessagesReachTheOtherMembers() throws Exception {
        login("owner12");
        // Before createRoom the user is in no room, so sending fails with -1.
        assertEquals("[error {\"code\":-1,\"msg\":\"not in a room\"}]", call("sendRoomTextMsg", "{\"msg\":\"hi\"}").toString());
        createRoom(2012);
        other("guest12").enterRoom(2012, record());
        assertEquals("[error {\"code\":110,\"msg\":\"msg参数为必填\"}]", call("sendRoomTextMsg", "{}").toString());
        assertEquals(OK, call("sendRoomTextMsg", "{\"msg\":\"hi\"}").toString());
        assertEquals(OK, call("sendRoomCustomMsg", "{\"cmd\":\"gift\",\"msg\":\"rose\"}").toString());
        // heard starts with the guest's enter callback and onRoomInfoChange, then the two
        // messages. The custom message is logged with its cmd, "gift", because the proxy records
        // only the first argument.
        assertEquals(Arrays.asList("callback 0 enter room success", "onRoomInfoChange", "onRecvRoomTextMsg hi", "onRecvRoomCustomMsg gift"), heard);
    }
}
