/*
 * Backs up and restores notes through the Sync upload and restore calls, using JSON files zipped
 * in a shared "notesync" directory. backup runs in an AsyncTaskDialog. It finds non-deleted notes,
 * loads each full row with get, writes each as "<id>.note", and zips every .note file in that
 * directory into note.zip. onSuccess then checks the size and network before calling Sync.upload.
 * restore lets Sync.restore download the archive, unzips it into the same directory, parses each
 * .note file, and passes the notes to recoverDatabase, which inserts only those not already
 * present.
 */
package com.elvator.support.auth.syncv1;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.file.FileUtil;
import com.elvator.support.text.Formatter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NoteSync {
	public static void backup(final Activity activity, final String auth_token) {
		// The same directory restore unzips into, so the zip step below also picks up any .note
		// files left there earlier.
		final File noteDir = SyncUtil.syncDir(activity, "notesync");

		final File zipFile = new File(activity.getFilesDir() + File.separator + "note.zip");
		final List<NoteBean> noteList = new ArrayList<NoteBean>();
		AsyncTaskDialog.open(activity,
				activity.getString(R.string.point_note),
				activity.getString(R.string.data_ready_to_sync),
				new DefaultAsyncTask() {

					@Override
					public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {
						// A negative network type returns -3, which onFail turns into the
						// no-network message.
						int netType = Fusion.getNetworkType(activity);
						if (netType < 0) {
							return -3;
						}

						ContentResolver resolver = activity
								.getContentResolver();

						// Only ids are read here; each full row is then loaded separately through
						// get.
						String[] projection = { NoteTable._ID };
						String[] selectionArgs = { "0" };
						Cursor cursor = null;
						// Selects rows whose del column is "0", ordered by modify date.
						cursor = resolver.query(NoteTable.getContentUri(
								activity), projection, NoteTable.DeleteColumn
								+ "=? ", selectionArgs, NoteTable.ModifyDateColumn);

						if (cursor != null) {
							while (cursor.moveToNext()) {
								int id = cursor.getInt(cursor
										.getColumnIndex(NoteTable._ID));
								NoteBean bean = NoteSync.get(activity, resolver, id);
								if(bean != null)
									noteList.add(bean);
							}
							cursor.close();
						} else {
							return -1;
						}

						// -2 means there are no non-deleted notes, and onFail speaks the no-data
						// message for it.
						if (Fusion.isEmpty(noteList)) {
							return -2;
						}
						
						for (NoteBean noteBean : noteList) {
							// Each file is named by row id, for example id 12 becomes "12.note".
							FileUtil.writeContent(noteDir.getAbsolutePath()
									+ File.separator + noteBean.getId()
									+ ".note", JSON.toJSONString(noteBean, NoteBean.filter,
											SerializerFeature.PrettyFormat));
						}

						// Lists every .note file in the directory, not only the ones written in
						// this run.
						File files[] = noteDir.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								Log.d(filename);
								return filename.endsWith(".note");
							}
						});
						
						try {
							Zip.zipFiles(files, zipFile);
						} catch (IOException e) {
							e.printStackTrace();
							return -1;
						}
						return 200;
					}

					@Override
					public boolean onFail(int msg) {
						// Maps -2 to no data and -3 to no network; any other code, such as -1,
						// gives the backup-failed message.
						Fusion.syncForceTTS(activity.getString(msg == -2 ? R.string.no_data_to_sync : 
							msg == -3 ? R.string.no_network_connecti : R.string.backup_failed_unab));
						return true;
					}
					
					@Override
					public boolean onSuccess() {
						long zipsize = zipFile.length();
						// Above 3145728 bytes nothing is uploaded; the dialog's callback speaks
						// the cancel text whatever the answer.
						if (zipsize > 3145728L) {
							ConfirmDialog.open(activity, activity.getString(
									R.string.cannot_back_up_more),
									isConfirm -> Fusion.syncTTS(activity.getString(
											R.string.cancel_backup_unab)));
							return true;
						}

						// The network type is checked again at upload time. Type 0 asks for
						// confirmation and shows the formatted zip size, a positive type uploads
						// directly, and a negative type shows a toast.
						int netResult = Fusion.getNetworkType(activity);
						if (netResult > -1) {
							if (netResult == 0) {
								ConfirmDialog.open(
										activity,
										activity.getString(
												R.string.this_synchronized_consume_data_w,
												Formatter.formatSize(activity,
														zipsize)),
										isConfirm -> {
											if (isConfirm) {
												Sync.upload(activity,
														auth_token,
														SyncType.SYNC_NOTE,
														zipFile);
											}
										});
							} else {
								Sync.upload(activity, auth_token,
										SyncType.SYNC_NOTE, zipFile);
							}
						} else {
							Fusion.toast(activity, activity.getString(R.string.you_do_not_seem_to));
						}
						return true;
					}
				});
		
	}

	/**
	 * Loads one full note by row id; returns null when the query gives no cursor or no row.
	 */
	static NoteBean get(Context context, ContentResolver resolver, int id) {
		String[] selectionArgs = { String.valueOf(id) };
		NoteBean bean = null;
		Cursor cursor = resolver.query(NoteTable.getContentUri(context),
				null, NoteTable._ID + "=? ", selectionArgs,
				NoteTable.ModifyDateColumn);

		if (cursor != null) {
			if (cursor.moveToNext()) {
				bean = NoteBean.fromCursor(cursor);
			}
			cursor.close();
		}
		return bean;
	}
	
	/**
	 * One cursor over the content and cdate of non-deleted rows is reused for every restored note
	 * and rewound with moveToFirst each time. A note counts as already present when both its
	 * content and its create date match a row.
	 */
	public static void recoverDatabase(Activity activity, List<NoteBean> recoverList) {
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = NoteTable.getContentUri(activity);
		String[] projection = { NoteTable.ContentColumn, NoteTable.CreateDateColumn };

		String[] selectionArgs = { Integer.toString(0) };
		Cursor cursor = resolver.query(uri, projection, NoteTable.DeleteColumn + "=? ",
				selectionArgs, null);

		for (int i = 0; i < recoverList.size(); i++) {
			ContentValues values = recoverList.get(i).getContentValues();

			// 内容和创建日期都相同的记录视为已存在,不再插入
			boolean isExist = false;
			String stringOfCursor = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						stringOfCursor = cursor.getString(cursor
								.getColumnIndex(NoteTable.ContentColumn));
						

						String cdate = cursor.getString(cursor
								.getColumnIndex(NoteTable.CreateDateColumn));						
						
						// The create date is compared as text: an int of 1700000000 from
						// getAsString must equal the cursor's string "1700000000".
						if (values.get(NoteTable.ContentColumn).equals(stringOfCursor)
								&& values.getAsString(NoteTable.CreateDateColumn).equals(cdate)) {
							isExist = true;
							break;
						}
					} while (cursor.moveToNext());
				}
			}
			if (!isExist) {
				// Notes inserted during this loop are not in the cursor, which was queried before
				// the loop.
				resolver.insert(uri, values);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * pos is passed on to Sync.restore unchanged.
	 */
	public static void restore(final Activity activity, String auth_token,
			int pos) {
		final File noteDir = SyncUtil.syncDir(activity, "notesync");
		final List<NoteBean> recoverList = new ArrayList<NoteBean>();

		Sync.restore(activity, auth_token, SyncType.SYNC_NOTE, pos,
				new Sync.IRestoreHandler() {
					@Override
					public boolean onDownload(File newfile) {

						try {
							// Unzips into noteDir, so files from an earlier backup or restore are
							// read too.
							Zip.upZipFile(newfile, noteDir.getAbsolutePath());
							
							File files[] = noteDir.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String filename) {
									return filename.endsWith(".note");
								}
							});

							for (File file : files) {
								String recoverContent = FileUtil.getContent(file);
								Log.d(recoverContent);
								NoteBean bean = JSON.parseObject(recoverContent,
										NoteBean.class);
								// Beans that Fusion.isEmpty rejects are skipped.
								if (!Fusion.isEmpty(bean)) {
									recoverList.add(bean);
								}
							}

							// Returns true after speaking the message when nothing was parsed. The
							// path through recoverDatabase returns false, and the exception path
							// also returns true.
							if (Fusion.isEmpty(recoverList)) {
								Fusion.syncForceTTS(activity.getString(R.string.no_data_to_recover));
								return true;
								
							}

							recoverDatabase(activity, recoverList);
							return false;

						} catch (Exception e) {
							e.printStackTrace();
							Fusion.syncForceTTS(activity.getString(R.string.failed_to_restore_d));
						}
						return true;
					}

				});
	}
}
