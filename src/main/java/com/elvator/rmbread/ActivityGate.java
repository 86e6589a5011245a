/*
 * Gates two camera-screen actions behind Android runtime permissions. When access is already held,
 * the caller's refresh callback runs at once. Otherwise a confirm dialog asks the user first, and
 * only a confirmation leads to the system request with code 110. A grant then triggers the refresh
 * and a denial shows a toast.
 */
package com.elvator.rmbread;

import android.Manifest;
import android.app.Activity;

import lib.permission.core.PermissionCallback;
import lib.permission.core.PermissionDenial;
import lib.permission.core.PermissionRequest;
import lib.permission.core.Permissions;

import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListFragment;

public class ActivityGate {
	public static void requestCameraPermission(final Activity activity, final CommonListFragment.RefreshRequestHandler refreshHandler){
		if (!Permissions.hasPermission(activity, Manifest.permission.CAMERA)) {
			ConfirmDialog.open(activity, activity.getString(R.string.string_check_photo_permission), activity.getString(R.string.string_to_open), new ConfirmDialog.onResultListener() {
				@Override
				public void onResult(boolean b) {
					// b is false when the user declines the prompt; then no system request is made
					// and the refresh handler is never called.
					if (b) {
						PermissionRequest request = Permissions.with(activity);
						request.permission(Manifest.permission.CAMERA);
						request.request(110, new PermissionCallback() {
							@Override
							public void onGranted() {
								refreshHandler.onRefreshRequest(true);
							}

							@Override
							public void onDenied(PermissionDenial perDenied) {
								Fusion.toast(activity, activity.getString(R.string.string_photo_permission_not_allow));
							}
						});
					}
				}
			});
		} else {
			refreshHandler.onRefreshRequest(true);
		}
	}

	public static void requestStoragePermission(final Activity activity, final CommonListFragment.RefreshRequestHandler refreshHandler){
		// findDenied returns those of the two permissions not yet granted. The refresh runs
		// immediately only when none is missing, so holding just one of them still leads to the
		// dialog.
		if(Fusion.isEmpty(Permissions.findDenied(activity,
				new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }))) {
			refreshHandler.onRefreshRequest(true);
			return;
		}

		ConfirmDialog.open(activity, activity.getString(R.string.string_check_storage_permission), activity.getString(R.string.string_to_open), new ConfirmDialog.onResultListener() {
			@Override
			public void onResult(boolean b) {
				if (b) {
					PermissionRequest request = Permissions.with(activity);
					request.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					request.request(110, new PermissionCallback() {
						@Override
						public void onGranted() {
							refreshHandler.onRefreshRequest(true);
						}

						@Override
						public void onDenied(PermissionDenial perDenied) {
							Fusion.toast(activity, activity.getString(R.string.string_permiss_not_allow));
						}
					});
				}
			}
		});
	}
}
