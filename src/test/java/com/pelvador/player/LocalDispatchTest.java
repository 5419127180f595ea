/*
 * Runs LocalDispatch against the platform's dispatch_play endpoint and records its listener calls
 * as "event msg url" strings or "stop". started waits for the first -260 or event 3, then returns
 * and clears what has come, so each step of a test sees only its own events. The resolution
 * (mCurrentDPI) and stream type (mCurrentStreamType) are set as fields before onStart.
 */
package com.pelvador.player;

import static org.junit.Assert.assertEquals;

import com.pelvador.classsdk.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalDispatchTest {
    /**
     * Copy-on-write because listener calls arrive on another thread while the test streams the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private LocalDispatch dispatch() {
        LocalDispatch dispatch = new LocalDispatch();
        dispatch.setDispatchListener(new DispatchListener() {
            @Override public void onStop() { events.add("stop"); }
            @Override public void onEvent(int event, String msg, String url) { events.add(event + " " + msg + " " + url); }
        });
        return dispatch;
    }

    /** The events up to the first -260 or error 3. */
    private String started() {
        Platform.await(() -> events.stream().anyMatch(e -> e.startsWith("-260") || e.startsWith("3 ")));
        String seen = events.toString();
        events.clear();
        return seen;
    }

    @Test
    public void choosesByStreamTypeAndResolution() {
        Platform.start();
        LocalDispatch dispatch = dispatch();
        dispatch.mCurrentDPI = "480p";
        dispatch.onStart(Platform.platform.baseUrl().replace("sdk/", "dispatch_play?webinar_id=a1001"), "");
        // -261 lists the resolutions offered; -260 picks 480p, whose url ends "_480p".
        assertEquals("[-261 same,720p,480p , -260 480p rtmp://127.0.0.1/live/a1001_480p]", started());
        dispatch.onStart("1080p");
        // 1080p is not offered, so the choice falls back to "same", whose url has no suffix.
        assertEquals("[-261 same,720p,480p , -260 same rtmp://127.0.0.1/live/a1001]", started());
        dispatch.mCurrentStreamType = "hls_domainname";
        dispatch.onStart();
        // A stream type missing from the dispatch data gives error 3 instead of a url.
        assertEquals("[3 no hls_domainname in dispatch data ]", started());
    }

    @Test
    public void defaultUrlsWhenTheDispatchFetchFails() {
        LocalDispatch dispatch = dispatch();
        // Port 1 refuses the fetch, so the JSON given as the second argument supplies the only
        // stream, "same".
        dispatch.onStart("http://127.0.0.1:1/api/dispatch_play", "{\"rtmp_url\":{\"same\":\"rtmp://cdn.example/live/backup\"}}");
        assertEquals("[-261 same , -260 same rtmp://cdn.example/live/backup]", started());
    }
}
