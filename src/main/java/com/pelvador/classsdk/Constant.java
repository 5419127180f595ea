package com.pelvador.classsdk;

public class Constant {

    // 标识
    public static final String TAG = "VHCLASS";

    // 课程类型
    public static final int CLASS_TYPE_GROUP = 0;       // 小班课
    public static final int CLASS_TYPE_PRIVATE = 1;     // 私教课
    public static final int CLASS_TYPE_RECORDED = 2;    // 录播课
    public static final int CLASS_TYPE_SERIES = 3;      // 系列课

    // 课程状态
    public static final int CLASS_STATUS_IDLE = 0;      // 闲置
    public static final int CLASS_STATUS_LIVE = 1;      //直播
    public static final int CLASS_STATUS_PREPARE = 2;   //预约
    public static final int CLASS_STATUS_BACK = 3;      //回放
    public static final int CLASS_STATUS_CONVERT = 4;   //点播
    public static final int CLASS_STATUS_STOP = 5;      //结束
    public static final int CLASS_STATUS_HUDONG = 6;    //互动

    public static final int USER_ROLE_TEACHER = 1;      // 讲师
    public static final int USER_ROLE_STUDENT = 2;      // 学生
    public static final int USER_ROLE_ASSISTANT = 3;    // 助教
    public static final int USER_ROLE_GUEST = 4;        // 嘉宾
    public static final int USER_ROLE_SUPERVISE = 5;    // 监课

    protected static final String client = "android";
    public static final String GET_CHAT_CONFIG = "room/getchatconfig";                // 直播间配置接口
    public static final String GET_CLASS_INFO = "webinar/info";                         // 获取直播信息
    public static final String POST_CLASS_JOIN = "webinar/join";                     // 进入直播
    public static final String POST_CLASS_SUBMIT_ANSWER = "question/submit-answer";

    // -Dclasssdk.base_url points the SDK at another class platform (e.g. the local stand-in)
    protected static String BASE_URL = System.getProperty("classsdk.base_url", "https://api-class.example/api/sdk/");
    protected static String PACKAGE = "123";
    protected static String SIGNATURE = "123";
}
