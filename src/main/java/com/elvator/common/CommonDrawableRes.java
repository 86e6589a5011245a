/*
 * Holds hard-coded drawable resource ids for buttons, close icons and selectors, dialog and focus
 * backgrounds, list and grid selection, and a few item icons. The ids are fixed constants and must
 * match the resource table the app is built with.
 */
package com.elvator.common;

public final class CommonDrawableRes {

    public static final int ai = 0x7f070053;
    public static final int btnbackground = 0x7f070056;
    public static final int close_normal = 0x7f070057;
    public static final int close_press = 0x7f070058;
    public static final int close_selector = 0x7f070059;
    public static final int common_guide_bulb = 0x7f07005a;
    public static final int dialog_bg = 0x7f07005b;
    public static final int focused_application_background = 0x7f07008d;
    public static final int grid_selector = 0x7f07008e;
    public static final int ic_launcher_folder = 0x7f070091;
    public static final int ic_mp_song_playback = 0x7f070093;
    public static final int icon_book = 0x7f070095;
    public static final int ind_unread = 0x7f070097;
    public static final int multi_selected = 0x7f07009a;
    public static final int quickcontact_slider_presence_active = 0x7f0700a7;
    public static final int round_corner = 0x7f0700a8;
}
