/*
 * Maps each drawable resource name to an int ID, with one static constant per drawable and no
 * other state. Code hands these IDs to Android resource APIs such as Resources.getDrawable or
 * View.setBackgroundResource, which look them up in the app's packaged resource table. The values
 * run from 0x7f070000 to 0x7f0700b4 with no gap or repeat, 181 in all, so every name selects a
 * distinct entry. Nothing changes at run time, so no call order applies.
 */
package com.zenmelix.box;

/**
 * Because the class is final and its only constructor is private, it can be neither subclassed nor
 * instantiated and serves purely as a namespace for its fields. Each field is a static final int
 * set from a literal, so Java treats it as a constant and inlines the value into every class that
 * reads it. Editing a number here therefore has no effect on classes compiled earlier until they
 * are rebuilt.
 */
public final class R$drawable {
  /**
   * An ID packs three parts in the Android resource ID layout: the top byte is the package, the
   * next byte is the resource type, and the low 16 bits are the entry index. For 0x7f070000 that
   * gives package 0x7f, the application's own package, type 0x07, which every field in this class
   * shares, and index 0. The next field is 0x7f070001, index 1, and so on down the list.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;

  public static final int abc_action_bar_item_background_material = 0x7f070001;

  public static final int abc_btn_borderless_material = 0x7f070002;

  public static final int abc_btn_check_material = 0x7f070003;

  /**
   * Names that differ only by a suffix are separate resources with separate indices. Here
   * 0x7f070003 and 0x7f070004 load different drawables, so passing one where the other is expected
   * shows the wrong image without any error.
   */
  public static final int abc_btn_check_material_anim = 0x7f070004;

  /**
   * The two frame-numbered names sit at consecutive indices 5 and 6. Nothing in this table links
   * them as a sequence, and any grouping exists only in the drawable files themselves.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070005;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070006;

  public static final int abc_btn_colored_material = 0x7f070007;

  public static final int abc_btn_default_mtrl_shape = 0x7f070008;

  public static final int abc_btn_radio_material = 0x7f070009;

  public static final int abc_btn_radio_material_anim = 0x7f07000a;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000b;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000c;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000d;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000e;

  public static final int abc_cab_background_internal_bg = 0x7f07000f;

  public static final int abc_cab_background_top_material = 0x7f070010;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070011;

  public static final int abc_control_background_material = 0x7f070012;

  public static final int abc_dialog_material_background = 0x7f070013;

  public static final int abc_edit_text_material = 0x7f070014;

  public static final int abc_ic_ab_back_material = 0x7f070015;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070016;

  public static final int abc_ic_clear_material = 0x7f070017;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070018;

  public static final int abc_ic_go_search_api_material = 0x7f070019;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001a;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001b;

  public static final int abc_ic_menu_overflow_material = 0x7f07001c;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001d;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001e;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001f;

  public static final int abc_ic_search_api_material = 0x7f070020;

  public static final int abc_ic_voice_search_api_material = 0x7f070021;

  public static final int abc_item_background_holo_dark = 0x7f070022;

  public static final int abc_item_background_holo_light = 0x7f070023;

  public static final int abc_list_divider_material = 0x7f070024;

  public static final int abc_list_divider_mtrl_alpha = 0x7f070025;

  public static final int abc_list_focused_holo = 0x7f070026;

  public static final int abc_list_longpressed_holo = 0x7f070027;

  public static final int abc_list_pressed_holo_dark = 0x7f070028;

  public static final int abc_list_pressed_holo_light = 0x7f070029;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002a;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f07002b;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f07002c;

  public static final int abc_list_selector_disabled_holo_light = 0x7f07002d;

  public static final int abc_list_selector_holo_dark = 0x7f07002e;

  public static final int abc_list_selector_holo_light = 0x7f07002f;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070030;

  public static final int abc_popup_background_mtrl_mult = 0x7f070031;

  public static final int abc_ratingbar_indicator_material = 0x7f070032;

  public static final int abc_ratingbar_material = 0x7f070033;

  public static final int abc_ratingbar_small_material = 0x7f070034;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070035;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070036;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070037;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070038;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070039;

  public static final int abc_seekbar_thumb_material = 0x7f07003a;

  public static final int abc_seekbar_tick_mark_material = 0x7f07003b;

  public static final int abc_seekbar_track_material = 0x7f07003c;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f07003d;

  public static final int abc_spinner_textfield_background_material = 0x7f07003e;

  public static final int abc_star_black_48dp = 0x7f07003f;

  public static final int abc_star_half_black_48dp = 0x7f070040;

  public static final int abc_switch_thumb_material = 0x7f070041;

  public static final int abc_switch_track_mtrl_alpha = 0x7f070042;

  public static final int abc_tab_indicator_material = 0x7f070043;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f070044;

  public static final int abc_text_cursor_material = 0x7f070045;

  public static final int abc_text_select_handle_left_mtrl = 0x7f070046;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f070047;

  public static final int abc_text_select_handle_right_mtrl = 0x7f070048;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070049;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f07004a;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07004b;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07004c;

  public static final int abc_textfield_search_material = 0x7f07004d;

  public static final int abc_vector_test = 0x7f07004e;

  /**
   * Indices continue straight on from the abc_ run, which ends at 0x4e. Prefixes group names for
   * the reader, but the IDs form one unbroken counter across all prefixes.
   */
  public static final int bg_shape_picker_dir = 0x7f07004f;

