package com.prinora.hk.monitor;

public final class R {
    private R() {}

    public static final class anim {
        public static int dialog_enter=0x7f010029;
        public static int dialog_enter_land=0x7f01002a;
        public static int dialog_exit=0x7f01002b;
        public static int dialog_exit_land=0x7f01002c;

        private anim() {}
    }

    public static final class array {
        public static int speed=0x7f030029;

        private array() {}
    }

    public static final class attr {
        public static int arrowRight=0x7f04003b;
        public static int ballColor=0x7f04004e;
        public static int ballPressedSrc=0x7f04004f;
        public static int ballSrc=0x7f040050;
        public static int icon=0x7f040120;
        public static int lineColor=0x7f04017b;
        public static int normalTextColor=0x7f0401c5;
        public static int normalTextSize=0x7f0401c6;
        public static int normal_text=0x7f0401c7;
        public static int only_icon=0x7f0401d1;
        public static int selectTextColor=0x7f040241;
        public static int selectTextSize=0x7f040242;
        public static int select_text=0x7f040244;
        public static int text=0x7f040271;
        public static int textColor=0x7f040280;
        public static int textSize=0x7f040289;
        public static int timeFactor=0x7f040296;
        public static int timeTextColor=0x7f040297;
        public static int timeTextSize=0x7f040298;

        private attr() {}
    }

    public static final class color {
        public static int blank=0x7f060030;
        public static int color_0099FF=0x7f06003d;
        public static int color_04070D=0x7f06003e;
        public static int color_06121E=0x7f06003f;
        public static int color_16949C=0x7f060040;
        public static int color_1C1F23=0x7f060041;
        public static int color_1E000000=0x7f060042;
        public static int color_1E16949C=0x7f060043;
        public static int color_222222=0x7f060044;
        public static int color_333333=0x7f060045;
        public static int color_3C3C3C=0x7f060046;
        public static int color_3D0099FF=0x7f060047;
        public static int color_40000000=0x7f060048;
        public static int color_6289F5=0x7f060049;
        public static int color_666666=0x7f06004a;
        public static int color_6A6B6C=0x7f06004b;
        public static int color_80000000=0x7f06004c;
        public static int color_80333333=0x7f06004d;
        public static int color_888888=0x7f06004e;
        public static int color_949EA8=0x7f06004f;
        public static int color_999999=0x7f060050;
        public static int color_AAAAAA=0x7f060051;
        public static int color_CC000000=0x7f060052;
        public static int color_EDEDED=0x7f060053;
        public static int color_EFEFEF=0x7f060054;
        public static int color_F1F1F2=0x7f060055;
        public static int color_F5F5F5=0x7f060056;
        public static int color_FD7520=0x7f060057;
        public static int color_FF5353=0x7f060058;
        public static int transparent=0x7f0600b9;
        public static int white=0x7f0600e0;

        private color() {}
    }

    public static final class dimen {
        public static int dp_0=0x7f07005f;
        public static int dp_10=0x7f070060;
        public static int dp_12=0x7f070061;
        public static int dp_120=0x7f070062;
        public static int dp_14=0x7f070063;
        public static int dp_16=0x7f070064;
        public static int dp_164=0x7f070065;
        public static int dp_172=0x7f070066;
        public static int dp_2=0x7f070067;
        public static int dp_20=0x7f070068;
        public static int dp_22=0x7f070069;
        public static int dp_24=0x7f07006a;
        public static int dp_28=0x7f07006b;
        public static int dp_30=0x7f07006c;
        public static int dp_32=0x7f07006d;
        public static int dp_4=0x7f07006e;
        public static int dp_40=0x7f07006f;
        public static int dp_44=0x7f070070;
        public static int dp_46=0x7f070071;
        public static int dp_6=0x7f070072;
        public static int dp_60=0x7f070073;
        public static int dp_66=0x7f070074;
        public static int dp_72=0x7f070075;
        public static int dp_8=0x7f070076;
        public static int dp_80=0x7f070077;
        public static int sp_11=0x7f07009d;
        public static int sp_12=0x7f07009e;
        public static int sp_13=0x7f07009f;
        public static int sp_14=0x7f0700a0;
        public static int sp_16=0x7f0700a1;
        public static int sp_18=0x7f0700a2;
        public static int sp_32=0x7f0700a3;

