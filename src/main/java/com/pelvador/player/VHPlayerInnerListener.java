/*
 * Single callback for events a player raises toward dispatch; VodPlayer sends its playback errors
 * here as event 3 when dispatch is on.
 */
package com.pelvador.player;

/**
 * 播放器内部事件,交给调度(LocalDispatch)处理
 */
public interface VHPlayerInnerListener {

    void onEvent(int event, String msg);
}
