/*
 * Checks which teacher messages reach the ClassCallback registered by Platform.join, and what they
 * change in ClassInfo. The teacher helper clears the recorded messages and sends raw JSON lines
 * through the test platform. It then pumps the main looper until an event with the expected number
 * shows up and returns each message as its event plus target id. A line aimed at another user is
 * sent before the one aimed at me, and the whole list is compared, so a forwarded message for the
 * other user would show in the result.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;

import com.pelvador.classsdk.service.MessageServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Teacher messages reach a ClassCallback under VHClass's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassEventsTest {

    @After
    public void leave() {
        VHClass.getInstance().leaveClass();
    }

    /** Sends the teacher lines and waits until the last one's event arrives; returns the events seen. */
    private static List<String> teacher(Platform.Calls joined, int lastEvent, String... lines) throws Exception {
        // Clearing first limits the result to messages caused by these lines.
        joined.messages.clear();
        for (String line : lines) Platform.platform.teacher(line);
        Platform.await(() -> joined.messages.stream().anyMatch(m -> m.event == lastEvent));
        List<String> seen = new ArrayList<>();
        // Each entry reads "<event>" or "<event> <target>", for example "2 " followed by my join
        // id.
        for (MessageServer.MsgInfo m : joined.messages) seen.add(m.event + (m.target_id == null ? "" : " " + m.target_id));
        return seen;
    }

    @Test
    public void kickoutChatBansAndHandsOnlyForMe() throws Exception {
        Platform.Calls joined = Platform.join("1001", "小明");
        String me = VHClass.getInstance().getJoinId();
        // Kickout reaches the callback only for my join id, as event 2.
        assertEquals("[2 " + me + "]", teacher(joined, 2,
                "{\"type\":\"*kickout\",\"target_id\":\"other\"}",
                "{\"type\":\"*kickout\",\"target_id\":\"" + me + "\"}").toString());

        assertEquals("[3 " + me + "]", teacher(joined, 3,
                "{\"type\":\"*disablechat\",\"target_id\":\"other\"}",
                "{\"type\":\"*disablechat\",\"target_id\":\"" + me + "\"}").toString());
        // disablechat for me also sets join.banchat to "1"; permitchat (event 4) sets it back to
        // "0".
        assertEquals("1", VHClass.getInstance().getInfo().join.banchat);
        teacher(joined, 4, "{\"type\":\"*permitchat\",\"target_id\":\"" + me + "\"}");
        assertEquals("0", VHClass.getInstance().getInfo().join.banchat);

        // For *hand the target comes from join_id inside the JSON string in userID, and the event
        // is 277.
        assertEquals("[277 " + me + "]", teacher(joined, 277,
                "{\"type\":\"*hand\",\"userID\":\"{\\\"join_id\\\":\\\"other\\\"}\"}",
                "{\"type\":\"*hand\",\"userID\":\"{\\\"join_id\\\":\\\"" + me + "\\\"}\"}").toString());
    }

    @Test
    public void micInvitationOnlyForMeAllowsTheMic() throws Exception {
        Platform.Calls joined = Platform.join("1001", "小明");
        String me = VHClass.getInstance().getJoinId();
        assertEquals("[258 " + me + "]", teacher(joined, 258,
                "{\"type\":\"*prepareJoinMics\",\"status\":\"1\",\"target_id\":\"other\"}",
                "{\"type\":\"*prepareJoinMics\",\"status\":\"1\",\"target_id\":\"" + me + "\"}").toString());
        // Status 1 for me sets isAllowMic; status 0 sends event 258 again and clears it.
        assertEquals(true, VHClass.getInstance().isAllowMic());
        teacher(joined, 258, "{\"type\":\"*prepareJoinMics\",\"status\":\"0\",\"target_id\":\"" + me + "\"}");
        assertEquals(false, VHClass.getInstance().isAllowMic());
    }

    @Test
    public void openHandOnlyForTrialCourses() throws Exception {
        Platform.Calls trial = Platform.join("1001", "小明");
        // In class 1001, openHand with status 1 sets openhand to "1".
        teacher(trial, 272, "{\"type\":\"*openHand\",\"status\":\"1\"}");
        assertEquals("1", VHClass.getInstance().getInfo().openhand);
        VHClass.getInstance().leaveClass();

        Platform.Calls paid = Platform.join("1002", "小明");
        // In class 1002 openHand gives no event. *over (256) follows it so the wait has an end,
        // and only 256 is seen, with openhand left at "0".
        assertEquals("[256]", teacher(paid, 256, "{\"type\":\"*openHand\",\"status\":\"1\"}", "{\"type\":\"*over\"}").toString());
        assertEquals("0", VHClass.getInstance().getInfo().openhand);
    }

    @Test
    public void overEndsTheClass() throws Exception {
        Platform.Calls joined = Platform.join("1001", "小明");
        teacher(joined, 256, "{\"type\":\"*over\",\"webinar_id\":\"1001\"}");
        // After *over the class status reads 5, while a fresh join reads 1.
        assertEquals(5, VHClass.getInstance().getClassStatus());
    }
}