  public static final int bg_shape_seekbar = 0x7f070050;

  public static final int bg_shape_web_load_progress = 0x7f070051;

  public static final int bg_vertical_progressbar = 0x7f070052;

  public static final int bg_web_refresh = 0x7f070053;

  public static final int brightness_big = 0x7f070054;

  public static final int brightness_small = 0x7f070055;

  public static final int btn_checkbox_checked_mtrl = 0x7f070056;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070057;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f070058;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070059;

  public static final int btn_radio_off_mtrl = 0x7f07005a;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07005b;

  public static final int btn_radio_on_mtrl = 0x7f07005c;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07005d;

  public static final int fc_bg_shape_slolid_white_corner_8 = 0x7f07005e;

  public static final int fc_view_toast_bg = 0x7f07005f;

  public static final int game_h5_welcome = 0x7f070060;

  /**
   * The gt_one_login entries fill 0x7f070061 to 0x7f07006f, 15 IDs in a row. Groups such as _btn,
   * _btn_normal and _btn_pressed are three distinct resources, so using the plain name never
   * returns either suffixed variant.
   */
  public static final int gt_one_login_auth_dialog_disagree_btn = 0x7f070061;

  public static final int gt_one_login_auth_dialog_disagree_btn_normal = 0x7f070062;

  public static final int gt_one_login_auth_dialog_disagree_btn_pressed = 0x7f070063;

  public static final int gt_one_login_bg = 0x7f070064;

  public static final int gt_one_login_btn = 0x7f070065;

  public static final int gt_one_login_btn_normal = 0x7f070066;

  public static final int gt_one_login_btn_pressed = 0x7f070067;

  public static final int gt_one_login_btn_unchecked = 0x7f070068;

  public static final int gt_one_login_btn_unchecked_normal = 0x7f070069;

  public static final int gt_one_login_btn_unchecked_pressed = 0x7f07006a;

  public static final int gt_one_login_checked = 0x7f07006b;

  public static final int gt_one_login_dialog_bg = 0x7f07006c;

  public static final int gt_one_login_ic_chevron_left_black = 0x7f07006d;

  public static final int gt_one_login_logo = 0x7f07006e;

  public static final int gt_one_login_unchecked = 0x7f07006f;

  /**
   * This is index 0x70, decimal 112. Resource names must be unique within a type, so this class
   * can hold only one ic_launcher. Resources.getIdentifier with type drawable returns the same
   * value, provided the packaged table matches this class.
   */
  public static final int ic_launcher = 0x7f070070;

  public static final int icon_circle_loading = 0x7f070071;

  public static final int icon_crop_back = 0x7f070072;

  public static final int icon_crop_off = 0x7f070073;

  public static final int icon_crop_on = 0x7f070074;

  public static final int icon_crop_yes = 0x7f070075;

  public static final int icon_onelogin_checked = 0x7f070076;

  public static final int icon_onelogin_close = 0x7f070077;

  public static final int icon_onelogin_uncheck = 0x7f070078;

  public static final int icon_picker_back = 0x7f070079;

  public static final int icon_picker_back_arrow = 0x7f07007a;

  public static final int icon_picker_back_white = 0x7f07007b;

  public static final int icon_picker_camera = 0x7f07007c;

  public static final int icon_picker_down = 0x7f07007d;

  public static final int icon_picker_seleted_more = 0x7f07007e;

  public static final int icon_picker_seleted_single = 0x7f07007f;

  public static final int icon_picker_unselected = 0x7f070080;

  public static final int icon_picker_up = 0x7f070081;

  public static final int icon_protocol = 0x7f070082;

