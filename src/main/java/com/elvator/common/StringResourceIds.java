/*
 * Declares a flat table of named int constants and nothing else: no methods, no mutable state, and
 * no field depends on another. Other code reads the values by name, for example
 * StringResourceIds.ok. Each field is static, final and set from an int literal, so Java treats it
 * as a compile-time constant and copies the number into each calling class when that class
 * compiles. A changed value therefore reaches callers only after they are recompiled as well.
 * Blank lines group the fields by topic, and neither that grouping nor the order of declaration
 * follows numeric order.
 */
package com.elvator.common;

/**
 * Being final, the class cannot be subclassed, so no subtype can add fields or hide these ones. No
 * constructor is declared, so Java supplies a public no-argument one. An instance carries nothing,
 * because every member is static and is reached through the class name.
 */
public final class StringResourceIds{

	/**
	 * Because these are constant expressions, they can serve as case labels in a switch. Two
	 * labels in one switch with the same value fail to compile, so a value added here must differ
	 * from any other value it is switched alongside. Every value fits in a positive int: the
	 * largest, zero at 2131560154, is below Integer.MAX_VALUE (2147483647).
	 */
	public final static int paused				                 = 2131559022;

    /**
     * The camelCase name differs in style from its snake_case neighbours, but the field is
     * declared in the same way. Its value, 2131558632, lies between drag_up_and_down_wi
     * (2131558630) and early_morning (2131558633).
     */
    public final static int dummyTagId                           = 2131558632;



	
	/**
	 * Nearby declarations are not nearby in value. yawn is 2131560135, while phone_ringtone_set,
	 * declared next, is 2131559029. Code should depend only on each name's own value.
	 */
	public final static int yawn                                 = 2131560135;
	public final static int phone_ringtone_set                   = 2131559029;
	public final static int sms_ringtone_set_su                  = 2131559256;
	public final static int notification_ringto                  = 2131558999;
    public final static int your_phone_039                       = 2131560152;

    /**
     * blow_kisses and blow_teeth hold consecutive values, 2131558499 and 2131558500, but
     * give_a_kiss in the same group is 2131558773.
     */
    public final static int blow_kisses                          = 2131558499;
    public final static int blow_teeth                           = 2131558500;
    public final static int give_a_kiss                          = 2131558773;

    public final static int wipe_the_sweat                       = 2131560128;
    public final static int pride                                = 2131559098;
    public final static int smile_1                              = 2131559255;
    public final static int simple_smile                         = 2131559241;
    public final static int kowtow                               = 2131558854;
    public final static int knife                                = 2131558852;
    public final static int handshake                            = 2131558781;
    public final static int fist                                 = 2131558755;
    public final static int hold_the_fist                        = 2131558794;
    public final static int show_of_love                         = 2131559236;
    public final static int sweat                                = 2131560002;

 
    /**
     * h_point_mm_min_ss_s is 2131558779 and min, declared right after it, is 2131558944, which is
     * 165 higher. Neighbouring declarations should not be treated as a numeric range.
     */
    public final static int h_point_mm_min_ss_s                  = 2131558779;
    public final static int min                                  = 2131558944;

    public final static int street_dance                         = 2131559325;
    public final static int basketball                           = 2131558493;
    public final static int ping_pong                            = 2131559056;
    public final static int football                             = 2131558761;
    public final static int skipping_rope                        = 2131559245;


