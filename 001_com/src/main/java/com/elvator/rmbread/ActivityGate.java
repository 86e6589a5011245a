package com.elvator.rmbread;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import b.g.a.a_2;
import b.g.a.b_2;
import b.g.a.c_2;
import b.g.a.e_2;

import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListFragment;

/**
 * Each method calls onRefreshRequest(true) once the permissions are held, either at once or after
 * the grant.
 */
public class ActivityGate {
	/**
	 * When the permission is missing, a confirm dialog comes first. Declining it gives no refresh
	 * and no toast. Request code 110 is shared with the storage request.
	 */
	public static void requestCameraPermission(final Activity activity, final CommonListFragment.RefreshRequestHandler refreshHandler){
		if (!b_2.a(activity, Manifest.permission.CAMERA)) {
			ConfirmDialog.open(activity, activity.getString(R.string.string_check_photo_permission), activity.getString(R.string.string_to_open), new ConfirmDialog.ResultListener() {
				@Override
				public void onResult(boolean b) {
					if (b) {
						e_2.b_2 request = b_2.a(activity);
						request.a(Manifest.permission.CAMERA);
						request.a(110, new c_2() {
							@Override
							public void a() {
								refreshHandler.onRefreshRequest(true);
							}

							@Override
							public void a(a_2 perDenied) {
								Toast.makeText(activity, activity.getString(R.string.string_photo_permission_not_allow), Toast.LENGTH_SHORT).show();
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
		// If this check over both storage permissions gives an empty result, the refresh runs at
		// once with no dialog.
		if(Fusion.isEmpty(b_2.a((Context) activity,
				new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }))) {
			refreshHandler.onRefreshRequest(true);
			return;
		}

		ConfirmDialog.open(activity, activity.getString(R.string.string_check_storage_permission), activity.getString(R.string.string_to_open), new ConfirmDialog.ResultListener() {
			@Override
			public void onResult(boolean b) {
				if (b) {
					e_2.b_2 request = b_2.a(activity);
					// Both storage permissions are asked for in one request, so one result covers
					// the pair.
					request.a(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					request.a(110, new c_2() {
						@Override
						public void a() {
							refreshHandler.onRefreshRequest(true);
						}

						@Override
						public void a(a_2 perDenied) {
							Toast.makeText(activity, activity.getString(R.string.string_permiss_not_allow), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
}