        private dimen() {}
    }

    public static final class drawable {
        public static int before=0x7f080053;
        public static int bg_button_land=0x7f080057;
        public static int bg_collecting=0x7f08005d;
        public static int bg_dialog=0x7f08005e;
        public static int bg_dialog_add_preset=0x7f08005f;
        public static int bg_dialog_btn_bottom=0x7f080060;
        public static int bg_dialog_btn_cancel=0x7f080061;
        public static int bg_dialog_btn_top=0x7f080062;
        public static int bg_dialog_reset_preset=0x7f080063;
        public static int bg_platform=0x7f080064;
        public static int bg_sharpness=0x7f080066;
        public static int bg_sharpness_white=0x7f080067;
        public static int next=0x7f080130;
        public static int selector_control_bg=0x7f080147;
        public static int selector_control_text=0x7f080148;
        public static int selector_definition_land_text_color=0x7f080149;
        public static int selector_dialog_text_color=0x7f08014a;
        public static int selector_far=0x7f08014b;
        public static int selector_group_item=0x7f08014c;
        public static int selector_helmet_group=0x7f08014d;
        public static int selector_helmet_menu_text=0x7f08014e;
        public static int selector_helmet_personage=0x7f08014f;
        public static int selector_helmet_video_speaker=0x7f080150;
        public static int selector_helmet_video_voice=0x7f080151;
        public static int selector_land_control_record=0x7f080152;
        public static int selector_monitor_control=0x7f080153;
        public static int selector_monitor_definition=0x7f080154;
        public static int selector_monitor_land_talk=0x7f080155;
        public static int selector_monitor_mute=0x7f080156;
        public static int selector_monitor_pause=0x7f080157;
        public static int selector_monitor_talk=0x7f080158;
        public static int selector_monitor_video=0x7f080159;
        public static int selector_near=0x7f08015a;
        public static int selector_preset_bg=0x7f08015b;
        public static int selector_site_text_color=0x7f08015c;
        public static int selector_talk=0x7f08015d;
        public static int selector_talk_text=0x7f08015e;
        public static int selector_zoom_in=0x7f08015f;
        public static int selector_zoom_out=0x7f080160;
        public static int shape_call_mode=0x7f080161;
        public static int shape_circle=0x7f080162;
        public static int shape_circle2=0x7f080163;
        public static int shape_circle3=0x7f080164;
        public static int shape_circle4=0x7f080165;
        public static int shape_circle5=0x7f080166;
        public static int shape_preset_confirm_bg=0x7f080168;
        public static int shape_preset_edit_bg=0x7f080169;
        public static int shape_shield=0x7f08016a;
        public static int shape_site_ez_name=0x7f08016b;
        public static int shape_site_filter_cancel=0x7f08016c;
        public static int shape_site_filter_ok=0x7f08016d;
        public static int shape_time_bg=0x7f08016e;
        public static int shape_time_land_bg=0x7f08016f;
        public static int shape_triangle=0x7f080170;
        public static int switch_select_style=0x7f080185;
        public static int switch_selected=0x7f080186;
        public static int switch_thumb_bg=0x7f080187;
        public static int switch_unselected=0x7f080188;

        private drawable() {}
    }

