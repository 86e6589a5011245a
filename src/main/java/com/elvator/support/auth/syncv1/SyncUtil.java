package com.elvator.support.auth.syncv1;

import android.content.Context;

import java.io.File;

public class SyncUtil {
	/**
	 * The staging directory of one backup or restore run in the app's files: created if missing and
	 * emptied of the files of earlier runs, which would otherwise be packed or read again.
	 */
	public static File syncDir(Context ctx, String name) {
		File dir = new File(ctx.getFilesDir(), name);
		dir.mkdirs();
		for (File old : dir.listFiles()) {
			// Only direct entries are removed; a subdirectory that still holds files stays, since
			// delete fails on it.
			old.delete();
		}
		return dir;
	}
}
