/*
 * Opens a Socket.IO connection to the class's message server with the class token, listens for
 * "cmd" and "flashMsg" events, and turns each JSON payload into a MsgInfo handed to a Callback.
 * Connection lifecycle events (connect, error or timeout, disconnect) are posted to the main
 * thread as callback calls. Command messages are posted at once and flash messages after the
 * configured delay. getMsgFromStr maps the message "type" to an event code and copies the fields
 * that type carries, decoding drawing data into Step and Position objects. Page changes are kept
 * in static fields so sendCurrentPPT can replay the latest page, and sendDefaultPPT seeds them
 * from the class data.
 */
package com.pelvador.classsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.ClassInfo;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket.IO 消息服务
 */
public class MessageServer implements IConnectService {
    /**
     * Fills in server, document and page, in that order: server "s", document "d9" and page "4"
     * give "s/d9/4.jpg". Both sendDefaultPPT and the flipOver branch build page image URLs with
     * it.
     */
    public static final String		imgUrlFormat	= "%s/%s/%s.jpg";
    private static final String		TAG				= "MessageServer";
    /**
     * Chooses how parserMsg hands a decoded message to the callback. TYPE_CMD, used for "cmd"
     * events, posts it at once. TYPE_FLASH, used for "flashMsg" events, posts it after
     * mDocumentDelay.
     */
    private static final int		TYPE_CMD		= 1;
    private static final int		TYPE_FLASH		= 2;
    /**
     * Supplies the message server address and token used by connect, the document server used for
     * page URLs, and the starting document and page for sendDefaultPPT. It is only ever replaced
     * by a non-null value.
     */
    private ClassInfo				classData;

    /**
     * The single live socket. connect replaces it and disconnect sets it back to null, so null
     * means no connection is open or being attempted.
     */
    private Socket					mSocket;
    private Callback				mCallback;
    /**
     * Bound to the main looper in the constructor, so Callback methods reached through socket
     * events run on the main thread.
     */
    private Handler					mDelivery		= null;
    /**
     * Delay in milliseconds before a flashMsg event is delivered. The default 0 still posts, so
     * delivery waits for the next turn of the main loop but adds no wait.
     */
    private int						mDocumentDelay	= 0;

    // 信令消息监听
    private Emitter.Listener		flashMsg		= new Emitter.Listener() {
                                                        @Override
                                                        public void call(Object... args) {
                                                            Log.e(TAG, "flashMsg args = " + args);
                                                            parserMsg(args[0], TYPE_FLASH);
                                                        }
                                                    };
    /**
     * Handler for "cmd" events: the payload is decoded and delivered with no delay.
     */
    private Emitter.Listener		cmd				= new Emitter.Listener() {

                                                        @Override
                                                        public void call(Object... args) {
                                                            Log.e(TAG, "cmd args = " + args[0]);
                                                            parserMsg(args[0], TYPE_CMD);
                                                        }
                                                    };