    public static final class id {
        public static int btn1=0x7f090073;
        public static int btn2=0x7f090074;
        public static int btn3=0x7f090075;
        public static int btn4=0x7f090076;
        public static int calendarView=0x7f090082;
        public static int cl_more=0x7f09009b;
        public static int et_name=0x7f0900f8;
        public static int et_preset_name=0x7f0900f9;
        public static int fl_video=0x7f090108;
        public static int group=0x7f09014c;
        public static int group_platform=0x7f09014f;
        public static int history_time_bar=0x7f090154;
        public static int history_time_bar_land=0x7f090155;
        public static int hk_player_view=0x7f090156;
        public static int icon_view=0x7f090164;
        public static int itv_capture=0x7f090187;
        public static int itv_collecting=0x7f090188;
        public static int itv_enlargement=0x7f090189;
        public static int itv_preset=0x7f09018a;
        public static int itv_record=0x7f09018b;
        public static int itv_shrink=0x7f09018c;
        public static int itv_talk=0x7f09018d;
        public static int itv_track=0x7f09018e;
        public static int iv_after=0x7f09018f;
        public static int iv_after_month=0x7f090190;
        public static int iv_back=0x7f090191;
        public static int iv_before=0x7f090192;
        public static int iv_before_month=0x7f090193;
        public static int iv_capture_playback=0x7f090194;
        public static int iv_close=0x7f090195;
        public static int iv_close_land_control=0x7f090196;
        public static int iv_definition=0x7f090198;
        public static int iv_delete=0x7f090199;
        public static int iv_full_screen=0x7f09019a;
        public static int iv_hang_up=0x7f09019c;
        public static int iv_head=0x7f09019d;
        public static int iv_icon=0x7f09019e;
        public static int iv_land_back=0x7f09019f;
        public static int iv_land_calendar=0x7f0901a0;
        public static int iv_land_capture=0x7f0901a1;
        public static int iv_land_control=0x7f0901a2;
        public static int iv_land_control_back=0x7f0901a3;
        public static int iv_land_control_capture=0x7f0901a4;
        public static int iv_land_control_enlargement=0x7f0901a5;
        public static int iv_land_control_record=0x7f0901a6;
        public static int iv_land_control_shrink=0x7f0901a7;
        public static int iv_land_definition=0x7f0901a8;
        public static int iv_land_mute=0x7f0901a9;
        public static int iv_land_pause=0x7f0901aa;
        public static int iv_land_record=0x7f0901ab;
        public static int iv_land_talk=0x7f0901ac;
        public static int iv_mute=0x7f0901ad;
        public static int iv_next_page=0x7f0901ae;
        public static int iv_pause=0x7f0901af;
        public static int iv_pause_img=0x7f0901b0;
        public static int iv_pic=0x7f0901b1;
        public static int iv_pre_page=0x7f0901b5;
        public static int iv_preset=0x7f0901b6;
        public static int iv_preview=0x7f0901b7;
        public static int iv_record=0x7f0901b8;
        public static int iv_record_playback=0x7f0901b9;
        public static int iv_zoom_in_playback=0x7f0901bc;
        public static int iv_zoom_out_playback=0x7f0901bd;
        public static int ll_1=0x7f0901d3;
        public static int ll_2=0x7f0901d4;
        public static int ll_3=0x7f0901d5;
        public static int ll_group=0x7f0901da;
        public static int ll_group_all=0x7f0901db;
        public static int ll_menu=0x7f0901dc;
        public static int ll_no_data=0x7f0901dd;
        public static int ll_title=0x7f0901e0;
        public static int progress=0x7f09021e;
        public static int rl_control=0x7f090241;
        public static int rl_group=0x7f090242;
        public static int rl_land_more=0x7f090243;
        public static int rl_play=0x7f090245;
        public static int rl_play_time=0x7f090246;
        public static int rl_playback=0x7f090247;
        public static int rl_playback_land=0x7f090248;
        public static int rl_preset=0x7f090249;
        public static int rl_steering=0x7f09024a;
        public static int rl_tab=0x7f09024b;
        public static int rl_title=0x7f09024c;
        public static int rv_group=0x7f09024f;
        public static int rv_message=0x7f090251;
        public static int rv_monitor=0x7f090252;
        public static int rv_personage=0x7f090253;
        public static int rv_preset=0x7f090254;
        public static int rv_tracks=0x7f090255;
        public static int steeringWheelView=0x7f090297;
        public static int switch_view=0x7f09029f;
        public static int tab_vp=0x7f0902a8;
        public static int text_view=0x7f0902be;
        public static int tv_action=0x7f0902d2;
        public static int tv_add=0x7f0902d3;
        public static int tv_after_day=0x7f0902d4;
        public static int tv_before_day=0x7f0902d6;
        public static int tv_calendar=0x7f0902d8;
        public static int tv_cancel=0x7f0902d9;
        public static int tv_capture=0x7f0902da;
        public static int tv_collecting=0x7f0902dc;
        public static int tv_confirm=0x7f0902dd;
        public static int tv_create=0x7f0902df;
        public static int tv_duration=0x7f0902e3;
        public static int tv_edit_preset=0x7f0902e4;
        public static int tv_enlargement=0x7f0902e6;
        public static int tv_exit=0x7f0902e7;
        public static int tv_group=0x7f0902ea;
        public static int tv_group_all=0x7f0902eb;
        public static int tv_group_name=0x7f0902ec;
        public static int tv_hang_up=0x7f0902ed;
        public static int tv_hd=0x7f0902ee;
        public static int tv_hint=0x7f0902ef;
        public static int tv_look_group=0x7f0902f0;
        public static int tv_message=0x7f0902f1;
        public static int tv_month=0x7f0902f2;
        public static int tv_name=0x7f0902f3;
        public static int tv_number=0x7f0902f4;
        public static int tv_ok=0x7f0902f5;
        public static int tv_personage=0x7f0902f6;
        public static int tv_platform=0x7f0902f7;
        public static int tv_play_time=0x7f0902f8;
        public static int tv_play_time_land=0x7f0902f9;
        public static int tv_pointer=0x7f0902fa;
        public static int tv_preset_name=0x7f0902fb;
        public static int tv_reset=0x7f090300;
        public static int tv_sd=0x7f090303;
        public static int tv_selected_year_and_month=0x7f090304;
        public static int tv_shrink=0x7f090305;
        public static int tv_site=0x7f090306;
        public static int tv_speaker=0x7f090307;
        public static int tv_speed=0x7f090308;
        public static int tv_status=0x7f090309;
        public static int tv_time=0x7f09030c;
        public static int tv_title=0x7f09030e;
        public static int tv_title_control=0x7f09030f;
        public static int tv_title_preset=0x7f090310;
        public static int tv_track=0x7f090311;
        public static int tv_track_delete=0x7f090312;
        public static int tv_track_name=0x7f090313;
        public static int tv_user_name=0x7f090314;
        public static int tv_video=0x7f090315;
        public static int tv_voice=0x7f090316;
        public static int video_test_capture_surface=0x7f090332;
        public static int video_test_surface=0x7f090333;
        public static int view_land_shield=0x7f090335;
        public static int view_line=0x7f090336;
        public static int view_line2=0x7f090337;
        public static int view_line_land=0x7f090338;
        public static int view_shield=0x7f090339;

