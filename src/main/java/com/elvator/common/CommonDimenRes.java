/*
 * Holds hard-coded dimension resource ids for guide screen fonts and sizes and for the standard
 * list's icon, item height, padding and text sizes, plus a touch slop value. Like the other
 * resource constant classes, these ids must match the resource table the app is built with.
 */
package com.elvator.common;

public final class CommonDimenRes {

    public static final int common_guide_act_name_font = 0x7f06004c;
    public static final int common_guide_app_info_width = 0x7f06004d;
    public static final int common_guide_app_name_font = 0x7f06004e;
    public static final int common_guide_app_version_font = 0x7f06004f;
    public static final int common_guide_bg_size = 0x7f060050;

    /** 标准列表项图标右边距 */
    public static final int common_list_icon_margin_right = 0x7f060051;

    /** 标准列表项图标尺寸 */
    public static final int common_list_icon_size = 0x7f060052;

    /** 标准列表正常状态每项功能描述的尺寸 */
    public static final int common_list_item_des_size_normal = 0x7f060053;

    /** 标准列表每项高度 */
    public static final int common_list_item_height = 0x7f060054;
    public static final int common_list_item_height2 = 0x7f060055;

    /** 标准列表每项内边距 */
    public static final int common_list_item_padding = 0x7f060056;

    /** 正常状态下标准列表项标题尺寸 */
    public static final int common_list_item_title_size_normal = 0x7f060057;
    public static final int config_viewConfigurationTouchSlop = 0x7f06005d;
}
