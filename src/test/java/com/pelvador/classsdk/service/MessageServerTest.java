/*
 * Connects a MessageServer to the class joined through Platform and checks how teacher messages
 * become MsgInfo events. open builds a server whose Callback logs connection changes into
 * connection and events into events; connect joins class 1001, opens, and waits for "connected".
 * Platform.platform.teacher pushes a message through the live connection, so tests wait with
 * Platform.await before reading events, and idle the main looper for delayed ones. @After
 * disconnects the server and leaves the class.
 */
package com.pelvador.classsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.Platform;
import com.pelvador.classsdk.VHClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageServerTest {
    private final List<String> connection = new ArrayList<>();
    private final List<MessageServer.MsgInfo> events = new ArrayList<>();
    private MessageServer server;

    @After
    public void leave() {
        server.disconnect();
        VHClass.getInstance().leaveClass();
    }

    private ClassInfo connect() {
        Platform.join("1001", "小明");
        ClassInfo info = VHClass.getInstance().getInfo();
        open(info);
        Platform.await(() -> connection.contains("connected"));
        return info;
    }

    private void open(ClassInfo info) {
        server = new MessageServer(new MessageServer.Callback() {
            @Override public void onMsgServerConnected() { connection.add("connected"); }
            @Override public void onMsgServerClosed() { connection.add("closed"); }
            @Override public void onConnectFailed() { connection.add("failed"); }
            @Override public void onEvent(MessageServer.MsgInfo msg) { events.add(msg); }
        }, info);
    }

    @Test
    public void defaultAndCurrentPptFollowThePageTurns() throws Exception {
        ClassInfo info = connect();
        server.sendDefaultPPT();
        // The test reads this event straight after the call; before any page turn it names page 1
        // of doc1 on the class's doc server.
        assertEquals(info.doc.srv + "/doc1/1.jpg", events.get(0).pptUrl);
        Platform.platform.teacher("{\"type\":\"flipOver\",\"doc\":\"doc1\",\"page\":2}");
        // The page turn is the second event.
        Platform.await(() -> events.size() == 2);
        server.sendCurrentPPT();
        // Index 2 is the event from sendCurrentPPT, which now points at page 2.
        assertEquals(6, events.get(2).event);
        assertEquals(info.doc.srv + "/doc1/2.jpg", events.get(2).pptUrl);
    }

    @Test
    public void delayHoldsBackFlashMessagesButNotCommands() throws Exception {
        connect();
        server.setDelay(5000);
        Platform.platform.teacher("{\"type\":\"board_delAll\"}");
        Platform.platform.teacher("{\"type\":\"*publishStart\",\"online\":[]}");
        // One of the two messages arrives at once as event 33.
        Platform.await(() -> events.size() == 1);
        assertEquals(33, events.get(0).event);
        // The other one arrives only once the main looper has idled the 5000 ms set by setDelay,
        // as event 23.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, events.size());
        assertTrue(events.get(1).event == 23);
    }

    @Test
    public void aBadAddressFailsAndNewClassDataReplacesTheSocketStillConnecting() throws Exception {
        ClassInfo bad = new ClassInfo();
        // A space in the host makes the connection fail, which reaches onConnectFailed.
        bad.message.srv = "http://bad host";
        bad.message.token = "t";
        open(bad);
        Platform.await(() -> connection.contains("failed"));

        ClassInfo info = connect();
        server.setClassData(info);
        // The second call comes while the first socket is still connecting and replaces it.
        server.setClassData(info);
        // Three entries: the failure from the bad address, the connect from connect(), and one
        // more.
        Platform.await(() -> connection.size() == 3);
        // The sleeps give any replaced socket time to connect or deliver before the final check,
        // which expects one more "connected" and a single event, not two.
        Thread.sleep(500);
        Platform.platform.teacher("{\"type\":\"*publishStart\",\"online\":[]}");
        Platform.await(() -> events.size() == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed, connected, connected] 1", connection + " " + events.size());
    }
}