        private id() {}
    }

    public static final class layout {
        public static int activity_create_track=0x7f0c001c;
        public static int activity_helmet=0x7f0c001f;
        public static int activity_helmet_audio=0x7f0c0020;
        public static int activity_helmet_video=0x7f0c0021;
        public static int activity_monitor_list=0x7f0c0023;
        public static int activity_monitor_play=0x7f0c0024;
        public static int activity_test=0x7f0c0025;
        public static int activity_test1=0x7f0c0026;
        public static int activity_track=0x7f0c0027;
        public static int dialog_add_preset=0x7f0c0054;
        public static int dialog_calender=0x7f0c0055;
        public static int dialog_call=0x7f0c0056;
        public static int dialog_preset_list=0x7f0c0057;
        public static int dialog_swich_definition_land=0x7f0c0058;
        public static int dialog_switch_definition=0x7f0c0059;
        public static int fragment_message=0x7f0c005a;
        public static int fragment_monitor_play=0x7f0c005b;
        public static int fragment_playback=0x7f0c005c;
        public static int fragment_real_time=0x7f0c005d;
        public static int item_camera=0x7f0c006e;
        public static int item_camera_ez=0x7f0c006f;
        public static int item_create_track=0x7f0c0070;
        public static int item_group=0x7f0c0071;
        public static int item_message=0x7f0c0072;
        public static int item_personage=0x7f0c0073;
        public static int item_preset=0x7f0c0074;
        public static int item_site_group_title=0x7f0c0075;
        public static int item_spinner=0x7f0c0076;
        public static int item_spinner_selected=0x7f0c0077;
        public static int item_track=0x7f0c0078;
        public static int layout_control=0x7f0c0079;
        public static int layout_icon_text_view=0x7f0c007a;
        public static int layout_land_control=0x7f0c007b;
        public static int layout_site_filter=0x7f0c007f;
        public static int layout_tab_text_view=0x7f0c0080;
        public static int video_hard_fragment_new=0x7f0c00a1;

