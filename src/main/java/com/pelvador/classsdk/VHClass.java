/*
 * Singleton entry point for a live-classroom SDK. getInstance creates the single object and a
 * main-looper Handler, and init stores the static app key, secret and Context and starts log
 * reporting. joinClass posts the join form and parses the reply into one shared ClassInfo. It then
 * creates a MessageServer, whose callback updates that ClassInfo for each pushed event and
 * forwards the event to every registered ClassCallback. Most other requests (chat send and
 * history, hand raising, refusing the mic, answers, interstitial video, user and record info) read
 * ids and tokens from ClassInfo, post through VHAPI, and deliver results on the main thread
 * through the Handler. Expected order is getInstance, init, joinClass, then the rest; leaveClass
 * tears down the servers and drops the singleton.
 */
package com.pelvador.classsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.classsdk.service.IConnectService;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.datareport.DataReport;
import com.pelvador.logmanager.LogReporter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂SDK入口
 */
public final class VHClass{

    /**
     * Chinese user-facing texts. Those referenced below are passed as msg together with the VHAPI
     * code of the same name.
     */
    private static final String REQUEST_ERROR = "获取信息失败!";
    private static final String ROOM_KICKOUT = "您已被踢出课堂!";
    private static final String ROOM_LEAVE = "您已离开课堂,请重新加入!";
    /**
     * Static Handler on the main looper, created together with the instance in getInstance. Most
     * OkHttp callbacks below post Runnables to it so that user callbacks run on the UI thread.
     */
    private static Handler mHandler;
    // 课堂信息
    private ClassInfo info;
    /**
     * Listeners that receive pushed events from messageCallback, in registration order.
     * addClassCallback keeps duplicates out. leaveClass nulls this field but also drops the
     * singleton, so the next getInstance builds an object with a fresh list.
     */
    private List<ClassCallback> callbackList = new ArrayList<>();
    /**
     * Error texts paired with VHAPI codes in the checks of getClassInfo, joinClass, sendChat,
     * getChat, hand and sendRefuseCmd.
     */
    private static final String ROOM_SDK_STATUS_ERROR = "课堂状态异常";
    private static final String ROOM_SDK_INITIALIZED_ERROR = "SDK初始化失败";
    private static final String ROOM_SDK_PARAMS_ERROR = "获取课堂信息失败!";
    private static final String ROOM_LIVE_INVITE_ERROR = "暂时没有收到邀请信息!";
    private static final String ROOM_LIVE_UNHAND_ERROR = "当前不允许举手";
    /**
     * Static credential, overwritten by init. isInitialized only checks that this value and
     * APPSECRET are non-empty.
     */
    protected static String APPKEY = "123";

    protected static String APPSECRET = "123";

    /**
     * 消息服务器
     */
    private MessageServer messageServer;

