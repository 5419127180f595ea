/*
 * Common control contract for a player: attach audio and video sinks or a SurfaceView, start a
 * URL, pause, resume, seek, change speed, and query position and duration. State changes and
 * errors come back through a VHPlayerListener, and VodPlayer implements the contract over
 * MediaPlayer.
 */
package com.pelvador.player;

import android.view.SurfaceView;

import com.pelvador.player.stream.play.IVHAudioPlayer;
import com.pelvador.player.stream.play.IVHVideoPlayer;

/**
 * 播放器接口,直播(LivePlayer)与点播(VodPlayer)共用
 */
public interface VHPlayer {

    void setVideoPlayer(IVHVideoPlayer videoPlayer);

    void setAudioPlayer(IVHAudioPlayer audioPlayer);

    Constants.State getState();

    void setDisplay(SurfaceView surfaceView);

    void startPlay(String url);

    void stop();

    void pause();

    void resume();

    void release();

    void seekto(long targetPos);

    void setLogParam(String logParam);

    float setSpeed(float speed);

    long getPosition();

    long getDuration();

    boolean isPlaying();

    void setListener(VHPlayerListener listener);
}
