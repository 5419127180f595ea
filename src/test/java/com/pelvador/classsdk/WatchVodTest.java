/*
 * Plays a class record through WatchVod under Robolectric and checks both the video side and the
 * document replay that runs beside it. Setup joins class 1002, registers the record's HLS url with
 * ShadowMediaPlayer, attaches a VodPlayerView, the PlayerCalls listener and a callback that
 * flattens document events into strings, then starts and waits for START. Tests move time by
 * idling the main looper, and poll with Platform.await because document events come from the
 * player's "document" thread. The @After step releases the player before leaving the class.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.player.PlayerCalls;
import com.pelvador.player.vod.VodPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WatchVodTest {
    private final PlayerCalls calls = new PlayerCalls();
    /** Document events as "<event>" for one message, "<key> <event> <event>..." for a list. */
    private final List<String> documents = Collections.synchronizedList(new ArrayList<>());
    private WatchVod vod;

    @Before
    public void playTheRecord() {
        Platform.join("1002", "小红");
        // the device plays the hls url that dispatch_replay gives; register its media for MediaPlayer
        String hls = Platform.platform.baseUrl().replace("api/sdk/", "vod/record/1002/index.m3u8");
        // MediaInfo takes a duration of 120000 ms and a preparation delay of 0, which is the
        // 120000 the first test reads back from getDuration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hls), new ShadowMediaPlayer.MediaInfo(120000, 0));
        vod = new WatchVod(RuntimeEnvironment.getApplication());
        vod.setDisplay(new VodPlayerView(RuntimeEnvironment.getApplication()));
        vod.setListener(calls);
        vod.setDocEventCallback(new WatchVod.DocumentEventCallback() {
            @Override
            public void onEvent(String key, List<MessageServer.MsgInfo> list) {
                StringBuilder text = new StringBuilder(key);
                for (MessageServer.MsgInfo m : list) text.append(" ").append(m.event);
                documents.add(text.toString());
            }

            @Override
            public void onEvent(MessageServer.MsgInfo msgInfo) {
                documents.add(String.valueOf(msgInfo.event));
            }
        });
        // The info comes from the class joined on the first line of this method, so Platform.join
        // must run before this.
        vod.setClassInfo(VHClass.getInstance().getInfo());
        vod.start();
        calls.await("START");
    }

    @After
    public void leave() {
        // The first test releases the player itself and sets vod to null, so release is skipped
        // then.
        if (vod != null) vod.release();
        VHClass.getInstance().leaveClass();
    }

    @Test
    public void playsTheRecordWithItsDocumentEvents() throws Exception {
        assertEquals(120000, vod.getDuration());
        // Advancing the shadow clock by 2500 ms is what moves the MediaPlayer position to the 2500
        // checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Platform.await(() -> documents.contains("doc2/1 6"));
        assertEquals(2500, vod.getPosition());
        assertEquals(0, vod.getBufferPosition());
        vod.seekto(60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a seek stops at the furthest point played", 2500, vod.getPosition());
        // Speeds are clamped: 3 comes back as 2 and 0.1 as 0.25.
        assertEquals(2f, vod.setSpeed(3f), 0);
        assertEquals(0.25f, vod.setSpeed(0.1f), 0);
        vod.pause();
        calls.await("STOP");
        assertFalse(vod.isPlaying());
        vod.resume();
        assertTrue(vod.isPlaying());
        vod.stop();
        assertFalse(vod.isPlaying());
        // The thread is read by reflection before release so the test can join it afterwards; join
        // waits at most 2000 ms.
        Thread document = ReflectionHelpers.getField(vod, "document");
        vod.release();
        vod = null;
        document.join(2000);
        assertFalse("the document replay ends with the player", document.isAlive());
    }

    @Test
    public void seekRebuildsTheDocumentState() {
        // nothing happens until the record's message file has loaded
        Platform.await(() -> {
            vod.seekto(500);
            return !documents.isEmpty();
        });
        // One list event with key "empty" holding a single event 6.
        assertEquals("[empty 6]", documents.toString());
        documents.clear();
        // steps go to their pageID or the current page, and are dropped for a page with no list
        vod.seekto(6500);
        assertEquals("[board 19 21 23, doc2/1 6 24 24]", documents.toString());
        documents.clear();
        vod.seekto(5500);
        // Seeking back from 6500 to 5500 drops step 23 from the board list, so the state is
        // rebuilt up to the seek point rather than appended to.
        assertEquals("[board 19 21, doc2/1 6 24 24]", documents.toString());
        // back on a page shown before, the page comes again with all its steps
        documents.clear();
        vod.seekto(8500);
        // Idling 10 s lets playback run on from 8500 so the page event can come again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        Platform.await(() -> documents.contains("doc2/1 6 24 24"));
    }
}
