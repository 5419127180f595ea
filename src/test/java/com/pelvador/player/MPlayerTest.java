/*
 * Checks MPlayer in both modes: live playback through the platform's dispatch_play feeding a
 * LivePlayer, and VOD through dispatch_replay with media registered in ShadowMediaPlayer.
 * PlayerCalls collects listener calls and await polls for them, while idling the main looper runs
 * posted work and moves the media clock. The last test builds players without starting them to
 * check the branches that differ between PLAYER_TYPE_LIVE and PLAYER_TYPE_VOD.
 */
package com.pelvador.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvador.classsdk.Platform;
import com.pelvador.player.stream.LivePlayer;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MPlayerTest {

    @Test
    public void decoderErrorReachesOnErrorAndStopsPlay() {
        Platform.start();
        // A live player is built here with a null context.
        MPlayer player = new MPlayer(null, MPlayer.PLAYER_TYPE_LIVE);
        PlayerCalls calls = new PlayerCalls();
        player.setListener(calls);
        player.setVideoPlayer(new VHVideoPlayerView(RuntimeEnvironment.getApplication()));
        player.startPlay(Platform.platform.baseUrl().replace("sdk/", "dispatch_play?webinar_id=a1001"), "");
        calls.await("START");
        // Without a chosen resolution the "same" stream is played, whose url ends "/live/a1001".
        assertTrue(player.currentUrl.endsWith("/live/a1001"));
        ((LivePlayer) player.mPlayer).notifyEvent(3, "decode failed");
        // Decoder event 3 reaches onError as code -1 with the decoder's message.
        calls.await("error -1 decode failed");
        // Polled because play stops asynchronously.
        Platform.await(() -> !player.isPlaying());
        // an event of the decoder still queued when the player is released is dropped
        ((LivePlayer) player.mPlayer).notifyEvent(12, "{\"width\":640,\"height\":360}");
        player.release();
        // Running the looper after release must deliver nothing to the released player; the test
        // passes if this raises nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewVodUrlResetsTheFurthestPointPlayed() {
        Platform.start();
        String replay = Platform.platform.baseUrl().replace("sdk/", "dispatch_replay?webinar_id=1002&uri=");
        String hls = Platform.platform.baseUrl().replace("api/sdk/", "vod/");
        for (String video : new String[]{"a.m3u8", "b.m3u8"}) {
            // Both videos are registered as 60000 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hls + video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MPlayer player = new MPlayer(RuntimeEnvironment.getApplication(), MPlayer.PLAYER_TYPE_VOD);
        PlayerCalls calls = new PlayerCalls();
        player.setListener(calls);
        player.startPlay(replay + "a.m3u8", "");
        calls.await("START");
        // Playing 3000 ms makes 3000 the furthest point, so the seek to 2000 lands exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        player.seekto(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, player.getPosition());
        calls.calls.clear();
        player.startPlay(replay + "b.m3u8", "");
        calls.await("START");
        player.seekto(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the new url the furthest point is 0 again, so the same seek to 2000 stops at 0.
        assertEquals(0, player.getPosition());
        player.release();
    }

    @Test
    public void liveOnlyAndVodOnlyBranches() {
        MPlayer live = new MPlayer(null, MPlayer.PLAYER_TYPE_LIVE);
        MPlayer vod = new MPlayer(RuntimeEnvironment.getApplication(), MPlayer.PLAYER_TYPE_VOD);
        // VOD speed is clamped to 0.25-2, live speed is passed to the live player as it is
        assertEquals(2f, vod.setSpeed(3f), 0);
        assertEquals(0.25f, vod.setSpeed(0.1f), 0);
        // The live player returns 0 here rather than a clamped speed.
        assertEquals(0f, live.setSpeed(3f), 0);
        // live resume restarts dispatch only once it has a dispatch url
        live.resume();
        assertFalse(live.resumeAble());
        // Without a dispatch url, resume leaves the state at NONE.
        assertEquals(Constants.State.NONE, live.getState());
        // free seek is VOD only
        live.setFreeSeekAble(true);
        vod.setFreeSeekAble(true);
        assertFalse(live.isFreeSeekAble());
        assertTrue(vod.isFreeSeekAble());
    }
}
