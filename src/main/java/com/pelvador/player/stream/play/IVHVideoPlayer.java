package com.pelvador.player.stream.play;

/**
 * 直播视频渲染
 */
public interface IVHVideoPlayer {

    void init(int width, int height);

    boolean isReady();

    /**
     * @param data 一帧 I420 数据
     */
    void play(byte[] data, int width, int height);

    void release();
}
