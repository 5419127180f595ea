/*
 * Joins a class RTC room with the mic token from the shared class info and reports mic and mute
 * changes to the server. The constructor joins the room as its last step. publish and unpublish
 * first call the superclass and then post the new mic status. isPub changes only after an HTTP 200
 * reply, and it decides whether the next status request is sent at all. muteVideo and muteAudio
 * share one request path, and its result reaches the caller on the main thread.
 */
package com.pelvador.classsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvador.logmanager.LogReporter;
import com.pelvador.rtc.PelvadorRTC;
import com.pelvador.vhallrtc.client.Room;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动小班课相关功能
 *
 */

public class WatchRTC extends PelvadorRTC{

    public static final String CAMERA_AUDIO="1",CAMERA_VIDEO="2";

    /**
     * Values sent as the "status" parameter; a 200 reply to UP sets isPub and a 200 reply to DOWN
     * clears it.
     */
    public static final String VHCLASS_RTC_MIC_UP="1";
    public static final String VHCLASS_RTC_MIC_DOWN="2";

    private ClassInfo info;

    private Handler mHandler;

    /**
     * volatile because the response callback writes it, while updateMicStatus may read it on
     * another thread.
     */
    public volatile boolean isPub =false;

    /**
     *
     * @param context
     * @param mListener  房间的相关回调
     */
    public WatchRTC(Context context, Room.RoomDelegate mListener) {

        super(context, true);
        // A null context is rejected with IllegalArgumentException, but only after it has been
        // passed to the superclass constructor.
        if(context==null){
            throw new IllegalArgumentException(" context == null");
        }
        setListener(mListener);
        mHandler=new Handler(Looper.getMainLooper());
        // The info read here is used by every request below, so VHClass must hold class info
        // before this object is built.
        info= VHClass.getInstance().getInfo();
        setDataReport(VHClass.getInstance().getDataReport());
        enterRoom();

    }

    /**
     * join rtc room
     * 加入rtc房间
     *
     */

    protected void enterRoom(){

        // With no info or an empty mic token, nothing joins and no error is raised.
        if(info!=null&&!TextUtils.isEmpty(info.mic_token)){
            super.enterRoom(info.mic_token,"class_user");
            LogReporter.getInstance().onCollection("2004",null);
        }

    }

    /**
     *
     * start push stream
     * 开始推流
     *
     */
    @Override
    public void publish() {
        super.publish();
        updateMicStatus(VHCLASS_RTC_MIC_UP,null);
    }

    /**
     *
     * 停止推流
     */
    @Override
    public void unpublish() {
        super.unpublish();
        updateMicStatus(VHCLASS_RTC_MIC_DOWN,null);
    }

    /**
     *
     * @param status control mic
     *                      开启关闭麦克风
     * @param lr
     */
    private void updateMicStatus(final String status, final VHClass.RequestCallback lr){

        // 是否能够切换状态
        if (status.equals(VHCLASS_RTC_MIC_UP)){
            // Skips the request when the local flag already matches, so a second publish after a
            // confirmed one sends nothing.
            if(isPub){
                return;
            }
        }else{
            if(!isPub){
                return;
            }
        }
        HashMap<String,String> params=new HashMap<>();
        // Both webinar and join must be present in info or this throws NullPointerException.
        params.put("webinar_id",info.webinar.id);
        params.put("join_id",info.join.id);
        params.put("status",status);
        params.put("token",info.token);
        params.put("target_id",info.join.id);
        VHAPI.post("webinar/switch-mics", "",params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("VHCLASS","requestMicsStatus onFailure ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so the body can be read only once.
                Log.e("VHCLASS","requestMicsStatus  onResponse "+response.body().string()+"code"+response.code()+" status"+status);
                if(response.code()==200){
                    if(status.equals(VHCLASS_RTC_MIC_UP)){
                        isPub=true;
                    }else{
                        isPub=false;
                    }
                }

            }
        });

    }

    public static final int CAMERA_DEVICE_OPEN=0,CAMERA_DEVICE_CLOSE=1;

    /**
     *
     * switch mute video face
     * 打开，关闭视频画面
     *
     */
    public void muteVideo(int status, String uid, final VHClass.RequestCallback callback) {
       muteAV(1,status,uid,callback);
    }
    /**
     *
     * 打开，关闭音频
     *
     */
    public void muteAudio(int status, String uid, final VHClass.RequestCallback callback){
        muteAV(0,status,uid,callback);
    }
    /**
     *
     * 通用的接口请求方式
     */
    private void muteAV(int type, final int status, String uid, final VHClass.RequestCallback callback){
        // type 1 selects the video endpoint; any other value selects the audio one.
        String api=type==1?"webinar/frame":"webinar/quiet";
        HashMap<String,String> params=new HashMap<>();
        params.put("webinar_id",info.webinar.id);
        params.put("join_id",info.join.id);
        params.put("token",info.token);
        params.put("target_id",uid);
        // The int is sent as text, so status 1 becomes "1".
        params.put("status",""+status);
        VHAPI.post(api, "",params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // callback is used without a null check and must not be null.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(VHAPI.REQUEST_ERROR,e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on the callback thread, before the result is handed to
                // the main thread.
                final String reStr=response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any HTTP status other than 200 reaches onError with that status.
                        if(response.code()==200){
                            JSONObject jsonObject= null;
                            try {
                                jsonObject = new JSONObject(reStr);
                                // optInt yields 0 when "code" is absent, so such a reply reaches
                                // onError with 0 and the "msg" text.
                                int returnCode=jsonObject.optInt("code");
                                String msg=jsonObject.optString("msg");
                                if(returnCode==200){
                                    callback.onSuccess();
                                }else{
                                    callback.onError(returnCode,msg);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(VHAPI.REQUEST_JSON_ERROR,e.getMessage());
                            }

                        }else{
                            callback.onError(response.code(),response.message());
                        }
                    }
                });

            }
        });
    }

}
