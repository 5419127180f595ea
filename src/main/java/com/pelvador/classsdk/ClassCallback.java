package com.pelvador.classsdk;

import com.pelvador.classsdk.service.MessageServer;

/**
 * Class 业务回调
 */
public interface ClassCallback {


    // 聊天消息推送
    void onMessageReceived(MessageServer.MsgInfo msgInfo);

    /**
     * 直播状态及直播相关事件回调
     */
    void onEvent(int what, String msg);

    // 错误回调
    void onError(int code, String msg);
}
