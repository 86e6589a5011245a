/*
 * Uploads one file as a multipart POST while showing the progress dialog, feeding upload progress
 * into setPercent and announcing the outcome. upload stores the file and callback, starts
 * WebUploadTask and shows the dialog. The task adds each headers entry as a form part and then the
 * file, checks the status through doRequst, and passes the body to handleResponse, whose code
 * decides between onSuccess and onFail.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.elvator.common.CursorGestureConfig;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executors;

public class AsyncUploadDialog extends AsyncPostDialog {

	private IAsyncUploadTask task;
	private File file;

	public AsyncUploadDialog(Activity activity, String title, String content) {
		super(activity, title, content);
	}

	public static class DefaultAsyncUploadTask implements IAsyncUploadTask{

		@Override
		public boolean onSuccess(File file) {
			return false;
		}

		@Override
		public boolean onFail() {
			return false;
		}

		@Override
		public int handleResponse(String response) {
			return 200;
		}
	}

	public interface IAsyncUploadTask{
		boolean onSuccess(File file);
		boolean onFail();
		int handleResponse(String response);
	}

	public class WebUploadTask extends AsyncTask<String, Integer, Integer> implements HttpRequest.UploadProgress {

		@Override
		protected Integer doInBackground(String... params) {
			// Result codes: the HTTP status when doRequst does not report 200, 1002 for a null
			// body, the code from handleResponse otherwise, and 1000 when any step throws.
			try {
				android.util.Log.e("Util_", "上传到" + params[0]);
				HttpRequest request = HttpRequest.post(params[0]);
				request.connectTimeout(10000);
				request.readTimeout(45000);
				// Header entries are sent as form parts in the body, ahead of the file part.
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					request.part(entry.getKey(), entry.getValue());
				}
				printHeaders(headers);
				request.part("file", file.getName(), file);
				request.progress(this).send("");
				int ret = doRequst(request);
				android.util.Log.e("Util_", "-----retCode:" + ret);
				if (ret != 200) {
					return ret;
				}
				String response = request.body();
				android.util.Log.e("Util_", "-----response:" + response);
				if (response == null) {
					return 1002;
				}
				Log.d("[网络返回]" + response);
				return task.handleResponse(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1000;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed before the callbacks run, and a missing task skips only the
			// announcement.
			safeDismiss();
			if(task == null) {
				return;
			}
			if (result == 200) {
				if (!task.onSuccess(file)) {
					String str = content + getContext().getString(R.string.success);
					Fusion.syncForceTTS(str);
					CursorGestureConfig.toastIfEnabled(mActivity, str);
				}
			} else {
				if (!task.onFail()) {
					// The failure message embeds the text getPostError gives for the numeric
					// result code.
					String str = content + getContext().getString(R.string.failed_with_msg, getPostError(result));
					Fusion.syncForceTTS(str);
					CursorGestureConfig.toastIfEnabled(mActivity, str);
				}
			}
		}

		@Override
		public void onUpload(long uploaded, long total) {
			// Scaled to a whole percent before dividing: 512 of 2048 bytes gives 51200 / 2048 =
			// 25.
			int percent = (int) (uploaded * 100 / total);
			setPercent(percent);
		}
	}
	
	public void upload(String url,IAsyncUploadTask task, String filePath){
		upload(url, new File(filePath), task);
	}

	public void upload(String url,File file,IAsyncUploadTask task) {
		this.task = task;
		this.file = file;
		if (Build.VERSION.SDK_INT >= 14) {
			new WebUploadTask().executeOnExecutor(Executors.newCachedThreadPool(),url);
		} else {
			new WebUploadTask().execute(url);
		}
		show();
		Fusion.syncTTS(getContext().getString(R.string.in_progress) + content);
	}

	@Override
	protected int doRequst(HttpRequest request) {
		Log.d("[网络]请求URL  " + request.getConnection().getURL().toString());
		printHeaders(headers);
		// A non-OK response returns its status code directly; otherwise the response headers are
		// logged and 200 is reported.
		if (!request.ok()) {
			return request.code();
		}
		printResponseHeader(request);
		return 200;
	}

}