     /**
      * The extra indentation of this block has no effect on compilation. Its values mostly rise
      * from all_selected (2131558441) downward, with exceptions. cm (2131558546) comes before
      * closing_bracket (2131558541), and super_edit (2131559995) sits between square_root
      * (2131559275) and star (2131559320). A loop or range check over this block would therefore
      * be wrong.
      */
     public final static int all_selected                          = 2131558441;
     public final static int ampersand                             = 2131558443;
     public final static int approx                                = 2131558468;
     public final static int are_you_sure_del                      = 2131558470;
     public final static int are_you_sure_upgrade                  = 2131558474;
     public final static int at_night                              = 2131558476;
     public final static int back                                  = 2131558480;
     public final static int bar                                   = 2131558487;
     public final static int bookfilelist_w                        = 2131558504;
     public final static int break_vertical_bar                    = 2131558506;
     public final static int by_number_or_center_key               = 2131558513;
     public final static int bytes                                 = 2131558515;
     public final static int cancel_return                         = 2131558520;
     public final static int cellphone_card_not                    = 2131558526;
     public final static int cent_symbol                           = 2131558527;
     public final static int chinese                               = 2131558533;
     public final static int clv_serial_num_report                 = 2131558545;
     public final static int cm                                    = 2131558546;
     public final static int closing_bracket                       = 2131558541;
     public final static int closing_parenthesis                   = 2131558542;
     public final static int common_currency_sym                   = 2131558557;
     public final static int communication_scena                   = 2131558559;
     public final static int confirmdialog_w                       = 2131558561;
     public final static int convert                               = 2131558566;
     public final static int copyright_symbol                      = 2131558575;
     public final static int currency_symbol                       = 2131558580;
     public final static int dash                                  = 2131558590;
     public final static int delete                                = 2131558596;
     public final static int deselected                            = 2131558601;
     public final static int directory                             = 2131558604;
     public final static int directory_file_list                   = 2131558605;
     public final static int diverter                              = 2131558609;
     public final static int do_switch                             = 2131558611;
     public final static int dollar_sign                           = 2131558615;
     public final static int dont                                  = 2131558616;
     public final static int dot                                   = 2131558617;
     /**
      * dot, dot_1 and dot_2 take the consecutive values 2131558617 to 2131558619. The numeric
      * suffixes only keep the names distinct, and nothing here links the three beyond their
      * values.
      */
     public final static int dot_1                                 = 2131558618;
     public final static int dot_2                                 = 2131558619;
     public final static int double_click                          = 2131558620;
     public final static int double_quotes                         = 2131558621;
     public final static int download_failed_fi                    = 2131558625;
     public final static int download_failed_pl                    = 2131558626;
     public final static int download_successful                   = 2131558628;
     public final static int downloaded_persent                    = 2131558629;
     public final static int drag_up_and_down_wi                   = 2131558630;
     public final static int early_morning                         = 2131558633;
     public final static int english_1                             = 2131558649;
     public final static int enter                                 = 2131558650;
     public final static int enter_multi_select                    = 2131558653;
     public final static int enterkey                              = 2131558654;
     public final static int euro_symbol                           = 2131558656;
     public final static int exclamation_mark                      = 2131558658;
     public final static int exit_multi_select_m                   = 2131558659;
     public final static int expression_input                      = 2131558661;
     public final static int f_megabytes                           = 2131558689;
     public final static int fahrenheit                            = 2131558694;
     public final static int files_selected_count_w                = 2131558707;
     public final static int full_text_reading                     = 2131558766;
     public final static int full_width_quotatio                   = 2131558767;
     public final static int fullwidth_apostroph                   = 2131558768;
     /**
      * The narrower column alignment of these three fields changes nothing. They are declared
      * exactly like the others.
      */
     public final static int hour_point                   = 2131558795;
     public final static int hours                        = 2131558796;
     public final static int item_setselected_w           = 2131558842;
     public final static int kilograms                             = 2131558847;
     public final static int kilometers                            = 2131558848;
     public final static int left_angle_bracket                    = 2131558861;
     public final static int left_angle_bracket_1                  = 2131558862;
     public final static int left_arrow                            = 2131558863;
     public final static int left_book_name                        = 2131558864;
     public final static int left_bracket                          = 2131558865;
     public final static int left_hexagon_parent                   = 2131558868;
     public final static int left_pointing_doubl                   = 2131558869;
     public final static int left_pointing_singl                   = 2131558870;
     public final static int left_single_dan                       = 2131558871;
     public final static int left_slash                            = 2131558872;
     public final static int letters_index_w                       = 2131558875;
     public final static int line_feed                             = 2131558885;
     public final static int lowercase                             = 2131558917;
     public final static int m_month_d_h_point_m                   = 2131558920;
     public final static int memory_card                           = 2131558938;
     public final static int micro_symbol                          = 2131558940;
     public final static int mill                                  = 2131558941;
     public final static int milligrams                            = 2131558942;
     public final static int millimeters                           = 2131558943;
     public final static int mm_dd_yyyy                            = 2131558953;
     public final static int mm_month_dd_hh_poin                   = 2131558954;
     public final static int morning                               = 2131558960;
     public final static int move_left                             = 2131558961;
     public final static int move_right                            = 2131558962;
     public final static int multiplication_sign                   = 2131558965;
     public final static int music_file                            = 2131558967;
     public final static int musicfilelist_w                       = 2131558968;
     public final static int need_to_enter_pin_o                   = 2131558972;
     public final static int need_to_enter_puk_c                   = 2131558973;
     public final static int new_version_detecte                   = 2131558976;
     public final static int next_page                             = 2131558977;
     public final static int nextstep                              = 2131558979;
     public final static int no_files_in_this_di                   = 2131558985;
     public final static int no_selected_items                     = 2131558987;
     public final static int no_sim_card_found                     = 2131558988;
     public final static int non_symbolic                          = 2131558990;
     public final static int not_equal_to                          = 2131558992;
     public final static int not_selected                          = 2131558994;
     public final static int not_sign                              = 2131558995;
     public final static int ok                                    = 2131559005;
     public final static int open_brace                            = 2131559009;
     public final static int open_double_quotati                   = 2131559010;
     public final static int opening_parenthesis                   = 2131559014;
     public final static int or                                    = 2131559016;
     public final static int other_files                           = 2131559018;
     public final static int page_reading                          = 2131559019;
     public final static int percent_sign                          = 2131559025;
     public final static int period                                = 2131559026;
     public final static int phone_call_error                      = 2131559027;
     public final static int phone_card_network                    = 2131559028;
     public final static int please_install_a_ne                   = 2131559066;
     public final static int plus                                  = 2131559079;
     public final static int popup_more_actions                    = 2131559088;
     public final static int pound_no                              = 2131559089;
     public final static int pound_sign                            = 2131559090;
     public final static int press_and_hold_th                     = 2131559093;
     public final static int press_ok                              = 2131559094;
     public final static int previous_page                         = 2131559096;
     public final static int question_mark                         = 2131559108;
     public final static int question_mark_1                       = 2131559109;
     public final static int quit_select_all                       = 2131559112;
     public final static int registered_trademar                   = 2131559134;
     public final static int reversed_sigh                         = 2131559141;
     public final static int right_angle_bracket                   = 2131559143;
     public final static int right_angle_bracket_1                 = 2131559144;
     public final static int right_angle_left_do                   = 2131559145;
     public final static int right_bracket                         = 2131559146;
     public final static int right_double_quotat                   = 2131559147;
     public final static int right_hexagon_paren                   = 2131559149;
     public final static int right_pointed_doubl                   = 2131559150;
     public final static int right_pointed_singl                   = 2131559151;
     public final static int right_right_double                    = 2131559152;
     public final static int right_shumin                          = 2131559153;
     public final static int right_single_dan                      = 2131559154;
     public final static int right_slash                           = 2131559155;
     public final static int right_stroke_call                     = 2131559156;
     public final static int rmb_symbol                            = 2131559170;
     public final static int scale                                 = 2131559190;
     public final static int scenario                              = 2131559192;
     public final static int search                                = 2131559197;
     public final static int seconds                               = 2131559199;
     public final static int section_symbol                        = 2131559200;
     public final static int select                                = 2131559202;
     public final static int select_all                            = 2131559203;
     public final static int selected                              = 2131559210;
     public final static int semicolon                             = 2131559216;
     public final static int send                                  = 2131559217;
     public final static int short_dash                            = 2131559232;
     public final static int short_horizontal                      = 2131559233;
     public final static int single_dan_quot                       = 2131559242;
     public final static int size                                  = 2131559243;
     public final static int space                                 = 2131559259;
     public final static int speek_test_text                       = 2131559264;
     public final static int square_meter                          = 2131559274;
     public final static int square_root                           = 2131559275;
     /**
      * super_edit breaks the rising order of its block. It is 2131559995, which is larger than
      * both star (2131559320) and start_download (2131559321), declared after it.
      */
     public final static int super_edit                            = 2131559995;
     public final static int star                                  = 2131559320;
     public final static int start_download                        = 2131559321;

