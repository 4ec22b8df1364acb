/*
 * Maps each drawable resource name of the app to its integer resource ID as a compile-time
 * constant, so code can refer to an image, shape or selector by identifier rather than by file.
 * Every value shares the prefix 0x7f07 and differs only in the low 16 bits. Those bits start at
 * 0x000b on the first constant and rise by exactly one per line to 0x015e on the last. The names
 * are listed in ascending text order, and the numbers follow that order. There are no methods, no
 * state and no call order; the only contract is that each name keeps the value its callers were
 * compiled against.
 */
package com.ralrodex.riddler;

/**
 * Holds only static final int fields with literal initializers, which makes each one a
 * compile-time constant. javac copies the value into every class that reads it, so a referencing
 * class keeps the old number until it is recompiled, and the fields can serve as case labels in a
 * switch. The class is final and declares no constructor, so Java supplies a public no-argument
 * one; an instance carries no data, and every field is read through the class name.
 */
public final class R$drawable {
    /**
     * In Android's resource ID layout, the top byte 0x7f marks the application package, the next
     * byte 0x07 is the resource type shared by every constant here, and the low 16 bits are the
     * entry index. For 0x7f07000b the index is 0x000b, which is 11, so this first constant is
     * entry 11 of the type, and entries 0 to 10 have no name in this class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f07000b;
    public static final int abc_action_bar_item_background_material = 0x7f07000c;
    public static final int abc_btn_borderless_material = 0x7f07000d;
    public static final int abc_btn_check_material = 0x7f07000e;
    /**
     * Names that differ only in a numeric suffix, such as _000 and _015 here, get adjacent IDs
     * (0x0f and 0x10) because they sort next to each other; the suffix itself is not encoded
     * anywhere in the value.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000f;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070010;
    public static final int abc_btn_colored_material = 0x7f070011;
    public static final int abc_btn_default_mtrl_shape = 0x7f070012;
    public static final int abc_btn_radio_material = 0x7f070013;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070014;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070015;
    /**
     * The suffixes 00001 and 00012 are compared as text, not as numbers; that agrees with numeric
     * order here only because both have five digits, and the IDs 0x16 and 0x17 follow the text
     * order.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070016;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070017;
    public static final int abc_cab_background_internal_bg = 0x7f070018;
    public static final int abc_cab_background_top_material = 0x7f070019;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f07001a;
    public static final int abc_control_background_material = 0x7f07001b;
    public static final int abc_dialog_material_background = 0x7f07001c;
    public static final int abc_edit_text_material = 0x7f07001d;
    public static final int abc_ic_ab_back_material = 0x7f07001e;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001f;
    public static final int abc_ic_clear_material = 0x7f070020;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_go_search_api_material = 0x7f070022;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_overflow_material = 0x7f070025;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070026;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070027;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070028;
    public static final int abc_ic_search_api_material = 0x7f070029;
    /**
     * The sizes of each star variant are ordered by the text of the size, so 16dp, 36dp and 48dp
     * take 0x2a, 0x2b and 0x2c. The half variants follow at 0x2d to 0x2f because star_b sorts
     * before star_h.
     */
    public static final int abc_ic_star_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_black_48dp = 0x7f07002c;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002d;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002e;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002f;
    public static final int abc_ic_voice_search_api_material = 0x7f070030;
    /**
     * dark sorts before light, so in each dark/light pair of this block the dark entry is one
     * below the light one, for example 0x31 and 0x32 here and 0x37 and 0x38 for list_pressed.
     */
    public static final int abc_item_background_holo_dark = 0x7f070031;
    public static final int abc_item_background_holo_light = 0x7f070032;
    public static final int abc_list_divider_material = 0x7f070033;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070034;
    public static final int abc_list_focused_holo = 0x7f070035;
    public static final int abc_list_longpressed_holo = 0x7f070036;
    public static final int abc_list_pressed_holo_dark = 0x7f070037;
    public static final int abc_list_pressed_holo_light = 0x7f070038;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070039;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f07003a;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f07003b;
    public static final int abc_list_selector_disabled_holo_light = 0x7f07003c;
    public static final int abc_list_selector_holo_dark = 0x7f07003d;
    public static final int abc_list_selector_holo_light = 0x7f07003e;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003f;
    public static final int abc_popup_background_mtrl_mult = 0x7f070040;
    public static final int abc_ratingbar_indicator_material = 0x7f070041;
    public static final int abc_ratingbar_material = 0x7f070042;
    public static final int abc_ratingbar_small_material = 0x7f070043;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070045;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070046;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070047;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070048;
    public static final int abc_seekbar_thumb_material = 0x7f070049;
    public static final int abc_seekbar_tick_mark_material = 0x7f07004a;
    public static final int abc_seekbar_track_material = 0x7f07004b;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f07004c;
    public static final int abc_spinner_textfield_background_material = 0x7f07004d;
    public static final int abc_switch_thumb_material = 0x7f07004e;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004f;
    public static final int abc_tab_indicator_material = 0x7f070050;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070051;
    public static final int abc_text_cursor_material = 0x7f070052;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070053;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070054;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070055;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070056;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070057;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070058;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f07005a;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07005b;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07005c;
    public static final int abc_textfield_search_material = 0x7f07005d;
    /**
     * Last of the abc_ prefixed block, at entry 0x5e (94); the block spans 0x0b to 0x5e, which is
     * 94 − 11 + 1 = 84 constants, and the next name, add, continues at 0x5f with no gap.
     */
    public static final int abc_vector_test = 0x7f07005e;
    /**
     * Short unprefixed names are interleaved with the prefixed groups purely by sort order, so an
     * ID's position says nothing about which part of the program uses the drawable; look constants
     * up by name, not by numeric range.
     */
    public static final int add = 0x7f07005f;
    public static final int allcati = 0x7f070060;
    public static final int applovin_ic_check_mark = 0x7f070061;
    public static final int applovin_ic_disclosure_arrow = 0x7f070062;
    public static final int applovin_ic_x_mark = 0x7f070063;
    public static final int ati = 0x7f070064;
    public static final int back = 0x7f070065;
    /**
     * The twelve backgroundgradient colors run alphabetically from blue at 0x66 to yellow at 0x71.
     * Any arithmetic that picks a color as an offset from the first of these IDs would depend on
     * this order, and that order shifts whenever a new name sorts inside the range.
     */
    public static final int backgroundgradientblue = 0x7f070066;
    public static final int backgroundgradientemerald = 0x7f070067;
    public static final int backgroundgradientgold = 0x7f070068;
    public static final int backgroundgradientgray = 0x7f070069;
    public static final int backgroundgradientgreen = 0x7f07006a;
    public static final int backgroundgradientmagenta = 0x7f07006b;
    public static final int backgroundgradientorange = 0x7f07006c;
    public static final int backgroundgradientpink = 0x7f07006d;
    public static final int backgroundgradientpurple = 0x7f07006e;
    public static final int backgroundgradientred = 0x7f07006f;
    public static final int backgroundgradientturquoise = 0x7f070070;
    public static final int backgroundgradientyellow = 0x7f070071;
    public static final int banki = 0x7f070072;
    public static final int btn_presage_mraid_close = 0x7f070073;
    public static final int bulbi = 0x7f070074;
    public static final int canc = 0x7f070075;
    public static final int canceli = 0x7f070076;
    /**
     * Each full color entry is directly followed by its trans variant, because a name that is a
     * prefix of another sorts first. For example, blue is 0x77 and bluetrans is 0x78, and the
     * seven colors, two entries each, fill 0x77 to 0x84.
     */
    public static final int circledbuttonfullblue = 0x7f070077;
    public static final int circledbuttonfullbluetrans = 0x7f070078;
    public static final int circledbuttonfullgreen = 0x7f070079;
    public static final int circledbuttonfullgreentrans = 0x7f07007a;
    public static final int circledbuttonfullmagenta = 0x7f07007b;
    public static final int circledbuttonfullmagentatrans = 0x7f07007c;
    public static final int circledbuttonfullorange = 0x7f07007d;
    public static final int circledbuttonfullorangetrans = 0x7f07007e;
    public static final int circledbuttonfullpink = 0x7f07007f;
    public static final int circledbuttonfullpinktrans = 0x7f070080;
    public static final int circledbuttonfullred = 0x7f070081;
    public static final int circledbuttonfullredtrans = 0x7f070082;
    public static final int circledbuttonfullyellow = 0x7f070083;
    public static final int circledbuttonfullyellowtrans = 0x7f070084;
    /**
     * The twelve gradient stroke entries, 0x85 to 0x90, cover the same color set as the
     * backgroundgradient block and in the same order; each must be referenced by its name exactly
     * as written here.
     */
    public static final int circledbuttongradientbluestroke = 0x7f070085;
    public static final int circledbuttongradientemeraldstroke = 0x7f070086;
    public static final int circledbuttongradientgoldstroke = 0x7f070087;
    public static final int circledbuttongradientgraystroke = 0x7f070088;
    public static final int circledbuttongradientgreenstroke = 0x7f070089;
    public static final int circledbuttongradientmagentastroke = 0x7f07008a;
    public static final int circledbuttongradientorangestroke = 0x7f07008b;
    public static final int circledbuttongradientpinkstroke = 0x7f07008c;
    public static final int circledbuttongradientpurplestroke = 0x7f07008d;
    public static final int circledbuttongradientredstroke = 0x7f07008e;
    public static final int circledbuttongradientturquoisetroke = 0x7f07008f;
    public static final int circledbuttongradientyellowstroke = 0x7f070090;
    /**
     * circledbuttonstroke, which has no color, sorts after every colored gradient variant because
     * s follows g, so it lands at 0x91 rather than at the head of the circled group.
     */
    public static final int circledbuttonstroke = 0x7f070091;
    public static final int circleshaped = 0x7f070092;
    public static final int close = 0x7f070093;
    public static final int coins1 = 0x7f070094;
    /**
     * This common_ block covers 0x95 to 0xa7, 19 entries. After full_open_on_phone come two runs
     * of nine, icon and then text, each ordered dark, disabled, light. Each state variant sorts
     * right after its base name, so icon_dark at 0x96 is followed by its _focused, _normal and
     * _normal_background forms.
     */
    public static final int common_full_open_on_phone = 0x7f070095;
    public static final int common_google_signin_btn_icon_dark = 0x7f070096;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f070097;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f070098;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070099;
    public static final int common_google_signin_btn_icon_disabled = 0x7f07009a;
    public static final int common_google_signin_btn_icon_light = 0x7f07009b;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f07009c;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f07009d;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f07009e;
    public static final int common_google_signin_btn_text_dark = 0x7f07009f;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0700a0;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0700a1;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0700a2;
    public static final int common_google_signin_btn_text_disabled = 0x7f0700a3;
    public static final int common_google_signin_btn_text_light = 0x7f0700a4;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0700a5;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0700a6;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0700a7;
    /**
     * connected (0xa8) and disconnected (0xad) are not adjacent, since four names fall between
     * them alphabetically; code that switches between the two must name both constants.
     */
    public static final int connected = 0x7f0700a8;
    public static final int copyi = 0x7f0700a9;
    public static final int dbi = 0x7f0700aa;
    public static final int deletei = 0x7f0700ab;
    public static final int diricon = 0x7f0700ac;
    public static final int disconnected = 0x7f0700ad;
    public static final int down = 0x7f0700ae;
    public static final int dropbox = 0x7f0700af;
    public static final int editi = 0x7f0700b0;
    public static final int gearicon = 0x7f0700b1;
    public static final int ghosti = 0x7f0700b2;
    public static final int googleg_disabled_color_18 = 0x7f0700b3;
    public static final int googleg_standard_color_18 = 0x7f0700b4;
    public static final int hearti = 0x7f0700b5;
    public static final int hide = 0x7f0700b6;
    /**
     * The 72 hololike entries span 0xb7 to 0xfe. States of each widget are grouped by name: off
     * before on, and within each, disabled_focused, disabled, focused, plain and pressed, all in
     * text order.
     */
    public static final int hololike_activated_background_holo_light = 0x7f0700b7;
    public static final int hololike_btn_check_holo_light = 0x7f0700b8;
    public static final int hololike_btn_check_off_disabled_focused_holo_light = 0x7f0700b9;
    public static final int hololike_btn_check_off_disabled_holo_light = 0x7f0700ba;
    public static final int hololike_btn_check_off_focused_holo_light = 0x7f0700bb;
    public static final int hololike_btn_check_off_holo_light = 0x7f0700bc;
    public static final int hololike_btn_check_off_pressed_holo_light = 0x7f0700bd;
    public static final int hololike_btn_check_on_disabled_focused_holo_light = 0x7f0700be;
    public static final int hololike_btn_check_on_disabled_holo_light = 0x7f0700bf;
    public static final int hololike_btn_check_on_focused_holo_light = 0x7f0700c0;
    public static final int hololike_btn_check_on_holo_light = 0x7f0700c1;
    public static final int hololike_btn_check_on_pressed_holo_light = 0x7f0700c2;
    public static final int hololike_btn_radio_holo_light = 0x7f0700c3;
    public static final int hololike_btn_radio_off_disabled_focused_holo_light = 0x7f0700c4;
    public static final int hololike_btn_radio_off_disabled_holo_light = 0x7f0700c5;
    public static final int hololike_btn_radio_off_focused_holo_light = 0x7f0700c6;
    public static final int hololike_btn_radio_off_holo_light = 0x7f0700c7;
    public static final int hololike_btn_radio_off_pressed_holo_light = 0x7f0700c8;
    public static final int hololike_btn_radio_on_disabled_focused_holo_light = 0x7f0700c9;
    public static final int hololike_btn_radio_on_disabled_holo_light = 0x7f0700ca;
    public static final int hololike_btn_radio_on_focused_holo_light = 0x7f0700cb;
    public static final int hololike_btn_radio_on_holo_light = 0x7f0700cc;
    public static final int hololike_btn_radio_on_pressed_holo_light = 0x7f0700cd;
    public static final int hololike_edit_text_holo_light = 0x7f0700ce;
    public static final int hololike_item_background_holo_light = 0x7f0700cf;
    public static final int hololike_list_activated_holo = 0x7f0700d0;
    public static final int hololike_list_focused_holo = 0x7f0700d1;
    public static final int hololike_list_longpressed_holo = 0x7f0700d2;
    public static final int hololike_list_pressed_holo_light = 0x7f0700d3;
    public static final int hololike_list_selector_background_transition_holo_light = 0x7f0700d4;
    public static final int hololike_list_selector_disabled_holo_light = 0x7f0700d5;
    public static final int hololike_list_selector_holo_light = 0x7f0700d6;
    public static final int hololike_progress_bg_holo_light = 0x7f0700d7;
    public static final int hololike_progress_horizontal_holo_light = 0x7f0700d8;
    public static final int hololike_progress_indeterminate_horizontal_holo_light = 0x7f0700d9;
    public static final int hololike_progress_primary_holo_light = 0x7f0700da;
    public static final int hololike_progress_secondary_holo_light = 0x7f0700db;
    /**
     * The eight numbered entries map holo1 to 0xdc through holo8 to 0xe3, so holoN equals
     * 0x7f0700db plus N for N from 1 to 8. A holo10 would sort between holo1 and holo2 and shift
     * every later ID by one.
     */
    public static final int hololike_progressbar_indeterminate_holo1 = 0x7f0700dc;
    public static final int hololike_progressbar_indeterminate_holo2 = 0x7f0700dd;
    public static final int hololike_progressbar_indeterminate_holo3 = 0x7f0700de;
    public static final int hololike_progressbar_indeterminate_holo4 = 0x7f0700df;
    public static final int hololike_progressbar_indeterminate_holo5 = 0x7f0700e0;
    public static final int hololike_progressbar_indeterminate_holo6 = 0x7f0700e1;
    public static final int hololike_progressbar_indeterminate_holo7 = 0x7f0700e2;
    public static final int hololike_progressbar_indeterminate_holo8 = 0x7f0700e3;
    public static final int hololike_scrubber_control_disabled_holo = 0x7f0700e4;
    public static final int hololike_scrubber_control_focused_holo = 0x7f0700e5;
    public static final int hololike_scrubber_control_normal_holo = 0x7f0700e6;
    public static final int hololike_scrubber_control_pressed_holo = 0x7f0700e7;
    public static final int hololike_scrubber_control_selector_holo_light = 0x7f0700e8;
    public static final int hololike_scrubber_primary_holo = 0x7f0700e9;
    public static final int hololike_scrubber_progress_horizontal_holo_light = 0x7f0700ea;
    public static final int hololike_scrubber_secondary_holo = 0x7f0700eb;
    public static final int hololike_scrubber_track_holo_light = 0x7f0700ec;
    public static final int hololike_spinner_background_holo_light = 0x7f0700ed;
    public static final int hololike_spinner_default_holo_light = 0x7f0700ee;
    public static final int hololike_spinner_disabled_holo_light = 0x7f0700ef;
    public static final int hololike_spinner_focused_holo_light = 0x7f0700f0;
    public static final int hololike_spinner_pressed_holo_light = 0x7f0700f1;
    public static final int hololike_switch_bg_disabled_holo_light = 0x7f0700f2;
    public static final int hololike_switch_bg_focused_holo_light = 0x7f0700f3;
    public static final int hololike_switch_bg_holo_light = 0x7f0700f4;
    public static final int hololike_switch_inner_holo_light = 0x7f0700f5;
    public static final int hololike_switch_thumb_activated_holo_light = 0x7f0700f6;
    public static final int hololike_switch_thumb_disabled_holo_light = 0x7f0700f7;
    public static final int hololike_switch_thumb_holo_light = 0x7f0700f8;
    public static final int hololike_switch_thumb_pressed_holo_light = 0x7f0700f9;
    public static final int hololike_switch_track_holo_light = 0x7f0700fa;
    public static final int hololike_textfield_activated_holo_light = 0x7f0700fb;
    public static final int hololike_textfield_default_holo_light = 0x7f0700fc;
    public static final int hololike_textfield_disabled_focused_holo_light = 0x7f0700fd;
    public static final int hololike_textfield_disabled_holo_light = 0x7f0700fe;
    /**
     * ic_launcher is entry 0xff (255). The next entry, 0x100, carries into the upper byte of the
     * 16-bit index while the type byte 0x07 stays the same, so IDs stay unique past 255 entries;
     * the highest index here, 0x15e, is far below the 0xffff limit.
     */
    public static final int ic_launcher = 0x7f0700ff;
    public static final int ic_launcher_background = 0x7f070100;
    public static final int ic_launcher_foreground = 0x7f070101;
    public static final int ic_menu_settings = 0x7f070102;
    public static final int importi = 0x7f070103;
    public static final int info = 0x7f070104;
    /**
     * mute_to_unmute (0x105) and unmute_to_mute (0x15b) are far apart because their names start
     * with different letters; any pairing between the two has to be made by name.
     */
    public static final int mute_to_unmute = 0x7f070105;
    public static final int newitem = 0x7f070106;
    /**
     * next and next1 are separate constants with adjacent IDs 0x107 and 0x108, and prev and prev1
     * likewise sit at 0x11b and 0x11c; the trailing digit makes a distinct resource, not a variant
     * encoded in the number.
     */
    public static final int next = 0x7f070107;
    public static final int next1 = 0x7f070108;
    /**
     * The twelve notification entries fill 0x109 to 0x114. bg sorts before bg_low and bg_normal,
     * and each of those before its _pressed form, which sets the order of the pressed and normal
     * states here.
     */
    public static final int notification_action_background = 0x7f070109;
    public static final int notification_bg = 0x7f07010a;
    public static final int notification_bg_low = 0x7f07010b;
    public static final int notification_bg_low_normal = 0x7f07010c;
    public static final int notification_bg_low_pressed = 0x7f07010d;
    public static final int notification_bg_normal = 0x7f07010e;
    public static final int notification_bg_normal_pressed = 0x7f07010f;
    public static final int notification_icon_background = 0x7f070110;
    public static final int notification_template_icon_bg = 0x7f070111;
    public static final int notification_template_icon_low_bg = 0x7f070112;
    public static final int notification_tile_bg = 0x7f070113;
    public static final int notify_panel_notification_icon_bg = 0x7f070114;
    public static final int ok = 0x7f070115;
    public static final int options = 0x7f070116;
    public static final int orbiting = 0x7f070117;
    public static final int otheri = 0x7f070118;
    public static final int passwordi = 0x7f070119;
    public static final int phonei = 0x7f07011a;
    public static final int prev = 0x7f07011b;
    public static final int prev1 = 0x7f07011c;
    public static final int reload = 0x7f07011d;
    /**
     * riddlericon (0x11e) and riddlericonpro (0x11f) are distinct IDs; because the second name
     * extends the first, it always sorts immediately after it, given no other name shares that
     * prefix.
     */
    public static final int riddlericon = 0x7f07011e;
    public static final int riddlericonpro = 0x7f07011f;
    /**
     * checked sorts before unchecked, so each color's checked entry is one below its unchecked
     * entry: blue is 0x120 and 0x121. White instead has plain and selected forms at 0x12c and
     * 0x12d, placed between red and yellow by sort order.
     */
    public static final int roundedallbluechecked = 0x7f070120;
    public static final int roundedallblueunchecked = 0x7f070121;
    public static final int roundedallgreenchecked = 0x7f070122;
    public static final int roundedallgreenunchecked = 0x7f070123;
    public static final int roundedallmagentachecked = 0x7f070124;
    public static final int roundedallmagentaunchecked = 0x7f070125;
    public static final int roundedallorangechecked = 0x7f070126;
    public static final int roundedallorangeunchecked = 0x7f070127;
    public static final int roundedallpinkchecked = 0x7f070128;
    public static final int roundedallpinkunchecked = 0x7f070129;
    public static final int roundedallredchecked = 0x7f07012a;
    public static final int roundedallredunchecked = 0x7f07012b;
    public static final int roundedallwhite = 0x7f07012c;
    public static final int roundedallwhiteselected = 0x7f07012d;
    public static final int roundedallyellowchecked = 0x7f07012e;
    public static final int roundedallyellowunchecked = 0x7f07012f;
    public static final int roundedbutton = 0x7f070130;
    public static final int roundededittext = 0x7f070131;
    public static final int roundedleftwhite = 0x7f070132;
    public static final int roundedrightwhite = 0x7f070133;
    public static final int roundedsahpe = 0x7f070134;
    public static final int safe = 0x7f070135;
    public static final int savei = 0x7f070136;
    public static final int search = 0x7f070137;
    public static final int see = 0x7f070138;
    public static final int servicei = 0x7f070139;
    public static final int settings = 0x7f07013a;
    /**
     * This prefixed block holds 22 consecutive entries, 0x13b to 0x150. As elsewhere, a _disabled
     * form directly follows its base name, for example back at 0x13b and back_disabled at 0x13c.
     */
    public static final int smaato_sdk_core_back = 0x7f07013b;
    public static final int smaato_sdk_core_back_disabled = 0x7f07013c;
    public static final int smaato_sdk_core_background = 0x7f07013d;
    public static final int smaato_sdk_core_browser_bottom_button_layout_bg = 0x7f07013e;
    public static final int smaato_sdk_core_browser_progress_bar = 0x7f07013f;
    public static final int smaato_sdk_core_browser_top_button_layout_bg = 0x7f070140;
    public static final int smaato_sdk_core_circle_close = 0x7f070141;
    public static final int smaato_sdk_core_close = 0x7f070142;
    public static final int smaato_sdk_core_forward = 0x7f070143;
    public static final int smaato_sdk_core_forward_disabled = 0x7f070144;
    public static final int smaato_sdk_core_ic_browser_background_selector = 0x7f070145;
    public static final int smaato_sdk_core_ic_browser_backward_selector = 0x7f070146;
    public static final int smaato_sdk_core_ic_browser_forward_selector = 0x7f070147;
    public static final int smaato_sdk_core_ic_browser_secure_connection = 0x7f070148;
    public static final int smaato_sdk_core_lock = 0x7f070149;
    public static final int smaato_sdk_core_open_in_browser = 0x7f07014a;
    public static final int smaato_sdk_core_refresh = 0x7f07014b;
    public static final int smaato_sdk_core_watermark = 0x7f07014c;
    public static final int smaato_sdk_richmedia_progress_bar = 0x7f07014d;
    public static final int smaato_sdk_video_muted = 0x7f07014e;
    public static final int smaato_sdk_video_skip = 0x7f07014f;
    public static final int smaato_sdk_video_unmuted = 0x7f070150;
    public static final int sort = 0x7f070151;
    public static final int sortbyi = 0x7f070152;
    public static final int spinkeyicon = 0x7f070153;
    public static final int stare = 0x7f070154;
    public static final int starf = 0x7f070155;
    /**
     * The dark tooltip frame is 0x156 and the light one 0x157, following the same
     * dark-before-light ordering as the earlier pairs.
     */
    public static final int tooltip_frame_dark = 0x7f070156;
    public static final int tooltip_frame_light = 0x7f070157;
    public static final int tploader = 0x7f070158;
    public static final int transroundedsahpe = 0x7f070159;
    public static final int transroundedsahpedark = 0x7f07015a;
    public static final int unmute_to_mute = 0x7f07015b;
    public static final int wand = 0x7f07015c;
    public static final int webi = 0x7f07015d;
    /**
     * The last constant is entry 0x15e (350). With the first at 11 and no gaps, the class holds
     * 350 − 11 + 1 = 340 IDs, one per field, and no two fields share a value.
     */
    public static final int wwwpagei = 0x7f07015e;
}
