/*
 * Holds the state of one class session as plain public fields. Nested Serializable groups cover
 * the webinar, the join result, messaging, chat, the whiteboard document and the recording, and
 * each group is created with the holder. Room-wide flags are kept as strings. WatchLive.start
 * reads rtmpUrl from here, so it must be filled before playback.
 */
package com.pelvador.classsdk;

import java.io.Serializable;

public class ClassInfo  {

    /**
     * 直播简介
     * type.直播类型 0-小班课，1-私教课，2-录播课，3-系列课
     * status.直播状态 0-闲置,1-直播,2-预约,3-回放,4-点播,5-结束,6-互动
     */
    public static class Webinar implements Serializable {
        public String id;                   // 直播id
        public String subject;              // 直播标题
        public String introduction;         // 直播描述
        public int layout;                  // 分辨率 1:16:9,2:4:3,3:1:1
        /**
         * These codes equal Constant.CLASS_TYPE_*, so compare against those constants rather than
         * literals.
         */
        public int type;                    // 直播类型 0-小班课，1-私教课，2-录播课，3-系列课
        /**
         * These codes equal Constant.CLASS_STATUS_*, 0 through 6.
         */
        public int status;                  // 直播状态 0-闲置,1-直播,2-预约,3-回放,4-点播,5-结束,6-互动
        public String user_id;              // 用户id
        public String aid;                  // 云控账号。
        protected String report_url;        // 上报地址
        public int course_type;             // 课程类型(试听状态) 0-试听课,1-收费课,2-免费课
        public int real_duration;           // 课程实际上课时长
        protected String publish_url;       // 推流地址

        protected String dispatch;          // 调度中心的url
        /**
         * Created eagerly, so reading record_id, is_pause or progress_rate never meets a null
         * object. The int interstitial beside it is a separate status value.
         */
        public Interstitial interstitialRate = new Interstitial();
        public int interstitial;            // 插播状态
    }


    public static class Interstitial implements Serializable {
        public String record_id;            // 直播间插播的课件默认id
        public int is_pause;                // 插播暂停状态
        public int progress_rate;           // 插播回放进度
    }


    /**
     * 加入直播后返回的直播信息
     */
    public static class Join implements Serializable {
        public String id;
        public String no_mic;               // 是否禁麦
        public String nick_name;            // 昵称
        /**
         * Kept as a String while Constant.USER_ROLE_* are ints, so a comparison needs a parse or
         * String.valueOf.
         */
        public String role_type;            // 用户身份 1主讲人 2学生 3助手
        public String banchat;              // 禁言
        public String session_id;           // 当前用户参与直播整个过程的 jwt id
    }


    public static class Message implements Serializable {
        public String token;                // 直播间唯一标识
        public String srv;                  // 回放的消息服务器地址
    }


    public static class Chat implements Serializable {
        public String srv;                  // 消息服务器地址
        public String publish_url;          //聊天室推流地址(私教课)
    }


    public static class Document implements Serializable {
        public String doc_mode;         // 0中心化以上，去中心化以下
        public String doc_type;             // 白板类型    2:FlexiDoc
        public String srv;                  // 服务器地址
        public String swf_url;              // swf父路径
        public String whiteboard_url;       // 白板地址
        public String skin_url;             // 皮肤地址
        public String curr_step;            // 课件移动
        public String curr_page;            // 当前页面
        public String total_page;           // 总的页面
        public String curr_file;            // 文件
        public String converted_age;        // 文件转换
    }


    public static class Record implements Serializable {
        protected String video;             // 视频
        public String duration;             // 持续时间
        public String doc_version;          // 文档版本
        public String play_url;             // 播放地址
        public String doc_local_url;        // 文档本地地址
        public String msg_url;              // 消息地址
    }


    public static final String BOARD_KEY = "board";

    public String token;                    // 房间号
    public String allowopenhand;            // 是否允许举手
    public String openhand;
    public String mic_token;                // 麦克风token
    public String banchatall;               // 全体禁言
    public String mutingall;                // 全体禁麦

    // record rtmp
    protected String rtmpUrl = "";
    /**
     * Both URLs start as empty strings, not null. WatchLive.start treats an empty rtmpUrl as not
     * initialised and throws IllegalArgumentException.
     */
    protected String videoUrl = "";

    /**
     * Every group exists as soon as a ClassInfo is built, so callers can assign fields such as
     * webinar.id directly. Anything that replaces a group with null will fail on the next field
     * read.
     */
    public Webinar webinar = new Webinar();
    public Join join = new Join();
    public Message message = new Message();
    public Chat chat = new Chat();
    public Document doc = new Document();
    public Record record = new Record();

    /**
     * This is the only setter in the class. rtmpUrl is protected, so it is written from within the
     * package or a subclass.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
