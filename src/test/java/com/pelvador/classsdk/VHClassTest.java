/*
 * Robolectric tests of the VHClass singleton against the test platform. They cover class info,
 * joining and its refusals, the thread on which network failures are reported, request callbacks,
 * the default document, leaving, and the hand and refuse-mic commands. Most tests join through
 * Platform.join, then either call SDK methods and read Platform.Calls recorders, or inject teacher
 * lines and wait on ClassInfo. Refusals read with calls.get(0) without waiting show those checks
 * answer synchronously. @After leaveClass gives the next test a fresh singleton.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pelvador.classsdk.service.MessageServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VHClassTest {

    @After
    public void leave() {
        VHClass.getInstance().leaveClass();
    }

    @Test
    public void getClassInfoAnswersTheWebinar() {
        Platform.Calls info = new Platform.Calls();
        VHClass.getInstance().getClassInfo("1001", "device", info);
        assertEquals("onSuccess 数学", info.awaitFirst());
    }

    @Test
    public void joinClassFillsInfoAndConnectsTheMessageServer() throws Exception {
        Platform.join("1001", "小明");
        ClassInfo info = VHClass.getInstance().getInfo();
        assertEquals("数学", info.webinar.subject);
        assertEquals("小明", info.join.nick_name);
        // the join's parts can be handed on in a bundle, and the signed parameters stay out of the log
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info.join);
        // The device number is one of the join parameters; no log line may contain it.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("device-小明")));
        assertEquals(1, VHClass.getInstance().getClassStatus());
        // rtmpUrl uses the dispatch_play path with webinar_id=a1001 followed by further
        // parameters.
        assertTrue(info.rtmpUrl.contains("/api/dispatch_play?webinar_id=a1001&"));
    }

    @Test
    public void joinClassRefusals() {
        Platform.Calls wrong = new Platform.Calls();
        VHClass.getInstance().joinClass("1001", "device", "小明", "bad", wrong);
        // A wrong password returns the platform's code 40001 and its message.
        assertEquals("onError 40001 课堂密码错误", wrong.awaitFirst());

        // Key and secret are saved so the empty init is undone before the assertion, which keeps
        // later tests working even if this one fails.
        String key = VHClass.APPKEY, secret = VHClass.APPSECRET;
        VHClass.getInstance().init(RuntimeEnvironment.getApplication(), "", "");
        Platform.Calls uninitialised = new Platform.Calls();
        VHClass.getInstance().joinClass("1001", "device", "小明", "123456", uninitialised);
        VHClass.getInstance().init(RuntimeEnvironment.getApplication(), key, secret);
        // With an empty key and secret, joinClass refuses synchronously with code 10.
        assertEquals("onError 10 SDK初始化失败", uninitialised.calls.get(0));
    }

    /** An error callback that records whether a network failure (-1) came on the main thread. */
    private static VHClass.RequestCallback onMain(final List<Boolean> onMain) {
        return new VHClass.RequestCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
                // Records true only for code -1 delivered on the main looper's thread.
                onMain.add(code == -1 && Looper.myLooper() == Looper.getMainLooper());
            }
        };
    }

    @Test
    public void networkFailuresAreReportedOnTheMainThread() {
        Platform.join("1001", "小明");
        final List<Boolean> onMain = new ArrayList<>();
        VHClass.getInstance().getInfo().chat.publish_url = "http://127.0.0.1:1/chat/publish";
        VHClass.getInstance().sendChat("x", onMain(onMain));
        String base = Constant.BASE_URL;
        Constant.BASE_URL = "http://127.0.0.1:1/";
        VHClass.getInstance().joinClass("1001", "device", "小明", "123456", onMain(onMain));
        try {
            // The base URL is restored in finally, so later tests reach the platform again.
            Platform.await(() -> onMain.size() == 2);
        } finally {
            Constant.BASE_URL = base;
        }
        assertEquals("[true, true]", onMain.toString());
    }

    @Test
    public void requestsOfAJoinedClassReachOnSuccess() {
        Platform.join("1002", "小红");
        String joinId = VHClass.getInstance().getJoinId();
        Platform.Calls answer = new Platform.Calls(), params = new Platform.Calls(), user = new Platform.Calls(), record = new Platform.Calls();
        VHClass.getInstance().submitQuestionAnswer("q1", "A", answer);
        VHClass.getInstance().initVideoParams(params);
        VHClass.getInstance().getUserInfo(joinId, user);
        VHClass.getInstance().getRecordClassInfo(joinId, record);
        assertEquals("onSuccess", answer.awaitFirst());
        // initVideoParams answers with the join id.
        assertEquals("onSuccess " + joinId, params.awaitFirst());
        assertTrue(user.awaitFirst().startsWith("onSuccess {") && user.calls.get(0).contains("小红"));
        // The record info contains an HLS playlist name.
        assertTrue(record.awaitFirst().contains("index.m3u8"));

        // A missing path gives the HTTP status and reason as the error code and message.
        assertEquals("onError 404 Not Found", Platform.firstAtMissingPath(missing -> VHClass.getInstance().submitQuestionAnswer("q1", "A", missing)));
    }

    @Test
    public void defaultDocumentAndDocModeComeFromTheJoin() {
        // Before any join there is no document, and the doc mode is empty.
        assertNull(VHClass.getInstance().getDefaultDocument());
        assertEquals("", VHClass.getInstance().getDocMode());
        Platform.join("1001", "小明");
        MessageServer.MsgInfo document = VHClass.getInstance().getDefaultDocument();
        assertEquals(6, document.event);
        assertEquals(1, document.page);
        // The default document is event 6 on page 1, with a URL made of doc.srv plus the page
        // image path.
        assertEquals(VHClass.getInstance().getInfo().doc.srv + "/doc1/1.jpg", document.pptUrl);
        assertEquals("0", VHClass.getInstance().getDocMode());
    }

    @Test
    public void leaveClassClosesTheSocketsAndGetInstanceIsFresh() {
        Platform.join("1001", "小明");
        VHClass joined = VHClass.getInstance();
        joined.joinChat(new ChatTest.ChatCalls());
        // With the chat joined, the platform counts two open sockets for the class.
        Platform.await(() -> Platform.platform.openSockets("1001") == 2);
        joined.leaveClass();
        Platform.await(() -> Platform.platform.openSockets("1001") == 0);
        // leaveClass replaces the singleton, so getInstance returns a new object that holds no
        // info.
        assertNotSame(joined, VHClass.getInstance());
        assertNull(VHClass.getInstance().getInfo());
    }

    @Test
    public void handNeedsOpenHandThenReachesTheTeacher() throws Exception {
        Platform.Calls joined = Platform.join("1001", "小明");
        Platform.Calls refused = new Platform.Calls();
        VHClass.getInstance().hand(refused);
        // hand is refused synchronously with code 56 while openhand is not "1".
        assertEquals("onError 56 当前不允许举手", refused.calls.get(0));

        Platform.platform.teacher("{\"type\":\"*openHand\",\"status\":\"1\",\"webinar_id\":\"1001\"}");
        Platform.await(() -> "1".equals(VHClass.getInstance().getInfo().openhand));
        Platform.Calls hand = new Platform.Calls();
        VHClass.getInstance().hand(hand);
        assertEquals("onSuccess", hand.awaitFirst());
        Platform.await(() -> joined.messages.stream().anyMatch(m -> m.event == 277));
        // The latest recorded message is the 277 that came back for my join id.
        assertEquals(VHClass.getInstance().getJoinId(), joined.messages.get(joined.messages.size() - 1).target_id);
    }

    @Test
    public void sendRefuseCmdNeedsAnInvitation() throws Exception {
        Platform.Calls joined = Platform.join("1001", "小明");
        Platform.Calls uninvited = new Platform.Calls();
        VHClass.getInstance().sendRefuseCmd(uninvited);
        // Without an invitation, sendRefuseCmd refuses synchronously with code 55.
        assertEquals("onError 55 暂时没有收到邀请信息!", uninvited.calls.get(0));

        Platform.platform.teacher("{\"type\":\"*prepareJoinMics\",\"status\":\"1\",\"target_id\":\"" + VHClass.getInstance().getJoinId() + "\"}");
        Platform.await(() -> VHClass.getInstance().isAllowMic());
        Platform.Calls refuse = new Platform.Calls();
        VHClass.getInstance().sendRefuseCmd(refuse);
        assertEquals("onSuccess", refuse.awaitFirst());
        Platform.await(() -> joined.messages.stream().anyMatch(m -> m.event == 278));
        // A sent refusal yields event 278 and clears isAllowMic.
        assertTrue(!VHClass.getInstance().isAllowMic());
    }
}
