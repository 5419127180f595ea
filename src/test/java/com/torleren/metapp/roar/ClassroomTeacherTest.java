/*
 * Each test joins class 1001 in layout 3 as a live student, sends teacher messages through
 * Platform with ME replaced by this student's join id, and waits for the screen or the class SDK
 * to react. teacherSide is registered as a class callback after joining, so it records the
 * messages reaching the class from then on, which awaitEvent and the mic test read. After each
 * test the screen is destroyed and the class left.
 */
package com.torleren.metapp.roar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.pelvador.classsdk.Platform;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.widget.DocumentView;
import com.torleren.metapp.MainActivity;
import com.torleren.metapp.R;
import com.torleren.metapp.roar.widget.CheckInterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Teacher lines typed into the platform stand-in, as the live classroom (layout 3) shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTeacherTest {
    private Classroom room;
    private String me;
    /** What else reaches the class, as the teacher's side sees it. */
    private final Platform.Calls teacherSide = new Platform.Calls();

    @Before
    public void joinTheLiveClass() {
        room = Classroom.joined("1001", "3", "1");
        // Waiting for START makes sure the live fragment is playing before any teacher line is
        // sent.
        room.awaitLive("START");
        // The join id exists only after joining, so it is read here rather than in a field
        // initialiser.
        me = VHClass.getInstance().getJoinId();
        VHClass.getInstance().addClassCallback(teacherSide);
    }

    @After
    public void leave() {
        room.close();
        VHClass.getInstance().leaveClass();
    }

    private void teacher(String line) throws Exception {
        Platform.platform.teacher(line.replace("ME", me));
    }

    private void awaitEvent(int event) {
        // Any recorded message counts, including ones received before the action under test.
        Platform.await(() -> teacherSide.messages.stream().anyMatch(m -> m.event == event));
    }

    @Test
    public void kickoutLeavesTheClassAndOpensTheMainScreen() throws Exception {
        teacher("{\"type\":\"*kickout\",\"target_id\":\"ME\"}");
        Classroom.awaitToast("您已被提出");
        assertTrue(room.activity.isFinishing());
        assertNull(VHClass.getInstance().getInfo());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (started.getComponent() == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly these two, so the main screen starts as a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void documentEventsAndDocModeReachTheDocument() throws Exception {
        DocumentView document = room.view(R.id.containerDoc, R.id.documentView);
        teacher("{\"type\":\"flipOver\",\"doc\":\"doc1\",\"page\":2}");
        // The document's key combines doc and page, so flipping to page 2 of doc1 gives doc1/2.
        Platform.await(() -> "doc1/2".equals(document.currentKey));
        teacher("{\"type\":\"*docMode\",\"status\":\"1\"}");
        Platform.await(() -> document.mDrawMode == DocumentView.DRAW_MODE_WHITEBOARD);
        teacher("{\"type\":\"board_add\",\"data\":{\"type\":22,\"id\":1,\"sPoint\":[0,0],\"tPoint\":[90,90]}}");
        // boardInfos is private, so it is read by reflection; one board_add should leave exactly
        // one entry.
        Field board = DocumentView.class.getDeclaredField("boardInfos");
        board.setAccessible(true);
        Platform.await(() -> ((List<?>) board.get(document)).size() == 1);
        teacher("{\"type\":\"*docMode\",\"status\":\"0\"}");
        Platform.await(() -> document.mDrawMode == DocumentView.DRAW_MODE_DOCUMENT);
    }

    @Test
    public void classStartAndEnd() throws Exception {
        teacher("{\"type\":\"*publishStart\",\"online\":[]}");
        Classroom.awaitToast("上课了");
        teacher("{\"type\":\"*over\"}");
        Classroom.awaitToast("已下课");
        Platform.await(() -> room.fragment(R.id.container) == null);
    }

    @Test
    public void micInvitation() throws Exception {
        teacher("{\"type\":\"*prepareJoinMics\",\"status\":\"1\",\"target_id\":\"ME\"}");
        Platform.await(() -> ShadowDialog.getLatestDialog() instanceof CheckInterDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.interAllow).performClick();
        // Accepting through the dialog's allow button swaps in the RTC fragment, and the platform
        // then reports status 1 for this student.
        Platform.await(() -> room.fragment(R.id.container) instanceof WatchRtcFragment);
        Platform.await(() -> "1".equals(Platform.platform.micStatus(me)));

        teacher("{\"type\":\"*prepareJoinMics\",\"status\":\"0\",\"target_id\":\"ME\"}");
        // Withdrawing the invitation empties the container before the platform reports status 12;
        // the later switchMic brings the live fragment back.
        Platform.await(() -> room.fragment(R.id.container) == null);
        Platform.await(() -> "12".equals(Platform.platform.micStatus(me)));
        teacher("{\"type\":\"*switchMic\",\"status\":\"0\",\"target_id\":\"ME\",\"user\":\"{}\"}");
        Platform.await(() -> room.fragment(R.id.container) instanceof WatchLiveFragment);

        room.awaitLive("START");
        teacher("{\"type\":\"*prepareJoinMics\",\"status\":\"1\",\"target_id\":\"ME\"}");
        // The second invitation is answered through whichever dialog is latest, with its refuse
        // button.
        Platform.await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.interRefuse).performClick();
        awaitEvent(278);
        // The last recorded message must carry this student's join id as its target.
        assertEquals(me, teacherSide.messages.get(teacherSide.messages.size() - 1).target_id);
    }

    @Test
    public void openHandShowsTheHandButtonThatReachesTheTeacher() throws Exception {
        View hand = room.view(R.id.container, R.id.liveHand);
        // The hand button stays gone until the teacher opens hand raising with status 1.
        assertEquals(View.GONE, hand.getVisibility());
        teacher("{\"type\":\"*openHand\",\"status\":\"1\"}");
        Platform.await(() -> hand.getVisibility() == View.VISIBLE);
        hand.performClick();
        // Clicking sends event 277 to the class, seen through teacherSide, and then shows a toast.
        awaitEvent(277);
        Classroom.awaitToast("已举手");
        teacher("{\"type\":\"*openHand\",\"status\":\"0\"}");
        Platform.await(() -> hand.getVisibility() == View.GONE);
    }

    @Test
    public void screenSharingRestartsPlayback() throws Exception {
        // Every text change of the live state is recorded, so the list holds the order of states
        // after the listener is added.
        final List<String> states = new ArrayList<>();
        ((TextView) room.view(R.id.container, R.id.liveState)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { states.add(s.toString()); }
        });
        teacher("{\"type\":\"*openScreenSharing\",\"status\":\"1\"}");
        Platform.await(() -> states.size() > 1 && states.get(states.size() - 1).equals("START"));
        // The first recorded change must be STOP and the last START, so sharing stopped playback
        // and started it again.
        assertEquals("STOP", states.get(0));
    }
}
