/*
 * Connects a player to a DispatchSwitch. It holds the dispatch URL, fallback addresses, resolution
 * and stream type, starts and stops the switch, and answers the switch's delegate callbacks. When
 * the switch asks for dispatch data, it hands back the body fetched from the given URL, or the
 * fallback addresses. A chosen URL, resolution info and play events are forwarded to the
 * DispatchListener. onStart(urls, cdn) supplies the addresses that later starts by resolution or
 * resume reuse, and release must be the last call.
 */
package com.pelvador.player;

import android.text.TextUtils;
import android.util.Log;

import com.pelvador.dispatchswitch.DispatchSwitch;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocalDispatch implements DispatchSwitch.DispatchSwitchDelegate {
    private static final String TAG = "LocalDispatch";
    private DispatchListener dispatchListener;
    /**
     * Created in the constructor and set to null by release, so release must be the last call that
     * uses the switch.
     */
    private DispatchSwitch mDispatchSwitch = null;
    public String mDispatchURL = "";
    public String mDefaultURLS = "";
    public String mCurrentDPI = "same";
    public String mCurrentStreamType = "rtmp_url";

    /**
     * Fixed at 10 and only read by the switch through GetBufferTimeSec.
     */
    private int mBufferSeconds = 10;


    public LocalDispatch() {
        mDispatchSwitch = new DispatchSwitch();
        mDispatchSwitch.SetDelegate(this);
    }

    public void setDispatchListener(DispatchListener listener) {
        dispatchListener = listener;
    }


    /**
     * 设置切换信息
     *
     * @param urls 调度地址
     * @param cdn  默认地址
     */
    public void onStart(String urls, String cdn) {
        // New addresses clear the old state first; the switch is started in either case.
        if (mDispatchURL != urls) {
            reSet();
            mDispatchURL = urls;
            mDefaultURLS = cdn;
        }
        onStart();
    }

    /**
     * @param dpi 分辨率
     */
    public void onStart(String dpi) {
        mCurrentDPI = dpi;
        onStart();
    }

    public void onStart() {
        Log.e(TAG, "onStart:mCurrentDPI=" + mCurrentDPI);
        // For "916crop" the switch is first set to the no-switch original-resolution model.
        if (mCurrentDPI.equals("916crop")) {
            mDispatchSwitch.Init(DispatchSwitch.PelvaDorDispatchSwitchModel.kPelvaDorNoSwitchOriginalResolutionModel.getValue());
        }
        mDispatchSwitch.Start(mCurrentDPI, mCurrentStreamType);
    }

    public void stop() {
        mDispatchSwitch.Stop();
    }

    /**
     * 重置
     * 须调用onStart（url,String）; 否则无法播放
     */
    public void reSet() {
        // With both addresses cleared, resumeAble is false, so a resume does nothing until
        // onStart(urls, cdn) is called again.
        mDefaultURLS = "";
        mDispatchURL = "";
        mDispatchSwitch.Reset();
    }

    public void release() {
        reSet();
        mDispatchSwitch.DeleteDispatchSwitch();
        mDispatchSwitch = null;
    }

    public void setPlayEvent(int playFirstFrame, String type) {
        mDispatchSwitch.SetPlayEvent(playFirstFrame, type);
    }


    @Override
    public void OnStartWithUrl(String url, String dpi) {
        mCurrentDPI = dpi;
        sendEvent(-260, dpi, url);
    }

    @Override
    public void OnDispatchWithUrl(String url) {
        // getDispatchURL blocks on network I/O on the thread that the switch calls this from.
        String realURLs = getDispatchURL(url, mDefaultURLS);
        mDispatchSwitch.SetDispatchData(realURLs);
    }

    @Override
    public void OnStopPlay() {
        if (dispatchListener != null)
            dispatchListener.onStop();
    }

    @Override
    public void OnSupportResolutions(String dpi) {
        sendEvent(-261, dpi, "");
    }

    @Override
    public void OnPlayEvent(int event, String msg) {
        if (dispatchListener != null)
            dispatchListener.onEvent(event, msg, "");
    }

    @Override
    public String GetDefaultPlayUrls() {
        // Empty: fallback addresses reach the switch only through getDispatchURL.
        return "";
    }

    @Override
    public int GetBufferTimeSec() {
        return mBufferSeconds;
    }

    private void sendEvent(int type, String msg, String url) {
        if (dispatchListener != null) {
            dispatchListener.onEvent(type, msg, url);
        }
    }


    public void pushMsgInfo() {
        mDispatchSwitch.PushMsgInfo();
    }

    @Override
    public String GetDispatchUrl() {
        return mDispatchURL;
    }

    /**
     * 网络获取当前url地址,失败则用默认地址
     */
    private String getDispatchURL(String url, String defaultUrl) {
        HttpURLConnection conn = null;
        try {
            // The lines of a 200 response are joined without breaks, so lines a and b give ab; any
            // other code or any exception returns defaultUrl.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.connect();
            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return defaultUrl;
    }


    public boolean resumeAble() {
        return !TextUtils.isEmpty(mDispatchURL);
    }
}