     /**
      * Values jump here from start_download (2131559321) to tap_and_hold (2131560011). The block
      * then rises again through wrong_number (2131560134).
      */
     public final static int tap_and_hold                          = 2131560011;
     public final static int text_edit                             = 2131560042;
     public final static int thai_baht                             = 2131560046;
     public final static int thousand_semicolon                    = 2131560054;
     public final static int trademark_symbols                     = 2131560063;
     public final static int uncheck                               = 2131560071;
     public final static int underline                             = 2131560073;
     public final static int unselect                              = 2131560077;
     public final static int up_arrow                              = 2131560081;
     public final static int upper_case                            = 2131560088;
     public final static int vcf_file_search_w                     = 2131560100;
     public final static int vertical_bar                          = 2131560105;
     public final static int white_square_left_p                   = 2131560126;
     public final static int white_square_right                    = 2131560127;
     public final static int wrong_number                          = 2131560134;
     /**
      * This run drops back to 2131558432 for accent, which is below every value declared above it.
      * It shows again that the table is not kept in numeric order.
      */
     public final static int accent                   = 2131558432;
     public final static int activation               = 2131558433;
     public final static int acute                    = 2131558434;
     public final static int afternoon                = 2131558436;

     /**
      * d_minutes_d_seco (2131558588) and d_seconds (2131558589) are consecutive. d_hours_d_minute,
      * declared much later in the class, is 2131558587, directly below them.
      */
     public final static int d_minutes_d_seco         = 2131558588;
     public final static int d_seconds                = 2131558589;
     
