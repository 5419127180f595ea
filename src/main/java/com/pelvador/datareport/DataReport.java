/*
 * Sends analytics events as fire-and-forget HTTP GET requests. init is called once on the shared
 * instance: it stores the host, version, business unit and ids, and captures device details
 * (manufacturer and model, OS version, network type, IMEI). Each onCollection call has
 * createInnerDataJson merge those details into its JSON and encode it, and onReport puts that
 * token into a URL built from hostFormat. Setters for err, appId, user id and debug take effect on
 * later reports.
 */
package com.pelvador.datareport;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvador.datareport.Utils.OkHttpUtils;
import com.pelvador.datareport.Utils.SystemTool;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计上报
 */
public final class DataReport {
    public static final String TAG = DataReport.class.getName();
    /**
     * Filled in order with the host, the key, an id of "Android" plus the current millis, the
     * caller's id as s, bu, and the encoded token; e.g. host "h", key "k1", id "7", bu "1" gives
     * h?k=k1&id=Android<millis>&s=7&bu=1&token=...
     */
    public static final String hostFormat = "%s?k=%s&id=%s&s=%s&bu=%s&token=%s";


    private String host;
    private String bu;
    private String mVersion;
    private Context context;

    private String os;
    private String cn;
    private String imei;
    private String mPhone;
    private String err;
    /**
     * Compared with bu in init; only PAAS triggers the missing app id check.
     */
    public static final String PAAS = "1";
    public static final String SAAS = "0";
    private String pf = "5";
    private String appId;
    private String third_party_user_id;
    private boolean debug = false;
    private boolean isShow = false;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setThird_party_user_id(String third_party_user_id) {
        this.third_party_user_id = third_party_user_id;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private static DataReport mInstance;

    /**
     * Created on the first call and reused afterwards, so all callers share one configuration.
     */
    public static DataReport getInstance() {
        if (mInstance == null)
            mInstance = new DataReport();
        return mInstance;
    }

    public void init(Context context, String host, String version, String bu) {
        // With empty appId and userId, app_id is left out of payloads and uid falls back to the
        // IMEI.
        init(context, host, version, bu, "", "");
    }
    public void showLog(boolean hasLog) {
        isShow = hasLog;
    }

    public void init(Context context, String host, String version, String bu, String appId, String userId) {
        this.context = context;
        this.host = host;
        this.bu = bu;
        this.appId = appId;
        this.third_party_user_id = userId;
        // bu must not be null here. A PAAS setup without appId only logs an error; init still
        // completes.
        if (bu.equals(PAAS)){
            if (TextUtils.isEmpty(appId)){
                Log.e(TAG," appid = null !!!!!!!");
            }
        }
        if (TextUtils.isEmpty(userId)) {
            this.third_party_user_id = SystemTool.getIMEI(context);
        }
        this.mPhone = Build.MANUFACTURER + Build.MODEL;
        this.mVersion = version;
        this.os = "android " + SystemTool.getSystemVersion();
        this.cn = SystemTool.getNetworkType(context);
        this.imei = SystemTool.getIMEI(context);
        if (isShow){
            Log.e(TAG, "version = " + version + " mPhone = " + mPhone + " host = " + host + " os = " + os + " cn = " + cn + " imei = " + imei);
        }
    }

    private void onReport(String k, String id, final String json) {
        // A missing id, or the text "null", is replaced by a random number below 9999999 followed
        // by the current millis, e.g. 42 and 1000 give "421000".
        if (TextUtils.isEmpty(id) || id.equals("null")) {
            Random random = new Random();
            id = "" + random.nextInt(9999999) + System.currentTimeMillis();
        }
        String finalApi = String.format(hostFormat, host, k,
                "Android" + System.currentTimeMillis(), id, bu, json);
        if (debug) {
            // Debug reports carry test=1 in addition to the normal query.
            finalApi = finalApi + "&test=1";
        }
        Request request = new Request.Builder()
                .url(finalApi)
                .get()
                .build();


        Call call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Failures are ignored and the body is never read; closing releases the
                // connection.
                response.close();
            }
        });
    }

    /**
     * @param k         数据统计的key
     * @param isSuccess 是否请求成功
     * @param json      成功反参的message.data
     */
    public void onCollection(String k, boolean isSuccess, final JSONObject json) {
        try {
            // The key is sent as given, with no prefix.
            onReport(k, null, createInnerDataJson(isSuccess,json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCollection(String k, final JSONObject json){
        try {
            // isSuccess is true here, so err is never added.
            onReport(k, null, createInnerDataJson(true,json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param k         数据统计的key
     * @param session_id 直播时的session_id
     * @param isSuccess 是否请求成功
     * @param json      成功反参的message.data
     */
    public void onCollection(String k, String session_id, boolean isSuccess, final JSONObject json) {
        try {
            onReport(k, session_id, createInnerDataJson(isSuccess,json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the caller's JSONObject, or into a new one when null; keys with the same names
     * are overwritten by these values.
     */
    private String createInnerDataJson(boolean isSuccess ,JSONObject json) throws JSONException {
        if (json == null) {
            json = new JSONObject();
        }
        json.put("cv", mVersion);
        json.put("dt", mPhone);
        json.put("os", os);
        json.put("cn", cn);
        json.put("imei", imei);
        json.put("pf", pf);
        if(!isSuccess){
            // Only failures carry err; if setErr was never called err is null, and org.json
            // removes the key instead of storing null.
            json.put("err", err);
        }
        // app_id and uid are left out when empty or null.
        if (!TextUtils.isEmpty(appId)) {
            json.put("app_id", appId);
        }
        if (!TextUtils.isEmpty(this.third_party_user_id)) {
            json.put("uid", this.third_party_user_id);
        }
        String collectionStr = json.toString();
        if (isShow){
            Log.e(TAG,"collectionStr = " + collectionStr);
        }
        // NO_WRAP keeps line breaks out of the Base64 token that goes into the URL, and URL
        // encoding keeps its '+', '/' and '=' intact in the query. getBytes uses the platform
        // default charset.
        return URLEncoder.encode(new String(Base64.encode(collectionStr.getBytes(), Base64.NO_WRAP)));
    }
}