    /**
     * Handed to MessageServer in joinClass. For each pushed event, onEvent first updates the
     * shared info and the mic flag, then fans the event out to the listeners; the other three
     * methods only report connection state.
     */
    protected MessageServer.Callback messageCallback = new MessageServer.Callback() {

        @Override
        public void onEvent(MessageServer.MsgInfo evt) {
            // Events aimed at one participant compare evt.target_id with our join id and return
            // early on a mismatch. Example: with info.join.id "J1", an EVENT_DISABLE_CHAT for "J2"
            // changes nothing and reaches no listener.
            switch (evt.event) {
                // A kickout for this user changes no local state here; it is only filtered by
                // target and then forwarded to the listeners.
                case IConnectService.EVENT_KICKOUT:
                    if (!evt.target_id.equals(info.join.id))
                        return;
                    break;
                // Sets the per-user ban flag to "1", which makes sendChat fail with
                // CHAT_BAN_SINGLE until EVENT_PERMIT_CHAT resets it to "0".
                case IConnectService.EVENT_DISABLE_CHAT: // 禁言
                    if (!evt.target_id.equals(info.join.id))
                        return;
                    info.join.banchat = "1";
                    break;
                case IConnectService.EVENT_PERMIT_CHAT: // 解除禁言
                    if (!evt.target_id.equals(info.join.id))
                        return;
                    info.join.banchat = "0";
                    break;
                // Class start and end only rewrite webinar.type, which getClassStatus returns to
                // callers.
                case IConnectService.CLASS_EVENT_START:
                    info.webinar.type = Constant.CLASS_STATUS_LIVE;
                    break;
                case IConnectService.EVENT_OVER:
                    info.webinar.type = Constant.CLASS_STATUS_STOP;
                    break;
                // Mic invitation. classStatus "1" for this user sets isAllowMic, which
                // sendRefuseCmd requires. Any other status for this user returns the class to live
                // status and clears the flag.
                case IConnectService.EVENT_CLASS_PREPARE_MICS: // 连麦邀请
                    if (evt.classStatus.equals("1")) {
                        if (!evt.target_id.equals(info.join.id))
                            return;
                        isAllowMic = true;
                    } else {
                        if (!evt.target_id.equals(info.join.id))
                            return;
                        info.webinar.type = Constant.CLASS_STATUS_LIVE;
                        isAllowMic = false;
                    }
                    break;
                // Stores the raw status string. sendChat rejects messages while it equals "1".
                case IConnectService.EVENT_CLASS_CHAT_BAN: // 开启、关闭全体禁言
                    info.banchatall = evt.classStatus;
                    break;
                // Hand-raise toggles are applied only when course_type is 0. For any other course
                // type the event is dropped before the fan-out, so listeners never see it.
                case IConnectService.EVENT_CLASS_OPEN_HAND: // 开启、关闭举手
                    if (info.webinar.course_type != 0)
                        return;
                    info.openhand = evt.classStatus;
                    break;
                // Switching the mic moves this user between interactive and live status. Unlike
                // the cases above, an event for another participant is not filtered out and still
                // reaches the listeners.
                case IConnectService.EVENT_CLASS_SWITCH_MIC:
                    if (evt.classStatus.equals("1")) {
                        if (evt.target_id.equals(info.join.id)) {
                            info.webinar.type = Constant.CLASS_STATUS_HUDONG;
                        }
                    } else if (evt.target_id.equals(info.join.id)) {
                        info.webinar.type = Constant.CLASS_STATUS_LIVE;
                    }
                    break;
                // Cancelled kickouts and hand events change no state; they are only filtered to
                // this user's join id.
                case IConnectService.EVENT_CANCLE_KICKOUT:
                    if (!evt.target_id.equals(info.join.id))
                        return;
                    break;
                case IConnectService.EVENT_INTER_HAND:
                    if (!evt.target_id.equals(info.join.id))
                        return;
                    break;
                // A refusal for this user clears the invitation flag, so a later sendRefuseCmd
                // reports ROOM_LIVE_INVITE_ERROR.
                case IConnectService.EVENT_INTER_REFUSE:
                    if (!evt.target_id.equals(info.join.id))
                        return;
                    isAllowMic = false;
                    break;
                default:
                    break;
            }
            // The event is forwarded after the state update, so listeners that read getInfo or
            // getClassStatus inside onMessageReceived already see the new values.
            if (callbackList.size() > 0) {
                for (ClassCallback callback:callbackList){
                    callback.onMessageReceived(evt);
                }
            }
        }

        // Connection-state changes reach listeners as onEvent with a MESSAGE_SERVER_* code and an
        // empty string.
        @Override
        public void onMsgServerConnected() {
            if (callbackList.size() > 0) {
                for (ClassCallback callback:callbackList){
                    callback.onEvent(IConnectService.MESSAGE_SERVER_CONNECTED,"");
                }
            }
        }

        @Override
        public void onConnectFailed() {
            if (callbackList.size() > 0) {
                for (ClassCallback callback:callbackList){
                    callback.onEvent(IConnectService.MESSAGE_SERVER_FAILED,"");
                }
            }
        }

        @Override
        public void onMsgServerClosed() {
            if (callbackList.size() > 0) {
                for (ClassCallback callback:callbackList){
                    callback.onEvent(IConnectService.MESSAGE_SERVER_CLOSE,"");
                }
            }
        }
    };


    /**
     * Chat connection created by joinChat, or by getChatConfig once the chat config arrives;
     * leaveClass disconnects it and clears it.
     */
    private ChatServer  chatServer;

    /**
     * Static Context stored by init. dataReport passes it to DataReport.
     */
    private static Context mContext;
    private static VHClass instance;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private VHClass(){

    }


    /**
     * Both credentials land in static fields (this.APPKEY writes the static APPKEY), so they
     * survive leaveClass and the rebuilt singleton. LogReporter is initialised with the key and
     * then records collection code 2001.
     */
    public void init(Context context, String APPKEY , String appsecret){
        mContext = context;
        this.APPKEY = APPKEY;
        this.APPSECRET = appsecret;
        LogReporter.getInstance().init(context, null, "V1.1", LogReporter.UNIT_CLASS, APPKEY, "");
        LogReporter.getInstance().onCollection("2001", null);
    }


