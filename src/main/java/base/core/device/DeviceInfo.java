package base.core.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Identity of the device.
 */
public class DeviceInfo {
    /** The IMEI, or null when the phone has none or the app may not read it. */
    public static String getImei(Context context) {
        // Reading the IMEI needs phone-state permission; without it the SecurityException becomes
        // null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
