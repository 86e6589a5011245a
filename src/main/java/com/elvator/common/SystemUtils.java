/*
 * Static helpers for an accessibility-oriented app. Two enums give haptic and sound effects
 * explicit integer codes, and playEffect hands a sound effect to the speech service manager. The
 * clipboard helpers append new text to what the clipboard already holds, and read it back from
 * input-method content providers when the platform clipboard returns nothing. They choose their
 * path by substring checks on the secure setting that names the default input method. Version
 * lookups return 0 or null instead of throwing.
 */
package com.elvator.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;

public class SystemUtils {

    /**
     * 触感反馈效果类型枚举
     */
    public enum VibrationEffect {
        /**
         * 短暂震感
         */
        EFFECT_HEAVY_CLICK(5),
        /**
         * 标记切换的轻微震感
         */
        EFFECT_TICK(2),
        /**
         * 点击弱提醒效果
         */
        EFFECT_CLICK(0),
        /**
         * 进入文件夹、返回上级目录效果
         */
        EFFECT_DOUBLE_CLICK(1);

        /**
         * Explicit code carried by each constant, independent of declaration order;
         * EFFECT_HEAVY_CLICK is declared first but carries 5.
         */
        public int effectValue;

        VibrationEffect(int value) {
            effectValue = value;
        }
    }

    /**
     * 拨次点点音效效果类型枚举
     */
    public enum SoundEffect {

        // 拨次点击音效
        EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL(0), // 返回上级
        EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK(1), // 点击
        EFFECT_TYPE_LAST_5_AND_1_MIN(2), // 最后5秒和一分钟
        EFFECT_TYPE_LINE_SWITCH(3), // 切换行
        EFFECT_TYPE_NAV_DOWN(4), // 向下
        EFFECT_TYPE_NAV_LEFT(5), // 向左
        EFFECT_TYPE_NAV_RIGHT(6), // 向右
        EFFECT_TYPE_NAV_UP(7), // 向上
        EFFECT_TYPE_ON_INTERVAL_TIME(8), // 间隔报时
        EFFECT_TYPE_ON_TIME(9), // 整点报时
        EFFECT_TYPE_PAGE_SWITCH(10), // 换页
        EFFECT_TYPE_REACH_HEADER_OR_END(11), // 到达首尾
        EFFECT_TYPE_SPEAK_PROMPT(12), // 有提示语朗读

        // TB指有，检测到的窗口变化所对应的拨次点点音
        EFFECT_TYPE_TB_CHIME_DOWN(13), // 声音变小
        EFFECT_TYPE_TB_CHIME_UP(14), // 声音变大
        EFFECT_TYPE_TB_COMPLETE(15), // 完成
        EFFECT_TYPE_TB_GESTURE_BEGIN(16), // 手势开始
        EFFECT_TYPE_TB_GESTURE_END(17), // 手势结束
        EFFECT_TYPE_TB_NOTIFICATION_STATE_CHANGED(18), // 有通知
        EFFECT_TYPE_TB_READY(19), // 就绪
        EFFECT_TYPE_TB_VIEW_CLICKED(20), // 有点击
        EFFECT_TYPE_TB_VIEW_FOCUSED(21), // 有焦点变化
        EFFECT_TYPE_TB_VIEW_HOVER_ENTER(22), // 长按
        EFFECT_TYPE_TB_VIEW_ENTER_ACTIONABLE(23), // 输入焦点
        EFFECT_TYPE_TB_VIEW_SCROLLED_TONE(24), // 滑动轻提示
        EFFECT_TYPE_TB_VIEW_TEXT_CHANGED(25), // 文字改变
        EFFECT_TYPE_QQ_GLOBAL(26), // QQ项目中除电话外的点点音
        EFFECT_TYPE_QQ_MSG(27), // 来消息拨次点点音
        EFFECT_TYPE_QQ_SYSTEM(28), // 系统声音提示，比如电量等
        EFFECT_TYPE_ERROR(29), // 错误音效
        EFFECT_TYPE_LOCK(30), // 锁屏标识
        EFFECT_TYPE_UNLOCK(31), // 解锁标识
        EFFECT_TYPE_SCROLL_TO_BORDER_SELECTION(32), // 滚动到选中时的边界音效
        EFFECT_TYPE_INPUT(33), // 键盘音

        EFFECT_SHOW_MENU(34), // 上下文菜单展开音效
        EFFECT_REACH_END(35), // 达到水平焦点尾部
        EFFECT_REACH_HEADER(36), // 达到水平焦点头部

        EFFECT_CHARGING_COMPLETED(37), //电量充满提示音
        EFFECT_CHARGING_STARTS(38), // 连接充电器提示音

        EFFECT_KEYBOARD(39), // 键盘音

        EFFECT_FOLDER_OPEN(40), // 听书打开文件夹提示音
        EFFECT_FOLDER_CLOSE(41), // 听书关闭文件夹提示音

        EFFECT_KEYBOARD_SHOW(42), // 显示键盘提示音
        EFFECT_KEYBOARD_HIDE(43), // 隐藏键盘提示音