  public static final int icon_rotate = 0x7f070083;

  public static final int icon_seekbar = 0x7f070084;

  public static final int icon_video_pause = 0x7f070085;

  public static final int icon_video_play = 0x7f070086;

  public static final int icon_water = 0x7f070087;

  public static final int icon_web_loading = 0x7f070088;

  public static final int network_error = 0x7f070089;

  /**
   * The notification entries take the twelve indices 0x8a through 0x95. As with every other group
   * here, their order follows the table's assignment and carries no meaning for callers.
   */
  public static final int notification_action_background = 0x7f07008a;

  public static final int notification_bg = 0x7f07008b;

  public static final int notification_bg_low = 0x7f07008c;

  public static final int notification_bg_low_normal = 0x7f07008d;

  public static final int notification_bg_low_pressed = 0x7f07008e;

  public static final int notification_bg_normal = 0x7f07008f;

  public static final int notification_bg_normal_pressed = 0x7f070090;

  public static final int notification_icon_background = 0x7f070091;

  public static final int notification_template_icon_bg = 0x7f070092;

  public static final int notification_template_icon_low_bg = 0x7f070093;

  public static final int notification_tile_bg = 0x7f070094;

  public static final int notify_panel_notification_icon_bg = 0x7f070095;

  public static final int nowlan = 0x7f070096;

  public static final int picviewer_def = 0x7f070097;

  public static final int play_next = 0x7f070098;

  public static final int play_pre = 0x7f070099;

  /**
   * The zenmelix_ entries sit next to similar generic ones, such as zenmelix_nowlan beside nowlan.
   * They are separate resources with separate IDs, so replacing the image behind one does not
   * change the other.
   */
  public static final int zenmelix_dialog_bg = 0x7f07009a;

  public static final int zenmelix_dialog_bottom_bg = 0x7f07009b;

  public static final int zenmelix_dialog_btn = 0x7f07009c;

  public static final int zenmelix_dialog_btn_left = 0x7f07009d;

  public static final int zenmelix_dialog_btn_right = 0x7f07009e;

  public static final int zenmelix_icon_close = 0x7f07009f;

  public static final int zenmelix_nowlan = 0x7f0700a0;

  public static final int zenmelix_process_download = 0x7f0700a1;

  /**
   * Numbering resumes at 0xa2, directly after the zenmelix_ block, so the run stays contiguous.
   * Any new field must use the number the packaged resource table actually assigned to that name.
   * A hand-picked next free number registers no drawable, and looking up an ID absent from the
   * table throws Resources.NotFoundException.
   */
  public static final int scrollbar_vertical_thumb = 0x7f0700a2;

  /**
   * Shared parts in names like these two do not tie the resources together. They are independent
   * entries at indices 0xa3 and 0xa4.
   */
  public static final int shape_angle_down_d8d8d8 = 0x7f0700a3;

  public static final int shape_bg_d8d8d8_corner_8 = 0x7f0700a4;

  public static final int shape_confirm_bg = 0x7f0700a5;

  public static final int shape_onelogin_dialog_bg = 0x7f0700a6;

  public static final int shape_picker_back_bg = 0x7f0700a7;

  public static final int shape_picker_loading_bg = 0x7f0700a8;

  public static final int shape_picker_time_bg = 0x7f0700a9;

  public static final int shape_webloading_top_progress = 0x7f0700aa;

  /**
   * state_pause and state_play at 0xab and 0xac are separate from icon_video_pause and
   * icon_video_play at 0x85 and 0x86. Swapping one pair for the other in calling code changes
   * which images appear.
   */
  public static final int state_pause = 0x7f0700ab;

  public static final int state_play = 0x7f0700ac;

  public static final int toast_success = 0x7f0700ad;

  public static final int toast_warn = 0x7f0700ae;

  public static final int tooltip_frame_dark = 0x7f0700af;

  public static final int tooltip_frame_light = 0x7f0700b0;

  public static final int umcsdk_load_dot_white = 0x7f0700b1;

  public static final int volume_big = 0x7f0700b2;

  public static final int volume_small = 0x7f0700b3;

  /**
   * This is the last and highest entry, 0x7f0700b4. Its low 16 bits, 0x00b4 or 180, equal the
   * number of fields above it. That holds because indices start at 0 and rise by exactly one per
   * field.
   */
  public static final int welcome_pic = 0x7f0700b4;

  /**
   * This empty private constructor is the only constructor, so new R$drawable() cannot compile
   * outside this class. All access goes through the static fields.
   */
  private R$drawable() {
  }
}
