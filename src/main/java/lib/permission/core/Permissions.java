package lib.permission.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: whether they are held, which of a list are missing, and a request whose
 * result comes back to a PermissionCallback.
 */
public class Permissions {
    public static boolean hasPermission(Context context, String permission) {
        // Uses the support-library check, so the same call works on all API levels.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permissions of the list that are not granted, in their order; empty when all are. */
    public static List<String> findDenied(Context context, String[] permissions) {
        // Duplicates in the input stay duplicated in the result.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Each call starts a new request for the given activity.
     */
    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }
}
