/*
 * Holds hard-coded view id constants for list rows, icons, titles and descriptions, used to find
 * views inside the common list layouts.
 */
package com.elvator.common;

public final class CommonIdRes {
    public static final int description = 0x7f080045;
    public static final int displayedtext = 0x7f080047;
    public static final int icon = 0x7f080066;
    public static final int icon1 = 0x7f080067;
    public static final int item = 0x7f080089;
    public static final int iv_list_item_icon = 0x7f080091;
    public static final int linearlayout = 0x7f08009f;
    public static final int list = 0x7f0800a0;
    public static final int text = 0x7f0800e3;
    public static final int tv_list_item_description = 0x7f0800f5;
    public static final int tv_list_item_description2 = 0x7f0800f6;
    public static final int tv_list_item_title = 0x7f0800f7;
}
