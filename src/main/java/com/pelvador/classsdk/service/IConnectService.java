/*
 * Holds constants shared by the connection services: status codes for the message and chat server
 * connections, integer event codes, the string event names carried in chat frames and codes for
 * interstitial events. As interface fields they are implicitly public static final compile-time
 * constants, which is what lets ChatServer use the string keys as switch labels.
 */
package com.pelvador.classsdk.service;

public interface IConnectService {
    /**
     * SDK连接类型
     */
    int MESSAGE_SERVER_CONNECTED = 65536;
    /**
     * Message server statuses start at 0x10000 (65536) and chat server statuses at 0x10100
     * (65792), each counting up by one.
     */
    int MESSAGE_SERVER_FAILED = 65537;
    int MESSAGE_SERVER_CLOSE = 65538;

    int CHAT_SERVER_CONNECTED = 65792;
    int CHAT_SERVER_FAILED = 65793;
    int CHAT_SERVER_CLOSE = 65794;



    /**
     * Event codes are not declared in numeric order, for example EVENT_SIGNIN 0x0010 follows
     * EVENT_QUESTION 0x0011, so a new code must be checked against the whole list to stay unique.
     */
    int CLASS_EVENT_START = 0x0021;
    int EVENT_ANSWER_CREATE = 0x0022;
    int EVENT_ANSWER_PUSH = 0x0023;
    int EVENT_ANSWER_PUBLISH = 0x0024;
    int EVENT_ANSWER_STOP = 0x0025;
    int EVENT_KICKOUT = 0x0002;
    int EVENT_DISABLE_CHAT = 0x0003;
    int EVENT_PERMIT_CHAT = 0x0004;
    int EVENT_DIFINITION_CHANGED = 0x0005;
    int EVENT_CHANGEDOC = 0x0006;
    int EVENT_NOTICE = 0x0009;
    int EVENT_QUESTION = 0x0011;
    int EVENT_SIGNIN = 0x0010;
    int EVENT_SURVEY = 0x0012;
    int EVENT_SHOWBOARD = 0x0013;
    int EVENT_INITBOARD = 0x0014;
    int EVENT_PAINTBOARD = 0x0015;
    int EVENT_CLEARBOARD = 0x0017;
    int EVENT_DELETEBOARD = 0x0016;
    int EVENT_PAINTDOC = 0x0018;
    int EVENT_DELETEDOC = 0x0019;
    int EVENT_CLEARDOC = 0x0020;
    int EVENT_OVER = 0x0100;
    int EVENT_CLASS_BEGIN = 0x0101;
    int EVENT_CLASS_AUDIO = 0x0105;
    int EVENT_CLASS_AUDIO_ALL = 0x0106;
    int EVENT_CLASS_CHAT_BAN = 0x0107;
    int EVENT_CLASS_DOC_SWITCH = 0x0108;
    int EVENT_CLASS_OFFLINE = 0x0109;




    int EVENT_CLASS_PREPARE_MICS = 0x0102;
    int EVENT_CLASS_DOWN_MICS = 0x0103;
    int EVENT_CLASS_VIDEO = 0x0104;
    int EVENT_CLASS_OPEN_HAND = 0x0110;
    int EVENT_CLASS_OPEN_SCREENSHARE = 0x0111;
    int EVENT_CLASS_SWITCH_MIC = 0x0112;
    int EVENT_CLASS_DEVICE_ERROR = 0x0113;
    int EVENT_CANCLE_KICKOUT = 0x0114;

    int EVENT_INTER_HAND = 0x0115;
    int EVENT_INTER_REFUSE = 0x0116;


    /**
     * ChatServer.getMessageInfo matches msg, custom_broadcast, online and offline; notice and
     * question fall through to no handling there.
     */
    String eventMsgKey = "msg";
    String eventCustomKey = "custom_broadcast";
    String eventOnlineKey = "online";
    String eventOfflineKey = "offline";
    String eventNoticeKey = "notice";
    String eventQuestion = "question";

    //插推活动事件
    int EVENT_INTERSTITIAL_PROGRESS = 0x0201;
    /**
     * Interstitial codes form their own 0x0200 block, counting up by one from 0x0201.
     */
    int EVENT_INTERSTITIAL_PAUSE = 0x0202;
    int EVENT_INTERSTITIAL_STOP = 0x0203;

}
