package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elvator.common.CommonColorRes;
import com.elvator.common.CommonDimenRes;
import com.elvator.common.ListTouchFormActivity;

/**
 * A list row with a title, a description and an icon; the row look defaults to the list theme.
 */
public class ListItem extends BaseListItem {
    /** Icon id of a row without an icon. */
    public static final int ICON_ID_DEFAULT = -1;

    /** Row background colour of the current theme; 0 until first read. */
    private static int defBackgroundColor = 0;

    public long itemId;
    private String title;
    private String description;
    private int iconResId;
    private Drawable icon;

    public ListItem(int itemId, String title, String description, int iconResId, Drawable icon) {
        this.itemId = itemId;
        this.title = title;
        this.description = description;
        this.iconResId = iconResId;
        this.icon = icon;
    }

    private static boolean isTheme2() {
        // Compares the activity's static theme value on every call.
        return ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2;
    }

    /** Makes the next rows take the background of the current theme. */
    public static void resetDefBackground() {
        defBackgroundColor = 0;
    }

    /**
     * The cached colour belongs to the theme active at first read. Call resetDefBackground after
     * the theme changes.
     */
    public static Drawable getDefBackground(Context context) {
        // 0 also means "not read yet", so a theme colour of 0 is read again on every call.
        if (defBackgroundColor == 0) {
            defBackgroundColor = context.getResources().getColor(
                    isTheme2() ? CommonColorRes.common_list_item_bg_normal_2 : CommonColorRes.common_list_item_bg_normal);
        }
        // Each call returns a new drawable, so rows never share one instance.
        return new ColorDrawable(defBackgroundColor);
    }

    /**
     * Unlike the background, fonts are read from resources on every call, so they follow the theme
     * without a reset.
     */
    public static FontInfo getDefTitleFont(Context context) {
        Resources res = context.getResources();
        return new FontInfo(res.getDimension(CommonDimenRes.common_list_item_title_size_normal), res.getColor(
                isTheme2() ? CommonColorRes.common_list_item_title_color_normal_2 : CommonColorRes.common_list_item_title_color_normal));
    }

    public static FontInfo getDefDesFont(Context context) {
        Resources res = context.getResources();
        return new FontInfo(res.getDimension(CommonDimenRes.common_list_item_des_size_normal), res.getColor(
                isTheme2() ? CommonColorRes.common_list_item_des_color_normal_2 : CommonColorRes.common_list_item_des_color_normal));
    }

    /**
     * Square bounds anchored at the origin, in whole pixels.
     */
    public static Rect getDefIconSize(Context context) {
        int size = context.getResources().getDimensionPixelSize(CommonDimenRes.common_list_icon_size);
        return new Rect(0, 0, size, size);
    }

    public Object getCommonTitle() {
        return title;
    }

    /** The title as the row shows it. */
    public Object getTransFormedCommonTitle() {
        // Subclasses may reshape the title for display. Here it is returned unchanged.
        return getCommonTitle();
    }

    public Object getCommonDescription() {
        return description;
    }

    public Object getCommonDescription2() {
        // Rows have no second description by default.
        return null;
    }

    /**
     * The context is unused here. The icon is the one given to the constructor.
     */
    public Drawable getCommonIcon(Context context) {
        return icon;
    }

    public int getCommonIconId() {
        return iconResId;
    }

    @Override
    public String getDfCommonSpeakString(Context context) {
        return title;
    }

    /** Own row background; null takes the theme's. */
    public Drawable getBackground(Context context) {
        return null;
    }

    /** Own title font; null takes the theme's. */
    public FontInfo getTitleFont(Context context) {
        return null;
    }

    /** Own description font; null takes the theme's. */
    public FontInfo getDesFont(Context context) {
        return null;
    }

    /** Own icon size; null takes the theme's. */
    public Rect getIconSize(Context context) {
        return null;
    }

    /** Height of a row with two descriptions. */
    public int getItemHeight2(Context context) {
        return context.getResources().getDimensionPixelSize(CommonDimenRes.common_list_item_height2);
    }

    /**
     * size is in pixels, as returned by getDimension. color is a packed ARGB int from getColor.
     */
    public static class FontInfo {
        public float size;
        public int color;

        public FontInfo(float size, int color) {
            this.size = size;
            this.color = color;
        }
    }
}
