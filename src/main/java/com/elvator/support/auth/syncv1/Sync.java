/*
 * Sends backup files to the cloud sync service and fetches them back, each call wrapping a
 * progress dialog that does the HTTP work. Both paths build the same header set: the auth token, a
 * JSON snapshot of the device with its model replaced by the device id, the sync type's ordinal
 * and a millisecond timestamp. A secret_key computed from those headers is then added. Results
 * arrive through the dialog's task callbacks, which speak failures aloud.
 */
package com.elvator.support.auth.syncv1;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommonUtils;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.elvator.support.SecretUtil;
import com.elvator.support.app.AsyncDownloadDialog;
import com.elvator.support.app.AsyncUploadDialog;
import com.elvator.push.ApiResponse;
import com.elvator.push.DeviceFeature;

import java.io.File;

public class Sync {
	public static interface IRestoreHandler {
		boolean onDownload(File file);
	}

	public final static String BackupUrl = "apisync/backup.do";
	public final static String RecoverUrl = "apisync/restore.do";

	/**
	 * Downloads the backup with the given id and hands the file to handler; with no handler the
	 * download counts as handled.
	 */
	public static void restore(final Activity activity, final String token, final SyncType type, final int id,
			final IRestoreHandler handler) {
		DeviceFeature df = new DeviceFeature();
		df.init(activity);
		df.setModel(CommonUtils.getDeviceId());
		AsyncDownloadDialog adapad = new AsyncDownloadDialog(activity, type.getName(),
				activity.getString(R.string.restore) + type.getName());
		adapad.setHeader("token", token);
		adapad.setHeader("device", JSON.toJSONString(df));
		// The ordinal is the wire value, so reordering SyncType constants changes which type the
		// server sees.
		adapad.setHeader("type", String.valueOf(type.ordinal()));
		adapad.setHeader("id", String.valueOf(id));
		adapad.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		// Every header set above feeds the key; a header added after this line is not part of it,
		// so secret_key must stay last.
		String secret_key = SecretUtil.getSecrectKey(activity, adapad.getHeaders());
		adapad.setHeader("secret_key", secret_key);
		adapad.download(Fusion.getURL("cloud.example:8080/mcloud/", RecoverUrl), "sync",
				new AsyncDownloadDialog.DefaultAsyncDownloadTask() {
					public boolean onSuccess(File downloadFile) {
						if (handler != null) {
							return handler.onDownload(downloadFile);
						}
						return true;
					}

					public boolean onFail() {
						Fusion.syncForceTTS(activity.getString(R.string.failed_to_recover_d));
						return true;
					};
				});
	}

	/**
	 * 执行上传
	 */
	public static void upload(final Activity activity, final String token, final SyncType type, final File file) {
		upload(activity, token, type, file, false);
	}

	public static void upload(final Activity activity, final String token, final SyncType type, final File file,
			final boolean delFile) {
		DeviceFeature df = new DeviceFeature();
		df.init(activity);
		df.setModel(CommonUtils.getDeviceId());
		AsyncUploadDialog adapad = new AsyncUploadDialog(activity, type.getName(),
				type.getName() + activity.getString(R.string.cloud_backup));
		adapad.setHeader("token", token);
		adapad.setHeader("device", JSON.toJSONString(df));
		adapad.setHeader("type", String.valueOf(type.ordinal()));
		Log.d(file.getAbsolutePath() + "  文件大小 " + file.length());
		adapad.setHeader("temp", String.valueOf(System.currentTimeMillis()));
		String secret_key = SecretUtil.getSecrectKey(activity, adapad.getHeaders());
		adapad.setHeader("secret_key", secret_key);
		adapad.upload(Fusion.getURL("cloud.example:8080/mcloud/", BackupUrl), file,
				new AsyncUploadDialog.DefaultAsyncUploadTask() {

					// Set by handleResponse so that onFail can speak the server's message; it
					// stays null when no response was parsed, and onFail then returns false.
					private ApiResponse ar = null;

					@Override
					public int handleResponse(String response) {
						if (delFile) {
							file.delete();
						}
						ar = JSON.parseObject(response, ApiResponse.class);
						// Reduces the outcome to two codes: 200 only when the body parses and its
						// code is 200, otherwise 1000. For example, a parsed code of 401 yields
						// 1000.
						return ar == null || ar.getCode() != 200 ? 1000 : 200;
					}

					@Override
					public boolean onFail() {
						if (delFile) {
							file.delete();
						}
						if (ar == null || Fusion.isEmpty(ar.getResult())) {
							return false;
						}
						Fusion.syncForceTTS(ar.getResult());
						return true;
					}
				});
	}

}
