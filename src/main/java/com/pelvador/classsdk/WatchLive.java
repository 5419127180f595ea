/*
 * Wraps a live-type MPlayer and exposes playback control. Instances come only from the nested
 * Builder, because the constructor is private. The Builder passes each option to the player as it
 * is called and applies timeout, retry and buffer values only when they are positive. start reads
 * the rtmp URL and report data from the VHClass singleton, so class info must be set before
 * calling it; the other controls delegate directly.
 */
package com.pelvador.classsdk;

import android.text.TextUtils;

import com.pelvador.logmanager.LogReporter;
import com.pelvador.player.Constants;
import com.pelvador.player.MPlayer;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.stream.play.IVHAudioPlayer;
import com.pelvador.player.stream.play.IVHVideoPlayer;

/**
 * 观看直播
 */
public class WatchLive {
    /**
     * Assigned only in the constructor, so every method works on this same player.
     */
    private MPlayer mPlayer;

    private WatchLive() {
        mPlayer = new MPlayer(null, MPlayer.PLAYER_TYPE_LIVE);
    }


    /**
     * Define video quality
     */
    public void setDPI(String definition) {
        mPlayer.setDefinition(definition);
    }


    /**
     * Return to the current playing status
     */
    public Constants.State getState() {
        return mPlayer.getState();
    }


    /**
     * Start playing
     */
    public void start() {
        ClassInfo info = VHClass.getInstance().getInfo();
        // Throws instead of playing when info is missing or rtmpUrl is still the empty default.
        // Otherwise the log parameters are set before startPlay, and then a collection event coded
        // "2003" is reported.
        if (info == null || TextUtils.isEmpty(info.rtmpUrl)) {
            throw new IllegalArgumentException("please init class info first!");
        } else {
            mPlayer.setLogParam(VHClass.getInstance().getDataReport().toString());
            mPlayer.startPlay(info.rtmpUrl, "");
            LogReporter.getInstance().onCollection("2003", null);
        }
    }


    /**
     * Stop playing
     */
    public void stop() {
        mPlayer.stop();
    }


    /**
     * Pause playing
     */
    public void pause() {
        mPlayer.pause();
    }


    /**
     * Resume playing
     */
    public void resume() {
        mPlayer.resume();
    }


    /**
     * release player
     */
    public void release() {
        mPlayer.release();
    }


    /**
     * set video player
     */
    public void setVideoPlayer(IVHVideoPlayer videoPlayer) {
        mPlayer.setVideoPlayer(videoPlayer);
    }


    /**
     * set audio player
     */
    public void setAudioPlayer(IVHAudioPlayer iAudioPlayer) {
        mPlayer.setAudioPlayer(iAudioPlayer);
    }


    /**
     * Actual buffer time
     */
    public int getRealityBufferTime() {
        return mPlayer.getRealityBufferTime();
    }


    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }


    public void setListener(VHPlayerListener listener) {
        mPlayer.setListener(listener);
    }


    /**
     * Timeout settings
     */
    private void setmConnectTimeout(int timeout) {
        // Private, and reachable only through the Builder, which drops non-positive values first.
        mPlayer.setmConnectTimeout(timeout);
    }


    /**
     * Number of retries
     */
    private void setmReconnectTimes(int count) {
        mPlayer.setmReconnectTimes(count);
    }


    /**
     * buffer time
     */
    private void setmBufferSeconds(int time) {
        mPlayer.setmBufferSeconds(time);
    }


    /**
     * Watch live builder
     */
    public static class Builder {
        /**
         * The WatchLive is created together with the Builder, so each option applies to it
         * immediately. build returns that same instance every time it is called.
         */
        WatchLive watchLive = new WatchLive();

        public Builder audioPlayer(IVHAudioPlayer iAudioPlayer) {
            watchLive.setAudioPlayer(iAudioPlayer);
            return this;
        }

        public Builder videoPlayer(IVHVideoPlayer videoPlayer) {
            watchLive.setVideoPlayer(videoPlayer);
            return this;
        }

        public Builder listener(VHPlayerListener listener) {
            watchLive.setListener(listener);
            return this;
        }

        public Builder bufferSeconds(int second) {
            // Zero or negative values are ignored, leaving the player's current setting unchanged.
            // reconnectTimes and connectTimeout follow the same rule.
            if (second > 0) {
                watchLive.setmBufferSeconds(second);
            }
            return this;
        }

        public Builder reconnectTimes(int times) {
            if (times > 0) {
                watchLive.setmReconnectTimes(times);
            }
            return this;
        }

        public Builder connectTimeout(int timeout) {
            if (timeout > 0) {
                watchLive.setmConnectTimeout(timeout);
            }
            return this;
        }

        public WatchLive build() {
            return watchLive;
        }
    }
}