        // 语音助手
        EFFECT_VOICE_INPUT_START(44), // 开始语音输入
        EFFECT_VOICE_INPUT_END(45), // 结束语音输入
        EFFECT_VOICE_DISTINGUISH_START(46), // 开始语音识别
        EFFECT_VOICE_DISTINGUISH_END(47), // 结束语音输识别

        EFFECT_BACK(48), // 返回主页音效
        ;

        /**
         * Explicit code per constant, currently equal to its position from 0 to 48; reordering
         * constants changes ordinal() but not this value.
         */
        public int effectValue;

        SoundEffect(int value) {
            this.effectValue = value;
        }
    }

    /**
     * @param se 参见SoundEffect定义
     */
    public static void playEffect(SoundEffect se, boolean playSound) {
        // Only records the effect and flag with the speech service manager; nothing in this method
        // starts a sound itself.
        SpeakServiceManager.getInstance().setSettingFlag(se, playSound);
    }

    /**
     * @param se 参见SoundEffect定义
     */
    public static void playEffect(SoundEffect se) {
        // Convenience overload that always passes true for playSound.
        playEffect(se, true);
    }

    /**
     * Null or empty text is ignored. Otherwise the text is appended to the existing clipboard
     * content rather than replacing it, either directly or through the input method's service.
     */
    public static void copyToClipboard(String str, Context context) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // On API 29 and above, Android limits clipboard access to the focused app or default IME.
        // So when the caller is not that IME package and it is the default, a COPY_WITH_APPEND
        // command carrying the text is sent to its service instead.
        if (Build.VERSION.SDK_INT >= 29
                && !TextUtils.equals(context.getPackageName(), "com.elvator.inputmethod")
                && isElvatorImeDefault(context)) {
            Intent intent = new Intent("com.elvator.inputmethod.InputServiceForApp");
            intent.putExtra("InputServiceCmd", "COPY_WITH_APPEND");
            intent.putExtra("content", str);
            intent.setPackage("com.elvator.inputmethod");
            context.startService(intent);
        } else {
            // Joins old and new text with a newline: clipboard "abc" plus str "def" becomes
            // "abc\ndef"; with an empty clipboard str is kept as is.
            String cs = getClipboardText(context);
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                if (!TextUtils.isEmpty(cs)) {
                    str = cs + "\n" + str;
                }
                //把历史记录的有关剪切板内容删除
                if (SystemUtils.isDmImeDefault(context)) {
                    // When that other IME is default, its stored clip whose text equals the
                    // previous clipboard content is deleted, so only the joined entry remains
                    // after setText below.
                    Uri uri = Uri.parse("content://com.dm.ime/clips");

                    ContentValues value = new ContentValues();
                    value.put("text", str);

                    context.getContentResolver().delete(uri, "text=?", new String[]{cs});
                }
                cm.setText(str);
            }
        }
    }

    public static void setClipboardText(String value, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(value);
    }

    /**
     * Never returns null; an empty string means nothing could be read from either the clipboard or
     * the IME providers.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        String ret = null;
        try {
            // A missing service or null clip text throws here and is swallowed, leaving ret null
            // so the provider fallback runs.
            ret = cm.getText().toString();
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(ret)) {//如果获取不到就去从inputmethod里面访问
            try {
                Uri uri;
                Cursor cursor = null;
                if (isDmImeDefault(context)) {
                    uri = Uri.parse("content://com.dm.ime/clips");
                    // Sorting by id descending makes the first row the newest clip; index 1 is
                    // "text" from the given projection.
                    cursor = context.getContentResolver().query(uri, new String[]{"id", "text"}, null, null, "id desc");
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            ret = cursor.getString(1);
                        }
                        cursor.close();
                    }
                } else {
                    uri = Uri.parse("content://com.elvator.inputmethod/clips");
                    // With a null projection, index 1 is the second column of whatever this
                    // provider returns by default.
                    cursor = context.getContentResolver().query(uri, null, null, null, "id desc");
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            ret = cursor.getString(1);
                        }
                        cursor.close();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return ret == null ? "" : ret;
    }

    /**
     * The setting holds the default IME's component id, so a substring match on either package
     * counts as default. A null setting yields false.
     */
    public static boolean isElvatorImeDefault(Context context) {
        boolean isDefault = false;
        String defaultInputer = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultInputer != null && (defaultInputer.contains("com.elvator.inputmethod") || defaultInputer.contains("com.elvator.phoneapp"))) {
            isDefault = true;
        }

        return isDefault;
    }

    public static boolean isDmImeDefault(Context context) {
        boolean isDefault = false;
        String defaultInputer = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultInputer != null && defaultInputer.contains("com.dm.ime")) {
            isDefault = true;
        }
        return isDefault;
    }

    public static void emptyHook(Context context) {
    }

    /**
     * Returns 0 if the package is not installed or the lookup fails in any way.
     */
    public static int getVersionCode(Context context, String pkg) {
        int code = 0;
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            code = appInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns null on any lookup failure, so callers must check before using the result.
     */
    public static String getVersionName(Context context, String pkg) {
        String version = null;
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            version = appInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
