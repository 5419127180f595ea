/*
 * Plays live PCM audio through a streaming AudioTrack. init sizes and creates the track, start
 * begins playback, play writes each chunk as it arrives, and stop and release end it. Every call
 * does nothing until init has succeeded, and again after release.
 */
package com.pelvador.player.stream.play.impl;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.pelvador.player.stream.play.IVHAudioPlayer;

/**
 * 直播音频播放,基于 AudioTrack(流模式)
 */
public class VHAudioPlayer implements IVHAudioPlayer {
    private static final String TAG = "VHAudioPlayer";
    private AudioTrack mAudioTrack;

    @Override
    public boolean isReady() {
        return mAudioTrack != null;
    }

    @Override
    public void init(int sampleRate, int channelConfig, int encoding) {
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        // getMinBufferSize returns a negative error code for a rate, channel or encoding it cannot
        // handle. The track is then never created, and isReady stays false.
        if (bufferSize <= 0) {
            Log.e(TAG, "unsupported audio format:" + sampleRate + "," + channelConfig + "," + encoding);
            return;
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    public void start() {
        if (isReady()) {
            mAudioTrack.play();
        }
    }

    @Override
    public void play(byte[] data, int length) {
        if (isReady()) {
            mAudioTrack.write(data, 0, length);
        }
    }

    @Override
    public void stop() {
        // Skipping a track that is already stopped lets stop be called repeatedly.
        if (isReady() && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            mAudioTrack.stop();
        }
    }

    @Override
    public void release() {
        if (isReady()) {
            mAudioTrack.release();
            // Clearing the field makes isReady false, so init must run again before audio can
            // play.
            mAudioTrack = null;
        }
    }
}
