/*
 * Acts as one shared entry point that routes a photo to a recognition path chosen by type and
 * delivers results to an Android Handler as Messages. startRecognition stores the handler and
 * wraps this object in a ConditionalListener. It then passes that listener to CloudOcrApi or
 * ChatOcrService, whose results return through onResult. sendResult turns each result into a
 * message with what set to 1 for success or 0 for failure. Because handler is singleton state, any
 * result reaching onResult goes to the handler stored by the latest call.
 */
package com.elvator.rmbread.ocr.recognition;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.ConditionalListener;
import com.elvator.rmbread.ocr.OcrResultListener;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.ResultEntry;
import com.elvator.rmbread.ocr.enumrate.ChatOcrType;
import com.elvator.rmbread.ocr.enumrate.EngineType;
import com.elvator.rmbread.ocr.fragment.ImageShowActivity;
import com.elvator.rmbread.ocr.fragment.XfOcrRecognitionActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class OcrImageRecognizer implements OcrResultListener {
	private ConditionalListener request;
	private Handler handler;

	/**
	 * The instance is created once, when SingletonHolder is first loaded by the first getInstance
	 * call.
	 */
	public static final OcrImageRecognizer getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 单例持有者（静态内部类方式）
	 */
	private static class SingletonHolder {
		private static final OcrImageRecognizer instance = new OcrImageRecognizer();
	}

	public ConditionalListener getRequest() {
		return request;
	}

	/**
	 * Only the bounds are decoded, and no pixels. Example: a 3000x20 image of 2 MB passes with
	 * maxSize 3000000, while a 5000x3000 image fails the 4096 limit. For a file that cannot be
	 * decoded, the bounds are -1, so the 15-pixel minimum fails.
	 */
	public static boolean isValidImageFile(String filePath, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		int width = options.outWidth;
		int height = options.outHeight;
		int minLength = Math.min(width, height);
		int maxLength = Math.max(width, height);

		// 获取文件大小
		File file = new File(filePath);
		long fileSize = file.length();

		// 判断是否符合要求
		boolean isSizeValid = fileSize <= maxSize;
		boolean isMinLengthValid = minLength >= 15;
		boolean isMaxLengthValid = maxLength <= 4096;

		return isSizeValid && isMinLengthValid && isMaxLengthValid;
	}

	/**
	 * Each side's ratio to its target is rounded, and the smaller ratio is used. Example: height
	 * 1920 and width 1080 against 800 and 480 give round(2.4)=2 and round(2.25)=2, so 2. Height
	 * 900 and width 400 enter the branch but give 1 and 1.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 图片的原始尺寸
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算最合适的inSampleSize值
			final int halfHeight = Math.round((float) height / reqHeight);
			final int halfWidth = Math.round((float) width / reqWidth);

			// 选择最接近的降采样值
			inSampleSize = Math.min(halfHeight, halfWidth);

		}
		return inSampleSize;
	}

	/**
	 * Two passes are made: the first reads only the dimensions needed to pick inSampleSize, and
	 * the second decodes the scaled pixels.
	 */
	private static Bitmap decodeSampledBitmap(String filePath) {
		// 准备一个BitmapFactory.Options对象来设置图片的选项
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// 计算合适的降采样值
		options.inSampleSize = calculateSampleSize(options, 480, 800);

		// 关闭只读取尺寸的选项，读取指定路径的图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * A null entry becomes a failure entry built from the application-wide string, so the handler
	 * always receives a ResultEntry in obj.
	 */
	private void sendResult(Handler myHandler, ResultEntry resultEntry) {
		Message msg = new Message();
		if (resultEntry == null) {
			resultEntry = new ResultEntry(DMRMBApplication.getInstance().getString(R.string.string_ocr_utils_photo_not_find_2), false);
		}
		msg.obj = resultEntry;
		msg.what = resultEntry.isSuccess() ? 1 : 0;
		myHandler.sendMessage(msg);
	}

	/**
	 * 将图片文件降采样后压缩为JPEG，并进行Base64编码
	 */
	public static String encodeImageToBase64(String filePath) {
		// A null bitmap gives null, which ChatOcrService treats as empty. Otherwise the bitmap is
		// compressed to JPEG at quality 80, and Base64.DEFAULT output contains line breaks.
		Bitmap bitmap = decodeSampledBitmap(filePath);
		if (bitmap == null) {
			return null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		byte[] imageBytes = bos.toByteArray();

		return Base64.encodeToString(imageBytes, Base64.DEFAULT);
	}

	/**
	 * A missing file is reported before any request is created. Type 0 rejects an invalid image
	 * only when the engine is EngineType.naver. Types 1 and 3 go straight to ChatOcrService. Type
	 * 2 bypasses the listener entirely, and any other type does nothing.
	 */
	public void startRecognition(final String filePath, final int type, final int action, final Handler handler, final Activity activity, OcrSettings.SettingsMarker marker) {
		this.handler = handler;

		File file = new File(filePath);
		if (!file.exists()) {
			sendResult(handler, new ResultEntry(activity.getString(R.string.string_ocr_utils_photo_not_find), false));
			return;
		}

		request = new ConditionalListener(true, this);

		if (type == 0) {
			EngineType engineType = OcrSettings.getEngineType(activity);
			if (!isValidImageFile(filePath, 3000000) && engineType == EngineType.naver) {
				sendResult(handler, new ResultEntry(activity.getString(R.string.string_ocr_utils_photo_size_over), false));
				return;
			}

			if (engineType == EngineType.naver) {
				CloudOcrApi.recognizeByCardType(action, activity, filePath, request);
			} else {
				ChatOcrType ocrType = ChatOcrType.findOcrTypeByCmdId(action);
				ChatOcrService.recognizeWithType(activity, ocrType, filePath, request);
			}
		} else if (type == 1) {
			ChatOcrService.recognizeQuestion(activity, filePath, request);
		} else if (type == 2) {
			Message msg = new Message();
			// The -999 message goes out before the file is read, so the handler sees it even when
			// a failure message follows.
			msg.what = -999;
			handler.sendMessage(msg);
			String photoString = CloudOcrApi.readFileAsBase64(filePath);
			// A null photoString, for example when the file cannot be read, is reported as a
			// failure result.
			if (photoString == null) {
				sendResult(handler, null);
				return;
			}
			byte[] data = Base64.decode(photoString, Base64.DEFAULT);
			ImageShowActivity.image = BitmapFactory.decodeByteArray(data, 0, data.length);
			XfOcrRecognitionActivity.start(activity, 0, 1);
		} else if (type == 3) {
			ChatOcrService.recognizeRmbQuestion(activity, filePath, request);
		}
	}

	@Override
	public void onResult(ResultEntry result) {
		sendResult(handler, result);
	}
}
