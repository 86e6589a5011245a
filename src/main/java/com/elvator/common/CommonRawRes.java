/*
 * Holds the raw resource id of the gesture file.
 */
package com.elvator.common;

public final class CommonRawRes {
    /** 手势文件 */
    public static final int gestures = 0x7f0d0013;
}
