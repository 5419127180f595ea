/*
 * Feeds decoder event codes straight into LivePlayer.dealEvent and frames into notifyVideoData,
 * using recording fakes of IVHAudioPlayer and IVHVideoPlayer, then checks the listener, audio and
 * renderer calls that follow. The first test idles the main looper before reading PlayerCalls; the
 * second shows that release drops listener calls still queued there.
 */
package com.pelvador.player.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvador.player.PlayerCalls;
import com.pelvador.player.stream.play.IVHAudioPlayer;
import com.pelvador.player.stream.play.IVHVideoPlayer;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    /** Records the audio format calls. */
    static class AudioCalls implements IVHAudioPlayer {
        final List<String> calls = new ArrayList<>();
        /**
         * Set by init and cleared by release, so the player can see an audio player that must be
         * released before a new format.
         */
        boolean ready;

        @Override public boolean isReady() { return ready; }
        @Override public void init(int sampleRate, int channelConfig, int encoding) { calls.add("init " + sampleRate + " " + channelConfig + " " + encoding); ready = true; }
        @Override public void start() { calls.add("start"); }
        @Override public void play(byte[] data, int length) { calls.add("play"); }
        @Override public void stop() { calls.add("stop"); }
        @Override public void release() { calls.add("release"); ready = false; }
    }

    /** Records the renderer calls. */
    static class VideoCalls implements IVHVideoPlayer {
        final List<String> calls = new ArrayList<>();

        @Override public void init(int width, int height) { calls.add("init " + width + "x" + height); }
        /**
         * Always ready, so frames go straight to play once the size is known.
         */
        @Override public boolean isReady() { return true; }
        @Override public void play(byte[] data, int width, int height) { calls.add("play"); }
        @Override public void release() { calls.add("release"); }
    }

    @Test
    public void dealEventMapsDecoderEvents() {
        AudioCalls audio = new AudioCalls();
        // The first test uses the real view to check it becomes ready after a size event.
        VHVideoPlayerView video = new VHVideoPlayerView(RuntimeEnvironment.getApplication());
        PlayerCalls calls = new PlayerCalls();
        LivePlayer player = new LivePlayer.Builder().audioPlayer(audio).videoPlayer(video).listener(calls).build();
        player.dealEvent(2, "");
        player.dealEvent(4, "");
        player.dealEvent(5, "");
        player.dealEvent(12, "{\"width\":320,\"height\":180}");
        // The malformed size event adds no listener call of its own.
        player.dealEvent(12, "not json");
        player.dealEvent(10, "a");
        player.dealEvent(23, "b");
        // 16 bit mono -> ENCODING_PCM_16BIT (2), CHANNEL_OUT_MONO (4); else 3 and 12; a ready player is released first
        player.dealEvent(13, "{\"bitsPerSample\":16,\"numOfChannels\":1,\"samplesPerSecond\":44100}");
        player.dealEvent(13, "{\"bitsPerSample\":8,\"numOfChannels\":2}");
        // Event 7 ends with error -2 carrying its message and a STOP, and stops the audio player.
        player.dealEvent(7, "lost");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[START, BUFFER, BUFFER, START, -265 {\"width\":320,\"height\":180}, -262 a, -274 b, error -2 lost, STOP]", calls.calls.toString());
        assertTrue(video.isReady());
        // The second format finds the player ready, so release comes before its init; the missing
        // samplesPerSecond gives 0.
        assertEquals("[init 44100 4 2, release, init 0 12 3, stop]", audio.calls.toString());
    }

    @Test
    public void framesOfANewSizeSetTheRendererUpOnceAndReleaseDropsWhatIsPosted() {
        VideoCalls video = new VideoCalls();
        PlayerCalls calls = new PlayerCalls();
        LivePlayer player = new LivePlayer.Builder().audioPlayer(new AudioCalls()).videoPlayer(video).listener(calls).build();
        player.dealEvent(12, "{\"width\":320,\"height\":180}");
        player.notifyVideoData(new byte[0], 640, 360);
        player.notifyVideoData(new byte[0], 640, 360);
        // The size event sets up 320x180; the first 640x360 frame sets the renderer up again, and
        // the second frame of that size only plays.
        assertEquals("[init 320x180, init 640x360, play, play]", video.calls.toString());
        player.dealEvent(10, "a");
        player.dealEvent(7, "lost");
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
        // Events 10 and 7 were queued before release, so no listener call is left after idling.
        assertEquals("[]", calls.calls.toString());
    }
}
