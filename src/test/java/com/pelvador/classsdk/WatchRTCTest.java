/*
 * Goes on the mic with WatchRTC. Once the room connects, the delegate creates and publishes a
 * local stream. The test then checks the platform's mic status, video and audio mute commands for
 * another user and for me, an error for an altered token, and one for a missing path. Finally it
 * checks that release changes the mic status and clears the room id.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.vhallrtc.client.Room;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchRTCTest {

    @After
    public void leave() {
        VHClass.getInstance().leaveClass();
    }

    @Test
    public void micUpOnceMuteAndLeave() {
        Platform.Calls joined = Platform.join("1001", "小明");
        String me = VHClass.getInstance().getJoinId();
        // One-element arrays let the anonymous delegate reach the WatchRTC being constructed and
        // hand the room back.
        final WatchRTC[] rtc = new WatchRTC[1];
        final Room[] entered = new Room[1];
        rtc[0] = new WatchRTC(RuntimeEnvironment.getApplication(), new Room.RoomDelegate() {
            @Override
            public void onDidConnect(Room room, JSONObject roomInfo) {
                entered[0] = room;
                rtc[0].createLocalStream(2, "s1", 1);
                rtc[0].publish();
            }
        });
        // Waits until the platform shows mic status "1" and the client has set isPub.
        Platform.await(() -> "1".equals(Platform.platform.micStatus(me)) && rtc[0].isPub);
        rtc[0].publish();
        Platform.Calls video = new Platform.Calls(), audio = new Platform.Calls();
        rtc[0].muteVideo(WatchRTC.CAMERA_DEVICE_CLOSE, "j-other", video);
        assertEquals("onSuccess", video.awaitFirst());
        rtc[0].muteAudio(WatchRTC.CAMERA_DEVICE_OPEN, me, audio);
        assertEquals("onSuccess", audio.awaitFirst());
        // Muting video sends event 260 and muting audio sends 261, each to its own target.
        Platform.await(() -> joined.messages.stream().filter(m -> m.event == 260 || m.event == 261).count() == 2);
        List<String> muted = new ArrayList<>();
        for (MessageServer.MsgInfo m : joined.messages) {
            if (m.event == 260 || m.event == 261) muted.add(m.event + " " + m.target_id + " " + m.classStatus);
        }
        // The third field is classStatus: 1 for CAMERA_DEVICE_CLOSE on video, 0 for
        // CAMERA_DEVICE_OPEN on audio.
        assertEquals("[260 j-other 1, 261 " + me + " 0]", muted.toString());

        String token = VHClass.getInstance().getInfo().token;
        // An altered token makes the platform refuse with 401; the real token is put back before
        // the next request.
        VHClass.getInstance().getInfo().token = "expired";
        Platform.Calls refused = new Platform.Calls();
        rtc[0].muteVideo(WatchRTC.CAMERA_DEVICE_CLOSE, me, refused);
        assertEquals("onError 401 token 无效", refused.awaitFirst());
        VHClass.getInstance().getInfo().token = token;
        assertEquals("onError 404 Not Found", Platform.firstAtMissingPath(missing -> rtc[0].muteVideo(WatchRTC.CAMERA_DEVICE_CLOSE, me, missing)));

        rtc[0].release();
        // After release the platform reports mic status "12", and the entered room's id is
        // cleared.
        Platform.await(() -> "12".equals(Platform.platform.micStatus(me)));
        assertNull(entered[0].roomId);
    }
}
