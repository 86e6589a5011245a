/*
 * Static file helpers: a mounted-storage check, JPEG writing of bitmaps, reading text from assets
 * or files, writing UTF-8 text, copying a file by channel, and building paths on external storage.
 * saveBitmap ties several together: it checks ExistSDCard, builds a folder with initPath and
 * writes through finalSavePicture. Several helpers print or swallow errors and signal failure by
 * returning null or false, while finalSavePicture and both getContent methods throw IOException to
 * the caller.
 */
package com.elvator.support.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.UUID;

public class FileUtil {
	
	/**
	 * 判断是否有SD卡
	 */
	public static boolean ExistSDCard() {
		// True only when the state is MEDIA_MOUNTED; a read-only mount reports
		// MEDIA_MOUNTED_READ_ONLY and gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 保存bitmap到文件
	 */
	public static void finalSavePicture(String filePath, Bitmap bitmap) throws IOException {
		FileOutputStream outStream = new FileOutputStream(filePath);
		BufferedOutputStream bos = new BufferedOutputStream(outStream);
		// Quality 100 is the highest JPEG quality; the data is JPEG whatever extension filePath
		// has.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
	
	/**
	 * 读取asset目录下的文件。
	 * 
	 * @return content
	 */
	public static String getContent(Context context, String assetPath) throws IOException {
		String content = null;
		InputStream is = context.getAssets().open(assetPath);
		StringBuffer buffer = new StringBuffer();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		while ((line = br.readLine()) != null) {
			// readLine strips line breaks and nothing is added back, so asset text "a\nb" returns
			// as "ab"; the reader uses the platform default charset.
			buffer.append(line);
		}
		br.close();
		is.close();
		content = buffer.toString();
		return content;
	}

	/**
	 * 读取文件内容
	 */
	public static String getContent(File file) throws IOException {
		String content = null;
		StringBuffer buffer = new StringBuffer();
		InputStream in = new FileInputStream(file);
		String line = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		while ((line = br.readLine()) != null) {
			// Every line, including the last, gets a "\n", so "a\nb" returns as "a\nb\n".
			buffer.append(line + "\n");
		}
		br.close();
		in.close();
		content = buffer.toString();
		return content;
	}

	/** Create a File for saving an image */
	public static File getTmpMedialFile() {
		File mediaStorageDir = null;
		try {
			mediaStorageDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			Log.d("Successfully created mediaStorageDir: " + mediaStorageDir);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}

		// The name is fixed, so every call returns the same path and a new save overwrites the
		// previous image.
		String mediaFileName = mediaStorageDir.getPath() + File.separator + "IMG_LICSENCE.jpg";

		return new File(mediaFileName);
	}

	/***
	 * 初始化路径
	 */
	public static String initPath(String paths){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		if (!Fusion.isEmpty(paths)) {
			// With paths "foo" the result is the external root plus "/foo" with no trailing slash;
			// with empty paths it is the root plus "/".
			path += paths;
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		Fusion.isEmpty(paths);
		return path;
	}

	/**
	 * 将文件复制到目标位置，并在退出时删除源文件
	 */
	public static void moveFileToDownloadDirectory(File srcFile, File dstFile) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = (new FileInputStream(srcFile)).getChannel();
			outChannel = (new FileOutputStream(dstFile)).getChannel();
			// Copies inChannel.size() bytes into the destination starting at position 0, which
			// FileOutputStream has just truncated.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			// deleteOnExit only schedules removal for when the VM exits, and it is reached only if
			// the copy threw no IOException.
			srcFile.deleteOnExit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 保存图片，文件名为默认名称加随机UUID
	 */
	public static String saveBitmap(Context context, Bitmap bitmap) {
		return saveBitmap(context, bitmap, context.getString(R.string.identify));
	}

	/*
	 * 保存图片，文件名为指定名称加随机UUID
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, String plate) {
		try {
			if (!ExistSDCard()) {
				SpeakServiceManager.getInstance().speak(context.getString(R.string.you_have_not_insert));
				return null;
			}
			// Builds a path such as root/android_icon/plate-uuid.png; the random UUID keeps
			// repeated saves under the same plate from colliding.
			String filePath = initPath(context.getString(R.string.android_icon)) + "/" + plate +
					"-" + UUID.randomUUID().toString() + ".png";
			finalSavePicture(filePath, bitmap);
			return filePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	public static boolean writeContent(String filename, String content) {
		try {			
			// FileOutputStream truncates any existing file; any exception, including encoding or
			// write errors, is reported as false.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(filename),"UTF-8");
			BufferedWriter writer = new BufferedWriter(osw);
			writer.write(content);
			writer.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
}
