/*
 * Stand-in for the RTC engine's completion callback (see Room).
 */
package com.pelvador.vhallrtc.client;

public interface FinishCallback {
    void onFinish(int code, String msg);
}
