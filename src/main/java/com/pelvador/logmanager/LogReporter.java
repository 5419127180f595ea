/*
 * Reports analytics events as a GET request carrying an encoded JSON token, using an integer
 * business unit and key prefixes. init picks the prefix from bu and captures device details.
 * onCollection prefixes the key, toJsonString builds and encodes the payload, and report builds
 * the URL and queues the request. The field defaults (the HOST constant, PAAS, prefix "28", debug
 * on) apply to reports made before or without init.
 */
package com.pelvador.logmanager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogReporter {
    public static final String TAG = LogReporter.class.getName();
    /**
     * bu is formatted with %d, so mBu goes in as a number.
     */
    public static final String hostFormat = "%s?k=%s&id=%s&s=%s&bu=%d&token=%s";
    public static final int PLANTFORM_APP = 1;
    /**
     * mPlantform stays PLANTFORM_SDK, so payloads carry pf 5.
     */
    public static final int PLANTFORM_SDK = 5;
    public static final int UNIT_SAAS = 0;
    public static final int UNIT_PAAS = 1;
    public static final int UNIT_CLASS = 2;

    public static final String HOST = "https://pingback.example/msdk.gif";
    /**
     * Event suffixes; onCollection adds keyHead, so with PAAS "2001" is sent as "282001".
     */
    public static final String LOG_EVENT_INITSDK = "2001";
    public static final String LOG_EVENT_INITLSS_PUSH = "2002";//直播推流
    public static final String LOG_EVENT_INITLSS_WATCH = "2003";//直播拉流
    public static final String LOG_EVENT_INITVOD = "2004";//点播
    public static final String LOG_EVENT_INITOPS = "2005";
    public static final String LOG_EVENT_INITIM = "2006";
    public static final String LOG_EVENT_INITILSS = "2007";
    public static final String LOG_EVENT_SETUSERID = "2008";
    /**
     * These two keys are sent without a prefix.
     */
    public static final String LOG_ERROR_NET = "-1";
    public static final String LOG_ERROR_EXCEPTION = "-2";

    /**
     * Starts true, so test=1 is appended to every report until setDebug(false).
     */
    private boolean debugMode = true;
    private String mHost = HOST;
    private String mVersion;

    private int mBu = UNIT_PAAS;//区分saas/paas
    private String keyHead = "28";//上报 key 的前缀
    private int mPlantform = PLANTFORM_SDK;//区分组件 默认sdk
    private String mError;

    private String mAppId;
    private String mUserId;

    private String mOS;
    private String mCN;
    private String mIMEI;
    private String mPhone;


    public void setUserid(String userid) {
        mUserId = userid;
    }

    public void setErr(String err) {
        mError = err;
    }

    public void setDebug(boolean debug) {
        debugMode = debug;
    }

    private static LogReporter mInstance;

    public static LogReporter getInstance() {
        if (mInstance == null)
            mInstance = new LogReporter();
        return mInstance;
    }

    public void init(Context context,
                     String host,
                     String version,
                     int bu,
                     String appid,
                     String userid) {
        // An empty or null host keeps the current host, which starts as HOST.
        if (!TextUtils.isEmpty(host)) {
            mHost = host;
        }
        mVersion = version;
        mBu = bu;
        // A bu other than 0, 1 or 2 keeps the previous keyHead but is still sent as bu.
        switch (mBu) {
            case UNIT_CLASS:
                keyHead = "50";
                break;
            case UNIT_PAAS:
                keyHead = "28";
                break;
            case UNIT_SAAS:
                keyHead = "29";

                break;
        }
        mAppId = appid;
        mUserId = userid;
        mPhone = Build.MANUFACTURER + Build.MODEL;
        mOS = "android " + LogTool.getSystemVersion();
        mCN = LogTool.getNetworkType(context);
        // Device values are taken once here and reused for every later report.
        mIMEI = LogTool.getIMEI(context);
    }


    private String toJsonString(boolean isSuccess, JSONObject json) throws JSONException {
        if (json == null) {
            json = new JSONObject();
        }
        json.put("cv", mVersion);
        json.put("dt", mPhone);
        json.put("os", mOS);
        json.put("cn", mCN);
        json.put("imei", mIMEI);
        json.put("pf", mPlantform);
        // Unlike DataReport, these are always put: a null value makes org.json drop the key, while
        // an empty string is sent as is.
        json.put("app_id", mAppId);
        json.put("uid", mUserId);

        // err is added only for failures, and it is dropped when setErr was never called.
        if (!isSuccess) {
            json.put("err", mError);
        }

        String collectionStr = json.toString();
        return URLEncoder.encode(new String(Base64.encode(collectionStr.getBytes(), Base64.NO_WRAP)));
    }

    /**
     * @param k         数据统计的key
     * @param isSuccess 是否请求成功
     * @param json      成功反参的message.data
     */
    public void onCollection(String k, String pid, boolean isSuccess, final JSONObject json) {
        try {
            // E.g. with SAAS, "2004" becomes "292004", while "-1" stays "-1"; a key passed in
            // already prefixed is prefixed again.
            if (!LOG_ERROR_NET.equals(k) && !LOG_ERROR_EXCEPTION.equals(k)) {
                k = keyHead + k;
            }
            String tokenBtoa = toJsonString(isSuccess, json);

            report(k, pid, tokenBtoa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCollection(String k, boolean isSuccess, final JSONObject json) {
        // Both shorter overloads pass a null pid, so report generates a random one.
        onCollection(k, null, isSuccess, json);
    }

    public void onCollection(String k, final JSONObject json) {
        onCollection(k, null, true, json);
    }


    private void report(String k, String pid, String token) {
        // An empty or "null" pid becomes a random number below 9999999 followed by the current
        // millis.
        if (TextUtils.isEmpty(pid) || pid.equals("null")) {
            Random random = new Random();
            pid = "" + random.nextInt(9999999) + System.currentTimeMillis();
        }
        // Query order: host, key, "Android" plus millis as id, pid as s, bu, token.
        String finalApi = String.format(hostFormat,
                mHost,
                k,
                "Android" + System.currentTimeMillis(),
                pid, mBu,
                token);
        if (debugMode) {
            finalApi = finalApi + "&test=1";
        }
        Request request = new Request.Builder()
                .url(finalApi)
                .get()
                .build();

        // A new client is built for each report, and the response is closed unread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }
}
