package com.alibaba.security.rp;

@SuppressWarnings("unused")
public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0f002c;
        public static final int cancel = 0x7f0f0033;
        public static final int taiwan_id_tips_title = 0x7f0f010b;
        public static final int taiwan_id_tips_hint = 0x7f0f010a;
        public static final int hk_id_tips_title = 0x7f0f00e7;
        public static final int hk_id_tips_hint = 0x7f0f00e6;
        public static final int passport_tips_title = 0x7f0f00fe;
        public static final int passport_tips_hint = 0x7f0f00fd;
        public static final int upper_body_tips_title = 0x7f0f0116;
        public static final int upper_body_tips_hint = 0x7f0f0115;
        public static final int liveness_success = 0x7f0f00f3;
        public static final int close_gesture = 0x7f0f004e;
        public static final int gesture_tips_title = 0x7f0f00e2;
        public static final int gesture_tips_hint = 0x7f0f00e1;
        public static final int switch_gesture = 0x7f0f0108;
        public static final int switch_gesture_hint = 0x7f0f0109;
        public static final int fail_liveness_exception = 0x7f0f00da;
        public static final int fail_liveness_failed = 0x7f0f00db;
        public static final int fail_liveness_limited = 0x7f0f00dc;
        public static final int fail_upload_error_msg = 0x7f0f00dd;
        public static final int title_rp_h5 = 0x7f0f010d;
        public static final int title_rp_preview_photo = 0x7f0f010e;
        public static final int identity_front_title = 0x7f0f00e9;
        public static final int identity_back_title = 0x7f0f00e8;
        public static final int identity_hint = 0x7f0f00ea;
        public static final int open_gesture = 0x7f0f00fc;
        public static final int load_gesture_img_faild = 0x7f0f00f4;

    }
    public static final class layout {
        private layout() {}
        public static final int activity_rp_take_photo = 0x7f0b001e;
        public static final int top_bar = 0x7f0b0061;
        public static final int activity_rp_preview_photo = 0x7f0b001d;
        public static final int activity_rph5 = 0x7f0b001f;
        
    }
    public static final class drawable {
        private drawable() {}
        public static final int rp_paizhao = 0x7f070103;
        public static final int rp_backcardpic = 0x7f0700fe;
        public static final int rp_backward = 0x7f0700ff;
        public static final int rp_ic_switch_camera = 0x7f070102;
        public static final int rp_frontcardpic = 0x7f070100;
        public static final int btn_background = 0x7f070062;
        public static final int bg_rect_white = 0x7f070061;
        public static final int bg_btn_click = 0x7f07005c;
        public static final int bg_rect_gray = 0x7f070060;
        public static final int rp_passport_bg = 0x7f070104;
        public static final int rp_upperbodypic = 0x7f070105;
        public static final int rp_hkpassport_bg = 0x7f070101;
    }
    public static final class id {
        private id() {}
        public static final int topBar = 0x7f080180;
        public static final int picture = 0x7f08010a;
        public static final int next_button = 0x7f0800fc;
        public static final int take_modle_parent = 0x7f080166;
        public static final int take_photo_background_img = 0x7f080168;
        public static final int reget_button = 0x7f080111;
        public static final int tv_right = 0x7f080194;
        public static final int my_surfaceView = 0x7f0800f9;
        public static final int tv_switch_gesture = 0x7f080198;
        public static final int tv_right_search_parent = 0x7f080196;
        public static final int rp_take_photo_layout = 0x7f080126;
        public static final int iv_switch_camera = 0x7f0800d9;
        public static final int tv_left_back = 0x7f080193;
        public static final int tv_card_tips = 0x7f08018a;
        public static final int detile_parent = 0x7f08005e;
        public static final int bottom_layout = 0x7f080039;
        public static final int iv_left = 0x7f0800d4;
        public static final int cancel_text = 0x7f08003d;
        public static final int take_photo = 0x7f080167;
        public static final int browser_fragment_layout = 0x7f08003a;
        public static final int iv_right_rss = 0x7f0800d7;
        public static final int rp_preview_layout = 0x7f080125;
        public static final int iv_left_parent = 0x7f0800d5;
        public static final int status_bar = 0x7f080158;
        public static final int iv_right_rss_parent = 0x7f0800d8;
        public static final int tv_right_parent = 0x7f080195;
        public static final int left = 0x7f0800e2;
        public static final int tv_title = 0x7f08019a;
        public static final int touch_auto_view = 0x7f080183;
        public static final int tv_take_photo_hint = 0x7f080199;
        public static final int iv_right_parent = 0x7f0800d6;
        public static final int card_box = 0x7f08003e;
        public static final int topbar_line = 0x7f080182;
        public static final int rl_switch_camera_layout = 0x7f080117;
        public static final int right = 0x7f080112;
        public static final int tv_close_examples = 0x7f080190;

    }
    public static final class dimen {
        private dimen() {}
        public static final int common_margin_3 = 0x7f06006a;
        public static final int common_margin_5 = 0x7f06006c;
        public static final int common_margin_6 = 0x7f06006d;
        public static final int common_margin_8 = 0x7f06006e;
        public static final int common_margin_14 = 0x7f060062;
        public static final int common_margin_15 = 0x7f060063;
        public static final int common_margin_16 = 0x7f060064;
        public static final int common_margin_2 = 0x7f060066;
        public static final int common_margin_4 = 0x7f06006b;
        public static final int common_margin_10 = 0x7f060060;
        public static final int common_margin_12 = 0x7f060061;
        public static final int common_margin_18 = 0x7f060065;
        public static final int common_margin_20 = 0x7f060067;
        public static final int common_margin_24 = 0x7f060068;
        public static final int common_margin_26 = 0x7f060069;

    }
    public static final class color {
        private color() {}
        public static final int common_province_background = 0x7f05004f;
        public static final int common_text_light_dark_color = 0x7f050052;
        public static final int common_white_button_pressed = 0x7f050053;
        public static final int common_white_color = 0x7f050054;
        public static final int common_selection_item_bar = 0x7f050050;
        public static final int detile_parent_normalbg = 0x7f05007c;
        public static final int detile_parent_rp_upperbodybg = 0x7f05007d;
        public static final int gray_a30 = 0x7f050096;
        public static final int white = 0x7f050143;
        public static final int transparency_65 = 0x7f050130;
        public static final int transparent = 0x7f050131;

    }
}
