/*
 * Turns a media Uri into a local file path, copying content with no usable local file into a
 * "video_cache" folder under the app cache directory. It also formats durations, reads video
 * length, splits file names and shares a file. resolveUriPath is the entry point: it reads file
 * Uris directly and queries the content resolver for content Uris. When that gives no usable file,
 * it falls back to copyUriToCache, which streams the data through saveStreamToCache.
 */
package com.elvator.rmbread.video;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoUtils {

	/**
	 * Copies the whole stream into video_cache under the last path segment of fileName; a null
	 * stream writes nothing and returns null. A null fileName becomes the name "null" through
	 * String.valueOf.
	 */
	private static File saveStreamToCache(InputStream is,String fileName) throws IOException {

		File videoFile= null;
		if(is != null) {

			byte[] buffer = new byte[8192];
			OutputStream os =null;
			File cacheDir = new File(getCacheDirectory() + File.separator + "video_cache");
			videoFile = new File(cacheDir, new File(String.valueOf(fileName)).getName());
			// getName keeps only the last segment, and the canonical check rejects a name such as
			// ".." whose file would resolve outside video_cache.
			File canonicalParent = videoFile.getCanonicalFile().getParentFile();
			if (canonicalParent == null || !canonicalParent.equals(cacheDir.getCanonicalFile())) {
				throw new IOException("Invalid file name: " + fileName);
			}
			videoFile.delete();
			videoFile.getParentFile().mkdirs();
			os = new FileOutputStream(videoFile);

			int length ;
			while ((length = (is.read(buffer))) != -1) {
				os.write(buffer, 0, length);
			}
			os.flush();
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return videoFile;
	}

	/**
	 * Uses the external cache while external storage is mounted and the internal cache otherwise,
	 * so the cache location follows the storage state.
	 */
	public static String getCacheDirectory() {
		File appCacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? DMRMBApplication.getInstance().getExternalCacheDir()
				: DMRMBApplication.getInstance().getCacheDir();
		return appCacheDir.getAbsolutePath();
	}

	/**
	 * Splits a millisecond count into hours, minutes and seconds, each followed by its string
	 * resource, and leaves out zero units; 3,725,000 gives the parts 1, 2 and 5, while anything
	 * under 1000 gives an empty string.
	 */
	public static String formatDuration(int duration) {
		int hour = duration / (60 * 60 * 1000);
		duration -= hour * 60 * 60 * 1000;
		int minute = duration / (60 * 1000);
		duration -= minute * 60 * 1000;
		int second = duration / 1000;
		StringBuilder builder = new StringBuilder();
		if(hour > 0) {
			builder.append(hour).append(DMRMBApplication.getInstance().getString(R.string.string_ijk_player_tip_1));
		}
		if(minute > 0) {
			builder.append(minute).append(DMRMBApplication.getInstance().getString(R.string.string_ijk_player_tip_2));
		}
		if(second > 0) {
			builder.append(second).append(DMRMBApplication.getInstance().getString(R.string.string_ijk_player_tip_3));
		}
		return builder.toString();
	}

	public static String resolveUriPath(Context context, Uri uri) {
		if (uri == null) return null;
		String path = null;
		String name = null;
		File file = null;
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)){
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
			try {
				// Any query failure is swallowed here, leaving path and name null so the copy
				// fallback below takes over.
				cursor = context.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndex(proj[0]);
					path = cursor.getString(column_index);
					column_index = cursor.getColumnIndex(proj[1]);
					name = cursor.getString(column_index);
				}
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
			if (! TextUtils.isEmpty(path)) {
				file = new File(path);
			}
			String src = uri.getPath();

			if (TextUtils.isEmpty(name) && src != null) {
				// The slash is kept, so "/media/42" gives "/42", and saveStreamToCache later drops
				// it with getName.
				name = src.substring((src.lastIndexOf("/")), src.length());
			}
			// The copy goes to the cache when no readable, non-empty local file is found, and its
			// path is returned.
			if (file == null || ! file.exists() || (file.length() <= 0) || TextUtils.isEmpty(path) ) {
				path = copyUriToCache(context, uri,name);
			}

		}
		// Schemes other than file and content return null.
		return path;
	}

	/**
	 * Needs an authority to open the stream; on any failure the error is printed and null is
	 * returned.
	 */
	public static String copyUriToCache(Context context, Uri uri,String name) {
		String authority = uri.getAuthority();
		String cachePath = null;
		if (authority != null) {
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(uri);
				cachePath = saveStreamToCache(in,name).getPath();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return cachePath;
	}

	/**
	 * The name must contain a dot, otherwise index is -1 and substring throws; "clip.mp4" gives
	 * "clip".
	 */
	public static String getFileNameWithoutExtension(File file) {
		String name = file.getName();
		int index = name.lastIndexOf(".");
		return name.substring(0, index);
	}

	public static String getFileNameWithoutExtension(String path) {
		return getFileNameWithoutExtension(new File(path));
	}
		
	public static void shareFile(Context context, File file) {
		Intent share = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.fromFile(file);
		// The MIME type comes from the extension of the file Uri, while the recipient gets a
		// FileProvider content Uri with read permission granted.
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		String mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		share.setType(mediaType);
        Uri shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(share, context.getString(R.string.string_video_util_share)));
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getAbsolutePath());	
	}
	
	/**
	 * Returns the tail from the last dot, dot included, so "/a/b.mp4" gives ".mp4"; a path without
	 * a dot throws.
	 */
	public static String getFileExtension(String fullName) {
	    return fullName.substring(fullName.lastIndexOf("."));
	}
	
	public static int getVideoDuration(String path) {
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			// The metadata value is the duration in milliseconds as text; an unreadable source or
			// missing value ends in the catch and returns 0.
			return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
}
