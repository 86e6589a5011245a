/*
 * Sends a downsampled photo with a question to a chat service and passes each reply fragment to an
 * OcrResultListener. Each public method encodes the image through
 * OcrImageRecognizer.encodeImageToBase64 and reports a failure entry at once if that gives
 * nothing. Otherwise it runs the chat call in the background inside AsyncTaskDialog while a
 * progress message is shown. The three methods differ only in where the question text comes from:
 * a ChatOcrType's string resource, or one of two fixed string resources.
 */
package com.elvator.rmbread.ocr.recognition;

import android.app.Activity;

import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.gpt.ChatApiService;
import com.elvator.rmbread.gpt.ChatCallback;
import com.elvator.rmbread.ocr.OcrResultListener;
import com.elvator.rmbread.ocr.ResultEntry;
import com.elvator.rmbread.ocr.enumrate.ChatOcrType;
import com.elvator.rmbread.ocr.posttask.AsyncTaskDialog;
import com.elvator.rmbread.ocr.posttask.IAsyncTask;
import com.elvator.support.Fusion;

public class ChatOcrService {
	/**
	 * The question is a string resource id returned by ocrType.getQuestion().
	 */
	public static void recognizeWithType(Activity activity, ChatOcrType ocrType, String filePath, final OcrResultListener listener) {
		final String base64Photo = OcrImageRecognizer.encodeImageToBase64(filePath);
		// An empty encoding, for example when the file cannot be decoded as a bitmap, returns
		// before any dialog opens, so this call gives the listener exactly one failure entry.
		if (Fusion.isEmpty(base64Photo)) {
			listener.onResult(new ResultEntry(activity.getString(R.string.string_recog_service_tips_1), false));
			return;
		}
		// The question is resolved on the calling thread before the task starts, so the background
		// code only reads the two final strings.
		final String question = activity.getString(ocrType.getQuestion());

		AsyncTaskDialog.open(activity, null, activity.getString(R.string.string_recog_service_tips_2), new IAsyncTask() {
			@Override
			public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {

				ChatApiService.Builder builder = new ChatApiService.Builder();
				builder.withImageMessage(base64Photo, question);
				ChatApiService chat = builder.build();

				// The chat call's return value becomes the task's Integer result. Each partial
				// text is forwarded as its own successful entry, so the listener can receive
				// several results for one photo; onFinish forwards nothing.
				return chat.chat(false, new ChatCallback() {
					@Override
					public void onFinish(String result) {

					}

					@Override
					public void onPartial(String result) {
						listener.onResult(new ResultEntry(result, true));
					}

					@Override
					public void onError(String errMessage) {
						// Errors reach the listener as failure entries whose text is the error
						// message.
						listener.onResult(new ResultEntry(errMessage, false));
					}
				});
			}

			@Override
			public void onCanceled() {
			}

			// Both completion hooks return true without touching the listener, because results
			// have already gone out through the chat callback.
			@Override
			public boolean onFail(int i) {
				return true;
			}

			@Override
			public boolean onSuccess() {
				return true;
			}
		});
	}

	/**
	 * Same flow as recognizeWithType, but the question comes from the fixed
	 * string_recog_service_question resource.
	 */
	public static void recognizeQuestion(Activity activity, String filePath, final OcrResultListener listener) {
		final String base64Photo = OcrImageRecognizer.encodeImageToBase64(filePath);
		if (Fusion.isEmpty(base64Photo)) {
			listener.onResult(new ResultEntry(activity.getString(R.string.string_recog_service_tips_1), false));
			return;
		}
		final String question = activity.getString(R.string.string_recog_service_question);

		AsyncTaskDialog.open(activity, null, activity.getString(R.string.string_recog_service_tips_2), new IAsyncTask() {
			@Override
			public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {

				ChatApiService.Builder builder = new ChatApiService.Builder();
				builder.withImageMessage(base64Photo, question);
				ChatApiService chat = builder.build();

				return chat.chat(false, new ChatCallback() {
					@Override
					public void onFinish(String result) {

					}

					@Override
					public void onPartial(String result) {
						listener.onResult(new ResultEntry(result, true));
					}

					@Override
					public void onError(String errMessage) {
						listener.onResult(new ResultEntry(errMessage, false));
					}
				});
			}

			@Override
			public void onCanceled() {
			}

			@Override
			public boolean onFail(int i) {
				return true;
			}

			@Override
			public boolean onSuccess() {
				return true;
			}
		});
	}

	/**
	 * Same flow again, with the question taken from the string_recog_service_question_rmb
	 * resource.
	 */
	public static void recognizeRmbQuestion(Activity activity, String filePath, final OcrResultListener listener) {
		final String base64Photo = OcrImageRecognizer.encodeImageToBase64(filePath);
		if (Fusion.isEmpty(base64Photo)) {
			listener.onResult(new ResultEntry(activity.getString(R.string.string_recog_service_tips_1), false));
			return;
		}
		final String question = activity.getString(R.string.string_recog_service_question_rmb);

		AsyncTaskDialog.open(activity, null, activity.getString(R.string.string_recog_service_tips_2), new IAsyncTask() {
			@Override
			public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {

				ChatApiService.Builder builder = new ChatApiService.Builder();
				builder.withImageMessage(base64Photo, question);
				ChatApiService chat = builder.build();

				return chat.chat(false, new ChatCallback() {
					@Override
					public void onFinish(String result) {

					}

					@Override
					public void onPartial(String result) {
						listener.onResult(new ResultEntry(result, true));
					}

					@Override
					public void onError(String errMessage) {
						listener.onResult(new ResultEntry(errMessage, false));
					}
				});
			}

			@Override
			public void onCanceled() {
			}

			@Override
			public boolean onFail(int i) {
				return true;
			}

			@Override
			public boolean onSuccess() {
				return true;
			}
		});
	}
}
