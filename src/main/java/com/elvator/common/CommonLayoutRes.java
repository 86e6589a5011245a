/*
 * Holds hard-coded layout resource ids for the common and normal list item variants (base,
 * description, icon, icon plus description), list containers, a dialog layout and a widget
 * selector. They must match the resource table the app is built with.
 */
package com.elvator.common;

public final class CommonLayoutRes {
    public static final int common_list_item_base = 0x7f0a0022;
    public static final int common_list_item_description = 0x7f0a0023;
    public static final int common_list_item_icon = 0x7f0a0024;
    public static final int common_list_item_icon_description = 0x7f0a0025;
    public static final int common_list_item_icon_description2 = 0x7f0a0026;
    public static final int dialog_activity = 0x7f0a0027;
    public static final int icon_list_row = 0x7f0a0033;
    public static final int list = 0x7f0a003d;
    public static final int listnewui = 0x7f0a003e;
    public static final int normal_list = 0x7f0a0041;
    public static final int normal_list_item_base = 0x7f0a0042;
    public static final int normal_list_item_description = 0x7f0a0043;
    public static final int normal_list_item_icon = 0x7f0a0044;
    public static final int normal_list_item_icon_description = 0x7f0a0045;
    public static final int selectwidget = 0x7f0a0059;
}
