/*
 * Picks four rotation values for the current device by matching Build.MODEL against the enum rows,
 * falling back to the Other row. Two reflective lookups read numeric hardware and software
 * versions from system properties. Those versions decide whether a MIWANG M2s is treated as Other
 * instead of its own row.
 */
package com.elvator.rmbread;

import android.os.Build;

public enum OrientationUtils {
    DM2017("DM2017", 90, 270, 90, 90, 0, 0),
    DM2018("DM2018", 90, 270, 90, 90, 0, 0),
    MIWANG_M2s("MIWANG M2s", 270, 90, 90, 270, 180, 0),
    MI_8_SE("MI 8 SE", 90, 90, 90, 270, 90, 270),
    Other("Other", 90, 90, 90, 270, 0, 0);

    private String modelName;
    private int previewRotation;
    private int cameraRotation;
    private int displayRotation;
    private int sensorRotation;

    // The last two values are accepted but not stored
    private OrientationUtils(final String modelName, final int previewRotation, final int cameraRotation, final int displayRotation, final int sensorRotation, final int alternateRotation, final int secondaryRotation) {
        this.modelName = modelName;
        this.previewRotation = previewRotation;
        this.cameraRotation = cameraRotation;
        this.displayRotation = displayRotation;
        this.sensorRotation = sensorRotation;
    }

    public String getModelName() {
        return this.modelName;
    }

    /**
     * Reads ro.sys.hwversion through the hidden SystemProperties.get via reflection; any failure,
     * including a non-numeric or empty value, is logged and yields 1.
     */
    public static int getHardwareVersion() {
        int version = 1;
        try {
            final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            final java.lang.reflect.Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            final String str = (String)getMethod.invoke(null, "ro.sys.hwversion");
            version = Integer.valueOf(str);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Does the same lookup as getHardwareVersion for ro.sys.swversion, with 1 on any failure.
     */
    public static int getSoftwareVersion() {
        int version = 1;
        try {
            final Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            final java.lang.reflect.Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            final String str = (String)getMethod.invoke(null, "ro.sys.swversion");
            version = Integer.valueOf(str);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int[] getRotationsForModel() {
        final String modelName = Build.MODEL;
        // Hardware 2020 with software 23 or later, or hardware 2021 with any software, gets
        // Other's values. Hardware 2020 with software 22 goes on to the MIWANG M2s row, giving
        // 270, 90, 90, 270.
        if ("MIWANG M2s".equals(modelName) && ((23 <= getSoftwareVersion() && getHardwareVersion() == 2020) || getHardwareVersion() == 2021)) {
            return new int[] { Other.previewRotation, Other.cameraRotation, Other.displayRotation, Other.sensorRotation };
        }
        for (final OrientationUtils orientation : values()) {
            if (orientation.getModelName().equals(modelName)) {
                // Returns a fresh array in the order previewRotation, cameraRotation,
                // displayRotation, sensorRotation, so callers may change it.
                return new int[] { orientation.previewRotation, orientation.cameraRotation, orientation.displayRotation, orientation.sensorRotation };
            }
        }
        return new int[] { Other.previewRotation, Other.cameraRotation, Other.displayRotation, Other.sensorRotation };
    }
}
