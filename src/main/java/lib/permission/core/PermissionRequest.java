package lib.permission.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the permissions still missing. The request runs through a headless fragment
 * added to the activity, which receives the result itself, so the activity need not forward
 * onRequestPermissionsResult.
 */
public class PermissionRequest {
    /**
     * Also serves as the tag of the result fragment.
     */
    private static final String TAG = "lib.permission.core.PermissionRequest";
    private final Activity activity;
    /**
     * Empty by default, so a request naming no permissions is granted at once.
     */
    private String[] permissions = new String[0];

    PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces any earlier list rather than adding to it.
     */
    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Calls back at once when nothing is missing. Before Android 6 permissions are granted at
     * install, so a missing one cannot be asked for and is denied.
     */
    public void request(int requestCode, PermissionCallback callback) {
        List<String> denied = Permissions.findDenied(activity, permissions);
        if (denied.isEmpty()) {
            callback.onGranted();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onDenied(new PermissionDenial(denied));
        } else {
            ResultFragment fragment = new ResultFragment();
            fragment.callback = callback;
            FragmentManager fragmentManager = activity.getFragmentManager();
            // Committing with state loss allowed lets a request start even after the activity
            // saved its state. Executing pending transactions attaches the fragment now, since
            // requestPermissions needs it attached.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            // Only the missing permissions are asked for. Any requestCode is answered the same
            // way.
            fragment.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Receives the answer to its one request, removes itself and reports it. Kept across a
     * configuration change, so a rotation while the system dialog shows does not lose the
     * callback.
     */
    public static class ResultFragment extends Fragment {
        private PermissionCallback callback;

        public ResultFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before reporting, so each one answers only once.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment the system restored after the app was killed has no callback to answer.
            if (callback == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A permission without a matching result counts as denied.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // An empty answer means the request was interrupted: nothing was granted.
            if (permissions.length > 0 && denied.isEmpty()) {
                callback.onGranted();
            } else {
                callback.onDenied(new PermissionDenial(denied));
            }
        }
    }
}
