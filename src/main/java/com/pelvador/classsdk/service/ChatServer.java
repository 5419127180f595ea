/*
 * Keeps one web socket chat connection for a ClassInfo and turns its events into Callback calls on
 * the main thread. The constructor stores the callback, creates the main-looper Handler and then
 * sets the class data, which connects at once. Each connect first drops any earlier socket, builds
 * a fresh OkHttp client and opens a socket to the class's chat server. Text frames are parsed by
 * getMessageInfo and delivered as ChatInfo objects; disconnect closes and cancels the current
 * socket.
 */
package com.pelvador.classsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.VHClass;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatServer {
    private static final String TAG = "ChatServer";
    /**
     * Starts as an empty ClassInfo, and setClassData never stores null, so isAvaliable stays true.
     */
    private ClassInfo classData = new ClassInfo();
    private WebSocket ws;
    /**
     * Main-thread Handler; every Callback method is invoked through it, never directly from the
     * socket threads.
     */
    private Handler mDelivery = null;
    private Callback mCallback;

    public interface Callback {
        void onChatMessageReceived(ChatInfo chatInfo);

        void onChatServerClosed();

        void onChatServerConnected();

        void onConnectFailed(String msg);
    }

    public interface ChatRecordCallback extends VHClass.ErrorCallback {
        void onDataLoaded(int total, int page, List<ChatInfo> chatInfos);
    }

    protected boolean isAvaliable() {
        return classData != null;
    }

    /**
     * mCallback and mDelivery must be set before setClassData, because connect returns early
     * without a callback and the listener posts to mDelivery.
     */
    public ChatServer(Callback callback, ClassInfo info) {
        mCallback = callback;
        mDelivery = new Handler(Looper.getMainLooper());
        setClassData(info);
    }

    /**
     * A null info is ignored, keeping the current data and connection; any other value replaces
     * the data and reconnects.
     */
    public void setClassData(ClassInfo info) {
        if (info == null) {
            return;
        }
        this.classData = info;
        connect();
    }

    public void connect() {
        // Dropping the previous socket first keeps at most one open socket per instance.
        disconnect();
        // With no server address this returns without calling any Callback method, so the caller
        // is not told.
        if (classData == null || mCallback == null || TextUtils.isEmpty(classData.chat.srv)) {
            return;
        }

        // A zero timeout means no timeout in OkHttp, so a quiet chat socket is not closed by the
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        // The https scheme of srv becomes wss, then /ws/ and the webinar id are appended to form
        // the socket address.
        String url = classData.chat.srv.replace("https", "wss") + "/ws/" + classData.webinar.id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Listener methods run on OkHttp threads, which is why each one that reaches the callback
        // posts to mDelivery.
        ws = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                Log.e(TAG, "chatServer on Open");
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onChatServerConnected();
                    }
                });

            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                super.onMessage(webSocket, text);
                Log.e(TAG, "chatServer on Message");
                // Empty frames are dropped, as are all frames when there is no callback.
                if (!TextUtils.isEmpty(text) && mCallback != null) {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Passing true makes getMessageInfo read the real payload from the
                                // URL-encoded text field of the frame.
                                ChatInfo msg = getMessageInfo(new JSONObject(text), true);
                                // A null result means the payload failed to parse, and nothing is
                                // delivered.
                                if (msg != null)
                                    mCallback.onChatMessageReceived(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                Log.e(TAG, "chatServer on Message:bytes");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                Log.e(TAG, "chatServer onClosing");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                Log.e(TAG, "code:" + code + " reason:" + reason);
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onChatServerClosed();
                    }
                });

            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Throwables that are not Exceptions, such as Errors, are logged nowhere and not
                // reported.
                if (!(t instanceof Exception)) return;
                String msg = t.getMessage();
                Log.e(TAG, "ChatServer onFailure:" + msg);
                // Only the exact message "Socket closed" is reported as a close; any other
                // failure, including a null message, becomes onConnectFailed with a fixed text.
                if (t.getMessage() != null && t.getMessage().equals("Socket closed")) {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onChatServerClosed();
                        }
                    });
                } else {
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onConnectFailed("ChatServer onFailure");
                        }
                    });
                }
            }
        });
        // After shutdown this client accepts no new calls, while the already queued socket call
        // still runs; each connect builds its own client anyway.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * close sends the normal closure code 1000, an IllegalStateException from it is ignored,
     * cancel then drops the connection at once, and clearing ws makes repeat calls do nothing.
     */
    public void disconnect() {
        if (ws != null) {
            try {
                ws.close(1000, "closed by user");
            } catch (IllegalStateException e) {
            }
            ws.cancel();
            ws = null;
        }
    }

    /**
     * Returns null when jsonobj is null or on any exception, so a frame that fails to parse is
     * dropped.
     */
    public static ChatInfo getMessageInfo(JSONObject jsonobj, boolean isOMO) {
        ChatInfo msgInfo = new ChatInfo();
        try {
            if (isOMO) {
                // The one-argument URLDecoder.decode uses the platform default charset; a missing
                // text field decodes to an empty string, whose parse throws and yields null.
                jsonobj = new JSONObject(URLDecoder.decode(jsonobj.optString("text")));
            }
            if (jsonobj == null) return null;
            msgInfo.account_id = jsonobj.optString("account_id");
            msgInfo.userId = jsonobj.optString("user_id");
            msgInfo.user_name = jsonobj.optString("user_name");
            msgInfo.avatar = jsonobj.optString("avatar");
            msgInfo.event = jsonobj.optString("event");
            msgInfo.room = jsonobj.optString("room");
            msgInfo.time = jsonobj.optString("time");
            // optInt gives 0 when role is missing or not numeric.
            msgInfo.role = jsonobj.optInt("role");

            JSONObject dataObject = jsonobj.optJSONObject("data");
            int index = -1;
            // optString never returns null, so this string switch is safe; msg maps to 0,
            // custom_broadcast to 1, online to 2, offline to 3, anything else to -1.
            switch (msgInfo.event) {
                case IConnectService.eventCustomKey:
                    index = 1;
                    break;
                case IConnectService.eventMsgKey:
                    index = 0;
                    break;
                case IConnectService.eventOnlineKey:
                    index = 2;
                    break;
                case IConnectService.eventOfflineKey:
                    index = 3;
                    break;
            }
            // Only index 0 fills msgData; every other event returns a ChatInfo with just the
            // header fields set.
            switch (index) {
                case 0:  // 某某某说话了
                    ChatInfo.ChatData msgData = new ChatInfo.ChatData();
                    // data may be a plain string instead of an object: data "hi" gives text "hi",
                    // and data {"text":"hi"} gives "hi" as well.
                    if (dataObject == null) {
                        msgData.text = jsonobj.optString("data");
                    } else
                        msgData.text = dataObject.optString("text");
                    msgInfo.msgData = msgData;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return msgInfo;
    }


    /**
     * getMessageInfo fills account_id through role and msgData; id, onlineData and questionData
     * are left null by it.
     */
    public static class ChatInfo implements Serializable {
        public String id;
        public String account_id;
        public String userId;
        public String user_name;
        public String event;
        public String avatar;
        public String time;
        public String room;
        public ChatData msgData;
        public OnlineData onlineData;
        public int role;
        public QuestionData questionData;

        public static class ChatData {
            public String text;
        }

        public static class QuestionData {
            public String id;
            public String join_id;
            public String nick_name;
            public String role_name;
            public String avatar;
            public String content;
            public String created_at;
            public int is_open;
            /**
             * Nests the same type, so an answer carries the same fields as the question.
             */
            public QuestionData answer;
        }

        public static class OnlineData {
            public int concurrent_user;
            public int attend_count;
            public String role;
            public int is_gag;
        }
    }
}
