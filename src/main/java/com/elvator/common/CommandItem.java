/*
 * List item holding a command's id, title, up to two descriptions, an icon id and optional
 * callbacks, which it feeds to BaseItem's hooks. Every constructor first calls this() and then
 * parses the title through initCmdStr, which can split off a detailed intro after a full-width
 * colon. getSpeakString builds speech text from title and descriptions with [n0] and [n2] markers
 * unless a SpeechProvider supplies the text instead.
 */
package com.elvator.common;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.view.ViewBackgrounds;

public class CommandItem extends BaseItem {
    public boolean notToReportSerialNum = false;
    public int cmdStrId;
    public String cmdStr;

    /**
     * Starts as an empty string, and initCmdDes keeps that value when given null, so
     * getDescription returns an empty string for items built without a description, while cmdDes2
     * stays null.
     */
    public String cmdDes = "";

    public String cmdDes2;

    public int iconResourceId = ViewBackgrounds.ICON_ID_DEFAULT;

    public String detailedIntro;
    /**
     * When set, this provider's text replaces the whole built speech string and is fetched on each
     * getSpeakString call.
     */
    public SpeechProvider iInstantUpdate = null;

    /**
     * 功能项点击响应回调
     */
    public ItemActionListener iTouchAction = null;

    /**
     * Other constructors call this() first so these defaults are in place before they set their
     * own fields.
     */
    public CommandItem() {
        actionDirectly = false;
        iTouchAction = null;
    }

    /**
     * @param res 编号
     * @param str 文字，可用“：”分隔出详细介绍
     */
    public CommandItem(int res, String str) {
        this();
        cmdStrId = res;
        initCmdStr(str);
    }

    /**
     * @param res 编号
     * @param title 标题
     * @param description 描述
     */
    public CommandItem(int res, String title, String description) {
        this();
        cmdStrId = res;
        initCmdStr(title);
        initCmdDes(description);
    }

    /**
     * @param res 编号
     * @param title 标题
     * @param description 描述
     * @param iconId 图标
     */
    public CommandItem(int res, String title, String description, int iconId) {
        this();
        cmdStrId = res;
        initCmdStr(title);
        initCmdDes(description);
        iconResourceId = iconId;
    }

    /**
     * @param res 编号
     * @param title 标题
     * @param description1 描述1
     * @param description2 描述2
     */
    public CommandItem(int res, String title, String description1, String description2) {
        this();
        cmdStrId = res;
        initCmdStr(title);
        initCmdDes(description1);
        // Unlike description1, this is assigned directly, so a null description2 stays null.
        this.cmdDes2 = description2;
    }

    /**
     * @param res 编号
     * @param str 文字
     * @param actionDirectly 直接调用
     */
    public CommandItem(int res, String str, boolean actionDirectly) {
        this();
        cmdStrId = res;
        initCmdStr(str);
        this.actionDirectly = actionDirectly;
    }

    /**
     * @param res 编号
     * @param str 文字
     * @param actionDirectly 直接调用
     * @param notToReportSerialNum 不报数
     */
    public CommandItem(int res, String str, boolean actionDirectly, boolean notToReportSerialNum) {
        this();
        cmdStrId = res;
        initCmdStr(str);
        this.actionDirectly = actionDirectly;
        this.notToReportSerialNum = notToReportSerialNum;
    }

    private void initCmdDes(String des) {
        if (des == null) {
            return;
        }

        cmdDes = des;
    }

    private void initCmdStr(String str) {
        if (str == null) {
            return;
        }
        // The separator is the full-width colon, not ASCII ':'; a title written with ':' is kept
        // whole.
        String[] split = str.split("：");
        // Only exactly two parts split: "Play：starts music" gives cmdStr "Play" and detailedIntro
        // "starts music"; "A：B：C" has three parts and "Play：" splits to one (trailing empty
        // strings are dropped), so both keep the whole string as cmdStr and leave detailedIntro
        // unset.
        if (split.length == 2) {
            cmdStr = split[0];
            detailedIntro = split[1];
        } else {
            cmdStr = str;
        }
    }

    @Override
    @JSONField(serialize = false)
    protected String getDescription() {
        return cmdDes;
    }

    @Override
    @JSONField(serialize = false)
    protected String getDescription2() {
        return cmdDes2;
    }

    @Override
    @JSONField(serialize = false)
    public String getDetailedIntro() {
        return detailedIntro;
    }

    @Override
    protected int getIconResourceId() {
        return iconResourceId;
    }

    @Override
    @JSONField(serialize = false)
    protected String getItem() {
        return cmdStr;
    }

    @Override
    @JSONField(serialize = false)
    protected String getSpeakString() {
        if (iInstantUpdate != null) {
            return iInstantUpdate.getSpeechText();
        }
        // Example: cmdStr "Call", cmdDes "Dial", cmdDes2 null gives "[n0]Call,[n2]Dial"; empty or
        // null descriptions add nothing.
        StringBuilder speaking = new StringBuilder();
        speaking.append("[n0]").append(cmdStr);
        if (!TextUtils.isEmpty(cmdDes)) {
            speaking.append(",[n2]").append(cmdDes);
        }
        if (!TextUtils.isEmpty(cmdDes2)) {
            speaking.append(",[n2]").append(cmdDes2);
        }
        return speaking.toString();
    }

    @Override
    public boolean notToReportSerialNum() {
        return notToReportSerialNum;
    }

    /**
     * Callback type stored in iTouchAction; onAction receives a CommandItem.
     */
    public interface ItemActionListener {
        void onAction(CommandItem item);
    }

    public interface SpeechProvider {
        String getSpeechText();
    }
}
