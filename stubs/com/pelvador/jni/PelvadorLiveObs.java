/*
 * Stand-in for the observer of the native live decoder (see PelvadorLiveApi): it carries the
 * callback that the decoder reports to.
 */
package com.pelvador.jni;

public class PelvadorLiveObs {

    public interface LiveCallback {
        void notifyEvent(int code, String result);

        void notifyVideoData(byte[] data, int width, int height);

        int notifyAudioData(byte[] data, int length);

        void onHardDecodeVideoData(byte[] data, int isKeyFrame, int width, int height, long pts);

        VideoInfo insertHardDecodedData();
    }

    final LiveCallback callback;

    public PelvadorLiveObs(LiveCallback callback) {
        this.callback = callback;
    }
}