     public final static int yen                      = 2131560138;
     
     /**
      * zero, at 2131560154, is the largest value in the whole table. switch_on (2131560003) and
      * switch_to_multi_sel (2131560005) differ by two.
      */
     public final static int switch_on                                  = 2131560003;
     public final static int switch_to_multi_sel                        = 2131560005;
     public final static int zero                                       = 2131560154;
     
     /**
      * The 43 st_-prefixed fields together take every value from 2131559276 (st_call_someone) to
      * 2131559318 (st_undefined) exactly once. Within that range the value follows the ASCII
      * spelling of the name, not the declaration order. That is why st_open_close_data_roaming
      * (2131559288) precedes st_open_dm_apps (2131559291): an underscore sorts before lowercase
      * letters. A new st_ field placed between two of these by spelling would have no free number
      * left in the range.
      */
     public final static int st_open_notification_bar                = 2131559292;
     public final static int st_next_frequency_fmradio               = 2131559286;
     public final static int st_recognize                            = 2131559301;
     public final static int st_recent_apps                          = 2131559300;
     public final static int st_openclose_voice                      = 2131559297;
     public final static int st_screencap                            = 2131559305;
     public final static int st_call_someone                         = 2131559276;
     public final static int st_repeat_all                           = 2131559302;
     public final static int st_repeat_remain                        = 2131559303;
     public final static int st_toggle_audio_output_fmradio          = 2131559317;
     public final static int st_start_universal_gestures             = 2131559312;
     public final static int st_undefined                            = 2131559318;
     public final static int st_start_record                         = 2131559310;
     public final static int st_show_app_shortcut_menu               = 2131559306;
     public final static int st_super_reading                        = 2131559313;
     public final static int st_open_system_apps                     = 2131559293;
     public final static int st_third_app_handup_activation          = 2131559316;
     public final static int st_report_time_and_revertcounter        = 2131559304;
     public final static int st_open_close_fmradio                   = 2131559289;
     public final static int st_focus_last_edittext                  = 2131559280;
     public final static int st_start_stop_dmrecord                  = 2131559311;
     public final static int st_open_close_data_roaming              = 2131559288;
     public final static int st_suspendcontinue_revert_counter       = 2131559314;
     public final static int st_move_focus_bottom                    = 2131559284;
     public final static int st_openclose_dmphoneapp                 = 2131559295;
     public final static int st_focus_first_edittext                 = 2131559279;
     public final static int st_openclose_revert_counter             = 2131559296;
     public final static int st_popup_menu                           = 2131559298;
     public final static int st_dmvoice_notepad                      = 2131559278;
     public final static int st_move_focus_top                       = 2131559285;
     public final static int st_start_pause_dmbook                   = 2131559308;
     public final static int st_simulate_longpress                   = 2131559307;
     public final static int st_list_scroll_last_page                = 2131559282;
     public final static int st_open_dm_apps                         = 2131559291;
     public final static int st_switch_screen_dim_state              = 2131559315;
     public final static int st_content_changed_prompt               = 2131559277;
     public final static int st_open_virtual_window                  = 2131559294;
     public final static int st_list_scroll_next_page                = 2131559283;
     public final static int st_notify_state                         = 2131559287;
     public final static int st_open_close_wifi                      = 2131559290;
     public final static int st_start_pause_dmmusic                  = 2131559309;
     public final static int st_previous_frequency_fmradio           = 2131559299;
     public final static int st_launch_system_settings               = 2131559281;
     /**
      * The four toggle_ fields fill 2131560058 to 2131560061 in spelling order: bluetooth,
      * flashlight, locationservice, tp. They are declared in a different order.
      */
     public final static int toggle_bluetooth_enable                 = 2131560058;
     public final static int toggle_tp_state                         = 2131560061;
     public final static int toggle_locationservice_enable           = 2131560060;
     public final static int toggle_flashlight                       = 2131560059;
     /**
      * value_switch_off and value_switch_on are consecutive, 2131560098 and 2131560099, with off
      * first.
      */
     public final static int value_switch_off                        = 2131560098;
     public final static int value_switch_on                         = 2131560099;
	
