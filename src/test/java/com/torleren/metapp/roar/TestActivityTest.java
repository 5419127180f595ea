/*
 * Opens the classroom screen through Classroom in different layouts and states and checks what it
 * shows: title and tabs, the live, document and discussion fragments, record playback with
 * document replay, password refusal, chat and its ban, full screen, and leaving. Each test stores
 * its Classroom in room so the shared @After can destroy it and leave the class.
 */
package com.torleren.metapp.roar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvador.classsdk.Platform;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.widget.DocumentView;
import com.torleren.metapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private Classroom room;

    @After
    public void leave() {
        // room is null when a test closed the screen itself, so it is not destroyed twice.
        if (room != null) room.close();
        VHClass.getInstance().leaveClass();
    }

    private String tab(String tag) {
        TabHost.TabSpec spec = shadowOf((TabHost) room.activity.findViewById(R.id.tabhost)).getSpecByTag(tag);
        // Null when the tab host has no tab with that tag.
        return spec == null ? null : shadowOf(spec).getIndicatorLabel();
    }

    @Test
    public void opensWithItsLayoutAndBackFinishes() {
        // with a wrong password the class is never joined, and full screen still works
        room = new Classroom("1001", "bad", "3", "1");
        assertTrue(room.activity.findViewById(R.id.roarTitle) instanceof TextView);
        assertTrue(room.activity.findViewById(R.id.tabhost) instanceof TabHost);
        ImageView fullScreen = room.activity.findViewById(R.id.fullScreenLive);
        fullScreen.performClick();
        // Full screen hides the discussion and document area even though the class was never
        // joined.
        assertEquals(View.GONE, room.activity.findViewById(R.id.contentDiscussDoc).getVisibility());
        ImageView back = room.activity.findViewById(R.id.back);
        back.performClick();
        assertTrue(room.activity.isFinishing());
    }

    @Test
    public void liveInLayout3PlaysWithDocumentAndDiscussion() {
        room = Classroom.joined("1001", "3", "1");
        assertEquals("数学直播", ((TextView) room.activity.findViewById(R.id.roarTitle)).getText().toString());
        assertEquals("讲台", tab("Tag1"));
        assertEquals("讨论", tab("Tag2"));
        room.awaitLive("START");
        assertTrue(room.fragment(R.id.containerDoc) instanceof DocumentFragment);
        DocumentView document = room.view(R.id.containerDoc, R.id.documentView);
        // The document opens on page 1 of doc1 before any teacher flip.
        assertEquals("doc1/1", document.currentKey);
        // The bitmap is awaited rather than asserted, since it may be filled after the fragment is
        // up.
        Platform.await(() -> document.mSaveDucumentBitmap != null);
        assertTrue(room.fragment(R.id.discuss) instanceof ChatFragment);
    }

    @Test
    public void layout1HasOnlyTheDiscussion() {
        room = Classroom.joined("1001", "1", "1");
        assertEquals("讨论", tab("Tag1"));
        assertNull(tab("Tag2"));
        // In layout 1 the discussion takes the first tab, and the document container is both
        // hidden and empty.
        assertEquals(View.GONE, room.activity.findViewById(R.id.containerDoc).getVisibility());
        assertNull(room.fragment(R.id.containerDoc));
    }

    @Test
    public void playbackPlaysTheRecordWithDocumentReplay() {
        // The record's HLS address is derived from the platform's base URL by swapping its
        // api/sdk/ part for vod/record/1002/index.m3u8.
        String hls = Platform.platform.baseUrl().replace("api/sdk/", "vod/record/1002/index.m3u8");
        // Registering 120000 ms of media lets ShadowMediaPlayer prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hls), new ShadowMediaPlayer.MediaInfo(120000, 0));
        // Class 1002 in state 3 opens as a playback.
        room = Classroom.joined("1002", "3", "3");
        assertEquals("数学回放", ((TextView) room.activity.findViewById(R.id.roarTitle)).getText().toString());
        // The play button's label changes once playback has started.
        Platform.await(() -> "暂停".equals(((Button) room.view(R.id.container, R.id.vodPlay)).getText().toString()));
        DocumentView document = room.view(R.id.containerDoc, R.id.documentView);
        // Advancing the main looper by 2.5 s moves playback far enough for the document replay to
        // reach doc2/1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Platform.await(() -> "doc2/1".equals(document.currentKey));
    }

    @Test
    public void wrongPasswordToastsThePlatformsMessage() {
        room = new Classroom("1001", "bad", "3", "1");
        // The toast carries the platform's refusal message for the bad password.
        Classroom.awaitToast("课堂密码错误");
    }

    @Test
    public void discussionShowsOthersSendsAndToastsARefusal() throws Exception {
        room = Classroom.joined("1001", "3", "1");
        Platform.chatAs("1001", "小红", "老师好");
        ListView list = room.view(R.id.discuss, R.id.chatList);
        Platform.await(() -> list.getCount() == 1);
        // Chat rows read as nickname, colon and text.
        assertEquals("小红: 老师好", list.getAdapter().getItem(0));
        ((EditText) room.view(R.id.discuss, R.id.chatInput)).setText("我也好");
        room.view(R.id.discuss, R.id.chatSend).performClick();
        Platform.await(() -> list.getCount() == 2);
        // Own messages appear after the send click with the nickname Classroom sets.
        assertEquals("小明: 我也好", list.getAdapter().getItem(1));

        Platform.platform.teacher("{\"type\":\"*disablechat\",\"target_id\":\"" + VHClass.getInstance().getJoinId() + "\"}");
        // Waiting for banchat 1 in the local class info makes sure the ban arrived before the next
        // send.
        Platform.await(() -> "1".equals(VHClass.getInstance().getInfo().join.banchat));
        ((EditText) room.view(R.id.discuss, R.id.chatInput)).setText("还有");
        room.view(R.id.discuss, R.id.chatSend).performClick();
        Classroom.awaitToast("您已被讲师禁言");
    }

    @Test
    public void fullScreenHidesAndShowsTheDiscussionAndDocument() {
        room = Classroom.joined("1001", "3", "1");
        ImageView fullScreen = room.activity.findViewById(R.id.fullScreenLive);
        View area = room.activity.findViewById(R.id.contentDiscussDoc);
        fullScreen.performClick();
        assertEquals(View.GONE, area.getVisibility());
        // The button's drawable flips to the shrink icon while full screen, and the video
        // fragment's view fills the height.
        assertEquals(R.drawable.icon_control_shrink_screen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, room.fragment(R.id.container).getView().getLayoutParams().height);
        fullScreen.performClick();
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(R.drawable.icon_control_full_screen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheScreenLeavesTheClass() {
        room = Classroom.joined("1001", "3", "1");
        // After joining, the platform counts two open sockets for class 1001; destroying the
        // screen must bring that to zero and clear the class info.
        Platform.await(() -> Platform.platform.openSockets("1001") == 2);
        room.close();
        // Cleared so @After does not destroy the screen again.
        room = null;
        Platform.await(() -> Platform.platform.openSockets("1001") == 0);
        assertNull(VHClass.getInstance().getInfo());
    }
}