    /**
     * Only posts the notification, so onMsgServerConnected runs on the main thread rather than on
     * the socket's own thread.
     */
    private Emitter.Listener		connect			= new Emitter.Listener() {

                                                        @Override
                                                        public void call(Object... args) {
                                                            mDelivery.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mCallback != null) {
                                                                        mCallback.onMsgServerConnected();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    };

    /**
     * Shared by "connect_error" and "connect_timeout", and also called directly with no arguments
     * by connect when no socket could be built, which is why it ignores its arguments.
     */
    private Emitter.Listener		connect_error	= new Emitter.Listener() {
                                                        @Override
                                                        public void call(Object... args) {
                                                            mDelivery.post(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    if (mCallback != null) {
                                                                        mCallback.onConnectFailed();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    };

    /**
     * Reports a dropped connection. disconnect removes this listener before closing the socket, so
     * a deliberate disconnect never reaches onMsgServerClosed.
     */
    private Emitter.Listener		onDisconnect	= new Emitter.Listener() {

                                                        @Override
                                                        public void call(Object... args) {
                                                            mDelivery.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mCallback != null) {
                                                                        mCallback.onMsgServerClosed();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    };

    /**
     * Static, so it is shared by every instance. The static getMsgFromStr writes it on flipOver,
     * and sendDefaultPPT writes it too. sendCurrentPPT replays whichever wrote last, with the
     * document and page written alongside it.
     */
    private static String			mCurrentPPT;
    private static String			mCurrentDoc;
    private static int				mCurrentPage;

    /**
     * mCallback and mDelivery must be set before setClassData, because connect returns early
     * without a callback and the listeners post through mDelivery. With valid class data, the
     * constructor therefore already starts connecting.
     */
    public MessageServer(Callback callback, ClassInfo classData) {
        mCallback = callback;
        mDelivery = new Handler(Looper.getMainLooper());
        setClassData(classData);
    }

    /**
     * Takes milliseconds. Each delayed post reads the value when it is scheduled, so a change only
     * affects flash messages decoded after the call.
     */
    public void setDelay(int delay) {
        mDocumentDelay = delay;
    }

    /**
     * A null argument is ignored and keeps the previous data and any existing connection. Any
     * non-null value triggers a full reconnect with the new address and token.
     */
    public void setClassData(ClassInfo classData) {
        if (classData == null) {
            return;
        }
        this.classData = classData;
        connect();
    }

    protected void sendDefaultNotice() {
    }

    protected void sendDefaultBoard() {
    }

    /**
     * Rebuilds the starting page from class data and calls onEvent directly on the caller's
     * thread. For example, srv "s", curr_file "d1" and curr_page "2" give URL "s/d1/2.jpg" and
     * page 2. Nothing happens without class data or a document server, or when the file is empty
     * or the literal text "null".
     */
    public void sendDefaultPPT() {
        if (classData == null || TextUtils.isEmpty(classData.doc.curr_file) || "null".equals(classData.doc.curr_file) || TextUtils.isEmpty(classData.doc.srv)) {
            return;
        }
        // curr_page is used as text in the URL and parsed as a number for page, so it must hold a
        // decimal integer.
        String url = String.format(imgUrlFormat, classData.doc.srv, classData.doc.curr_file, classData.doc.curr_page);

        MsgInfo msgInfo = new MsgInfo();
        msgInfo.doc = classData.doc.curr_file;
        msgInfo.page = Integer.parseInt(classData.doc.curr_page);
        msgInfo.pptUrl = url;
        msgInfo.event = EVENT_CHANGEDOC;
        // Recording the page here lets a later sendCurrentPPT replay it even before any flipOver
        // message has arrived.
        mCurrentPPT = url;
        mCurrentDoc = msgInfo.doc;
        mCurrentPage = msgInfo.page;
        if (mCallback != null) {
            mCallback.onEvent(msgInfo);
        }
    }

    /**
     * Does nothing until some page has been recorded. Unlike socket messages, which are posted to
     * the main thread, this calls onEvent on the caller's thread.
     */
    public void sendCurrentPPT() {
        if (mCurrentPPT != null) {
            MsgInfo msgInfo = new MsgInfo();
            // The URL, doc and page come from whichever of sendDefaultPPT or a flipOver message set
            // them last.
            msgInfo.doc = mCurrentDoc;
            msgInfo.page = mCurrentPage;
            msgInfo.pptUrl = mCurrentPPT;
            msgInfo.event = EVENT_CHANGEDOC;
            if (mCallback != null) {
                mCallback.onEvent(msgInfo);
            }
        }
    }

    /**
     * socket io连接
     */
    public void connect() {
        // Closing first keeps at most one socket per instance, and it also means an early return
        // below leaves the instance with no connection at all.
        disconnect();
        // Without a callback, a server address or a token, no socket is made and no failure is
        // reported.
        if (classData == null || mCallback == null || TextUtils.isEmpty(classData.message.srv) || TextUtils.isEmpty(classData.message.token)) {
            return;
        }
        try {
            IO.Options opts = new IO.Options();
            // The token is sent as a query parameter of the connection URL.
            opts.query = "token=" + classData.message.token;
            // The client stops trying after five automatic reconnection attempts following a drop.
            opts.reconnectionAttempts = 5;
            // Only the websocket transport is allowed, so there is no polling fallback.
            opts.transports = new String[] { "websocket" };
            // forceNew makes the client build a separate connection manager instead of reusing one
            // cached for the same address, so every connect starts fresh.
            opts.forceNew = true;
            mSocket = IO.socket(classData.message.srv, opts);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An address the client cannot parse leaves no socket, which is reported as a failed
        // connection.
        if (mSocket == null) {
            connect_error.call();
            return;
        }
        // Listeners are attached before connect() so early events are not missed. disconnect
        // removes this same set through the same references.
        mSocket.on("connect", connect);
        mSocket.on("connect_error", connect_error);
        mSocket.on("connect_timeout", connect_error);
        mSocket.on("disconnect", onDisconnect);
        mSocket.on("flashMsg", flashMsg);
        mSocket.on("cmd", cmd);
        mSocket.connect();
    }

    public void disconnect() {// 这里发起连接必然断开
        // Teardown runs in any state, so a socket still connecting or reconnecting is closed too.
        if (mSocket != null) {
            // Listeners come off before the socket is disconnected, so the disconnect event raised
            // by this teardown reaches no handler.
            mSocket.off("flashMsg", flashMsg);
            mSocket.off("cmd", cmd);
            mSocket.off("connect", connect);
            mSocket.off("connect_error", connect_error);
            mSocket.off("connect_timeout", connect_error);
            mSocket.off("disconnect", onDisconnect);
            mSocket.disconnect();
            mSocket.close();
            mSocket = null;
        }

    }

    /**
     * Accepts a String or a JSONObject payload and turns it into text before decoding; anything
     * else, or empty text, is dropped. A decode result of null is also dropped, but an
     * unrecognised type is still delivered with event -1.
     */
    private void parserMsg(Object obj, final int type) {
        if (mCallback == null) {
            return;
        }
        String strMsg = "";
        try {
            // A failed cast leaves strMsg empty, which sends control to the JSONObject branch
            // below.
            strMsg = (String) obj;
        } catch (Exception e) {
            // 非字符串消息，下面按 JSONObject 处理
        }
        if (TextUtils.isEmpty(strMsg)) {
            try {
                strMsg = ((JSONObject) obj).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(strMsg)) {
            return;
        }
        // classData may be null here. In that case flipOver messages carry no URL and record no
        // current page.
        final MsgInfo msgInfo = getMsgFromStr(classData, strMsg);
        if (msgInfo == null) {
            return;
        }
        switch (type) {
            case TYPE_CMD:
                // The callback is checked again inside the runnable because the runnable runs
                // later, on the main thread.
                mDelivery.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onEvent(msgInfo);
                        }
                    }
                });
                break;
            case TYPE_FLASH:
                // Runs mDocumentDelay milliseconds later; the MsgInfo is final, so the object
                // decoded now is the one delivered.
                mDelivery.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onEvent(msgInfo);
                        }
                    }
                }, mDocumentDelay);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the text as a JSON object, reads "type", and sets event plus the fields that type
     * carries; all other fields keep their defaults. It returns null only when the text is not a
     * JSON object. A JSONException raised later, such as from a nested string that is not JSON,
     * stops decoding but still returns the MsgInfo filled in so far. flipOver also updates the
     * shared current-page fields.
     */
    public static MsgInfo getMsgFromStr(ClassInfo classInfo, String msg) {
        MsgInfo msgInfo = null;
        try {
            JSONObject json = new JSONObject(msg);
            msgInfo = new MsgInfo();
            msgInfo.type = json.optString("type");
            Log.e(TAG, "onMsg:" + msgInfo.type);
            // String switch cases compare with equals. A missing "type" reads as "", which matches
            // no case and leaves event at -1.
            switch (msgInfo.type) {
                case "*publish_start":
                    msgInfo.event = 5;
                    break;
                case "*publishStart":
                    msgInfo.event = CLASS_EVENT_START;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.nickName = json.optString("nick_name");
                    JSONArray onlineArray = json.optJSONArray("online");
                    // Keeps the order of the "online" array and reads each entry as text.
                    msgInfo.online = new String[onlineArray.length()];
                    for (int i = 0; i < onlineArray.length(); i++) {
                        msgInfo.online[i] = onlineArray.optString(i);
                        Log.e(TAG, "messageInfo.online " + msgInfo.online[i]);
                    }
                    break;
                case "*over":
                    msgInfo.event = EVENT_OVER;
                    msgInfo.webinar_id = json.optString("webinar_id");
                    break;
                case "*setBigscreen":
                    msgInfo.event = 257;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.target_id = json.optString("target_id");
                    break;
                case "*kickout":
                    msgInfo.event = EVENT_KICKOUT;
                    msgInfo.target_id = json.optString("target_id");
                    break;
                case "*disablechat":
                    msgInfo.event = EVENT_DISABLE_CHAT;
                    msgInfo.target_id = json.optString("target_id");
                    break;
                case "*permitchat":
                    msgInfo.event = EVENT_PERMIT_CHAT;
                    msgInfo.target_id = json.optString("target_id");
                    msgInfo.user_id = json.optString("user_id");
                    break;
                case "*question":
                    msgInfo.event = EVENT_QUESTION;
                    msgInfo.status = json.optInt("status");
                    break;
                case "*announcement":
                    msgInfo.event = EVENT_NOTICE;
                    msgInfo.content = json.optString("content");
                    break;
                case "*survey":
                    msgInfo.event = EVENT_SURVEY;
                    msgInfo.id = json.optString("survey_id");
                    break;
                case "*startSign":
                    msgInfo.event = EVENT_SIGNIN;
                    msgInfo.webinar_id = json.optString("webinar_id");
                    msgInfo.id = json.optString("sign_id");
                    msgInfo.user_id = json.optString("user_id");
                    msgInfo.sign_show_time = json.optString("sign_show_time");
                    break;
                case "board_init":// 画板清空
                    msgInfo.event = EVENT_INITBOARD;
                    break;
                case "change_showtype":// 切换文档模式
                    msgInfo.event = EVENT_SHOWBOARD;
                    msgInfo.showType = json.optInt("showType");
                    break;
                case "board_add":// 画板画线上传
                    msgInfo.event = EVENT_PAINTBOARD;
                    msgInfo.step = getSteps(json);
                    break;
                case "board_del":// 画板撤销上传
                    msgInfo.event = EVENT_DELETEBOARD;
                    msgInfo.step = getSteps(json);
                    break;
                case "board_delAll":// 画板清空上传
                    msgInfo.event = EVENT_CLEARBOARD;
                    break;
                case "flipOver":// 翻页
                    msgInfo.event = EVENT_CHANGEDOC;
                    msgInfo.doc = json.optString("doc");
                    msgInfo.page = json.optInt("page");
                    // The URL and the recorded current page are set only when the document server
                    // is known; otherwise the message still carries doc and page.
                    if (classInfo != null && !TextUtils.isEmpty(classInfo.doc.srv)) {
                        // doc "d1" with page 3 gives "<srv>/d1/3.jpg".
                        String url = String.format(imgUrlFormat, classInfo.doc.srv, msgInfo.doc, msgInfo.page);
                        msgInfo.pptUrl = url;
                        mCurrentPPT = url;
                        mCurrentDoc = msgInfo.doc;
                        mCurrentPage = msgInfo.page;
                    }
                    break;
                case "doc_add":// 新增文档
                    msgInfo.event = EVENT_PAINTDOC;
                    msgInfo.step = getSteps(json);
                    break;
                case "doc_del":// 删除文档
                    msgInfo.event = EVENT_DELETEDOC;
                    msgInfo.step = getSteps(json);
                    break;
                case "doc_delAll":// 删除所有文档
                    msgInfo.event = EVENT_CLEARDOC;
                    msgInfo.step = getSteps(json);
                    break;
                case "*create_question":
                    msgInfo.event = EVENT_ANSWER_CREATE;
                    break;
                case "*push_question":
                    msgInfo.event = EVENT_ANSWER_PUSH;
                    // The whole message JSON is passed on as content, so the receiver can read
                    // whatever question fields it holds.
                    msgInfo.content = json.toString();
                    break;
                case "*publish_answer":
                    msgInfo.event = EVENT_ANSWER_PUBLISH;
                    msgInfo.content = json.toString();
                    break;
                case "*stop_answer":
                    msgInfo.event = EVENT_ANSWER_STOP;
                    break;
                case "*prepareJoinMics":
                    msgInfo.event = EVENT_CLASS_PREPARE_MICS;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.target_id = json.optString("target_id");
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "*frame":
                    msgInfo.event = EVENT_CLASS_VIDEO;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.target_id = json.optString("target_id");
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "*quiet":
                    msgInfo.event = EVENT_CLASS_AUDIO;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.target_id = json.optString("target_id");
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "*mutingAll":
                    msgInfo.event = EVENT_CLASS_AUDIO_ALL;
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "*banchatall":
                    msgInfo.event = EVENT_CLASS_CHAT_BAN;
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "*docMode":
                    msgInfo.event = EVENT_CLASS_DOC_SWITCH;
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "offline":
                    msgInfo.event = EVENT_CLASS_OFFLINE;
                    break;
                case "*openHand":
                    msgInfo.event = EVENT_CLASS_OPEN_HAND;
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "*openScreenSharing":
                    msgInfo.event = EVENT_CLASS_OPEN_SCREENSHARE;
                    msgInfo.classStatus = json.optString("status");
                    break;
                case "*switchMic":
                    msgInfo.event = EVENT_CLASS_SWITCH_MIC;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.target_id = json.optString("target_id");
                    msgInfo.classStatus = json.optString("status");
                    msgInfo.classRole = json.optInt("role_type");
                    msgInfo.user = json.optString("user");
                    // The "user" field is a JSON object encoded as a string. It is parsed again to
                    // get nick_name, and the raw string stays in user.
                    JSONObject object = new JSONObject(msgInfo.user);
                    msgInfo.nickName = object.optString("nick_name");
                    break;
                case "*device_error":
                    msgInfo.event = EVENT_CLASS_DEVICE_ERROR;
                    msgInfo.msg = json.optString("msg");
                    break;
                case "*kickoutrestore":
                    msgInfo.event = EVENT_CANCLE_KICKOUT;
                    msgInfo.target_id = json.optString("target_id");
                    break;
                case "*hand":
                    msgInfo.event = EVENT_INTER_HAND;
                    // Here "userID" holds a string-encoded JSON object with join_id and nick_name,
                    // not a plain id.
                    String user_info = json.optString("userID");
                    JSONObject user = new JSONObject(user_info);
                    msgInfo.target_id = user.optString("join_id");
                    msgInfo.nickName = user.optString("nick_name");
                    break;
                case "*operate_callback":
                    msgInfo.event = EVENT_INTER_REFUSE;
                    String user_ = json.optString("userID");
                    JSONObject user_json = new JSONObject(user_);
                    msgInfo.target_id = user_json.optString("join_id");
                    msgInfo.nickName = user_json.optString("nick_name");
                    break;
                case "*syncInterstitialProgressRate":
                    msgInfo.event = EVENT_INTERSTITIAL_PROGRESS;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.record_id = json.optString("record_id");
                    msgInfo.progress_rate = json.optString("progress_rate");
                    break;
                case "*pauseInterstitial":
                    msgInfo.event = EVENT_INTERSTITIAL_PAUSE;
                    msgInfo.join_id = json.optString("join_id");
                    msgInfo.record_id = json.optString("record_id");
                    msgInfo.progress_rate = json.optString("progress_rate");
                    break;
                case "*stopInterstitial":
                    msgInfo.event = EVENT_INTERSTITIAL_STOP;
                    msgInfo.join_id = json.optString("join_id");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgInfo;
    }

    /**
     * Decodes the "data" object of board and document messages into a Step, returning null when
     * there is no data object. Missing numbers read as 0 and missing strings as "", so Step.id is
     * always overwritten here even though it is declared as 1.
     */
    private static Step getSteps(JSONObject json) throws JSONException {
        Step steps = new Step();
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        steps.type = data.optInt("type");
        steps.color = data.optInt("color");
        steps.id = data.optInt("id");
        steps.lineSize = data.optInt("lineSize");
        steps.pageID = data.optString("pageID");
        JSONArray jsonPoints = data.optJSONArray("points");
        // An absent or empty "points" array leaves points null rather than an empty list.
        if (jsonPoints != null && jsonPoints.length() > 0) {
            steps.points = new ArrayList<Position>();
            for (int i = 0; i < jsonPoints.length(); i++) {
                // Each element is expected to be an array [x, y]. optDouble gives NaN for a
                // missing coordinate, so [3] yields x 3 and y NaN.
                JSONArray point = (JSONArray) jsonPoints.get(i);
                Position position = new Position();
                position.x = point.optDouble(0);
                position.y = point.optDouble(1);
                steps.points.add(position);
            }
        }
        steps.fb = data.optInt("fb");
        JSONArray sPoint = data.optJSONArray("sPoint");
        // sPoint and tPoint are optional single points read the same way, and an absent one stays
        // null.
        if (sPoint != null) {
            Position position = new Position();
            position.x = sPoint.optDouble(0);
            position.y = sPoint.optDouble(1);
            steps.sPoint = position;
        }
        JSONArray tPoint = data.optJSONArray("tPoint");
        if (tPoint != null) {
            Position position = new Position();
            position.x = tPoint.optDouble(0);
            position.y = tPoint.optDouble(1);
            steps.tPoint = position;
        }
        steps.fi = data.optInt("fi");
        steps.fs = data.optInt("fs");
        steps.ft = data.optString("ft");
        return steps;
    }

    /**
     * One flat record for every message kind; which fields carry data depends on event.
     */
    public static class MsgInfo {
        public String	user_id;
        public String	target_id;
        /**
         * Stays -1 when getMsgFromStr did not recognise the type.
         */
        public int		event	= -1;
        public int		page;
        public String	doc;
        public String	pptUrl;
        public String	nickName;
        public String	content;
        public int		status;
        public String	id;
        public String	webinar_id;
        public String	sign_show_time;
        public int		showType;
        /**
         * The raw "type" text, kept even when it was not recognised.
         */
        public String	type;
        public int		created_at;
        public Step		step;
        /**
         * Filled only for "*publishStart", in the order the server sent it.
         */
        public String[]	online;
        public String	join_id;
        public String	classStatus;
        public int		classRole;
        public String	user;
        public String	msg;
        public String	record_id;
        public String	progress_rate;
    }

    /**
     * One drawing step from a board or document message, filled by getSteps.
     */
    public static class Step {
        public int			fi;
        public int			fs;
        public String		ft;
        public int			color;
        public int			type;
        public ArrayList<Position>	points;
        public int			lineSize;
        public String		pageID;
        public int			id	= 1;
        public int			fb;
        public Position		sPoint;
        public Position		tPoint;
    }

    /**
     * Coordinates are copied from the message unchanged, and a missing one is NaN.
     */
    public static class Position {
        public double		x;
        public double		y;
    }

    /**
     * Connection calls and onEvent for socket messages run on the main thread, while onEvent from
     * sendDefaultPPT or sendCurrentPPT runs on the caller's thread.
     */
    public interface Callback {
        void onMsgServerConnected();

        void onMsgServerClosed();

        void onConnectFailed();

        void onEvent(MsgInfo msg);
    }

}
