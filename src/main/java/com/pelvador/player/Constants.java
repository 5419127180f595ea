package com.pelvador.player;

public class Constants {

    /**
     * 播放器状态
     */
    public enum State {
        NONE,       // 未创建或已释放
        IDLE,       // 已初始化,未播放
        START,      // 播放中
        BUFFER,     // 缓冲中
        STOP,       // 已停止或暂停
        END         // 点播播放完毕
    }
}
