package com.pelvador.player.stream.play;

/**
 * 直播音频播放
 */
public interface IVHAudioPlayer {

    boolean isReady();

    /**
     * @param sampleRate    采样率
     * @param channelConfig AudioFormat 声道配置
     * @param encoding      AudioFormat 编码
     */
    void init(int sampleRate, int channelConfig, int encoding);

    void start();

    void play(byte[] data, int length);

    void stop();

    void release();
}
