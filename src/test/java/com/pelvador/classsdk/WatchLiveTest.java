/*
 * Plays the joined class's dispatched live stream through WatchLive, built with a video view, an
 * audio player and a PlayerCalls recorder. It checks the recorded event order, the buffer time and
 * the connect timeout handed to the inner player. It then switches resolution and tests pause and
 * resume.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvador.player.Constants;
import com.pelvador.player.MPlayer;
import com.pelvador.player.PlayerCalls;
import com.pelvador.player.stream.play.impl.VHAudioPlayer;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    @After
    public void leave() {
        VHClass.getInstance().leaveClass();
    }

    @Test
    public void playsTheDispatchedStream() {
        Platform.join("1001", "小明");
        VHVideoPlayerView view = new VHVideoPlayerView(RuntimeEnvironment.getApplication());
        VHAudioPlayer audio = new VHAudioPlayer();
        PlayerCalls calls = new PlayerCalls();
        WatchLive live = new WatchLive.Builder().videoPlayer(view).audioPlayer(audio).listener(calls).connectTimeout(4).build();
        live.start();
        // The -265 entry carries the decoded width and height.
        assertEquals("-265 {\"width\":640,\"height\":360}", calls.await("-265"));
        calls.await("START");
        // The whole list is compared, so any extra or reordered entry fails the test.
        assertEquals("[-261 same,720p,480p, -260 same, START, BUFFER, -265 {\"width\":640,\"height\":360}, START]", calls.calls.toString());
        assertTrue(live.isPlaying());
        assertTrue("the decoder's audio format opened an AudioTrack", audio.isReady());
        assertEquals(6000, live.getRealityBufferTime());
        MPlayer player = ReflectionHelpers.getField(live, "mPlayer");
        // connectTimeout(4) reaches the mConnectTimeout field of the inner player.
        assertEquals(4, (int) ReflectionHelpers.getField(player.mPlayer, "mConnectTimeout"));
        // Waits until a frame has been drawn into the view.
        Platform.await(() -> view.getDrawable() != null);

        calls.calls.clear();
        // Switching to 480p records -260 with the new value, then -261, then a new START.
        live.setDPI("480p");
        assertEquals("-260 480p", calls.await("-260"));
        assertEquals("-261 same,720p,480p", calls.await("-261"));
        calls.await("START");
        live.pause();
        // pause moves the state to STOP.
        Platform.await(() -> live.getState() == Constants.State.STOP);
        assertFalse(live.isPlaying());
        live.resume();
        Platform.await(live::isPlaying);
        live.stop();
        live.release();
    }
}