        private layout() {}
    }

    public static final class mipmap {
        public static int arrows=0x7f0e0000;
        public static int calendar=0x7f0e0001;
        public static int capture=0x7f0e0002;
        public static int close2=0x7f0e0003;
        public static int close_calendar=0x7f0e0004;
        public static int collecting=0x7f0e0005;
        public static int control=0x7f0e0006;
        public static int control_close=0x7f0e0007;
        public static int control_selected=0x7f0e0008;
        public static int definition_hd=0x7f0e0012;
        public static int definition_sd=0x7f0e0013;
        public static int full_screen=0x7f0e0014;
        public static int go_to_live=0x7f0e0015;
        public static int ic_audio=0x7f0e0016;
        public static int land_calendar=0x7f0e001b;
        public static int land_capture=0x7f0e001c;
        public static int land_control=0x7f0e001d;
        public static int land_control_capture=0x7f0e001e;
        public static int land_control_enlargement=0x7f0e001f;
        public static int land_control_record=0x7f0e0020;
        public static int land_control_record_n=0x7f0e0021;
        public static int land_control_shrink=0x7f0e0022;
        public static int land_talk=0x7f0e0023;
        public static int land_talk_selected=0x7f0e0024;
        public static int menu_far_selected=0x7f0e0025;
        public static int menu_far_unselected=0x7f0e0026;
        public static int menu_near_selected=0x7f0e0027;
        public static int menu_near_unselected=0x7f0e0028;
        public static int message_live=0x7f0e0029;
        public static int message_offline=0x7f0e002a;
        public static int mo_helmet_group_selected=0x7f0e002b;
        public static int mo_helmet_group_unselected=0x7f0e002c;
        public static int mo_helmet_listen_unselected=0x7f0e002d;
        public static int mo_helmet_personage_selected=0x7f0e002e;
        public static int mo_helmet_personage_unselected=0x7f0e002f;
        public static int mo_helmet_record_no_permission=0x7f0e0030;
        public static int mo_helmet_record_selected=0x7f0e0031;
        public static int mo_helmet_record_unselected=0x7f0e0032;
        public static int mo_helmet_spaqm=0x7f0e0033;
        public static int mo_helmet_video_camera=0x7f0e0034;
        public static int mo_helmet_video_hang_up=0x7f0e0035;
        public static int mo_helmet_video_speaker_selected=0x7f0e0036;
        public static int mo_helmet_video_speaker_unselected=0x7f0e0037;
        public static int mo_helmet_video_voice_selected=0x7f0e0038;
        public static int mo_helmet_video_voice_unselected=0x7f0e0039;
        public static int mo_monitor_back=0x7f0e003a;
        public static int mo_monitor_back_land=0x7f0e003b;
        public static int mo_monitor_back_white=0x7f0e003c;
        public static int mo_monitor_load_fail=0x7f0e003d;
        public static int mute=0x7f0e003e;
        public static int pause=0x7f0e003f;
        public static int platform=0x7f0e0040;
        public static int play=0x7f0e0041;
        public static int playback_icon_date_left=0x7f0e0042;
        public static int playback_icon_date_right=0x7f0e0043;
        public static int preset=0x7f0e0044;
        public static int preset_edit=0x7f0e0045;
        public static int tab_select=0x7f0e0046;
        public static int talk=0x7f0e0047;
        public static int talk_off=0x7f0e0048;
        public static int talk_on=0x7f0e0049;
        public static int talk_selected=0x7f0e004a;
        public static int time_triangle=0x7f0e004b;
        public static int track=0x7f0e004c;
        public static int triangle=0x7f0e004d;
        public static int un_mute=0x7f0e004e;
        public static int video=0x7f0e004f;
        public static int video_selected=0x7f0e0050;
        public static int zoom_in=0x7f0e0051;
        public static int zoom_in_playback=0x7f0e0052;
        public static int zoom_out=0x7f0e0053;
        public static int zoom_out_playback=0x7f0e0054;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name=0x7f1000a8;
        public static int cancel=0x7f1000f8;
        public static int line_is_busy=0x7f100341;
        public static int listen=0x7f100342;
        public static int listen_speaker=0x7f100344;
        public static int menu_far=0x7f100374;
        public static int menu_near=0x7f100376;
        public static int power=0x7f1003cd;
        public static int press_speech=0x7f1003e5;
        public static int time_format=0x7f10046a;
        public static int time_zero=0x7f10046b;
        public static int year_and_month=0x7f1004d8;

