/*
 * Receives a dispatch outcome: a stop, or an event code with a message and a URL.
 */
package com.pelvador.player;

/**
 * 调度结果回调
 */
public interface DispatchListener {

    void onStop();

    void onEvent(int event, String msg, String url);
}
