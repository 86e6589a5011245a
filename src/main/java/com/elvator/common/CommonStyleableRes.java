/*
 * Holds the styleable attribute id array for CommonListView and the indexes 0 and 1 used to read
 * its pressed and selected item backgrounds.
 */
package com.elvator.common;

public final class CommonStyleableRes {

    /**
     * 标准列表控件的属性
     */
    public static final int[] CommonListView = {
        0x7f0300bf, 0x7f0300ce
    };

    /** 标准列表每项按下背景 */
    public static final int CommonListView_pressed_item_bg = 0x00;

    /** 标准列表每项选中状态背景 */
    public static final int CommonListView_selected_item_bg = 0x01;
}
