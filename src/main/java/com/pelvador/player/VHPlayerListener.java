/*
 * Player callbacks for state changes, events and errors; VodPlayer posts its state changes and
 * errors to the main looper.
 */
package com.pelvador.player;

/**
 * 播放器对外回调,均在主线程
 */
public interface VHPlayerListener {

    void onStateChanged(Constants.State state);

    void onEvent(int event, String msg);

    void onError(int errorCode, int innerCode, String msg);
}
