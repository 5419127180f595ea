/*
 * Robolectric tests of the SDK's chat against the test platform. Each test joins through
 * Platform.join, attaches a ChatCalls recorder to the chat server and checks what comes back:
 * echoed messages, history pages and the order in which sendChat refuses. ChatCalls turns every
 * callback into a string in a list. next() walks that list with a read cursor and pumps the main
 * looper until the next entry exists. The @After leaveClass gives each test a fresh VHClass
 * instance.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;

import com.pelvador.classsdk.service.ChatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Records chat callbacks as "connected" and "<user>: <text>". */
    static class ChatCalls implements ChatServer.Callback, ChatServer.ChatRecordCallback {
        final List<String> calls = new ArrayList<>();
        /**
         * Index of the entry next() returns next; entries before it have been consumed.
         */
        private int read = 0;

        @Override public void onChatMessageReceived(ChatServer.ChatInfo chatInfo) { calls.add(chatInfo.user_name + ": " + chatInfo.msgData.text); }
        @Override public void onChatServerClosed() { calls.add("closed"); }
        @Override public void onChatServerConnected() { calls.add("connected"); }
        @Override public void onConnectFailed(String msg) { calls.add("failed " + msg); }
        @Override public void onError(int code, String msg) { calls.add("onError " + code); }

        @Override
        public void onDataLoaded(int total, int page, List<ChatServer.ChatInfo> chatInfos) {
            StringBuilder text = new StringBuilder(total + "/" + page);
            for (ChatServer.ChatInfo info : chatInfos) text.append(" ").append(info.msgData.text);
            calls.add(text.toString());
        }

        /** The next call not read yet, waited for. */
        String next() {
            // Platform.await runs the main looper, so callbacks posted there can arrive; it fails
            // after 10 s.
            Platform.await(() -> calls.size() > read);
            return calls.get(read++);
        }
    }

    @After
    public void leave() {
        VHClass.getInstance().leaveClass();
    }

    private static ChatCalls joinChat(String classId) {
        Platform.join(classId, "小明");
        ChatCalls chat = new ChatCalls();
        VHClass.getInstance().joinChat(chat);
        // The connect callback must be the first entry, so later next() calls see only messages.
        assertEquals("connected", chat.next());
        return chat;
    }

    private static String send(String text) {
        Platform.Calls sent = new Platform.Calls();
        VHClass.getInstance().sendChat(text, sent);
        // Returns the first callback sendChat produced, such as "onSuccess" or "onError 50
        // 讲师开启了全体禁言".
        return sent.awaitFirst();
    }

    @Test
    public void sentChatComesBackOnTheChatServer() {
        ChatCalls chat = joinChat("1001");
        // The text carries & and %, so the exact echo shows these characters survive the round
        // trip unchanged.
        assertEquals("onSuccess", send("大家好 & 50%"));
        assertEquals("小明: 大家好 & 50%", chat.next());
    }

    @Test
    public void chatServerFromGetChatConfigWhenJoinGaveNone() {
        ChatCalls chat = joinChat("1002");
        assertEquals("onSuccess", send("你好"));
        assertEquals("小明: 你好", chat.next());
    }

    @Test
    public void sendChatRefusalsInOrder() throws Exception {
        Platform.Calls notJoined = new Platform.Calls();
        VHClass.getInstance().sendChat("x", notJoined);
        // Before any join, sendChat refuses with code 12; the entry is read without waiting, so
        // this refusal is synchronous.
        assertEquals("onError 12 获取课堂信息失败!", notJoined.calls.get(0));

        Platform.join("1001", "小明");
        String me = VHClass.getInstance().getJoinId();
        Platform.platform.teacher("{\"type\":\"*banchatall\",\"status\":\"1\"}");
        Platform.platform.teacher("{\"type\":\"*disablechat\",\"target_id\":\"" + me + "\"}");
        // Both bans are sent first; waiting on join.banchat makes sure the personal ban has
        // reached the client before the checks.
        Platform.await(() -> "1".equals(VHClass.getInstance().getInfo().join.banchat));
        // isJoin is cleared through reflection while both bans are active, so code 54 coming back
        // shows the not-joined check runs before the ban checks.
        Field isJoin = VHClass.class.getDeclaredField("isJoin");
        isJoin.setAccessible(true);
        isJoin.set(VHClass.getInstance(), false);
        assertEquals("onError 54 您已离开课堂,请重新加入!", send("x"));
        isJoin.set(VHClass.getInstance(), true);
        assertEquals("onError 50 讲师开启了全体禁言", send("x"));
        // Lifting the all-ban leaves only the personal ban, which gives code 51. The checks
        // therefore run in the order 54, 50, 51.
        Platform.platform.teacher("{\"type\":\"*banchatall\",\"status\":\"0\"}");
        Platform.await(() -> "0".equals(VHClass.getInstance().getInfo().banchatall));
        assertEquals("onError 51 您已被讲师禁言", send("x"));
    }

    @Test
    public void chatHistoryIsWhatWasPublished() {
        joinChat("1001");
        send("一");
        send("二");
        ChatCalls history = new ChatCalls();
        VHClass.getInstance().getChat(1, history);
        // getChat(1) answers with the latest single message: of 一 and 二 only 二, reported as 0/0.
        assertEquals("0/0 二", history.next());
        VHClass.getInstance().getChatByPage(1, 200, history);
        // A page of size 200 holds both messages in sending order, reported as 1/1.
        assertEquals("1/1 一 二", history.next());
        VHClass.getInstance().getChat(201, history);
        VHClass.getInstance().getChatByPage(1, 201, history);
        // Sizes of 201 fail with code 52 for both calls, and the list shows no other entry after
        // them.
        assertEquals("[0/0 二, 1/1 一 二, onError 52, onError 52]", history.calls.toString());
    }
}
