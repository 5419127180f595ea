/*
 * Stand-in for the RTC engine's media stream (see Room): it keeps its parameters; there is no
 * camera, microphone or encoder behind it.
 */
package com.pelvador.vhallrtc.client;

import android.content.Context;

import org.json.JSONObject;
import org.webrtc.EglBase;

public class Stream {

    public enum PelvadorStreamType {
        PelvadorStreamTypeAudioOnly(0),
        PelvadorStreamTypeVideoOnly(1),
        PelvadorStreamTypeAudioAndVideo(2);

        private final int value;

        PelvadorStreamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public final String streamId;
    public final JSONObject params;
    public boolean statsRunning = true;
    public boolean disposed = false;

    public Stream(Context context, EglBase eglBase, Object peerConnectionFactory, JSONObject params, String streamId) {
        this.params = params;
        this.streamId = streamId;
    }

    public void stopStats() {
        statsRunning = false;
    }

    public void dispose() {
        stopStats();
        disposed = true;
    }
}
