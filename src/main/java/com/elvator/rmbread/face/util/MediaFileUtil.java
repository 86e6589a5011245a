/*
 * Saves camera photos, picks recorded-video paths and saves OCR images, and registers photos and
 * videos with the Android media store. Photos and videos live under <external
 * storage>/dmrmb/face_photo with timestamped unique names; OCR images go to the app cache's ocr
 * folder. Each photo or video row gets its title as DISPLAY_NAME and its metadata as fastjson JSON
 * in the description column, which renaming reads back by file path before deleting and
 * reinserting the row. Saves first require mounted storage with at least 10 MB free, and inserts
 * and OCR saves end with a media-scanner request.
 */
package com.elvator.rmbread.face.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera.CameraInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.face.CameraRecorder;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.entity.PhotoInfo;
import com.elvator.rmbread.ocr.entity.VideoInfo;
import com.elvator.rmbread.video.VideoUtils;
import com.elvator.support.Fusion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaFileUtil {
	/**
	 * Resolved once when the class loads; getOrCreateDir builds every photo and video folder from
	 * it.
	 */
	private static final File externalStorageDir = Environment.getExternalStorageDirectory();
	
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Returns a new filtered bitmap with both sides scaled, e.g. 1000x800 at 0.8 becomes 800x640.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Null when the file cannot be decoded.
	 */
	public static Bitmap loadScaledBitmap(String url, float scale) {
		Bitmap bitmap = BitmapFactory.decodeFile(url);
		if (bitmap != null) {
			bitmap = scaleBitmap(bitmap, scale);
			return bitmap;
		}
		return null;
	}

	/**
	 * Tries the PICASA_ID column first, then DESCRIPTION, since insertImage writes the same JSON
	 * to both. A parse failure, a null result or an empty title counts as no data; null is
	 * returned only when both columns fail.
	 */
	public static PhotoInfo readPhotoInfo(Cursor cursor) {
		PhotoInfo photoInfo = null;
		String picasaId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.PICASA_ID));
		if (!Fusion.isEmpty(picasaId)) {
			try {
				photoInfo = JSON.parseObject(picasaId, PhotoInfo.class);
				if (TextUtils.isEmpty(photoInfo.getTitle())) {
					photoInfo = null;
				}
			} catch (Exception e) {
				photoInfo = null;
			}
		}

		if (photoInfo == null) {
			String description = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DESCRIPTION));
			try {
				photoInfo = JSON.parseObject(description, PhotoInfo.class);
				if (TextUtils.isEmpty(photoInfo.getTitle())) {
					photoInfo = null;
				}
			} catch (Exception e) {
				photoInfo = null;
			}
		}
		return photoInfo;
	}

	public static String getFacePhotoDir() {
		return getOrCreateDir("/face_photo");
	}

	public static String saveOcrImage(Context context, Bitmap bitmap, String fileName) {
		return saveOcrImage(context, bitmap, fileName, 0);
	}

	/**
	 * A size of 0 writes one full-quality JPEG; any other value is a byte limit that
	 * compressBitmapToSize meets by shrinking. The file is only scanned, not inserted into
	 * MediaStore.
	 */
	public static String saveOcrImage(Context context, Bitmap bitmap, String fileName, long size) {
		if (!DeviceUtil.isExternalStorageMounted()) {
			SpeakServiceManager.getInstance().speak(context.getString(R.string.string_file_util_not_sd));
			return null;
		}

		long availSizeMb = DeviceUtil.getAvailableStorageMb();
		// Under 10 MB free the save is refused with a spoken message; the same threshold guards
		// the photo and video paths.
		if (availSizeMb < 10) {
			SpeakServiceManager.getInstance().speak(context.getString(R.string.string_file_util_not_freesize));
			return null;
		}
		
		File file = new File(context.getCacheDir(),
				"/ocr/"+ fileName + ".jpg");
		// mkdir creates only the ocr folder inside the existing cache directory; the file name is
		// fixed, so a later save with the same name overwrites it.
		file.getParentFile().mkdir();
		String filePath = file.getAbsolutePath();
		if (size != 0) {
			return compressBitmapToSize(context, bitmap, filePath, size);
		} else {
			try {
				writeBitmapJpeg(filePath, bitmap);
				MediaFileUtil.scanFile(context, filePath);
				return filePath;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private static String uniqueFilePath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return path;
		}

		// "1" goes before the extension, e.g. "/a/p.jpg" becomes "/a/p1.jpg". Recursion continues
		// until a path that does not exist.
		path = path.substring(0, path.lastIndexOf('.')) + "1" + path.substring(path.lastIndexOf('.'));
		return uniqueFilePath(path);
	}

	/**
	 * The JSON of info goes into both PICASA_ID and DESCRIPTION, which readPhotoInfo reads back in
	 * that order.
	 */
	private static void insertImage(Context context, PhotoInfo info, String path) {
		String description;

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, info.getTitle());
		description = JSON.toJSONString(info);
		values.put(MediaStore.Images.ImageColumns.PICASA_ID, description);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

		ContentResolver resolver = context.getContentResolver();
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		MediaFileUtil.scanMediaFile(context, path);
	}

	/**
	 * Only DESCRIPTION carries the JSON here; renameVideo parses that column.
	 */
	private static void insertVideo(Context context, VideoInfo info, String path) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, info.getTitle());
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, JSON.toJSONString(info));
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");

		ContentResolver resolver = context.getContentResolver();
		resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		
		MediaFileUtil.scanMediaFile(context, path);
	}

	/**
	 * Stops at the first row whose parsed info reports isExists; otherwise info ends as the last
	 * parsed row, with rows that have an empty description leaving it as it was. If any info was
	 * found, the file is renamed through it and its MediaStore row replaced.
	 */
	public static void renameVideo(Context context, File srcFile, File newFile) {
		VideoInfo info = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + " = ?", new String[] {srcFile.getAbsolutePath() }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String description = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DESCRIPTION));
				if (Fusion.isEmpty(description)) {
					continue;
				}

				info = JSON.parseObject(description, VideoInfo.class);
				if (info != null && info.isExists()) {
					break;
				}
			}
			cursor.close();
		}

		if (info != null) {
			info.rename(newFile);
			updateVideoRecord(context, info, srcFile.getAbsolutePath());
		}
	}
	
	public static void scanFile(Context context, String path) {
		scanMediaFile(context, path);
	}

	public static void renamePhoto(Context context, String srcPath, File newFile) {
		PhotoInfo info = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + " = ?", new String[] { srcPath }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// readPhotoInfo may return null for a later row, replacing an earlier parsed
				// result.
				info = readPhotoInfo(cursor);
				if (info != null && info.isExists()) {
					break;
				}
			}
			cursor.close();
		}

		if (info != null) {
			info.rename(newFile);
			updatePhotoRecord(context, info, srcPath);
		}
	}
	
	/**
	 * Size is the file length at call time, so the recording must be complete before this runs.
	 */
	public static void addVideo(Context context, String title, String videoUrl) {
		VideoInfo info = new VideoInfo();
		info.setTitle(title);
		info.setSize(new File(videoUrl).length());
		info.setUrl(videoUrl);
		info.setCdate(new Date());
		info.setDuration(VideoUtils.getVideoDuration(videoUrl));
		insertVideo(context, info, videoUrl);
	}
	
	private static void addPhoto(Context context, String title, String photoUrl, String faceInfo) {
		PhotoInfo info = new PhotoInfo();
		info.setTitle(title);
		info.setQuality(FacePrefs.getPictureQuality(context));
		// Resolution comes from the saved size for the facing CameraRecorder currently reports:
		// the back camera uses the back size, any other facing the front size.
		info.setResolving_power(CameraRecorder.getInstance().getCameraFacing() == CameraInfo.CAMERA_FACING_BACK
				? FacePrefs.getBackPictureSize(context) : FacePrefs.getFrontPictureSize(context));
		info.setSize(new File(photoUrl).length());
		info.setUrl(photoUrl);
		info.setCdate(new Date());
		info.setFaceInfo(faceInfo);
		insertImage(context, info, photoUrl);
	}

	private static void writeBitmapJpeg(String fileName, Bitmap bitmap) throws IOException {
		OutputStream output = new FileOutputStream(fileName);
		BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutput);
		bufferedOutput.flush();
		bufferedOutput.close();
	}

	/**
	 * Only picks a path, e.g. .../dmrmb/face_photo/video<stamp>.mp4, or video<stamp>1.mp4 if that
	 * is taken; no file or MediaStore row is created here.
	 */
	public static String createVideoFile() {
		if (!DeviceUtil.isExternalStorageMounted()) {
			SpeakServiceManager.getInstance().speak(DMRMBApplication.getInstance().getString(R.string.string_file_util_not_sd_1));
			return null;
		}
		
		long availSizeMb = DeviceUtil.getAvailableStorageMb();
		if (availSizeMb < 10) {
			SpeakServiceManager.getInstance().speak(
					DMRMBApplication.getInstance().getString(R.string.string_file_util_not_freesize_1));
			return null;
		}
		
		String path = getOrCreateDir("/face_photo");
		String fileName = "video" + timestampFormat.format(new Date());
		String filePath = uniqueFilePath(path + "/" + fileName + ".mp4");
		return filePath;
	}

	/**
	 * Writes a full-quality JPEG to a unique path, then records it with the base name photo<stamp>
	 * as title; the title keeps that name even when uniqueFilePath appended 1s to the file name.
	 */
	public static String savePhotoFile(Context context,
			Bitmap bitmap, String faceInfo) {
		if (!DeviceUtil.isExternalStorageMounted()) {
			SpeakServiceManager.getInstance().speak(context.getString(R.string.string_file_util_not_sd_2));
			return null;
		}

		long availSizeMb = DeviceUtil.getAvailableStorageMb();
		if (availSizeMb < 10) {
			SpeakServiceManager.getInstance().speak(context.getString(R.string.string_file_util_no_freesize));
			return null;
		}
		
		String path = getOrCreateDir("/face_photo");
		String fileName = "photo" + timestampFormat.format(new Date());
		String filePath = uniqueFilePath(path + "/" + fileName + ".jpg");
		File file = new File(filePath);
		try {
			OutputStream output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();
			addPhoto(context, fileName, filePath, faceInfo);
			return filePath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the file, checks its length, and while it is over the limit decodes it back scaled by
	 * 0.8 and rewrites the same path. Each round keeps 64% of the pixels: 2000x1500 becomes
	 * 1600x1200, then 1280x960. Only the final file is scanned.
	 */
	private static String compressBitmapToSize(Context context, Bitmap bitmap,
			String filePath, long size) {
		try {
			writeBitmapJpeg(filePath, bitmap);
			File file = new File(filePath);
			if (file.exists() && file.length() > size) {
				return compressBitmapToSize(context,
						loadScaledBitmap(filePath, 0.8f), filePath, size);
			} else {
				MediaFileUtil.scanFile(context, filePath);
				return filePath;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds <external storage>/dmrmb plus subDir and creates any missing folders; the path is
	 * returned even if mkdirs fails.
	 */
	private static String getOrCreateDir(String subDir) {
		String path = externalStorageDir.getAbsolutePath() + "/dmrmb";
		if (!Fusion.isEmpty(subDir)) {
			path += subDir;
		}

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		Fusion.isEmpty(subDir);
		return path;
	}

	/**
	 * Rows for the old path are removed before one row for newInfo's url is inserted and scanned.
	 */
	public static void updatePhotoRecord(Context context, PhotoInfo newInfo, String oldUrl) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.ImageColumns.DATA + "=?",
				new String[] { oldUrl });
		insertImage(context, newInfo, newInfo.getUrl());
	}

	/**
	 * Same delete-then-insert order, applied to videos.
	 */
	public static void updateVideoRecord(Context context, VideoInfo newInfo, String oldUrl) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.ImageColumns.DATA + "=?",
				new String[] { oldUrl });
		insertVideo(context, newInfo, newInfo.getUrl());
	}

	/**
	 * Sends the open-directory action to one package, falls back to a second package if starting
	 * it throws, and if that also throws speaks a prompt through Fusion.syncTTS.
	 */
	public static void openDirectory(Context context, String path) {
		try {
			Intent intent = new Intent(
					"com.elvator.filemanager.action.opendir");
			intent.setPackage("com.elvator.filemanager");
			intent.putExtra("path", path);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent(
						"com.elvator.filemanager.action.opendir");
				intent.setPackage("com.elvator.toolbox");
				intent.putExtra("path", path);
				context.startActivity(intent);
			} catch (Exception e1) {
				Fusion.syncTTS("请安装新版示例助手后再试");
			}
		}
	}

	public static String getVideoTempDir() {
		// Only builds the path under the app cache; the folder is not created here.
		return new File(DMRMBApplication.getInstance().getCacheDir(), "/videotemp").getAbsolutePath();
	}

	/**
	 * Below API 19 a scan-file broadcast is sent; from 19 on, MediaScannerConnection scans the
	 * path and the callback only logs the result.
	 */
	private static void scanMediaFile(Context ctx, String path) {
		if (Build.VERSION.SDK_INT < 19) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			final Uri contentUri = Uri.fromFile(new File(path));
			mediaScanIntent.setData(contentUri);
			ctx.sendBroadcast(mediaScanIntent);
		} else {
			MediaScannerConnection.scanFile(ctx, new String[] { path }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});
		}
	}
}
