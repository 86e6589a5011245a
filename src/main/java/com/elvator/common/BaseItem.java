/*
 * Base list item that adapts a small set of protected hooks (title, two descriptions, icon, speech
 * text) to the common accessors declared by ViewBackgrounds. Each getCommon method forwards to one
 * hook, and the hooks here return null or the default icon id, so subclasses such as CommandItem
 * override only what they supply. The fastjson annotations keep these derived getters out of
 * serialized JSON.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.view.ViewBackgrounds;

public class BaseItem extends ViewBackgrounds implements Comparable {
    /**
     * Defaults to false; subclass constructors such as CommandItem's may set it.
     */
    protected boolean actionDirectly = false;
    public boolean isDummy = false;

    @Override
    public int compareTo(Object another) {
        // Every pair compares equal, so a stable sort such as Collections.sort leaves items in
        // their current order.
        return 0;
    }

    @Override
    @JSONField(serialize = false)
    public Object getCommonDescription() {
        return getDescription();
    }

    @Override
    @JSONField(serialize = false)
    public Object getCommonDescription2() {
        return getDescription2();
    }

    @Override
    @JSONField(serialize = false)
    public Drawable getCommonIcon(Context context) {
        // The context argument is ignored; the icon comes from getIcon, which is null unless a
        // subclass overrides it.
        return getIcon();
    }

    @Override
    @JSONField(serialize = false)
    public int getCommonIconId() {
        return getIconResourceId();
    }

    @Override
    @JSONField(serialize = false)
    public Object getCommonTitle() {
        return getItem();
    }

    /**
     * 功能描述
     *
     * @return string, 列表项功能描述
     */
    @JSONField(serialize = false)
    protected String getDescription() {
        return null;
    };

    @JSONField(serialize = false)
    protected String getDescription2() {
        return null;
    };

    @JSONField(serialize = false)
    public String getDetailedIntro() {
        return null;
    };

    @Override
    @JSONField(serialize = false)
    public String getDfCommonSpeakString(Context context) {
        return getSpeakString();
    }

    /**
     * 获取列表项中所配图片
     *
     * @return Drawable 列表项中对应的图片
     */
    @JSONField(serialize = false)
    protected Drawable getIcon() {
        return null;
    }


    /**
     * 获取列表项中所配图
     *
     * @return int id, 列表项中对应的资源id
     */
    @JSONField(serialize = false)
    protected int getIconResourceId() {
        // Falls back to ViewBackgrounds.ICON_ID_DEFAULT, the same value CommandItem starts its
        // iconResourceId with.
        return ViewBackgrounds.ICON_ID_DEFAULT;
    }

    /**
     * 主要功能项名称
     *
     * @return 该列表项的主要功能
     */
    @JSONField(serialize = false)
    protected String getItem() {
        return null;
    };

    /**
     * 播放内容
     *
     * @return 该列表项播放文字
     */
    @JSONField(serialize = false)
    protected String getSpeakString() {
        return null;
    }

    ;
}
