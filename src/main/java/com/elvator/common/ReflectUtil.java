/*
 * Wraps reflective method lookup and invocation so failures yield a fallback value instead of an
 * exception. findMethod returns null when a method cannot be found, and invokeOrDefault returns
 * the default for a null Method, so the two chain without null checks in between.
 */
package com.elvator.common;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "d";

    /**
     * 调用指定方法对象，异常抑制
     *
     * @return 异常返回默认值
     */
    public static Object invokeOrDefault(Object instance, Object defaultValue, Method method, Object... args) {
        if (null == method) {
            return defaultValue;
        }
        try {
            return method.invoke(instance, args);
        } catch (Exception e) {
            Log.e(TAG, "Exception in invoke: " + e.getClass().getSimpleName());
            return defaultValue;
        }
    }

    /**
     * 取得指定方法对象，异常抑制
     *
     * @return 异常返回null
     */
    public static Method findMethod(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        if (null == cls || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method method = null;
        try {
            // getMethod finds public methods only, including inherited ones.
            method = cls.getMethod(methodName, parameterTypes);
        } catch (SecurityException | NoSuchMethodException e) {
            // 找不到时返回null
        }
        return method;
    }
}