    /**
     * Lazily builds the instance and a new main-looper Handler. After leaveClass nulls instance,
     * the next call builds both again.
     */
    public static VHClass getInstance(){
        if (instance == null) {
            instance = new VHClass();
            mHandler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    /**
     * contains uses equals, so adding the same listener twice leaves a single entry and it is
     * notified once per event.
     */
    public void addClassCallback(ClassCallback callback){
        if (callbackList.contains(callback)) return;
        callbackList.add(callback);
    }

    /**
     * Removing a listener that was never added is a no-op.
     */
    public void removeClassCallback(ClassCallback callback){
        if (callbackList.contains(callback))
        callbackList.remove(callback);
    }

    public boolean isInitialized() {
        return !TextUtils.isEmpty(APPKEY) && !TextUtils.isEmpty(APPSECRET);
    }

    /**
     * Set true only after a successful joinClass parse and false by leaveClass. sendChat, getChat
     * and getChatByPage refuse with ROOM_LEAVE while it is false.
     */
    private boolean isJoin = false;

    /**
     * Reflects the last mic invitation or refusal seen by messageCallback. sendRefuseCmd uses it
     * as its precondition.
     */
    protected boolean isAllowMic() {  // 收到连麦邀请后为true
        return isAllowMic;
    }
    private boolean isKickout = false;

    /**
     * Placeholders are dispatch host, id, random number, join id and, for replay, the record play
     * URI. Example: host H, aid A, rand 4821, join id J gives
     * "H/api/dispatch_play?webinar_id=A&rand=4821&uid=J&bu=2".
     */
    private String dishpatchUrlFormat = "%s/api/dispatch_play?webinar_id=%s&rand=%s&uid=%s&bu=2";
    private String dishpatchUrlFormatBack = "%s/api/dispatch_replay?webinar_id=%s&rand=%s&uid=%s&uri=%s&bu=2";
    /**
     * Slide image path built from doc server, current file and current page. Example: srv S, file
     * f1, page 3 gives "S/f1/3.jpg".
     */
    private String imgUrlFormat = "%s/%s/%s.jpg";

    private boolean isAllowMic = false;

    /**
     *
     * @return 返回ClassInfo对象或NULL
     */
    public ClassInfo getInfo(){
        // Null until a joinClass succeeds and again after leaveClass. Callers should check before
        // dereferencing.
        return info;
    }


    /**
     * 是否允许举手（course_type为1或已开启举手时允许）
     * @return
     */
    public boolean getIsHand(){
        // Reads info without a null check, so it may only be called after a successful join.
        // Course type 1 always allows hands; otherwise the server or pushed openhand value must be
        // "1".
        if (info.webinar.course_type == 1){
            return true;
        }
        if (info.openhand.equals("1")){
            return true;
        }
        return false;
    }

    /**
     *
     * @return 返回 join_id 或 NULL
     */
    public String getJoinId(){
        // Returns null when not joined instead of throwing, unlike getIsHand.
        if (info != null){
            return info.join.id;
        }
        return null;
    }

    /**
     * @return 课堂状态，未加入课堂时返回-1
     */
    public int getClassStatus(){
        // -1 marks "not joined"; otherwise the value is the server type, later rewritten by start,
        // over and mic events.
        if (info != null){
            return info.webinar.type;
        }
        return -1;
    }

    /**
     * 获取课堂信息
     * @param classId
     * @param userId
     * @param callback
     */
    public void getClassInfo(String classId, String userId,final ClassInfoCallback callback){
        // A null callback is a programming error and throws. An uninitialised SDK reports
        // ROOM_SDK_INITIALIZED_ERROR synchronously on the caller's thread, before any request is
        // made.
        if (callback == null) {
            throw new IllegalArgumentException("RequestCallback == null ");
        }
        if (!isInitialized()) {
            sendError(VHAPI.ROOM_SDK_INITIALIZED_ERROR, ROOM_SDK_INITIALIZED_ERROR,callback);
            return;
        }
        // The shared map is cleared first so that keys left by an earlier request (nick_name,
        // join_id and others) are not posted here.
        hashMap.clear();
        hashMap.put("webinar_id",classId);
        hashMap.put("device_no",userId);
        // Looks up class details without joining. The result is a new Webinar handed to the
        // callback, and the shared info is not touched.
        VHAPI.post(Constant.GET_CLASS_INFO, Constant.GET_CLASS_INFO, hashMap,new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are posted to the main thread. A SocketTimeoutException maps to
                // REQUEST_TIME_OUT and every other IOException maps to REQUEST_ERROR.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e instanceof SocketTimeoutException){
                            callback.onError(VHAPI.REQUEST_TIME_OUT,"request time out !");
                        }else {
                            callback.onError(VHAPI.REQUEST_ERROR,"request failed !");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on the OkHttp callback thread, so that the main-thread
                // Runnable only parses an in-memory string.
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "infoClass onResponse " + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both HTTP 200 and a JSON code of 200. Example: HTTP 200
                        // with {"code":401,"msg":"m"} calls onError(401,"m"), while HTTP 500 calls
                        // onError(REQUEST_ERROR,"Request Failed").
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                // data is taken as text and parsed again below. If it is absent,
                                // optString returns "", new JSONObject("") throws, and the caller
                                // gets REQUEST_JSON_ERROR.
                                String data = jsonObject.optString("data");
                                if (code == 200){
                                    ClassInfo.Webinar webinar = new ClassInfo.Webinar();

                                    JSONObject informationObj = new JSONObject(data);
                                    webinar.subject = informationObj.optString("subject");
                                    // optInt yields 0 for missing or non-numeric fields, so
                                    // status, layout, type and course_type default to 0.
                                    webinar.status = informationObj.optInt("status");
                                    webinar.layout = informationObj.optInt("layout");
                                    webinar.type = informationObj.optInt("type");
                                    webinar.id = informationObj.optString("id");
                                    webinar.introduction = informationObj.optString("introduction");
                                    webinar.course_type = informationObj.optInt("course_type");
                                    callback.onSuccess(webinar);
                                }else {
                                    callback.onError(code,msg);
                                }
                            } catch (JSONException e) {
                                callback.onError(VHAPI.REQUEST_JSON_ERROR,"Request Json Parse Exception");
                                e.printStackTrace();
                            }
                        } else {
                            callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                        }
                    }
                });
            }
        });
    }

    /**
     * Stored by joinClass and reused by getChatConfig, getUserInfo and getRecordClassInfo, which
     * do not take the class id as a parameter.
     */
    private String deviceId = "";
    private String classId = "";

    /**
     * 加入课堂
     * @param classId
     * @param userId
     * @param nickName
     * @param password
     * @param callback
     */
    public void joinClass(String classId, String userId, String nickName, String password, final RequestCallback callback){
        // Same preconditions as getClassInfo. classId and deviceId are stored before the request,
        // so they keep the latest attempt's values even if the join then fails.
        if (callback == null) {
            throw new IllegalArgumentException("RequestCallback == null ");
        }
        if (!isInitialized()) {
            sendError(VHAPI.ROOM_SDK_INITIALIZED_ERROR, ROOM_SDK_INITIALIZED_ERROR,callback);
            return;
        }
        this.classId = classId;
        deviceId = userId;
        // Tags later log reports with this user id and records collection code 2002.
        LogReporter.getInstance().setUserid(userId);
        LogReporter.getInstance().onCollection("2002", null);
        hashMap.clear();
        hashMap.put("webinar_id",classId);
        hashMap.put("device_no",userId);
        hashMap.put("nick_name",nickName);
        hashMap.put("password",password);

        // The JSON callback is run on the main thread, so the fields of info are written there.
        VHAPI.post(Constant.POST_CLASS_JOIN,Constant.POST_CLASS_JOIN,hashMap,new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR,"request failed !");
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "joinClass onResponse " + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String msg = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                String data = jsonObject.optString("data");
                                if (code == 200){
                                    //info 对象只new一次
                                    if (info == null) {
                                        info = new ClassInfo();
                                    }

                                    JSONObject dataObj = new JSONObject(data);

                                    // The reply carries separate webinar, join, message, chat and
                                    // doc objects. Each is copied field by field into the matching
                                    // part of info.
                                    JSONObject webinarObj = dataObj.optJSONObject("webinar");
                                    info.webinar.id = webinarObj.optString("id");
                                    info.webinar.subject = webinarObj.optString("subject");
                                    info.webinar.user_id = webinarObj.optString("user_id");
                                    info.webinar.course_type = webinarObj.optInt("course_type");
                                    info.webinar.type = webinarObj.optInt("type");
                                    info.webinar.real_duration = webinarObj.optInt("real_duration");
                                    info.webinar.publish_url = webinarObj.optString("publish_url");
                                    info.webinar.aid = webinarObj.optString("aid");
                                    info.webinar.dispatch = webinarObj.optString("dispatch");
                                    info.webinar.layout = webinarObj.optInt("layout");
                                    info.webinar.introduction = webinarObj.optString("introduction");
                                    info.webinar.report_url = webinarObj.optString("report_url");
                                    // The server field big_screen is stored as
                                    // webinar.interstitial. The nested progress object below fills
                                    // interstitialRate.
                                    info.webinar.interstitial = webinarObj.optInt("big_screen");
                                    JSONObject progress_rate = webinarObj.optJSONObject("interstitial_progress_rate");
                                    info.webinar.interstitialRate.record_id = progress_rate.optString("record_id");
                                    info.webinar.interstitialRate.progress_rate = progress_rate.optInt("progress_rate");
                                    info.webinar.interstitialRate.is_pause = progress_rate.optInt("is_pause");

                                    JSONObject joinObj = dataObj.optJSONObject("join");
                                    info.join.id = joinObj.optString("id");
                                    info.join.nick_name = joinObj.optString("nick_name");
                                    info.join.role_type = joinObj.optString("role_type");
                                    info.join.session_id = joinObj.optString("session_id");
                                    info.join.banchat = joinObj.optString("banchat"); //是否禁言
                                    info.join.no_mic = joinObj.optString("no_mic");

                                    // message.token authorises sendChat, hand and sendRefuseCmd.
                                    // The root token parsed below authorises chat history, answers
                                    // and record info.
                                    JSONObject messageObj = dataObj.optJSONObject("message");
                                    info.message.srv = messageObj.optString("srv");
                                    info.message.token = messageObj.optString("token");

                                    JSONObject chatObj = dataObj.optJSONObject("chat");
                                    info.chat.srv = chatObj.optString("srv");
                                    info.chat.publish_url = chatObj.optString("publish_url");

                                    JSONObject docObj = dataObj.optJSONObject("doc");
                                    info.doc.srv = docObj.optString("srv");
                                    info.doc.curr_step = docObj.optString("curr_step");
                                    info.doc.curr_page = docObj.optString("curr_page");
                                    info.doc.curr_file = docObj.optString("curr_file");
                                    info.doc.doc_type = docObj.optString("doc_type");
                                    info.doc.total_page = docObj.optString("total_page");
                                    info.doc.converted_age = docObj.optString("converted_age");
                                    info.doc.swf_url = docObj.optString("swf_url");
                                    info.doc.skin_url = docObj.optString("skin_url");
                                    info.doc.doc_mode = docObj.optString("doc_mode");
                                    info.doc.whiteboard_url = docObj.optString("whiteboard_url");

                                    // Root-level flags are stored as strings. sendChat and
                                    // getIsHand compare banchatall and openhand with "1".
                                    info.mic_token = dataObj.optString("mic_token");
                                    info.token = dataObj.optString("token");
                                    info.banchatall = dataObj.optString("banchatall");
                                    info.mutingall = dataObj.optString("mutingall");
                                    info.allowopenhand = dataObj.optString("allowopenhand");    //是否允许设置举手

                                    info.openhand = dataObj.optString("openhand");  //是否开启了举手

                                    // nextInt(99999) gives 0 to 99998, so each join builds a fresh
                                    // play URL. Example: dispatch H, aid A, random 77, join id J
                                    // gives "H/api/dispatch_play?webinar_id=A&rand=77&uid=J&bu=2".
                                    info.rtmpUrl = String.format(dishpatchUrlFormat,info.webinar.dispatch,info.webinar.aid,new Random().nextInt(99999),info.join.id);
                                    // Replay data is read only when the class is in replay status
                                    // and the reply has a record object. The replay URL uses
                                    // webinar.id rather than aid and appends play_url as uri.
                                    if (info.webinar.type == Constant.CLASS_STATUS_BACK && dataObj.has("record")){
                                        JSONObject recordObj = dataObj.optJSONObject("record");
                                        info.record.play_url = recordObj.optString("play_url");
                                        info.record.msg_url = recordObj.optString("msg_url");
                                        info.record.duration = recordObj.optString("duration");
                                        info.record.doc_version = recordObj.optString("doc_version");
                                        info.videoUrl = String.format(dishpatchUrlFormatBack,info.webinar.dispatch,info.webinar.id,new Random().nextInt(99999),info.join.id,info.record.play_url);
                                    }
                                    // The message server is built once per SDK instance.
                                    // leaveClass nulls it, so the next successful join creates a
                                    // new one.
                                    if (messageServer == null){
                                        messageServer = new MessageServer(messageCallback,info);
                                    }
                                    // isJoin is set before dataReport and the success callback.
                                    // dataReport reads report_url, ids and session from info, so
                                    // it must follow the parsing above.
                                    isJoin = true;
                                    dataReport();
                                    callback.onSuccess();
                                }else {
                                    // Server-side refusals pass the server's own code and msg
                                    // through unchanged.
                                    sendError(code,msg,callback);
                                }
                            } catch (JSONException e) {
                                sendError(VHAPI.REQUEST_JSON_ERROR,"Request Json Parse Exception",callback);
                                e.printStackTrace();
                            }
                        } else {
                            sendError(VHAPI.REQUEST_ERROR,"request failed",callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared form map for getClassInfo, joinClass, getChatConfig, getChat and getChatByPage. Each
     * of these clears it before filling it. The other requests build their own maps.
     */
    private HashMap<String,String> hashMap = new HashMap<>();


    /**
     * 进入聊天
     * @param callback
     */
    public void joinChat(ChatServer.Callback callback){
        // Does nothing, and calls no callback, when not joined. With a chat server already known
        // from the join reply, it connects at once; otherwise it fetches the chat config first.
        if (info != null){
            if (TextUtils.isEmpty(info.chat.srv)){
                getChatConfig(callback);
            }else {
                chatServer = new ChatServer(callback,info);
            }
        }
    }

    /**
     * 获取聊天配置
     * @param callback
     */
    private void getChatConfig(final ChatServer.Callback callback){
        // Unlike most requests here, this callback's results are delivered directly on the OkHttp
        // callback thread, not through mHandler.
        hashMap.clear();
        hashMap.put("join_id", info.join.id);
        hashMap.put("webinar_id", classId);
        hashMap.put("device_no", deviceId);
        VHAPI.post(Constant.GET_CHAT_CONFIG, Constant.GET_CHAT_CONFIG, hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("VHCLASS:getChatConfig",e.getMessage());
                callback.onConnectFailed("getChatConfig failed");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "joinClass onResponse " + resultStr);
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String msg = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                String data = jsonObject.optString("data");
                                if (code == 200){
                                    // message and chat are read from the top level of the reply,
                                    // not from inside data. They overwrite info before the
                                    // ChatServer is built from it.
                                    JSONObject messageObj = jsonObject.optJSONObject("message");
                                    info.message.srv = messageObj.optString("srv");
                                    info.message.token = messageObj.optString("token");

                                    JSONObject chatObj = jsonObject.optJSONObject("chat");
                                    info.chat.srv = chatObj.optString("srv");
                                    info.chat.publish_url = chatObj.optString("publish_url");
                                    chatServer = new ChatServer(callback,info);
                                }else {
                                    callback.onConnectFailed("getChatConfig failed");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onConnectFailed("getChatConfig Json Parse error");
                            }
                        } else {
                            callback.onConnectFailed("getChatConfig state error");
                        }
            }
        });
    }

    /**
     * 主动离开直播间
     */
    public void leaveClass(){
        // Clears the join flag, info and the listeners, disconnects both servers, and finally
        // drops the singleton. The static credentials, Context and Handler field remain for the
        // next getInstance.
        isJoin = false;
        if (info != null){
            info = null;
        }
        callbackList = null;
        if (messageServer !=null){
            messageServer.disconnect();
            messageServer = null;
        }
        if (chatServer !=null){
            chatServer.disconnect();
            chatServer = null;
        }
        instance = null;

    }

    /**
     * Result of getClassInfo: a standalone Webinar, separate from the shared info.
     */
    public interface ClassInfoCallback extends ErrorCallback{
        void onSuccess(ClassInfo.Webinar web);
    }

    /**
     * Used where success carries no data. Errors arrive through onError, inherited from
     * ErrorCallback.
     */
    public interface RequestCallback extends ErrorCallback{
        void onSuccess();
    }

    /**
     * Result of initVideoParams.
     */
    public interface InterstitialInfoCallback extends ErrorCallback{
        void onSuccess(InterstitialInfo info);
    }
    /**
     * Base for every callback here. code is either a VHAPI constant, a server JSON code, or an
     * HTTP status, depending on where the request failed.
     */
    public interface ErrorCallback {
        void onError(final int code, final String msg);
    }
    /**
     * Logs msg and forwards it. It tolerates a null callback and runs on whichever thread calls
     * it.
     */
    private void  sendError(final int code, final String msg, final ErrorCallback callback){
        Log.e("VHCLASS", msg);
        if (callback != null){
            callback.onError(code,msg);
        }
    }

    /**
     * 发送消息
     *
     * @param text
     * @param callback
     */
    public void sendChat(String text,RequestCallback callback){
       // Checks run in a fixed order: not joined (no info), left the class, class-wide ban,
       // personal ban. Example: with banchatall "1" and banchat "1", the caller gets CHAT_BAN_ALL.
       if (info == null) {
           sendError(VHAPI.ROOM_SDK_PARAMS_ERROR, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (!isJoin){
            sendError(VHAPI.ROOM_LEAVE, ROOM_LEAVE, callback);
            return;
        }

        if (info.banchatall.equals("1")) {
            sendError(VHAPI.CHAT_BAN_ALL, "讲师开启了全体禁言", callback);
            return;
        }

        if (info.join.banchat.equals("1")) {
            sendError(VHAPI.CHAT_BAN_SINGLE, "您已被讲师禁言", callback);
            return;
        }

        // The message is wrapped as {"text": ...}. This JSON string becomes the data form field.
        JSONObject data = new JSONObject();

        try {
            data.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Form fields token, event and data are posted straight to the chat publish URL taken from
        // the join or chat-config reply.
        FormBody body = new FormBody.Builder()
                .add("token", info.message.token)
                .add("event", "msg")
                .add("data", data.toString())
                .build();

        // This VHAPI.post overload takes a full URL and a prepared body, unlike the path-and-map
        // calls elsewhere.
        VHAPI.post(info.chat.publish_url, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("VHCLASS", "onFailure");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendError(VHAPI.REQUEST_ERROR, "request failed !", callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "onResponse" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String msg = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    callback.onSuccess();
                                } else {
                                    sendError(code, msg, callback);
                                }

                            } catch (JSONException e) {
                                sendError(VHAPI.REQUEST_JSON_ERROR, "Request Json Parse Exception", callback);
                                e.printStackTrace();
                            }
                        } 
                        else {
                            // An HTTP error passes the raw status code and reason phrase, not a
                            // VHAPI constant.
                            sendError(response.code(), response.message(), callback);
                        }
                    }
                });
            }
        });
    }



    public interface JSONCallback extends ErrorCallback {
        void onSuccess(String data);
    }


    /**
     * Last payload sent by dataReport, kept so that getDataReport can return it to subclasses or
     * package code.
     */
    protected JSONObject mDataReport;

    /**
     * Reads info without a null check, so it must run after joinClass has filled it. DataReport is
     * initialised with the class report URL, and the payload maps info fields to the short keys
     * the collector expects, then is recorded under code "1".
     */
    protected void dataReport(){
        DataReport.getInstance().init(mContext,info.webinar.report_url,"1.1","2");
        JSONObject data = new JSONObject();
        try {
            data.put("host",info.webinar.report_url);
            data.put("vfid",info.webinar.user_id);
            data.put("s",info.join.session_id);
            data.put("bu","2");
            data.put("uid",info.join.id);
            data.put("app_id", "");
            data.put("vid","");
            data.put("ndi","2");
            data.put("aid",info.webinar.aid);
            data.put("p",info.webinar.id);
            data.put("pf","5");
            data.put("biz_id",info.webinar.id);
            data.put("biz_role",info.join.role_type);

            // course_type goes in as a number, while the other values are strings.
            data.put("biz_des01",info.webinar.course_type);
            data.put("biz_des02","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataReport.getInstance().onCollection("1", data);
        mDataReport = data;
    }

    protected JSONObject getDataReport() {
        return mDataReport;
    }




    /**
     * 加载课堂聊天
     *
     */
    public void getChat(int count, final ChatServer.ChatRecordCallback callback) {
        // Null callback throws. Then come the not-joined check, a cap of 200 records, and the
        // left-class check, in that order. Example: count 201 yields CHAT_ERROR_RECORD_ITEM and no
        // request is sent.
        if (callback == null) {
            throw new IllegalArgumentException("ChatRecordCallback == null");
        }
        if (info == null) {
            sendError(VHAPI.ROOM_SDK_PARAMS_ERROR, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }
        if (count > 200) {
            sendError(VHAPI.CHAT_ERROR_RECORD_ITEM, "获取聊天历史不能超过200条", callback);
            return;
        }
        if (!isJoin){
            sendError(VHAPI.ROOM_LEAVE, ROOM_LEAVE, callback);
            return;
        }

        // Sends the latest count records by webinar id, join id and root token.
        hashMap.clear();
        hashMap.put("webinar_id", info.webinar.id);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("number", String.valueOf(count));
        VHAPI.post("webinar/chat", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendError(VHAPI.REQUEST_ERROR, "Request Failed", callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "webinar/chat onResponse" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String msg = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONArray array = jsonObject.optJSONArray("data");
                                    List<ChatServer.ChatInfo> messageList = new ArrayList<>();
                                    // Entries for which ChatServer.getMessageInfo returns null are
                                    // skipped, so the list can be shorter than the returned array.
                                    for (int i = 0; i < array.length(); i++) {
                                        ChatServer.ChatInfo chatInfo = ChatServer.getMessageInfo(array.optJSONObject(i), false);
                                        if (chatInfo != null) {
                                            messageList.add(chatInfo);
                                        }
                                    }
                                    // This endpoint is unpaged, so total and current page are
                                    // reported as 0.
                                    callback.onDataLoaded(0, 0, messageList);

                                } else {
                                    callback.onError(code, msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError(VHAPI.REQUEST_JSON_ERROR, e.getMessage());
                            }
                        } else {
                            callback.onError(response.code(), response.message());
                        }
                    }
                });
            }
        });

    }

    /**
     * 课堂聊天历史
     * @param page 页码数
     * @param size 每页加载条数
     * @param callback
     */
    public void getChatByPage(int page, int size, final ChatServer.ChatRecordCallback callback) {
        // Same checks as getChat, but the 200 cap applies to the page size. The page number is
        // sent as given.
        if (callback == null) {
            throw new IllegalArgumentException("ChatRecordCallback == null");
        }
        if (info == null) {
            sendError(VHAPI.ROOM_SDK_PARAMS_ERROR, ROOM_SDK_PARAMS_ERROR, callback);
            return;
        }

        if (size > 200) {
            sendError(VHAPI.CHAT_ERROR_RECORD_ITEM, "获取聊天历史单页不能超过200条", callback);
            return;
        }

        if (!isJoin){
            sendError(VHAPI.ROOM_LEAVE, ROOM_LEAVE, callback);
            return;
        }

        hashMap.clear();
        hashMap.put("webinar_id", info.webinar.id);
        hashMap.put("join_id", info.join.id);
        hashMap.put("token", info.token);
        hashMap.put("curr_page", String.valueOf(page));
        hashMap.put("page_size", String.valueOf(size));
        VHAPI.post("webinar/page-history-chat-data", "", hashMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendError(VHAPI.REQUEST_ERROR, "Request Failed", callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                Log.e("VHCLASS", "webinar/chat onResponse" + resultStr);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                String msg = jsonObject.optString("msg");
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    // The paged reply nests the list and its paging counters
                                    // inside data.
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    JSONArray array = dataObj.optJSONArray("list");
                                    int curr_page = dataObj.optInt("curr_page");
                                    int total_page = dataObj.optInt("total_page");
                                    List<ChatServer.ChatInfo> messageList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        ChatServer.ChatInfo chatInfo = ChatServer.getMessageInfo(array.optJSONObject(i), false);
                                        if (chatInfo != null) {
                                            messageList.add(chatInfo);
                                        }
                                    }

                                    // Arguments are total pages first, then the current page.
                                    // Example: data {"curr_page":2,"total_page":5} gives
                                    // onDataLoaded(5, 2, list).
                                    callback.onDataLoaded(total_page, curr_page, messageList);

                                } else {
                                    callback.onError(code, msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError(VHAPI.REQUEST_JSON_ERROR, e.getMessage());
                            }
                        } else {
                            callback.onError(response.code(), response.message());
                        }
                    }
                });
            }
        });

    }

    /**
     * 举手
     */
    public void hand(final RequestCallback callback){
        // getIsHand dereferences info, so this must follow a successful join. When hands are not
        // allowed, onError runs synchronously and nothing is sent.
        if(!getInstance().getIsHand()){
            callback.onError(VHAPI.ROOM_LIVE_UNHAND_ERROR,ROOM_LIVE_UNHAND_ERROR);
            return;
        }
        // Command payload {"type":"*hand","userID":{join_id,nick_name}}. It is sent as the msg
        // form field with event "cmd" and the message token.
        JSONObject params = new JSONObject();
        try {
            params.put("type","*hand");
            JSONObject user = new JSONObject();
            user.put("join_id",info.join.id);
            user.put("nick_name",info.join.nick_name);
            params.put("userID",user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("event","cmd");
        map.put("token",info.message.token);
        map.put("msg",params.toString());
        VHAPI.post("webinar/sendmsg", "", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null){
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null){
                            return;
                        }
                        // Success requires HTTP 200 and JSON code 200, and is delivered on the
                        // main thread.
                        if (response.code() ==200){
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                if (code == 200){
                                    callback.onSuccess();
                                }else {
                                    callback.onError(code,msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(VHAPI.REQUEST_JSON_ERROR,e.getMessage());
                            }
                        }else {
                            callback.onError(response.code(),response.message());
                        }
                    }
                });

            }
        });

    }

    /**
     * 拒绝连麦
     */
    public void sendRefuseCmd(final RequestCallback callback){
        // Only valid after a mic invitation set isAllowMic. Without one,
        // onError(ROOM_LIVE_INVITE_ERROR) runs synchronously.
        if(!getInstance().isAllowMic()){
            callback.onError(VHAPI.ROOM_LIVE_INVITE_ERROR,ROOM_LIVE_INVITE_ERROR);
            return;
        }
        // Refusal payload carries the user id twice (id and userID.join_id), refusetype "1" and
        // the user's role.
        JSONObject params = new JSONObject();
        try {
            params.put("type","*operate_callback");
            params.put("id",info.join.id);
            JSONObject user = new JSONObject();
            user.put("join_id",info.join.id);
            user.put("nick_name",info.join.nick_name);
            params.put("userID",user);
            params.put("refusetype","1");
            params.put("role",info.join.role_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("event","cmd");
        map.put("token",info.message.token);
        map.put("msg",params.toString());
        VHAPI.post("webinar/sendmsg", "", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read only to consume it. Success is judged by HTTP status alone, and
                // the JSON code is not inspected.
                response.body().string();
                if (callback == null){
                    return;
                }
                if (response.code() ==200){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(response.code(),response.message());
                        }
                    });
                }
            }
        });

    }


    /**
     * 答题--提交问题
     *
     * @param problemID 问题ID
     * @param answer    选项
     * @param callback
     */
    public void submitQuestionAnswer(String problemID, String answer, final RequestCallback callback) {

        // Reads info without a null check, so it must follow a successful join. Answer and
        // question id are sent with the root token.
        HashMap<String, String> map = new HashMap<>();
        map.put("webinar_id", info.webinar.id);
        map.put("join_id", info.join.id);
        map.put("ques_id", problemID);
        map.put("token", info.token);
        map.put("answer", answer);
        VHAPI.post(Constant.POST_CLASS_SUBMIT_ANSWER, "", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is closed unread to release the connection. Like sendRefuseCmd, the
                // result depends only on the HTTP status.
                response.body().close();
                if (callback == null) {
                    return;
                }
                if (response.code() == 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(response.code(), response.message());
                        }
                    });
                }

            }
        });

    }

    /**
     * 插播视频接口 ---初始化视频播放的必要参数
     *
     * @param callback
     */
    public void initVideoParams(final InterstitialInfoCallback callback) {
        // Throws IllegalArgumentException when not joined, rather than reporting through the
        // callback. The join id is sent as uniq_account_id.
        HashMap<String, String> map = new HashMap<>();
        if (info != null) {
            map.put("uniq_account_id",info.join.id);
        }else {
            throw new IllegalArgumentException("init classInfo first!");
        }

        VHAPI.post("interstitial/init-video-preview-params", "", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                // data is read before the code check, but it is used only on
                                // success. Its token, account_id and app_id fill the returned
                                // InterstitialInfo.
                                JSONObject datalObj = jsonObject.optJSONObject("data");
                                if (code == 200) {
                                    InterstitialInfo interstitialInfo = new InterstitialInfo();
                                    interstitialInfo.token = datalObj.optString("token");
                                    interstitialInfo.account_id = datalObj.optString("account_id");
                                    interstitialInfo.app_id = datalObj.optString("app_id");
                                    callback.onSuccess(interstitialInfo);
                                } else {
                                    callback.onError(code, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(VHAPI.REQUEST_ERROR, e.getMessage());
                            }
                        } else {
                            callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                        }
                    }
                });

            }
        });
    }

    /**
     * 获取聊天用户信息
     *
     * @param join_id
     * @param callback
     */
    public void getUserInfo(String join_id, final JSONCallback callback) {
        // Uses the classId saved by the last joinClass call. The target participant is given
        // explicitly as join_id.
        HashMap<String, String> map = new HashMap<>();
        map.put("webinar_id", classId);
        map.put("join_id", join_id);
        VHAPI.post("room/getuserinfo", "", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                if (code == 200) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    // The data object is handed over as a raw JSON string, leaving
                                    // parsing to the caller.
                                    callback.onSuccess(dataObj.toString());
                                } else {
                                    callback.onError(code, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(VHAPI.REQUEST_JSON_ERROR, e.getMessage());
                            }
                        } else {
                            callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                        }
                    }
                });

            }
        });

    }

    /**
     * Same shape as getUserInfo but adds the root token, so it needs a joined class. info is
     * dereferenced before the request.
     */
    public void getRecordClassInfo(String join_id, final JSONCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("webinar_id", classId);
        map.put("join_id", join_id);
        map.put("token", info.token);
        VHAPI.post("webinar/class-info-record", "", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String resultStr = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                if (code == 200) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    callback.onSuccess(dataObj.toString());
                                } else {
                                    callback.onError(code, msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onError(VHAPI.REQUEST_JSON_ERROR, e.getMessage());
                            }
                        } else {
                            callback.onError(VHAPI.REQUEST_ERROR, "Request Failed");
                        }
                    }
                });

            }
        });
    }


    /**
     * Returns an empty string rather than null when not joined.
     */
    public String getDocMode() {
        if (info != null) {
            return info.doc.doc_mode;
        }
        return "";
    }

    /**
     * Builds a synthetic document message from the document state captured at join time. It
     * returns null when not joined, when there is no current file (empty or the literal "null"),
     * or when no doc server is known.
     */
    public MessageServer.MsgInfo getDefaultDocument() {
        if (info == null || TextUtils.isEmpty(info.doc.curr_file) || "null".equals(info.doc.curr_file) || TextUtils.isEmpty(info.doc.srv)) {
            return null;
        }
        String pptImgUrl = String.format(imgUrlFormat, info.doc.srv, info.doc.curr_file, info.doc.curr_page);
        MessageServer.MsgInfo msgInfo = new MessageServer.MsgInfo();
        msgInfo.doc = info.doc.curr_file;
        // curr_page is kept as a string in ClassInfo. A non-numeric value makes parseInt throw
        // NumberFormatException to the caller.
        msgInfo.page = Integer.parseInt(info.doc.curr_page);
        msgInfo.pptUrl = pptImgUrl;
        msgInfo.event = 6;
        return msgInfo;
    }

}
