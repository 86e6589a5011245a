/*
 * Decides whether a companion app is usable. An installed toolbox package satisfies every check.
 * Otherwise the given package's version code must reach the minimum, and a failed check can speak
 * an install prompt through SpeakServiceManager.
 */
package com.elvator.common;

import android.content.Context;

public class AppInstallChecker {

    public static boolean isToolboxInstalled(Context context) {
        return CommonUtils.isPackageInstalled(context, "com.elvator.toolbox.kc");
    }

    public static boolean checkNotepadVersion(Context context, int minVersionCode, boolean speak) {
        return checkAppVersion(context, "com.elvator.notepad",minVersionCode,speak);
    }

    public static boolean checkAppVersion(Context context, String packageName, int minVersionCode, boolean speak){
        // The toolbox check comes first, so the target package's version is never read when the
        // toolbox is present. Example: without the toolbox, minVersionCode 20 and an installed
        // version code of 15 give false, while 20 gives true.
        if (! isToolboxInstalled(context)) {
            if(SystemUtils.getVersionCode(context, packageName) < minVersionCode) {
                if (speak) SpeakServiceManager.getInstance().speakAsync(context.getString(R.string.please_install_a_ne));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the package to use: the toolbox package first, then packageName if its version is
     * high enough, else null after the optional prompt.
     */
    public static String resolveAppPackage(Context context, String packageName, int minVersionCode, boolean speak) {
        if (isToolboxInstalled(context)) {
            return "com.elvator.toolbox.kc";
        } else if (SystemUtils.getVersionCode(context, packageName) >= minVersionCode) {
            return packageName;
        } else {
            if(speak) SpeakServiceManager.getInstance().speakAsync(context.getString(R.string.please_install_a_ne));
            return null;
        }
    }
}
