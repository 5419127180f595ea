/*
 * Stand-in for the native live decoder (a device library that can't be had here). It does not
 * fetch or decode the stream: StartRecv reports what a decoder reports once a stream plays
 * (2 connected, 12 video size, 13 audio format, 5 playing), then hands every observer one blank
 * I420 frame and one second of silence each second until StopRecv.
 */
package com.pelvador.jni;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PelvadorLiveApi {
    private static final String TAG = "PelvadorLiveApi";
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private static final int SAMPLE_RATE = 16000;

    public enum LiveCreateType {
        kLivePlayer(1);

        private final int value;

        LiveCreateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final List<PelvadorLiveObs> observers = new CopyOnWriteArrayList<>();
    private int bufferSeconds;
    private volatile Thread recvThread;

    public static PelvadorLiveApi getPlayInstance() {
        return new PelvadorLiveApi();
    }

    public void AddPlayerObs(PelvadorLiveObs obs) {
        if (!observers.contains(obs)) {
            observers.add(obs);
        }
    }

    public void SetParam(String param, int type) {
        try {
            bufferSeconds = new JSONObject(param).optInt("buffer_time");
        } catch (JSONException e) {
            Log.e(TAG, "SetParam:" + param);
        }
    }

    public void SetMonitorLogParam(String param) {
        Log.i(TAG, "monitor log param:" + param);
    }

    public int StartRecv(final String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        StopRecv();
        recvThread = new Thread("PelvadorLiveRecv") {
            @Override
            public void run() {
                notifyEvent(2, url);
                notifyEvent(12, "{\"width\":" + WIDTH + ",\"height\":" + HEIGHT + "}");
                notifyEvent(13, "{\"bitsPerSample\":16,\"numOfChannels\":1,\"samplesPerSecond\":" + SAMPLE_RATE + "}");
                notifyEvent(5, url);
                byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
                java.util.Arrays.fill(frame, (byte) 0x80);
                byte[] silence = new byte[SAMPLE_RATE * 2];
                while (recvThread == this) {
                    for (PelvadorLiveObs obs : observers) {
                        obs.callback.notifyVideoData(frame, WIDTH, HEIGHT);
                        obs.callback.notifyAudioData(silence, silence.length);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        recvThread.start();
        return 0;
    }

    private void notifyEvent(int code, String result) {
        for (PelvadorLiveObs obs : observers) {
            obs.callback.notifyEvent(code, result);
        }
    }

    public void StopRecv() {
        Thread thread = recvThread;
        recvThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 接收中为设置的缓冲时长(毫秒),未接收时为 0
     */
    public int GetRealityBufferTime() {
        return recvThread == null ? 0 : bufferSeconds * 1000;
    }
}
