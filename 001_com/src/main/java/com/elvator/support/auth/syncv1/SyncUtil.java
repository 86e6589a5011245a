package com.elvator.support.auth.syncv1;

import android.content.Context;

import java.io.File;

public class SyncUtil {
	/**
	 * The staging directory of one kind of backup in the app's files, created if missing.
	 */
	public static File syncDir(Context ctx, String name) {
		File dir = new File(ctx.getFilesDir(), name);
		dir.mkdirs();
		return dir;
	}
}
