/*
 * Holds six integer camera values for each listed device model, grouped as a preview set (two
 * display and two parameter values) and a picture set (two values). The static lookups read
 * Build.MODEL, compare it exactly and case-sensitively with each constant's model string, and
 * return a new array built from the first match, or from Other when none matches. A MIWANG M2s
 * whose system properties report hardware 2021, or hardware 2020 with software 23 or higher, gets
 * Other's values instead of its own row. The version readers fetch those properties through
 * reflection on android.os.SystemProperties.
 */
package com.elvator.rmbread.ocr.enumrate;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 不同机型摄像头展示的时长
 */
public enum ModelCameraDuration {
    DM2017("DM2017", 90, 270, 90, 90, 0, 0),
    DM2018("DM2018", 90, 270, 90, 90, 0, 0),
    MIWANG_M2s("MIWANG M2s", 270, 90, 90, 270, 180, 0),
    MI_8_SE("MI 8 SE", 90, 90, 90, 270, 90, 270),
    Other("Other", 90, 90, 90, 270, 90, 270);
    /**
     * 型号
     */
    private String model;
    /**
     * 相机展示时候需要发送的展示时长
     */
    private int display_0;
    /**
     * 相机展示时候需要发送的展示时长
     */
    private int display_1;
    /**
     * 相机展示时候需要发送的参数时长
     */
    private int param_0;
    /**
     * 相机展示时候需要发送的参数时长
     */
    private int param_1;
    /**
     * 拍照时候需要发送的展示时长
     */
    private int picture_0;
    /**
     * 拍照时候需要发送的展示时长
     */
    private int picture_1;

    /**
     * Arguments follow the column order of the constants above: model, the two display values, the
     * two param values, then the two picture values.
     */
    private ModelCameraDuration(String model, int display_0, int display_1, int param_0, int param_1, int picture_0,
                               int picture_1) {
        this.model = model;
        this.display_0 = display_0;
        this.display_1 = display_1;
        this.param_0 = param_0;
        this.param_1 = param_1;
        this.picture_0 = picture_0;
        this.picture_1 = picture_1;
    }

    public int getDisplay_0() {
        return display_0;
    }

    public int getDisplay_1() {
        return display_1;
    }

    public String getModel() {
        return model;
    }

    public int getParam_0() {
        return param_0;
    }

    public int getParam_1() {
        return param_1;
    }

    public int getPicture_0() {
        return picture_0;
    }

    public int getPicture_1() {
        return picture_1;
    }

    public static int[] getPictureDuration() {
        String model = Build.MODEL;
        // Because && binds tighter than ||, this reads (sw >= 23 && hw == 2020) || hw == 2021.
        // Example: hw 2021 with sw 5 takes Other's row, while hw 2020 with sw 22 falls through to
        // the MIWANG_M2s row. Each evaluation may query the hardware property twice.
        if("MIWANG M2s".equals(model) && (23 <= getSwVerson() && getHwVerson() == 2020 || getHwVerson()==2021)){
            return new int[] {Other.picture_0, Other.picture_1};
        }
        // Other is in values() too, so a device whose model string is literally "Other" matches it
        // here and gets the same numbers as the fallback.
        for (ModelCameraDuration value : ModelCameraDuration.values()) {
            if (value.getModel().equals(model)) {
                return new int[] {value.picture_0, value.picture_1};
            }
        }
        return new int[] {Other.picture_0, Other.picture_1};
    }

    public static int[] getPreviewDuration() {
        String model = Build.MODEL;
        // Same model rule as getPictureDuration; the array is always four long, in the order
        // display_0, display_1, param_0, param_1.
        if("MIWANG M2s".equals(model) && (23 <= getSwVerson() && getHwVerson() == 2020 || getHwVerson()==2021)){
            return new int[] {Other.display_0, Other.display_1,Other.param_0,Other.param_1};
        }
        for (ModelCameraDuration value : ModelCameraDuration.values()) {
            if (value.getModel().equals(model)) {
                return new int[] {value.display_0, value.display_1, value.param_0, value.param_1};
            }
        }
        return new int[] {Other.display_0, Other.display_1,Other.param_0,Other.param_1};
    }

    /**
     * Any failure, such as a missing class or method or a non-numeric or absent property value, is
     * printed and yields 1. Since 1 is neither 2020 nor 2021 and is below 23, the MIWANG special
     * case never fires on that fallback.
     */
    public static int getHwVerson(){
        try {
            Class<?> clz =  Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get",String.class);
            String v = (String) method.invoke(null, "ro.sys.hwversion");
            return Integer.valueOf(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static int getSwVerson(){
        try {
            Class<?> clz =  Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get",String.class);
            String v = (String) method.invoke(null, "ro.sys.swversion");
            return Integer.valueOf(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }
}
