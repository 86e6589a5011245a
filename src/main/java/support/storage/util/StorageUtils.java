package support.storage.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots of the device and the app's data folder.
 */
public class StorageUtils {
    /**
     * The primary storage root, then the root of each further volume that holds app files;
     * unmounted volumes only when asked.
     */
    public static String[] getStoragePaths(Context context, boolean includeUnmounted) {
        List<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives null for a volume that is not currently available.
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            // Cuts off the app part, so "/storage/X/Android/data/pkg/files" becomes "/storage/X";
            // a path without the marker is kept whole.
            String root = end > 0 ? path.substring(0, end) : path;
            // The primary root is already listed, so the primary volume's own files dir adds
            // nothing.
            if (!paths.contains(root) && (includeUnmounted
                    || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))) {
                paths.add(root);
            }
        }
        return paths.toArray(new String[0]);
    }

    /** The app's folder on the primary storage, made if missing. */
    public static File getAppDataDir(Context context) {
        // Null when the primary storage is not available, and null is then returned.
        File dir = context.getExternalFilesDir(null);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
