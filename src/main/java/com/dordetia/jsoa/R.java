package com.dordetia.jsoa;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static int bounce = 2130771980;
		public static int cancel_rc = 2130771993;
		public static int cancel_rc2 = 2130771994;
		public static int footer_appear = 2130772013;
		public static int footer_disappear = 2130772014;
		public static int head_in = 2130772016;
		public static int head_out = 2130772017;
		public static int my_dordetia_ims_hyperspace_out = 2130772022;
		public static int shake = 2130772023;
		public static int slide_in = 2130772024;
		public static int slide_in_bottom_to_top = 2130772025;
		public static int slide_in_left_to_right = 2130772026;
		public static int slide_in_right_to_left = 2130772027;
		public static int slide_in_top_to_bottom = 2130772028;
		public static int slide_in_vertical = 2130772029;
		public static int slide_out = 2130772030;
		public static int slide_out_bottom_to_top = 2130772031;
		public static int slide_out_left_to_right = 2130772032;
		public static int slide_out_right_to_left = 2130772033;
		public static int slide_out_top_to_bottom = 2130772034;
		public static int slide_out_vertical = 2130772035;
		public static int text_right_roate = 2130772036;
		public static int transition_in = 2130772037;
		public static int transition_out = 2130772038;
	}

	public static final class array {
		private array() {
		}

		public static int aecparameter_entries = 2130903040;
		public static int aecparameter_values = 2130903041;
		public static int behindSetting_entries = 2130903042;
		public static int behindSetting_entryvalues = 2130903043;
		public static int bitSetting_entries = 2130903044;
		public static int bitSetting_entryvalues = 2130903045;
		public static int camera_entries = 2130903048;
		public static int camera_entryvalues = 2130903049;
		public static int camera_orientation_entries = 2130903050;
		public static int camera_orientation_entryvalues = 2130903051;
		public static int check_network_mode_entries = 2130903052;
		public static int check_network_mode_entryvalues = 2130903053;
		public static int default_smiley_names = 2130903054;
		public static int default_smiley_texts = 2130903055;
		public static int entries_list_preference = 2130903056;
		public static int entriesvalue_list_preference = 2130903057;
		public static int fps_entries = 2130903058;
		public static int fps_entryvalues = 2130903059;
		public static int frontSetting_entries = 2130903060;
		public static int frontSetting_entryvalues = 2130903061;
		public static int maxFrames_entries = 2130903064;
		public static int maxPackets_entries = 2130903065;
		public static int maxRTTimes_entries = 2130903066;
		public static int pref_gallery_size_choices = 2130903068;
		public static int pref_gallery_size_values = 2130903069;
		public static int pref_gallery_slideshow_interval_choices = 2130903070;
		public static int pref_gallery_slideshow_interval_values = 2130903071;
		public static int pref_gallery_slideshow_transition_choices = 2130903072;
		public static int pref_gallery_slideshow_transition_values = 2130903073;
		public static int pref_gallery_sort_choices = 2130903074;
		public static int pref_gallery_sort_values = 2130903075;
		public static int pttSetting_entries = 2130903076;
		public static int pttSetting_entryvalues = 2130903077;
		public static int terminaltype_entries = 2130903082;
		public static int terminaltype_entryvalues = 2130903083;
		public static int video_return_orientation_entries = 2130903087;
		public static int video_return_orientation_entryvalues = 2130903088;
	}

	public static final class attr {
		private attr() {
		}

		public static int icons = 2130968868;
		public static int keepEndSpace = 2130968888;
		public static int modes = 2130969001;
	}

	public static final class color {
		private color() {
		}

		public static int account_error = 2131099685;
		public static int account_inactive = 2131099686;
		public static int account_unregistered = 2131099687;
		public static int account_valid = 2131099688;
		public static int black = 2131099695;
		public static int blue = 2131099697;
		public static int bubble_dark_background = 2131099704;
		public static int gesture_cancel_text_color = 2131099753;
		public static int gray = 2131099754;
		public static int gray_lightly = 2131099755;
		public static int gray_upgrade = 2131099756;
		public static int green = 2131099757;
		public static int grouplist_item_color = 2131099758;
		public static int main_background = 2131099776;
		public static int mainstrip = 2131099777;
		public static int media_black_alpha15 = 2131099790;
		public static int media_colorPrimaryAlpha = 2131099791;
		public static int read_bgcolor = 2131099807;
		public static int red = 2131099808;
		public static int tab_cond_text = 2131099821;
		public static int text_default = 2131099822;
		public static int text_disabled = 2131099823;
		public static int text_over = 2131099824;
		public static int text_selected = 2131099825;
		public static int tg_bottom_normal = 2131099826;
		public static int tg_bottom_on = 2131099827;
		public static int tg_top_normal = 2131099828;
		public static int tg_top_on = 2131099829;
		public static int transparent = 2131099833;
		public static int unread_bgcolor = 2131099858;
		public static int white = 2131099872;
		public static int yellow = 2131099873;
	}

	public static final class dimen {
		private dimen() {
		}

		public static int activity_horizontal_margin = 2131165265;
		public static int activity_vertical_margin = 2131165266;
		public static int media_margin = 2131165325;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int application_icon = 2131230802;
		public static int bg_button_bound = 2131230805;
		public static int bg_button_bound_selected = 2131230806;
		public static int bg_button_map_pressed = 2131230808;
		public static int bg_button_map_selected = 2131230809;
		public static int bg_button_new = 2131230810;
		public static int bg_button_new_selected = 2131230811;
		public static int bg_camera_pattern = 2131230812;
		public static int bg_product = 2131230821;
		public static int bgfocus = 2131230824;
		public static int bgnofocus = 2131230825;
		public static int black = 2131230826;
		public static int blue = 2131230827;
		public static int btn_contacts = 2131230832;
		public static int btn_dial = 2131230833;
		public static int btn_dial_normal = 2131230834;
		public static int btn_dial_pressed = 2131230835;
		public static int btn_dial_selected = 2131230836;
		public static int btn_ic_camera_shutter = 2131230837;
		public static int btn_ic_video_record = 2131230838;
		public static int btn_img_history = 2131230839;
		public static int btn_in_call_main_disable = 2131230840;
		public static int btn_in_call_main_disable_focused = 2131230841;
		public static int btn_in_call_main_normal = 2131230842;
		public static int btn_in_call_main_pressed = 2131230843;
		public static int btn_in_call_main_selected = 2131230844;
		public static int btn_in_call_switch_off_disable = 2131230845;
		public static int btn_in_call_switch_off_disable_focused = 2131230846;
		public static int btn_in_call_switch_off_normal = 2131230847;
		public static int btn_in_call_switch_off_pressed = 2131230848;
		public static int btn_in_call_switch_off_selected = 2131230849;
		public static int btn_in_call_switch_on_disable = 2131230850;
		public static int btn_in_call_switch_on_disable_focused = 2131230851;
		public static int btn_in_call_switch_on_normal = 2131230852;
		public static int btn_in_call_switch_on_pressed = 2131230853;
		public static int btn_in_call_switch_on_selected = 2131230854;
		public static int btn_shutter = 2131230859;
		public static int btn_shutter_normal = 2131230860;
		public static int btn_shutter_pressed = 2131230861;
		public static int camera_background = 2131230862;
		public static int dordetia_ptt_back = 2131230863;
		public static int change_forward_number_bg = 2131230864;
		public static int change_forward_number_down = 2131230865;
		public static int change_forward_number_normal = 2131230866;
		public static int changebtn = 2131230867;
		public static int cyan = 2131230869;
		public static int darkgray = 2131230870;
		public static int dir_choose = 2131230987;
		public static int divider = 2131230988;
		public static int fg_button_bound = 2131230989;
		public static int fg_button_bound_selected = 2131230990;
		public static int filled_box = 2131230991;
		public static int form_white_background = 2131230992;
		public static int gray = 2131230993;
		public static int green = 2131230994;
		public static int ic_button_conference_end = 2131230996;
		public static int ic_dial_action_call = 2131231003;
		public static int ic_indicator_on = 2131231004;
		public static int ic_indicator_yellow = 2131231005;
		public static int incall_button = 2131231014;
		public static int incall_toggle_button = 2131231015;
		public static int light_blue_background = 2131231016;
		public static int lightgray = 2131231017;
		public static int listcom = 2131231018;
		public static int magenta = 2131231019;
		public static int media_checked = 2131231020;
		public static int media_video_play = 2131231021;
		public static int my_dordetia_ims_group = 2131231022;
		public static int pic_dir = 2131231040;
		public static int pictures_no = 2131231041;
		public static int product_description = 2131231042;
		public static int product_title = 2131231043;
		public static int red = 2131231046;
		public static int shape_media_unchecked = 2131231079;
		public static int sound = 2131231105;
		public static int stat_notify_disk_full = 2131231107;
		public static int stat_notify_sms = 2131231108;
		public static int text_info = 2131231114;
		public static int text_value = 2131231115;
		public static int transparencelightgray = 2131231119;
		public static int white = 2131231205;
		public static int yellow = 2131231206;
	}

	public static final class id {
		private id() {
		}

		public static int camera_preview = 2131296388;
		public static int group_a = 2131296589;
		public static int horizontal = 2131296605;
		public static int id_backBtn = 2131296614;
		public static int id_bottom_ly = 2131296615;
		public static int id_choose_dir = 2131296616;
		public static int id_dir_item_count = 2131296617;
		public static int id_dir_item_image = 2131296618;
		public static int id_dir_item_name = 2131296619;
		public static int id_gridView = 2131296620;
		public static int id_popupwindow_list_dir = 2131296621;
		public static int id_selectCommit_btn = 2131296622;
		public static int id_selectPic_back = 2131296623;
		public static int id_total_count = 2131296624;
		public static int image_history = 2131296631;
		public static int img_tips_dialog = 2131296634;
		public static int item_a5 = 2131296643;
		public static int item_a6 = 2131296644;
		public static int item_refresh = 2131296645;
		public static int list = 2131296720;
		public static int ll_remote_contrl_dialog = 2131296734;
		public static int ll_tips_dialog = 2131296735;
		public static int media_font_layout = 2131296745;
		public static int media_item = 2131296747;
		public static int media_item_check = 2131296748;
		public static int media_layout = 2131296749;
		public static int page_title = 2131296782;
		public static int takepicture = 2131296950;
		public static int topLayout = 2131296969;
		public static int tv_take_picture_dialog = 2131297034;
		public static int tv_take_video_dialog = 2131297035;
		public static int tv_tips_dialog = 2131297037;
		public static int vertical = 2131297058;
		public static int videoCallNum = 2131297060;
		public static int videoRecorderChangeBtn = 2131297062;
		public static int video_capture_surface_float = 2131297063;
		public static int video_close = 2131297064;
		public static int video_duration_txt = 2131297065;
		public static int video_layout = 2131297067;
		public static int video_record = 2131297068;
		public static int video_recorder_layout = 2131297069;
		public static int video_setting = 2131297070;
		public static int video_size_txt = 2131297071;
		public static int video_surface_float = 2131297072;
		public static int video_surface_play = 2131297073;
	}

	public static final class layout {
		private layout() {
		}

		public static int activity_gridview_select = 2131492894;
		public static int dordetia_video_recorder = 2131492907;
		public static int layout_media_gridview_item = 2131492988;
		public static int layout_media_item = 2131492989;
		public static int layout_remote_control_dialog = 2131492990;
		public static int layout_tips_dialog = 2131492993;
		public static int popupwindow_list_dir = 2131493000;
		public static int popupwindow_list_dir_item = 2131493001;
		public static int preference_list_content = 2131493002;
		public static int settings = 2131493009;
		public static int video_floating = 2131493024;
		public static int video_recorder_floating = 2131493030;
		public static int video_surface_play = 2131493031;
	}

	public static final class menu {
		private menu() {
		}

		public static int gridview_menu = 2131558400;
		public static int offline_menu = 2131558402;
	}

	public static final class raw {
		private raw() {
		}

		public static int busy = 2131689479;
		public static int camera = 2131689480;
		public static int camera_click = 2131689481;
		public static int dudu = 2131689488;
		public static int tiptonesound = 2131689521;
		public static int toy_mono = 2131689522;
		public static int unv = 2131689523;
		public static int wonderwall = 2131689524;
	}

	public static final class string {
		private string() {
		}

		public static int about_config = 2131755035;
		public static int action_settings = 2131755037;
		public static int add = 2131755038;
		public static int add_attachment = 2131755039;
		public static int add_call = 2131755040;
		public static int add_contact = 2131755041;
		public static int add_fail = 2131755042;
		public static int add_ok = 2131755043;
		public static int advance_settings_str = 2131755044;
		public static int aec_delay_title = 2131755045;
		public static int aec_enabled_summary = 2131755046;
		public static int aec_enabled_title = 2131755047;
		public static int aecparameter_summary = 2131755048;
		public static int aecparameter_title = 2131755049;
		public static int all_images = 2131755166;
		public static int all_images_videos = 2131755167;
		public static int all_threads = 2131755168;
		public static int all_videos = 2131755169;
		public static int already_update = 2131755170;
		public static int android_sys_lib_desc = 2131755171;
		public static int anonymous_recipient = 2131755173;
		public static int answer_call = 2131755174;
		public static int app_label = 2131755175;
		public static int app_name = 2131755176;
		public static int app_update = 2131755177;
		public static int ask_for_automatically_resize = 2131755178;
		public static int audio_setting = 2131755179;
		public static int audio_setting_summary = 2131755180;
		public static int autoContinuousvideo = 2131755181;

		public static int autoListenerClose = 2131755182;
		public static int autoListenerOpen = 2131755183;
		public static int auto_listener = 2131755184;
		public static int auto_login = 2131755185;
		public static int auto_login_false = 2131755186;
		public static int auto_login_offline = 2131755187;
		public static int auto_login_offline_false = 2131755188;
		public static int auto_login_offline_true = 2131755189;
		public static int auto_login_true = 2131755190;
		public static int auto_start = 2131755191;
		public static int auto_start_false = 2131755192;
		public static int auto_start_true = 2131755193;
		public static int back_camera = 2131755194;
		public static int behind_camera = 2131755195;
		public static int behind_setting = 2131755196;
		public static int bit_setting = 2131755197;
		public static int bluetooth = 2131755198;
		public static int btn_microphone_ims = 2131755199;
		public static int btn_no_ims = 2131755200;
		public static int btn_yes_ims = 2131755201;
		public static int button_chat = 2131755202;
		public static int button_contacts = 2131755203;
		public static int button_dialer = 2131755204;
		public static int button_discovery = 2131755205;
		public static int button_history = 2131755206;
		public static int button_settings = 2131755207;
		public static int callAgain = 2131755208;
		public static int callBack = 2131755209;
		public static int callLog_all = 2131755210;
		public static int callLog_delDialog_allmessage = 2131755211;

		public static int callLog_delDialog_message = 2131755212;
		public static int callLog_delDialog_no = 2131755213;
		public static int callLog_delDialog_sms_title = 2131755214;
		public static int callLog_delDialog_title = 2131755215;
		public static int callLog_delDialog_yes = 2131755216;
		public static int callLog_delete_all = 2131755217;
		public static int callLog_delete_allsms = 2131755218;
		public static int callLog_delete_entry = 2131755219;
		public static int callLog_delete_sms = 2131755220;
		public static int callNum_no_empty = 2131755221;
		public static int call_state_calling = 2131755229;
		public static int call_state_clickbackcall = 2131755230;
		public static int call_state_confirmed = 2131755231;
		public static int call_state_connecting = 2131755232;
		public static int call_state_disconnected = 2131755233;
		public static int call_state_early = 2131755234;
		public static int call_state_incoming = 2131755235;
		public static int call_state_null = 2131755236;
		public static int caller_ims = 2131755237;
		public static int calllog_tab_name_text = 2131755238;
		public static int callnum_hint = 2131755239;
		public static int calltimeout = 2131755240;
		public static int calltimeout_dialogTitle = 2131755241;
		public static int camera = 2131755242;
		public static int camera_attach = 2131755243;
		public static int camera_cancel = 2131755244;
		public static int camera_crop = 2131755245;
		public static int camera_error_hint = 2131755246;
		public static int camera_label = 2131755247;
		public static int camera_orientation_setting = 2131755248;
		public static int camera_pick_wallpaper = 2131755249;
		public static int camera_play = 2131755250;
		public static int camera_set = 2131755251;
		public static int camera_setas_wallpaper = 2131755252;
		public static int camera_share = 2131755253;
		public static int camera_toss = 2131755254;
		public static int camerasettings = 2131755255;
		public static int cancel = 2131755256;
		public static int cancle = 2131755257;
		public static int capture_picture = 2131755258;
		public static int capture_video = 2131755259;
		public static int car_terminal = 2131755260;
		public static int dordetia_app_name = 2131755261;
		public static int dordetia_app_version = 2131755262;
		public static int dordetia_app_version_word = 2131755263;
		public static int dordetia_email = 2131755264;
		public static int dordetia_ems = 2131755265;
		public static int dordetia_group_dial = 2131755266;
		public static int dordetia_hint_password = 2131755267;
		public static int dordetia_hint_server = 2131755268;
		public static int dordetia_hint_username = 2131755269;
		public static int dordetia_login = 2131755270;
		public static int dordetia_password = 2131755271;
		public static int dordetia_port = 2131755272;
		public static int dordetia_ptt = 2131755273;
		public static int dordetia_quit = 2131755274;
		public static int dordetia_server = 2131755275;
		public static int dordetia_set = 2131755276;
		public static int dordetia_single_dial = 2131755277;
		public static int dordetia_username = 2131755278;
		public static int dordetia_video_call = 2131755279;
		public static int change_open = 2131755280;
		public static int change_pwd = 2131755281;
		public static int check_all = 2131755282;
		public static int check_network_mode = 2131755283;
		public static int choice = 2131755284;
		public static int choose_camera = 2131755285;
		public static int clear_call = 2131755286;
		public static int clear_lock = 2131755287;
		public static int click_to_talk = 2131755288;
		public static int close_secret_video_success = 2131755289;
		public static int collection_record_upload = 2131755290;
		public static int compose_title = 2131755291;
		public static int compressing = 2131755292;
		public static int confirm_delete_all_conversations = 2131755293;
		public static int confirm_delete_all_messages = 2131755294;

		public static int confirm_delete_conversation = 2131755295;
		public static int confirm_delete_image_message = 2131755296;
		public static int confirm_delete_locked_message = 2131755297;
		public static int confirm_delete_message = 2131755298;
		public static int confirm_delete_multiple_message = 2131755299;
		public static int confirm_delete_title = 2131755300;
		public static int confirm_delete_video_message = 2131755301;
		public static int confirm_dialog_title = 2131755302;
		public static int content_description_about = 2131755303;
		public static int content_description_chat = 2131755304;
		public static int content_description_contacts = 2131755305;
		public static int content_description_dialer = 2131755306;
		public static int content_description_history = 2131755307;
		public static int content_description_settings = 2131755308;
		public static int context_menu_header = 2131755309;
		public static int copy_message_text = 2131755310;
		public static int create_group_waiting = 2131755311;
		public static int create_new_message = 2131755312;
		public static int crop_discard_text = 2131755313;
		public static int crop_label = 2131755314;
		public static int crop_save_text = 2131755315;
		public static int current_group_member_list = 2131755316;
		
		public static int data_collection = 2131755318;
		public static int decline_call = 2131755622;
		public static int default_value_pref_gallery_size = 2131755623;
		public static int default_value_pref_gallery_slideshow_interval = 2131755624;
		public static int default_value_pref_gallery_slideshow_transition = 2131755625;
		public static int default_value_pref_gallery_sort = 2131755626;
		public static int del_contact = 2131755627;
		public static int del_fail = 2131755628;
		public static int del_ok = 2131755629;
		public static int delete = 2131755630;
		public static int delete_conversation = 2131755631;
		public static int delete_group_waiting = 2131755632;
		public static int delete_images_message = 2131755633;
		public static int delete_message = 2131755634;
		public static int delete_thread = 2131755635;
		public static int description_apply_for_talking = 2131755636;

		public static int description_delete_button = 2131755637;
		public static int description_dial_button = 2131755638;
		public static int description_digits_edittext = 2131755639;
		public static int description_image_button_eight = 2131755640;
		public static int description_image_button_five = 2131755641;
		public static int description_image_button_four = 2131755642;
		public static int description_image_button_nine = 2131755643;
		public static int description_image_button_one = 2131755644;
		public static int description_image_button_pound = 2131755645;
		public static int description_image_button_seven = 2131755646;
		public static int description_image_button_six = 2131755647;
		public static int description_image_button_star = 2131755648;
		public static int description_image_button_three = 2131755649;
		public static int description_image_button_two = 2131755650;
		public static int description_image_button_zero = 2131755651;
		public static int details = 2131755652;
		public static int details_bit_rate = 2131755653;
		public static int details_codec = 2131755654;
		public static int details_date_taken = 2131755655;
		public static int details_dimension_x = 2131755656;
		public static int details_duration = 2131755657;
		public static int details_file_size = 2131755658;
		public static int details_format = 2131755659;
		public static int details_fps = 2131755660;
		public static int details_frame_rate = 2131755661;
		public static int details_hms = 2131755662;
		public static int details_image_latitude = 2131755663;
		public static int details_image_location = 2131755664;
		public static int details_image_longitude = 2131755665;
		public static int details_image_make = 2131755666;
		public static int details_image_model = 2131755667;
		public static int details_image_resolution = 2131755668;
		public static int details_image_whitebalance = 2131755669;
		public static int details_kbps = 2131755670;
		public static int details_mbps = 2131755671;
		public static int details_ms = 2131755672;
		public static int details_ok = 2131755673;
		public static int details_panel_title = 2131755674;
		public static int determine = 2131755675;
		public static int dial_tab_name_text = 2131755676;
		public static int dialpad = 2131755677;
		public static int discardmode = 2131755678;
		public static int discardmodeClose = 2131755679;
		public static int discardmodeOpen = 2131755680;
		public static int done = 2131755681;
		public static int doubleclick_exit = 2131755682;
		public static int download = 2131755683;
		public static int download_failed = 2131755684;
		public static int downloading = 2131755685;
		public static int edit = 2131755686;
		public static int ems_cancle = 2131755687;
		public static int ems_close_detail = 2131755688;
		public static int ems_complete = 2131755689;

		public static int ems_consul = 2131755690;
		public static int ems_deferred_success = 2131755691;
		public static int ems_deffered_time = 2131755692;
		public static int ems_delete_all = 2131755693;
		public static int ems_delete_item = 2131755694;
		public static int ems_dererred_fail = 2131755695;
		public static int ems_execute_state = 2131755696;
		public static int ems_execute_time = 2131755697;
		public static int ems_execute_unstart = 2131755698;
		public static int ems_faile = 2131755699;
		public static int ems_finish = 2131755700;
		public static int ems_information = 2131755701;
		public static int ems_message = 2131755702;
		public static int ems_number_validate = 2131755703;
		public static int ems_ok = 2131755704;
		public static int ems_pop_item = 2131755705;
		public static int ems_prompt = 2131755706;
		public static int ems_quit = 2131755707;
		public static int ems_remain = 2131755708;
		public static int ems_server_ask_deffered = 2131755709;
		public static int ems_server_intervenor = 2131755710;
		public static int ems_start_time = 2131755711;
		public static int ems_task = 2131755712;
		public static int ems_task_count_down = 2131755713;
		public static int ems_task_prompt = 2131755714;
		public static int ems_task_prompt2 = 2131755715;
		public static int ems_time = 2131755716;
		public static int ems_timer = 2131755717;
		public static int encoding_config = 2131755718;
		public static int event_area = 2131755719;
		public static int event_creater = 2131755720;
		public static int event_creater_tel = 2131755721;
		public static int event_desc = 2131755722;

		public static int event_description = 2131755723;
		public static int event_details = 2131755724;
		public static int event_header = 2131755725;
		public static int event_level = 2131755726;
		public static int event_list_none = 2131755727;
		public static int event_report_none = 2131755728;
		public static int event_stime = 2131755729;
		public static int event_title = 2131755730;
		public static int event_type = 2131755731;
		public static int exit_config = 2131755732;
		public static int fail = 2131755733;
		public static int file = 2131755734;
		public static int file_downloaded = 2131755736;
		public static int file_info_title = 2131755737;
		public static int file_view = 2131755738;
		public static int flashmode = 2131755739;
		public static int focusinfinity = 2131755740;
		
		public static int forget_gesture_code = 2131755742;

		public static int found_new_app = 2131755743;
		public static int found_new_app1 = 2131755744;
		public static int fps_setting = 2131755745;
		public static int front_setting = 2131755747;
		public static int ftp_port_no_empty = 2131755748;
		public static int gadget_title = 2131755749;
		public static int gallery_camera_bucket_name = 2131755750;
		public static int gallery_camera_media_bucket_name = 2131755751;
		public static int gallery_camera_videos_bucket_name = 2131755752;
		public static int gallery_label = 2131755753;
		public static int gallery_picker_label = 2131755754;
		public static int get_org_waiting = 2131755755;
		public static int goto_offline_map_error = 2131755756;
		public static int goto_offline_map_timeout = 2131755757;
		public static int gps = 2131755758;
		public static int gps_alert_message = 2131755759;
		public static int gps_close = 2131755760;
		public static int gps_config = 2131755761;
		public static int gps_open = 2131755762;
		public static int gps_sys_setting = 2131755763;
		public static int gps_sys_switch_false = 2131755764;
		public static int gps_sys_switch_true = 2131755765;
		public static int gps_title = 2131755766;
		public static int gridview_menu_offline_hint = 2131755767;

		public static int gridview_menu_online_hint = 2131755768;
		public static int groupCallPrefer = 2131755769;
		public static int group_call_busy = 2131755770;
		public static int group_call_ims = 2131755771;
		public static int group_called_ims = 2131755772;
		public static int group_id_show_ims = 2131755773;
		public static int group_list = 2131755774;
		public static int group_member_list = 2131755775;
		public static int group_release_delay_desc = 2131755776;
		public static int group_release_ims = 2131755777;
		public static int group_selector_notifi_ims = 2131755778;
		public static int groupinfo_change = 2131755779;
		public static int guduan = 2131755780;
		public static int harbor_prompt = 2131755781;
		public static int hello_world = 2131755782;
		public static int hidden_sender_address = 2131755783;
		public static int hujiao = 2131755811;
		public static int image_gallery_NoImageView_text = 2131755812;
		public static int image_too_large = 2131755813;
		public static int incallinfo2_video_call = 2131755815;
		public static int incallinfo2_video_dispatch = 2131755816;
		public static int input_add_group_content = 2131755817;
		public static int input_content = 2131755818;
		public static int input_name = 2131755819;
		public static int input_recipients = 2131755820;
		public static int input_sip = 2131755821;
		public static int input_wifipwd_title = 2131755822;

		public static int input_wifipwd_toast = 2131755823;
		public static int instruct_conclusion = 2131755824;
		public static int instruct_ctime = 2131755825;
		public static int instruct_message = 2131755826;
		public static int instruct_message_none = 2131755827;
		public static int instruct_msg_desc = 2131755828;
		public static int instruct_title = 2131755829;
		public static int is_update = 2131755830;
		public static int isvideo_upload = 2131755831;
		public static int joinOrNot_ims = 2131755832;
		public static int joinedGrop = 2131755833;
		public static int keep_alives = 2131755834;
		public static int keycodeVolumeUp_onTalkApplying_title = 2131755835;
		public static int kilobyte = 2131755836;
		public static int know = 2131755837;
		public static int lat = 2131755838;
		public static int latitude = 2131755839;
		public static int left_ims = 2131755840;
		
		public static int listen_ims = 2131755843;
		public static int loading_map = 2131755845;
		public static int loading_video = 2131755846;
		public static int local_contacts = 2131755847;
		public static int local_takepicture_pop_item = 2131755848;

		public static int local_video_record_pop_item = 2131755849;
		public static int log_dscp_close = 2131755850;
		public static int log_dscp_open = 2131755851;
		public static int log_dscp_title = 2131755852;
		public static int logging = 2131755853;
		public static int login_dns_error = 2131755854;
		public static int login_edit_text_dataPort = 2131755855;
		public static int login_edit_text_ftpPort = 2131755856;
		public static int login_edit_text_passwd = 2131755857;
		public static int login_edit_text_server = 2131755858;
		public static int login_edit_text_sipPort = 2131755859;
		public static int login_edit_text_user = 2131755860;
		public static int login_fail_retry = 2131755861;
		public static int login_have_locked = 2131755862;
		public static int login_logo = 2131755863;
		public static int login_ok = 2131755864;

		public static int login_state_ims = 2131755865;
		public static int login_success_message = 2131755866;
		public static int login_text_label_dataPort = 2131755867;
		public static int login_text_label_ftpPort = 2131755868;
		public static int login_text_label_passwd = 2131755869;
		public static int login_text_label_server = 2131755870;
		public static int login_text_label_sipPort = 2131755871;
		public static int login_text_label_user = 2131755872;
		public static int login_time_out = 2131755873;
		public static int logining_waiting = 2131755874;
		public static int lon = 2131755875;
		public static int longtitude = 2131755876;
		public static int main_exit_fullscreen_ims = 2131755877;
		public static int main_exit_group_ims = 2131755878;
		public static int make_videocall = 2131755879;
		public static int maxFrames = 2131755880;
		public static int maxPackets = 2131755881;
		public static int maxRTTimes = 2131755882;
		public static int me = 2131755883;
		public static int media_image_select_send_fmt = 2131755884;
		public static int media_too_many_picture_fmt = 2131755885;
		public static int menu_add_address_to_contacts = 2131755886;

		public static int menu_add_to_contacts = 2131755887;
		public static int menu_call = 2131755888;
		public static int menu_compose_new = 2131755889;
		public static int menu_delete = 2131755890;
		public static int menu_delete_all = 2131755891;
		public static int menu_insert_smiley = 2131755893;
		public static int menu_view = 2131755895;
		public static int menu_view_contact = 2131755896;
		public static int message = 2131755897;
		public static int message_options = 2131755898;
		public static int message_upload = 2131755899;
		public static int messagelist_sender_self = 2131755900;
		public static int missed_call = 2131755901;
		public static int mode_communication_desc = 2131755902;
		
		public static int movieviewlabel = 2131755904;
		public static int msg_call_stat_free_ims = 2131755905;
		public static int msg_call_stat_listening_ims = 2131755906;
		public static int msg_call_stat_talkapplying_ims = 2131755907;
		public static int msg_call_stat_talking_ims = 2131755908;
		public static int msg_call_stat_waiting_ims = 2131755909;
		public static int msg_current_group_ims = 2131755910;
		public static int msg_current_group_name_ims = 2131755911;
		public static int msg_exit_group_call_ims = 2131755912;
		public static int msg_incall_number_ims = 2131755913;
		public static int msg_minimize_ims = 2131755914;

		public static int msgbody_not_null = 2131755915;
		public static int multiface_crop_help = 2131755916;
		public static int multiselect = 2131755917;
		public static int multiselect_cancel = 2131755918;
		public static int multiselect_delete = 2131755919;
		public static int multiselect_share = 2131755920;
		public static int mute = 2131755921;
		public static int name_colon = 2131755922;
		public static int network_timeout_check = 2131755923;
		public static int networkerror_check = 2131755924;
		public static int new_conversation = 2131755925;

		public static int new_message = 2131755926;
		public static int new_versioncode = 2131755927;
		public static int new_versionname = 2131755928;
		public static int no = 2131755929;
		public static int no_device = 2131755930;
		public static int no_location_image = 2131755931;
		public static int no_record = 2131755932;
		public static int no_storage = 2131755933;
		public static int no_way_to_share = 2131755934;
		public static int no_way_to_share_image = 2131755935;
		public static int no_way_to_share_video = 2131755936;
		public static int notJoinGroup_ims = 2131755937;
		public static int not_add_recipients = 2131755938;
		public static int not_call_curGroupNum = 2131755939;
		public static int not_config = 2131755940;
		public static int not_enough_space = 2131755941;
		public static int not_enough_storage = 2131755942;
		public static int not_found_person = 2131755943;
		public static int not_found_photo_album = 2131755944;
		public static int not_login = 2131755945;
		public static int not_record_video = 2131755946;
		public static int not_record_video2 = 2131755947;
		public static int not_support_mult_audiocall = 2131755948;
		public static int not_support_video = 2131755949;
		public static int not_test = 2131755950;
		public static int notificationTitle_ims = 2131755951;
		public static int offlinestr = 2131755952;
		public static int ok = 2131755953;
		public static int old_sound_card_desc = 2131755954;
		public static int ongoing_call = 2131755955;
		public static int onvif_psw = 2131755956;
		
		public static int onvif_setting = 2131755957;
		public static int onvif_uri = 2131755958;
		public static int onvif_user = 2131755959;
		public static int open_keyboard_to_compose_message = 2131755960;
		public static int openh264 = 2131755961;
		public static int org_port_error_value = 2131755962;
		public static int org_port_no_empty = 2131755963;
		public static int organization_structure = 2131755964;
		public static int out_number = 2131755965;
		public static int password = 2131755966;
		public static int phone_remote_control = 2131755967;
		public static int photo_album = 2131755968;

		public static int photos_gallery_title = 2131755969;
		public static int pick_photos_gallery_title = 2131755970;
		public static int pick_videos_gallery_title = 2131755971;
		public static int picture_servernumber_hint = 2131755972;
		public static int picture_upload = 2131755973;
		public static int picture_uploadmanual_fail = 2131755974;
		public static int ping_server_setting_hangup = 2131755975;
		public static int ping_server_setting_notHangup = 2131755976;
		public static int ping_server_setting_title = 2131755977;
		public static int please_input_keyword = 2131755978;
		public static int please_wait = 2131755979;
		public static int port_config = 2131755980;
		public static int power_setting = 2131755982;
		public static int pref_gallery_category = 2131755983;
		public static int pref_gallery_confirm_delete_summary = 2131755984;
		public static int pref_gallery_confirm_delete_title = 2131755985;
		public static int pref_gallery_size_dialogtitle = 2131755986;
		public static int pref_gallery_size_summary = 2131755987;
		public static int pref_gallery_size_title = 2131755988;
		public static int pref_gallery_slideshow_interval_dialogtitle = 2131755989;
		public static int pref_gallery_slideshow_interval_summary = 2131755990;
		public static int pref_gallery_slideshow_interval_title = 2131755991;
		public static int pref_gallery_slideshow_repeat_summary = 2131755992;
		public static int pref_gallery_slideshow_repeat_title = 2131755993;
		public static int pref_gallery_slideshow_shuffle_summary = 2131755994;
		public static int pref_gallery_slideshow_shuffle_title = 2131755995;
		public static int pref_gallery_slideshow_transition_dialogtitle = 2131755996;
		public static int pref_gallery_slideshow_transition_summary = 2131755997;
		public static int pref_gallery_slideshow_transition_title = 2131755998;
		public static int pref_gallery_sort_dialogtitle = 2131755999;
		public static int pref_gallery_sort_summary = 2131756000;
		public static int pref_gallery_sort_title = 2131756001;
		public static int pref_slideshow_category = 2131756002;
		public static int preferences_label = 2131756003;
		public static int preparing_sd = 2131756004;
		public static int presstalk_ims = 2131756006;
		public static int professional_setting = 2131756007;
		public static int ptt = 2131756008;
		public static int ptt_config = 2131756009;
		public static int ptt_setting = 2131756010;
		public static int ptt_setting_title = 2131756011;
		public static int ptt_talk_right_tone_desc = 2131756012;

		public static int qiehuan = 2131756015;
		public static int qos_dscp_close = 2131756016;
		public static int qos_dscp_open = 2131756017;
		public static int qos_dscp_title = 2131756018;
		public static int quit_sure = 2131756019;
		public static int receive_ems_message = 2131756020;
		public static int recentCalls_empty = 2131756021;
		public static int recipient = 2131756022;
		public static int recipient_label = 2131756023;
		public static int recipient_not_null = 2131756024;
		public static int record = 2131756025;
		public static int refresh = 2131756026;
		public static int registering = 2131756027;

		public static int remote_control = 2131756028;
		public static int remote_take_picture = 2131756029;
		public static int remote_take_picture_fail = 2131756030;
		public static int remote_take_picture_manipulate = 2131756031;
		public static int remote_take_picture_successful = 2131756032;
		public static int remote_take_picture_timeout = 2131756033;
		public static int remote_take_video = 2131756034;
		public static int remote_take_video_fail = 2131756035;
		public static int remote_take_video_finish = 2131756036;
		public static int remote_take_video_successful = 2131756037;
		public static int remote_take_video_timeout = 2131756038;
		public static int remote_taking_picture = 2131756039;
		public static int reset_gesture_code = 2131756040;
		public static int restore_default = 2131756041;
		public static int resume_playing_message = 2131756042;
		public static int resume_playing_restart = 2131756043;
		public static int resume_playing_resume = 2131756044;
		public static int resume_playing_title = 2131756045;
		public static int returnCall = 2131756046;
		public static int return_to_current = 2131756047;
		public static int right_ims = 2131756048;

		public static int rotate = 2131756049;
		public static int rotate_left = 2131756050;
		public static int rotate_right = 2131756051;
		public static int runningFaceDetection = 2131756052;
		public static int savingImage = 2131756054;
		public static int second = 2131756056;
		public static int secret_video = 2131756057;

		public static int secret_video_mode = 2131756058;
		public static int secret_video_text = 2131756059;
		public static int select = 2131756060;
		public static int select_chat_group = 2131756061;
		public static int select_contacts = 2131756062;
		public static int send = 2131756064;
		public static int sendImage = 2131756065;
		public static int sendVideo = 2131756066;
		public static int send_label = 2131756067;
		public static int send_media_files = 2131756068;
		public static int sending_message = 2131756069;
		public static int sendto_dialogtitle = 2131756070;
		public static int sendto_title = 2131756071;
		public static int sent_on = 2131756072;
		public static int server = 2131756073;

		public static int server_illegal = 2131756074;
		public static int server_no_empty = 2131756075;
		public static int server_time_out = 2131756076;
		public static int service_upload_picture_failure = 2131756077;
		public static int service_upload_picture_time_out = 2131756078;
		public static int setImage = 2131756079;
		
		public static int set_gesture_pattern = 2131756080;
		public static int set_gesture_pattern_reason = 2131756081;
		public static int settingsBtn_text = 2131756082;
		public static int setup_gesture_code = 2131756083;
		public static int setup_gesture_pattern = 2131756084;
		public static int setup_gesture_pattern_again = 2131756085;
		public static int show_on_map = 2131756086;
		public static int show_settings = 2131756087;
		public static int show_sign_ims = 2131756088;
		public static int slide_show = 2131756089;
		public static int sms_contact_esc = 2131756090;
		public static int sms_contact_ok = 2131756091;
		public static int sms_contact_title = 2131756092;
		public static int sms_picture_damaged = 2131756093;
		public static int sms_picture_damaged_or_error = 2131756094;
		public static int snid_title = 2131756095;
		public static int softdecode = 2131756096;
		public static int softdecodeClose = 2131756097;
		public static int softdecodeOpen = 2131756098;
		public static int softencode = 2131756099;
		public static int softencodeClose = 2131756100;
		public static int softencodeOpen = 2131756101;
		public static int software_update_app = 2131756102;
		public static int sound_settings = 2131756103;
		public static int speaker = 2131756104;
		public static int speaker_ims = 2131756105;
		public static int start_to_download = 2131756106;
		public static int state_title = 2131756107;
		public static int status_failed = 2131756109;

		public static int status_label = 2131756110;
		public static int status_none = 2131756111;
		public static int status_pending = 2131756112;
		public static int status_received = 2131756113;
		public static int status_rejected = 2131756114;
		public static int status_unread = 2131756115;
		public static int stop_recording = 2131756116;
		public static int stop_secret_video_mode = 2131756117;
		public static int str_bringOutMainUI = 2131756118;
		
		public static int str_gps_sys_switch = 2131756119;

		public static int sure_delete_reports = 2131756122;
		public static int switched_voice = 2131756123;

		public static int system_setting = 2131756125;
		public static int take_call = 2131756126;
		public static int take_picture = 2131756127;
		public static int take_video = 2131756128;
		public static int talk_applying = 2131756129;
		public static int terminal_time_out = 2131756130;
		public static int terminal_title = 2131756131;
		public static int terminal_upload_picture_successful = 2131756132;
		public static int terminal_upload_picture_successful1 = 2131756133;
		public static int terminal_upload_picture_time_out = 2131756134;
		public static int test_result_error = 2131756135;
		public static int test_result_ok = 2131756136;
		
		public static int timespace = 2131756140;
		public static int timespace_dialogTitle = 2131756141;
		public static int timespace_dialogtitle = 2131756142;
		public static int timespace_title = 2131756143;
		public static int tips = 2131756144;
		public static int toast_checkingupdate = 2131756145;
		public static int touch_lock = 2131756146;
		public static int tts_call_fail = 2131756147;
		public static int tts_close_light = 2131756148;
		public static int tts_low_ele = 2131756149;
		public static int tts_not_set_home_number = 2131756150;
		public static int tts_now_can_not_tohome = 2131756151;
		public static int tts_open_light = 2131756152;
		public static int tts_secret_video_default = 2131756153;

		public static int type_incoming = 2131756155;
		public static int type_missed = 2131756156;
		public static int type_outgoing = 2131756157;
		public static int type_to_compose_text_enter_to_send = 2131756158;
		public static int undelivered_msg_dialog_title = 2131756159;
		public static int undelivered_sms_dialog_body = 2131756160;
		
		public static int unknown = 2131756165;
		public static int unlock = 2131756166;
		public static int unreachable = 2131756167;
		public static int unsupported_media_format = 2131756168;
		public static int update_app = 2131756169;
		public static int update_check = 2131756170;
		public static int update_contact = 2131756171;
		public static int update_content = 2131756172;
		public static int update_do = 2131756173;
		public static int update_downing = 2131756174;
		public static int update_downing_fail = 2131756175;
		public static int update_exception = 2131756176;
		public static int update_fail = 2131756177;
		public static int update_off = 2131756178;
		public static int update_ok = 2131756179;
		public static int upgrade_timer_desc = 2131756180;

		public static int upload_again = 2131756181;
		public static int upload_image_pop_item = 2131756182;
		public static int upload_pic_success = 2131756183;
		public static int upload_pic_timeout = 2131756184;
		public static int upload_video = 2131756185;
		public static int use_other_account_login = 2131756209;
		public static int user_info = 2131756210;
		public static int user_manage_settings_str = 2131756211;
		public static int user_network_connect = 2131756212;
		public static int user_network_disconnect = 2131756213;
		public static int user_network_disconnected = 2131756214;
		public static int user_network_timeout = 2131756215;
		public static int user_no_empty = 2131756216;
		public static int user_num_hint = 2131756217;
		public static int user_terminal = 2131756218;
		public static int username = 2131756219;

		public static int uvc_camera = 2131756220;
		public static int uvc_setting = 2131756221;
		public static int verify_gesture = 2131756222;
		public static int video_coneting = 2131756223;
		public static int video_context_menu_header = 2131756224;
		public static int video_exceed_mms_limit = 2131756225;
		public static int video_play = 2131756226;
		public static int video_quit = 2131756227;
		public static int video_return_orientation = 2131756228;
		public static int video_setting = 2131756229;
		public static int video_show_message = 2131756230;
		public static int video_wait_hint = 2131756231;

		public static int videoencode_desc = 2131756232;
		public static int videofocusmode = 2131756233;
		public static int videos_gallery_title = 2131756234;
		public static int view = 2131756235;
		public static int view_label = 2131756236;
		public static int virtual_camera = 2131756237;
		public static int voice_adjust_ims = 2131756238;
		public static int wait = 2131756239;
		public static int wallpaper = 2131756240;
		
		public static int wireless_settings = 2131756242;
		public static int words_right_askfor_ims = 2131756243;
		public static int words_right_break_ims = 2131756244;
		public static int words_right_state_notifi_ims = 2131756245;
		public static int x264 = 2131756246;
		public static int xfer = 2131756247;

		public static int yes = 2131756249;
	}

	public static final class style {
		private style() {
		}

		public static int AppBaseTheme = 2131820552;
		public static int CallButton = 2131820713;
		public static int OnscreenActionIcon = 2131820730;
		public static int Theme_DeleteImageDialog = 2131820838;
		public static int anim_popup_dir = 2131820928;
		public static int dialog = 2131820931;
	}

	public static final class styleable {
		private styleable() {
		}

		public static int[] EvenlySpacedLayout = { 2130968888, 2130969042 };
		public static int EvenlySpacedLayout_keepEndSpace = 0;
		public static int EvenlySpacedLayout_orientation_evenly = 1;
		public static int[] IconIndicator = { 2130968868, 2130969001 };
		public static int IconIndicator_icons = 0;
		public static int IconIndicator_modes = 1;
		public static int[] IconListPreference = { 2130968868 };
		public static int IconListPreference_icons = 0;
		public static int[] ImageGallery = { 16842828 };
		public static int ImageGallery_android_galleryItemBackground = 0;
	}

}