        private string() {}
    }

    public static final class style {
        public static int Dialog=0x7f1100b0;
        public static int HelmetVideo=0x7f1100b1;
        public static int dialog_animation=0x7f110184;
        public static int dialog_animation_land=0x7f110185;

        private style() {}
    }

    public static final class styleable {
        public static int IconTextView_icon=0;
        public static int IconTextView_normal_text=1;
        public static int IconTextView_only_icon=2;
        public static int IconTextView_select_text=3;
        public static int IconTextView_textColor=4;
        public static int IconTextView_textSize=5;
        public static int PlaybackTimeBar_lineColor=0;
        public static int PlaybackTimeBar_timeFactor=1;
        public static int PlaybackTimeBar_timeTextColor=2;
        public static int PlaybackTimeBar_timeTextSize=3;
        public static int SteeringWheelView_arrowRight=0;
        public static int SteeringWheelView_ballColor=1;
        public static int SteeringWheelView_ballPressedSrc=2;
        public static int SteeringWheelView_ballSrc=3;
        public static int TabTextView_normalTextColor=0;
        public static int TabTextView_normalTextSize=1;
        public static int TabTextView_selectTextColor=2;
        public static int TabTextView_selectTextSize=3;
        public static int TabTextView_text=4;
        public static int[] IconTextView={
                0x7f040120, 0x7f0401c7, 0x7f0401d1, 0x7f040244,
                0x7f040280, 0x7f040289
        };
        public static int[] PlaybackTimeBar={
                0x7f04017b, 0x7f040296, 0x7f040297, 0x7f040298
        };
        public static int[] SteeringWheelView={
                0x7f04003b, 0x7f04004e, 0x7f04004f, 0x7f040050
        };
        public static int[] TabTextView={
                0x7f0401c5, 0x7f0401c6, 0x7f040241, 0x7f040242,
                0x7f040271
        };

        private styleable() {}
    }
}
