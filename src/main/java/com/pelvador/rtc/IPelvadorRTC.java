package com.pelvador.rtc;

import com.pelvador.vhallrtc.client.FinishCallback;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import org.json.JSONObject;

/**
 * Wraps one RTC room and its local stream. A local stream must be created before publish() has
 * anything to send.
 */
public interface IPelvadorRTC {

    /**
     * 设置数据上报数据
     * @param params key-value JSONObject
     */
    void setDataReport(JSONObject params);

    /**
     * 创建本地流
     * @param pelvadorLiveParams 流参数
     * @param streamId 流ID
     * @return 流对象stream
     * */
    Stream createLocalStream(JSONObject pelvadorLiveParams,String streamId);


    /**
     * 创建本地流
     * @param streamId 流ID
     * @param frameRes 编码分辨率类型
     * @param numSpatialLayers 流的层数
     * @return 流对象stream
     */

    Stream createLocalStream(int frameRes,String streamId,int numSpatialLayers);


    /**
     * 进入房间，连接通信 接入EncryToken
     * @param encryToken   房间Token
     */
    void enterRoom(String encryToken,String pelvadorRoomid);

    /**
     * 订阅远端流
     * @param stream    要订阅的流
     */
    void subscribeStream(Stream stream);

    /**
     * 取消订阅远端流
     * @param stream    要取消订阅的流
     */
    void unsubscribeStream(Stream stream);

    /**
     *  切换订阅的码流
     * @param stream   切换码流
     * @param encode  编码分辨率类型
     */
    void switchDualStream(Stream stream, int encode, FinishCallback callback);

    /**
     * 分发码流 (先create 再publish)
     */
    void publish();

    /**
     * 取消分发码流
     */
    void unpublish();

    /**
     * 离开房间
     */
    void leaveRoom();

    /**
     * 释放
     */
    void release();

    /**
     * 注册通用回调
     * @param listener 房间回调
     */
    void setListener(Room.RoomDelegate listener);
}
