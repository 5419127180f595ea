/*
 * Stand-in for the native CDN dispatch switch (a device library that can't be had here).
 * Start asks the delegate for the dispatch data on a worker thread (OnDispatchWithUrl with
 * GetDispatchUrl), and SetDispatchData picks from it the url for the stream type and resolution:
 *   {"rtmp_url": {"same": "rtmp://...", "480p": "rtmp://..."}, "hls_domainname": {"same": "http://..."}}
 * ("same" is the original resolution; an unknown resolution falls back to it). It reports the
 * resolutions it has (OnSupportResolutions, joined by ',') and then OnStartWithUrl(url, dpi).
 * Data it can't use is reported as play event 3. Player events given to SetPlayEvent come back
 * through OnPlayEvent; the real switch would also change CDN on errors, this one doesn't.
 */
package com.pelvador.dispatchswitch;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class DispatchSwitch {
    private static final String TAG = "DispatchSwitch";
    private static final String ORIGINAL = "same";

    public enum PelvaDorDispatchSwitchModel {
        kPelvaDorSwitchModel(0),
        kPelvaDorNoSwitchOriginalResolutionModel(1);

        private final int value;

        PelvaDorDispatchSwitchModel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface DispatchSwitchDelegate {
        void OnStartWithUrl(String url, String dpi);

        void OnDispatchWithUrl(String url);

        void OnStopPlay();

        void OnSupportResolutions(String dpi);

        void OnPlayEvent(int event, String msg);

        String GetDefaultPlayUrls();

        int GetBufferTimeSec();

        String GetDispatchUrl();
    }

    private DispatchSwitchDelegate delegate;
    private int model = PelvaDorDispatchSwitchModel.kPelvaDorSwitchModel.getValue();
    private volatile boolean started = false;
    private String dpi = ORIGINAL;
    private String streamType = "";

    public void SetDelegate(DispatchSwitchDelegate delegate) {
        this.delegate = delegate;
    }

    public void Init(int model) {
        this.model = model;
    }

    public void Start(String dpi, String streamType) {
        this.dpi = dpi;
        this.streamType = streamType;
        started = true;
        final DispatchSwitchDelegate current = delegate;
        new Thread("DispatchSwitch") {
            @Override
            public void run() {
                current.OnDispatchWithUrl(current.GetDispatchUrl());
            }
        }.start();
    }

    public void SetDispatchData(String data) {
        DispatchSwitchDelegate current = delegate;
        if (!started || current == null) {
            return;
        }
        JSONObject urls = null;
        try {
            urls = new JSONObject(TextUtils.isEmpty(data) ? current.GetDefaultPlayUrls() : data).optJSONObject(streamType);
        } catch (JSONException e) {
            Log.e(TAG, "dispatch data:" + data);
        }
        if (urls == null || urls.length() == 0) {
            current.OnPlayEvent(3, "no " + streamType + " in dispatch data");
            return;
        }
        String chosen = model == PelvaDorDispatchSwitchModel.kPelvaDorNoSwitchOriginalResolutionModel.getValue() || !urls.has(dpi) ? ORIGINAL : dpi;
        if (!urls.has(chosen)) {
            chosen = urls.keys().next();
        }
        StringBuilder resolutions = new StringBuilder();
        for (Iterator<String> keys = urls.keys(); keys.hasNext(); ) {
            resolutions.append(resolutions.length() > 0 ? "," : "").append(keys.next());
        }
        current.OnSupportResolutions(resolutions.toString());
        current.OnStartWithUrl(urls.optString(chosen), chosen);
    }

    public void SetPlayEvent(int event, String msg) {
        if (delegate != null) {
            delegate.OnPlayEvent(event, msg);
        }
    }

    public void Stop() {
        started = false;
    }

    public void Reset() {
        Stop();
    }

    public void DeleteDispatchSwitch() {
        Stop();
        delegate = null;
    }

    public void PushMsgInfo() {
        Log.i(TAG, "stream " + streamType + " at " + dpi + (started ? " started" : " stopped"));
    }
}
