package com.lorvera.sdk;

public final class R {
    public static final class anim {
        public static final int lorvera_activity_close = 2130771988;
        public static final int lorvera_activity_show = 2130771989;
    }

    public static final class dimen {
        public static final int lorvera_video_action_btn_height = 2131165369;
        public static final int lorvera_video_action_btn_margin_bottom = 2131165370;
        public static final int lorvera_video_action_btn_margin_bottom_landscape = 2131165371;
        public static final int lorvera_video_action_btn_margin_right = 2131165372;
        public static final int lorvera_video_action_btn_margin_right_landscape = 2131165373;
        public static final int lorvera_video_action_btn_padding = 2131165374;
        public static final int lorvera_video_control_view_height = 2131165375;
        public static final int lorvera_video_control_view_height_landscape = 2131165376;
        public static final int lorvera_video_mute_btn_height = 2131165377;
        public static final int lorvera_video_mute_btn_margin_bottom = 2131165378;
        public static final int lorvera_video_mute_btn_margin_bottom_landscape = 2131165379;
        public static final int lorvera_video_mute_btn_margin_right = 2131165380;
        public static final int lorvera_video_mute_btn_margin_right_landscape = 2131165381;
        public static final int lorvera_video_mute_btn_width = 2131165382;
        public static final int lorvera_video_progress_bar_height = 2131165383;
    }

    public static final class id {
        public static final int lorvera_video_action_btn = 2131296533;
        public static final int lorvera_video_action_view = 2131296534;
        public static final int lorvera_video_activity_root_view = 2131296535;
        public static final int lorvera_video_activity_texture_view = 2131296536;
        public static final int lorvera_video_activity_video_frame_layout = 2131296537;
        public static final int lorvera_video_ad_progress_bar = 2131296538;
        public static final int lorvera_video_control_view = 2131296549;
        public static final int lorvera_video_player_control_close_button = 2131296550;
        public static final int lorvera_video_player_control_overlay_pause_button = 2131296551;
        public static final int lorvera_video_player_control_overlay_play_button = 2131296552;
        public static final int lorvera_video_player_control_overlay_replay_button = 2131296553;
        public static final int lorvera_video_player_control_pause_button = 2131296554;
        public static final int lorvera_video_player_control_play_button = 2131296555;
        public static final int lorvera_video_player_control_replay_button = 2131296556;
        public static final int lorvera_video_player_control_seek_bar = 2131296557;
        public static final int lorvera_video_player_control_sound_off_button = 2131296558;
        public static final int lorvera_video_player_control_sound_on_button = 2131296559;
        public static final int lorvera_video_player_control_time_label = 2131296560;
        public static final int lorvera_video_player_control_view = 2131296561;
        public static final int lorvera_video_player_progress_bar = 2131296562;
        public static final int lorvera_video_player_root_view = 2131296563;
        public static final int lorvera_video_progress = 2131296564;
        public static final int lorvera_video_sound_off_button = 2131296565;
        public static final int lorvera_video_sound_off_view = 2131296566;
        public static final int lorvera_video_sound_on_button = 2131296567;
        public static final int lorvera_video_sound_on_view = 2131296568;
        public static final int lorvera_video_ads_control_collapse_full_screen_button = 2131296539;
        public static final int lorvera_video_ads_control_expand_full_screen_button = 2131296540;
        public static final int lorvera_video_ads_control_pause_button = 2131296541;
        public static final int lorvera_video_ads_control_play_button = 2131296542;
        public static final int lorvera_video_ads_control_replay_button = 2131296543;
        public static final int lorvera_video_ads_control_seek_bar = 2131296544;
        public static final int lorvera_video_ads_control_sound_off_button = 2131296545;
        public static final int lorvera_video_ads_control_sound_on_button = 2131296546;
        public static final int lorvera_video_ads_control_time_label = 2131296547;
        public static final int lorvera_video_ads_control_total_time_label = 2131296548;
    }

    public static final class layout {
        public static final int activity_video_ad = 2131492923;
        public static final int activity_video_player = 2131492924;
        public static final int view_lorvera_video_ads_control = 2131493028;
        public static final int view_lorvera_video_bottom_control = 2131493029;
        public static final int view_lorvera_video_player_control = 2131493030;
        public static final int view_video_player_overlaybuttons = 2131493032;
    }
}
