/*
 * Holds the gesture codes that mean back, cursor forward and cursor backward. They are read as
 * JSON from the speech service setting, and fixed single codes are used until lists are loaded.
 * One lazily created instance is shared. SpeakServiceManager.reload calls loadFromSettings, and
 * the static isEnabled answers false without creating the instance.
 */
package com.elvator.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 光标移动手势配置管理
 * 
 */
public class CursorGestureConfig {
    private static CursorGestureConfig instance = null;

    /**
     * Starts at 0, so a stored mode of 0 never triggers a load and the built-in codes stay in use.
     */
    private int currentMode = 0;
    private boolean enabled = false;
    private List<Integer> backGestures;
    private List<Integer> cursorForwardGestures;
    private List<Integer> cursorBackwardGestures;

    private CursorGestureConfig() {
    }

    public static void toastIfEnabled(Context context, String text) {
        if (isEnabled()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static CursorGestureConfig getInstance() {
        if (instance == null) {
            instance = new CursorGestureConfig();
        }
        return instance;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    public static boolean isEnabled() {
        // Reads the instance field directly so that a toast check never creates the singleton.
        return instance != null ? instance.enabled : false;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBackGesture(int gesture) {
        // While no list is loaded, only gesture 3 counts as back. Once a list is loaded, only
        // listed codes count, so 3 stops being back unless it is listed.
        return backGestures == null ? (gesture == 3) : backGestures.contains(gesture);
    }

    public void loadFromSettings() {
        String json = SpeakServiceManager.getInstance().getStringSetting("CursorMovementMode", null);
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JSON.parseObject(json);
            int mode = jsonObject.getIntValue("currentCursorMovementMode");
            // The three lists are re-read only when the mode number changes, and a new JSON with
            // the same mode keeps the lists already held. Example: mode 2 with backGestures [5]
            // makes isBackGesture(5) true and isBackGesture(3) false.
            if (mode != currentMode) {
                currentMode = mode;
                backGestures = JSON.parseArray(jsonObject.getString("backGestures"), Integer.class);
                cursorForwardGestures = JSON.parseArray(jsonObject.getString("cursorForwardGestures"), Integer.class);
                cursorBackwardGestures = JSON.parseArray(jsonObject.getString("cursorBackwardGestures"), Integer.class);
            }
        }
    }

    public boolean isCursorBackwardGesture(int gesture) {
        // Built-in defaults until lists are loaded: 1 is backward here and 2 is forward below.
        return cursorBackwardGestures == null ? (gesture == 1) : cursorBackwardGestures.contains(gesture);
    }

    public boolean isCursorForwardGesture(int gesture) {
        return cursorForwardGestures == null ? (gesture == 2) : cursorForwardGestures.contains(gesture);
    }

}
