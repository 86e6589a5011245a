/*
 * Uploads an image file to an OCR HTTP endpoint chosen by a mode type and turns the JSON reply
 * into a ResultEntry. recognizeByCardType maps a requested card kind to an XfData subclass and a
 * mode, then hands off to recognizeXfCard or recognizeXfGeneral. runNaverOcrAsync runs
 * postOcrRequest in the background under AsyncTaskDialog. An empty response goes to the callback's
 * onFail, which reports a failure entry tagged 50001. Any other response goes through
 * parseXfResponse, which builds the XfData subclass by reflection and lets it extract the text.
 */
package com.elvator.rmbread.ocr.recognition;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.support.Base64;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrResultListener;
import com.elvator.rmbread.ocr.ResultEntry;
import com.elvator.rmbread.ocr.entity.NaverModeType;
import com.elvator.rmbread.ocr.entity.xunfei.XfBizLicenseData;
import com.elvator.rmbread.ocr.entity.xunfei.XfCreditCardData;
import com.elvator.rmbread.ocr.entity.xunfei.XfData;
import com.elvator.rmbread.ocr.entity.xunfei.XfDriverCardData;
import com.elvator.rmbread.ocr.entity.xunfei.XfGeneralData;
import com.elvator.rmbread.ocr.entity.xunfei.XfIdCardData;
import com.elvator.rmbread.ocr.entity.xunfei.XfNameCardData;
import com.elvator.rmbread.ocr.entity.xunfei.XfPassportCardData;
import com.elvator.rmbread.ocr.entity.xunfei.XfReceiptData;
import com.elvator.rmbread.ocr.posttask.AsyncTaskDialog;
import com.elvator.rmbread.ocr.posttask.IAsyncTask;
import com.elvator.support.Fusion;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class CloudOcrApi {
	/**
	 * A null path gives null, and so does any exception while opening, reading or encoding. The
	 * buffer is sized from available() and filled by a single read.
	 */
	public static String readFileAsBase64(String filePath) {
		if (filePath == null) {
			return null;
		}
		try {
			File file = new File(filePath);
			InputStream in = new FileInputStream(file);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			in.close();
			return Base64.encode(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * type is compared against string resource ids, so callers pass an R.string id. An id that
	 * matches no case does nothing, and the listener is never called. driving_card_ocr and
	 * identity_ocr share the id_card mode and differ only in the parser class. An exception while
	 * starting is reported as a failure entry with null text.
	 */
	public static void recognizeByCardType(int type, Activity activity, String path, OcrResultListener listener) {
		try {
			switch (type) {
				case R.string.recognize_card:
					recognizeXfCard(activity, XfNameCardData.class, NaverModeType.name_card, path, listener);
					break;
				case R.string.driving_card_ocr:
					recognizeXfCard(activity, XfDriverCardData.class, NaverModeType.id_card, path, listener);
					break;
				case R.string.bizlicense_ocr:
					recognizeXfCard(activity, XfBizLicenseData.class, NaverModeType.biz_license, path, listener);
					break;
				case R.string.identity_ocr:
					recognizeXfCard(activity, XfIdCardData.class, NaverModeType.id_card, path, listener);
					break;
				case R.string.bank_card_ocr:
					recognizeXfCard(activity, XfCreditCardData.class, NaverModeType.credit_card, path, listener);
					break;
				case R.string.general_word_ocr:
					recognizeXfGeneral(activity, path, listener);
					break;
				case R.string.passport_ocr:
					recognizeXfCard(activity, XfPassportCardData.class, NaverModeType.passport, path, listener);
					break;
				case R.string.receipt_ocr:
					recognizeXfCard(activity, XfReceiptData.class, NaverModeType.receipt, path, listener);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onResult(new ResultEntry(null, false));
		}
	}

	/**
	 * runNaverOcrAsync calls onSuccess2 from the task's onSuccess hook and onFail from its onFail
	 * hook.
	 */
	interface RequestCallback {
		void onSuccess2(String responseStr);

		void onFail();
	}

	private static void runNaverOcrAsync(final Activity activity, final NaverModeType modeType, final String filePath, final String imageContent, final RequestCallback callback) {
		AsyncTaskDialog.open(activity, null, activity.getString(R.string.string_recog_service_tips_2), new IAsyncTask() {
			// Written by doInBackground and read by onSuccess, this field carries the response
			// body across to the completion hook.
			String responseStr = null;

			@Override
			public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {
				responseStr = postOcrRequest(modeType, filePath);
				// postOcrRequest returns null after any exception but returns the error body for a
				// non-200 status. A non-empty error body therefore still yields 200 here and is
				// passed to parseXfResponse.
				return Fusion.isEmpty(responseStr) ? -1 : 200;
			}

			@Override
			public void onCanceled() {
			}

			@Override
			public boolean onFail(int i) {
				callback.onFail();
				return true;
			}

			@Override
			public boolean onSuccess() {
				callback.onSuccess2(responseStr);
				return true;
			}
		});
	}

	/**
	 * clazz is instantiated with newInstance, so each XfData subclass passed in needs an
	 * accessible no-argument constructor.
	 */
	public static void recognizeXfCard(Activity activity, Class<? extends XfData> clazz, NaverModeType modeType, String path, final OcrResultListener listener) {
		runNaverOcrAsync(activity, modeType, path, null, new RequestCallback() {
			@Override
			public void onSuccess2(String responseStr) {
				ResultEntry resultEntry = parseXfResponse(activity, clazz, responseStr);
				listener.onResult(resultEntry);
			}

			@Override
			public void onFail() {
				// The 50001 third argument sets this failure apart from the entries built by
				// parseXfResponse.
				ResultEntry resultEntry = new ResultEntry(activity.getString(R.string.string_ocr_utils_photo_not_find_2), false, 50001);
				listener.onResult(resultEntry);
			}
		});
	}

	public static void recognizeXfGeneral(Activity activity, String path, final OcrResultListener listener) {
		runNaverOcrAsync(activity, NaverModeType.general, path, null, new RequestCallback() {
			@Override
			public void onSuccess2(String responseStr) {
				ResultEntry resultEntry = parseXfResponse(activity, XfGeneralData.class, responseStr);
				listener.onResult(resultEntry);
			}

			@Override
			public void onFail() {
				ResultEntry resultEntry = new ResultEntry(activity.getString(R.string.string_ocr_utils_photo_not_find_2), false, 50001);
				listener.onResult(resultEntry);
			}
		});
	}

	/**
	 * Starts from a failure entry and returns it on every early exit or exception, so the caller
	 * always gets a non-null entry. A null parse sets position 2540, and a missing or empty images
	 * array sets 2541. Empty content keeps the default position. Only the re-serialized images
	 * array, not the whole reply, is handed to parseData.
	 */
	private static <T extends XfData> ResultEntry parseXfResponse(Context context, Class<T> clazz, String responseStr) {
		ResultEntry resultEntry = new ResultEntry(context.getString(R.string.string_ocr_utils_photo_not_find_2), false);
		if (Fusion.isEmpty(responseStr)) {
			return resultEntry;
		}

		try {
			JSONObject jsonObject = JSON.parseObject(responseStr);
			if (jsonObject == null) {
				resultEntry.setPosition(2540);
				resultEntry.setText(context.getString(R.string.string_ocr_utils_photo_not_find_2));
				return resultEntry;
			}

			JSONArray images = jsonObject.getJSONArray("images");

			if (images == null || images.isEmpty()) {
				resultEntry.setPosition(2541);
				resultEntry.setText(context.getString(R.string.string_ocr_utils_photo_not_find_2));
				return resultEntry;
			}

			XfData xfData = clazz.newInstance();
			xfData.parseData(context, images.toJSONString());
			String content = xfData.getContent();

			if (Fusion.isEmpty(content)) {
				resultEntry.setText(context.getString(R.string.string_ocr_utils_photo_not_find_2));
				return resultEntry;
			} else {
				return new ResultEntry(content, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultEntry;
	}

	/**
	 * The body holds version, lang, a random requestId, a millisecond timestamp and an images
	 * array with one entry. The mode supplies both the URL and the header key value.
	 */
	private static String postOcrRequest(NaverModeType modeType, String filePath) {
		try {
			Log.d("XunFeiOcrApiUtils", "Enter into this httpRequest and this url: " + modeType.getUrl() + "，this filePath:" + filePath);
			URL url = new URL(modeType.getUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("X-OCR-SECRET", modeType.getSecretKey());
			JSONObject requestBody = new JSONObject();
			requestBody.put("version", "V2");
			requestBody.put("lang", "ko,ja");
			requestBody.put("requestId", UUID.randomUUID().toString());
			requestBody.put("timestamp", System.currentTimeMillis());

			JSONObject image = new JSONObject();
			// The format is the text after the last dot, so "dir/photo.jpg" gives "jpg". With no
			// dot, lastIndexOf gives -1 and the whole path becomes the format.
			String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
			image.put("format", ext);
			// 读取文件内容
			FileInputStream fis = new FileInputStream(filePath);
			byte[] imageData = new byte[fis.available()];
			fis.read(imageData);
			fis.close();

			image.put("data", imageData);
			image.put("name", "ocr_img");
			JSONArray images = new JSONArray();
			images.add(image);
			requestBody.put("images", images);
			String json = requestBody.toJSONString();

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(json);
			wr.flush();
			wr.close();

			BufferedReader reader;

			// 检查响应状态码
			int responseCode = conn.getResponseCode();
			// For a non-200 status the error stream is read instead, and its body is returned the
			// same way as a success body.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 请求成功
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				// 请求失败
				reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			}
			StringBuilder response = new StringBuilder();
			String line;
			// Lines are joined without separators, which leaves JSON content unchanged.
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();

			Log.d("XunFeiOcrApiUtils", "Enter into this httpRequest and this response:" + response.toString());
			return response.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