	/**
	 * longpress_f3, longpress_volume_down and longpress_volume_up are 2131558909, 2131558910 and
	 * 2131558911. The doubleclick_ trio follows the same pattern at 2131558622 to 2131558624. So
	 * in both groups f3 comes numerically before the volume keys, although it is declared after
	 * them.
	 */
	public final static int longpress_volume_down    = 2131558910;
	public final static int longpress_volume_up      = 2131558911;
	public final static int longpress_f3			= 2131558909;
	public final static int doubleclick_volume_down	= 2131558623;
	public final static int doubleclick_volume_up	= 2131558624;
	public final static int doubleclick_f3			= 2131558622;
	public final static int press_volume_down_up_at_the_same_time	= 2131559095;
	/**
	 * The 17 answer_key_ fields cover 2131558447 to 2131558463 with no gaps. long_press comes
	 * first, then digits 0 to 9, then down, left, pound, right, star, up. Arithmetic on the digits
	 * works: answer_key_plus_0 + 9 = 2131558448 + 9 = 2131558457 = answer_key_plus_9. One step
	 * further, though, gives answer_key_plus_down (2131558458), not answer_key_plus_up, which is
	 * declared first but valued last.
	 */
	public final static int answer_key_long_press             = 2131558447;
	public final static int answer_key_plus_0                 = 2131558448;
	public final static int answer_key_plus_1                 = 2131558449;
	public final static int answer_key_plus_2                 = 2131558450;
	public final static int answer_key_plus_3                 = 2131558451;
	public final static int answer_key_plus_4                 = 2131558452;
	public final static int answer_key_plus_5                 = 2131558453;
	public final static int answer_key_plus_6                 = 2131558454;
	public final static int answer_key_plus_7                 = 2131558455;
	public final static int answer_key_plus_8                 = 2131558456;
	public final static int answer_key_plus_9                 = 2131558457;
	public final static int answer_key_plus_up                = 2131558463;
	public final static int answer_key_plus_down              = 2131558458;
	public final static int answer_key_plus_left              = 2131558459;
	public final static int answer_key_plus_right             = 2131558461;
	public final static int answer_key_plus_star              = 2131558462;
	public final static int answer_key_plus_pound             = 2131558460;
	/**
	 * The 16 f3_key_plus_ fields repeat the layout of answer_key_plus_ shifted by 225. For
	 * example, f3_key_plus_0 is 2131558448 + 225 = 2131558673, and f3_key_plus_up is 2131558463 +
	 * 225 = 2131558688. Digits 0 to 9 run from 2131558673 to 2131558682, then down, left, pound,
	 * right, star and up follow in that order.
	 */
	public final static int f3_key_plus_0                     = 2131558673;
	public final static int f3_key_plus_1                     = 2131558674;
	public final static int f3_key_plus_2                     = 2131558675;
	public final static int f3_key_plus_3                     = 2131558676;
	public final static int f3_key_plus_4                     = 2131558677;
	public final static int f3_key_plus_5                     = 2131558678;
	public final static int f3_key_plus_6                     = 2131558679;
	public final static int f3_key_plus_7                     = 2131558680;
	public final static int f3_key_plus_8                     = 2131558681;
	public final static int f3_key_plus_9                     = 2131558682;
	public final static int f3_key_plus_up                    = 2131558688;
	public final static int f3_key_plus_down                  = 2131558683;
	public final static int f3_key_plus_left                  = 2131558684;
	public final static int f3_key_plus_right                 = 2131558686;
	public final static int f3_key_plus_star                  = 2131558687;
	public final static int f3_key_plus_pound                 = 2131558685;
	/**
	 * long_press_key_pound and long_press_key_star are declared before the digits but valued after
	 * them, at 2131558907 and 2131558908. The digits occupy 2131558897 to 2131558906, so all 12
	 * long_press_key_ values are contiguous.
	 */
	public final static int long_press_key_pound              = 2131558907;
	public final static int long_press_key_star               = 2131558908;
	/**
	 * The missing space before the equals sign in these lines is only formatting. Digit n maps to
	 * 2131558897 + n; for example, 2131558897 + 5 = 2131558902 = long_press_key_5.
	 */
	public final static int long_press_key_0                  =2131558897;
	public final static int long_press_key_1                  =2131558898;
	public final static int long_press_key_2                  =2131558899;
	public final static int long_press_key_3                  =2131558900;
	public final static int long_press_key_4                  =2131558901;
	public final static int long_press_key_5                  =2131558902;
	public final static int long_press_key_6                  =2131558903;
	public final static int long_press_key_7                  =2131558904;
	public final static int long_press_key_8                  =2131558905;
	public final static int long_press_key_9                  =2131558906;

