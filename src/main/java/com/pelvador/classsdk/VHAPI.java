/*
 * Sends signed form POSTs to the class platform through one shared OkHttp client. post adds
 * app_key and a millisecond signed_at to the caller's map. getParam signs the sorted pairs with
 * the app secret, getRequestBody turns the map into a form body, and the call is enqueued so the
 * callback runs asynchronously. The class also defines numeric error and event codes.
 */
package com.pelvador.classsdk;

import android.util.Log;

import com.pelvador.classsdk.utils.Md5Encode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

final public class VHAPI {

    static OkHttpClient mOkHttpClient;

    /**
     * The caller's map is changed in place: app_key, signed_at and sign stay in it afterwards. A
     * reused map therefore puts its previous sign into the next signature text. The from argument
     * is not read.
     */
    protected static void post(String path, String from, HashMap<String, String> params, Callback callback) {
        String url = Constant.BASE_URL + path;
        params.put("app_key", VHClass.APPKEY);
        params.put("signed_at", String.valueOf(System.currentTimeMillis()));
        HashMap<String, String> data = getParam(params);
        RequestBody body = getRequestBody(data);
        post(url, body, callback);
    }

    private static HashMap<String, String> getParam(HashMap<String, String> params) {
        // 防重放--客户端公共参数
        Object[] key = params.keySet().toArray();
        // Sorting makes the signature text independent of HashMap order. Example: {b=2, a=1} gives
        // text "a1b2", and sign = MD5(secret + "a1b2" + secret).
        Arrays.sort(key);
        String text = "";
        for (int i = 0; i < key.length; i++) {
            text += key[i] + params.get(key[i]);
        }
        String sign = Md5Encode.getMD5(VHClass.APPSECRET + text + VHClass.APPSECRET);
        params.put("sign", sign);
        Log.e(Constant.TAG, "param:" + Arrays.toString(key));
        return params;

    }

    private static RequestBody getRequestBody(HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        return builder.build();
    }

    protected static void post(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // enqueue runs the request on OkHttp's dispatcher threads, so the callback fires off the
        // calling thread.
        getOkHttpClient().newCall(request).enqueue(callback);
    }

    public static final int REQUEST_ERROR = -1;
    public static final int REQUEST_JSON_ERROR = -2;
    public static final int REQUEST_TIME_OUT = -3;

    public static final int CHAT_BAN_ALL = 50;
    public static final int CHAT_BAN_SINGLE = 51;
    public static final int CHAT_ERROR_RECORD_ITEM = 52;
    public static final int ROOM_KICKOUT = 53;
    public static final int ROOM_LEAVE = 54;
    public static final int ROOM_SDK_INITIALIZED_ERROR = 10;
    public static final int ROOM_SDK_STATUS_ERROR = 11;
    public static final int ROOM_SDK_PARAMS_ERROR = 12;
    public static final int ROOM_LIVE_INVITE_ERROR = 55;
    public static final int ROOM_LIVE_UNHAND_ERROR = 56;


    public static OkHttpClient getOkHttpClient() {
        // Created on the first call and reused for every later request. Only the connect timeout
        // differs from OkHttp's defaults, at 3 seconds.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

}
