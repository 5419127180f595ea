package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;

import com.pelvador.vhallrtc.client.Room;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchRTCTest {

    @After
    public void leave() {
        VHClass.getInstance().leaveClass();
    }

    @Test
    public void micUpAndMuteReachTheClass() {
        Platform.Calls joined = Platform.join("1001", "小明");
        String me = VHClass.getInstance().getJoinId();
        final WatchRTC[] rtc = new WatchRTC[1];
        rtc[0] = new WatchRTC(RuntimeEnvironment.getApplication(), new Room.RoomDelegate() {
            @Override
            public void onDidConnect(Room room, JSONObject roomInfo) {
                rtc[0].createLocalStream(2, "s1", 1);
                rtc[0].publish();
            }
        });
        Platform.await(() -> "1".equals(Platform.platform.micStatus(me)));
        Platform.Calls video = new Platform.Calls(), audio = new Platform.Calls();
        rtc[0].muteVideo(WatchRTC.CAMERA_DEVICE_CLOSE, me, video);
        rtc[0].muteAudio(WatchRTC.CAMERA_DEVICE_CLOSE, me, audio);
        assertEquals("onSuccess", video.awaitFirst());
        assertEquals("onSuccess", audio.awaitFirst());
        Platform.await(() -> joined.messages.stream().filter(m -> (m.event == 260 || m.event == 261) && "1".equals(m.classStatus)).count() == 2);
        rtc[0].release();
        Platform.await(() -> "2".equals(Platform.platform.micStatus(me)));
    }
}
