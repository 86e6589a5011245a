/*
 * Holds hard-coded color resource ids for the guide screen and the standard list: background, item
 * dividers, item backgrounds for normal, pressed and selected states, title and description text
 * colors, plus a transparent color. The values are compile-time constants, so they stay correct
 * only while they match the resource table the app is built with.
 */
package com.elvator.common;

public final class CommonColorRes {

    /** Guide 背景颜色 */
    public static final int common_guide_bg = 0x7f05002f;

    /** Guide 标签颜色 */
    public static final int common_guide_label = 0x7f050030;

    /** Guide 文字颜色 */
    public static final int common_guide_text = 0x7f050031;

    /** 标准列表背景 */
    public static final int common_list_bg = 0x7f050032;
    /**
     * Each _2 constant is a separate id from its base entry; the code that reads them decides
     * which of the two to use.
     */
    public static final int common_list_bg_2 = 0x7f050033;

    /** 标准列表每项间分割线 */
    public static final int common_list_divider = 0x7f050034;
    public static final int common_list_divider_2 = 0x7f050035;

    /** 标准列表每项背景-普通 */
    public static final int common_list_item_bg_normal = 0x7f050036;
    public static final int common_list_item_bg_normal_2 = 0x7f050037;

    /** 标准列表每项背景-按下 */
    public static final int common_list_item_bg_pressed = 0x7f050038;

    /** 标准列表每项背景-选中 */
    public static final int common_list_item_bg_selected = 0x7f050039;
    public static final int common_list_item_bg_selected_2 = 0x7f05003a;

    /** 用于正常状态展示列表功能描述 */
    public static final int common_list_item_des_color_normal = 0x7f05003b;
    public static final int common_list_item_des_color_normal_2 = 0x7f05003c;

    /** 标准列表项标题颜色 */
    public static final int common_list_item_title_color_normal = 0x7f05003d;
    public static final int common_list_item_title_color_normal_2 = 0x7f05003e;

    /** 透明色值 */
    public static final int transparent = 0x7f050086;
}
