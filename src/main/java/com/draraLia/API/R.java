package com.draraLia.API;

public final class R {

    public static final class color {
        public static final int translucent = 2131492978;
        public static final int transparent = 2131492979;
    }

    public static final class drawable {
        public static final int close = 2130837535;
        public static final int vigame_video_back = 2130837810;
        public static final int vigame_video_close = 2130837811;
        public static final int vigame_volume_off = 2130837812;
        public static final int vigame_volume_on = 2130837813;
    }

    public static final class id {
        public static final int vigame_bottom_layout = 2131624371;
        public static final int vigame_circle_progress = 2131624369;
        public static final int vigame_img_back = 2131624374;
        public static final int vigame_img_close_voice = 2131624370;
        public static final int vigame_tv_close = 2131624375;
        public static final int vigame_video_player = 2131624368;
        public static final int vigame_video_root_layout = 2131624367;
        public static final int vigame_web_layout = 2131624372;
        public static final int vigame_webview = 2131624373;
    }

    public static final class layout {
        public static final int vigame_video_layout = 2130968710;
    }

    public static final class style {
        public static final int Dialog_Translucent_NoTitle = 2131427349;
    }

    public static final class xml {
        public static final int vigame_file_path = 2131099654;
    }
}