    /**
     * Writing static final instead of final static has the same meaning in Java. These fields are
     * compile-time constants exactly like the ones above. This group's values are not in
     * declaration order: it_s_embarrassing is 2131558838, while grievance, declared next, is
     * 2131558778.
     */
    public static final int it_s_embarrassing = 2131558838;
    public static final int grievance = 2131558778;
    public static final int heartbreak = 2131558783;
    public static final int hum_left = 2131558800;
    public static final int hum_right = 2131558801;
    public static final int i_m_going_to_cry = 2131558803;
    public static final int setup_failed_file = 2131559223;
    public static final int hungry = 2131558802;
    public static final int trapped = 2131560065;
    public static final int cry = 2131558578;
    public static final int wave = 2131560121;
    public static final int soldier = 2131559258;
    public static final int rose = 2131559171;
    public static final int sad = 2131559172;
    public static final int ladybug = 2131558855;
    public static final int victory = 2131560106;
    public static final int applause = 2131558467;
    public static final int pick_your_nose = 2131559049;
    public static final int shut_up = 2131559238;
    public static final int left_tai_chi = 2131558873;

    /**
     * From anger (2131558446) through you_have_not_select_1 (2131560146), each field in this block
     * is strictly larger than the one declared above it. This is the only long block in the class
     * where declaration order matches numeric order. Inserting a field out of spelling order here
     * would break that.
     */
    public static final int anger = 2131558446;
    public static final int app_name = 2131558464;
    public static final int arrogance = 2131558475;
    public static final int awkward = 2131558479;
    public static final int bad = 2131558484;
    public static final int beauty = 2131558494;
    public static final int beer = 2131558495;
    public static final int bibliographic_file = 2131558496;
    public static final int bomb = 2131558502;
    public static final int book_download_path = 2131558503;
    public static final int cake = 2131558516;
    public static final int chopper = 2131558536;
    public static final int click = 2131558537;
    public static final int close = 2131558540;
    public static final int coffee = 2131558547;
    public static final int cold_sweat = 2131558548;
    public static final int colon = 2131558549;
    public static final int color = 2131558550;
    public static final int comma = 2131558555;
    public static final int cool = 2131558567;
    public static final int crazy = 2131558577;
    public static final int curse = 2131558584;
    /**
     * d_hours_d_minute sits in this block by spelling. Its value, 2131558587, is adjacent to
     * d_minutes_d_seco and d_seconds declared earlier in the class.
     */
    public static final int d_hours_d_minute = 2131558587;
    public static final int decay = 2131558594;
    public static final int despise = 2131558603;
    public static final int download_path = 2131558627;
    public static final int ellipsis = 2131558637;
    public static final int english = 2131558648;
    public static final int equal_sign = 2131558655;
    public static final int excited = 2131558657;
    public static final int expression = 2131558660;
    public static final int fade = 2131558693;
    public static final int gift = 2131558772;
    public static final int goodbye = 2131558775;
    public static final int halo = 2131558780;
    public static final int hatching_fire = 2131558782;
    /**
     * hh_point_mm_minute and hh_points_mm_minute differ only by the letter s. Their values are
     * consecutive, 2131558787 and 2131558788, so mixing them up at a call site would still
     * compile.
     */
    public static final int hh_point_mm_minute = 2131558787;
    public static final int hh_points_mm_minute = 2131558788;
    public static final int high = 2131558791;
    public static final int hug = 2131558799;
    public static final int image_or_button_translation = 2131558811;
    public static final int in_a_daze = 2131558817;
    public static final int insidious = 2131558833;
    public static final int install_phonepackage_w = 2131558834;
    public static final int jump = 2131558843;
    public static final int kiss = 2131558851;
    public static final int knock = 2131558853;
    public static final int launch_dmvoice = 2131558859;
    public static final int lightning = 2131558884;
    /**
     * love, love_1, love_you and lovely take the consecutive values 2131558912 to 2131558915,
     * followed by low at 2131558916.
     */
    public static final int love = 2131558912;
    public static final int love_1 = 2131558913;
    public static final int love_you = 2131558914;
    public static final int lovely = 2131558915;
    public static final int low = 2131558916;
    public static final int m_d_eeee = 2131558918;
    public static final int m_month_d = 2131558919;
    /**
     * The ten mapp_ fields fill 2131558926 to 2131558935 contiguously, in spelling order from
     * appmarket to timer.
     */
    public static final int mapp_appmarket = 2131558926;
    public static final int mapp_appsmanager = 2131558927;
    public static final int mapp_browser = 2131558928;
    public static final int mapp_calllog = 2131558929;
    public static final int mapp_contact = 2131558930;
    public static final int mapp_filemanager = 2131558931;
    public static final int mapp_phonecall = 2131558932;
    public static final int mapp_settings = 2131558933;
    public static final int mapp_sms = 2131558934;
    public static final int mapp_timer = 2131558935;
    public static final int medium = 2131558937;
    public static final int minutes = 2131558949;
    public static final int money = 2131558956;
    public static final int moon = 2131558959;
    public static final int music_download_path = 2131558966;
    public static final int naughty = 2131558969;
    public static final int number_cannot_be_em = 2131559000;
    public static final int open = 2131559008;
    public static final int panic = 2131559020;
    public static final int pig_s_head = 2131559055;
    /**
     * point (2131559080) and point_zero (2131559085) are not adjacent. poo and poor take
     * 2131559086 and 2131559087 right after point_zero.
     */
    public static final int point = 2131559080;
    public static final int point_zero = 2131559085;
    public static final int poo = 2131559086;
    public static final int poor = 2131559087;
    public static final int pout = 2131559091;
    public static final int query = 2131559107;
    public static final int rice = 2131559142;
    public static final int right_tai_chi = 2131559161;
    public static final int scare = 2131559191;
    public static final int seduction = 2131559201;
    public static final int shaking = 2131559224;
    public static final int shh = 2131559231;
    public static final int shy = 2131559239;
    public static final int skeleton = 2131559244;
    public static final int sleep = 2131559246;
    public static final int smile = 2131559254;
    public static final int sneer = 2131559257;
    public static final int spit = 2131559265;
    /**
     * Values jump here from spit (2131559265) to stroke_right_to_con (2131559990). Values rise
     * again without gaps through strong, struggle and on to sun (2131559994).
     */
    public static final int stroke_right_to_con = 2131559990;
    public static final int strong = 2131559991;
    public static final int struggle = 2131559992;
    public static final int sun = 2131559994;
    public static final int surprised = 2131560001;
    public static final int swivel = 2131560006;
    public static final int tears = 2131560012;
    public static final int torture = 2131560062;
    public static final int turn_back = 2131560066;
    /**
     * Unlike most names in this block, unknown_sim_card_st and number_cannot_be_em end mid-word.
     * They must be referenced by exactly these spellings.
     */
    public static final int unknown_sim_card_st = 2131560076;
    public static final int watermelon = 2131560120;
    public static final int weak = 2131560122;
    public static final int white_eyes = 2131560125;
    /**
     * you_have_not_select_1 is the last field and the largest in this block, at 2131560146. It is
     * still below zero (2131560154), the largest value in the class.
     */
    public static final int you_have_not_select_1 = 2131560146;


}
