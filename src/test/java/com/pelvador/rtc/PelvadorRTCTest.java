/*
 * Checks that PelvadorRTC keeps at most one local stream: creating a second disposes the first,
 * publish sends whichever stream is current, and unpublish leaves it in place for a later publish.
 */
package com.pelvador.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pelvador.vhallrtc.client.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelvadorRTCTest {

    @Test
    public void oneLocalStreamIsKeptAndOnlyItIsPublished() {
        PelvadorRTC rtc = new PelvadorRTC(RuntimeEnvironment.getApplication(), true);
        rtc.publish();
        // Publishing before any local stream exists leaves the room's published stream null rather
        // than failing.
        assertNull("no stream, nothing sent", rtc.mRoom.published);
        Stream first = rtc.createLocalStream(2, "s1", 1);
        Stream second = rtc.createLocalStream(2, "s2", 1);
        assertEquals("the first is disposed", "true false", first.disposed + " " + second.disposed);
        rtc.publish();
        assertSame(second, rtc.mRoom.published);
        rtc.unpublish();
        rtc.publish();
        assertSame("kept for a later publish", second, rtc.mRoom.published);
    }
}
