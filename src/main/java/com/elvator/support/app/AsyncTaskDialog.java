/*
 * Shows a cancelable progress dialog while an IAsyncTask does its work on a worker thread, then
 * announces the outcome by speech and toast unless the task's callbacks do so. open stores the
 * task, starts ProgressTask and shows the dialog. The task receives the dialog and may call
 * setContent or setPercent, which post uiTask to the handler to rewrite the message. Touches and
 * key releases speak that same message.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.CursorGestureConfig;
import com.elvator.common.SpeakServiceManager;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.net.IRC;

import java.util.concurrent.Executors;

public class AsyncTaskDialog extends ProgressDialog implements IRC, DialogInterface.OnCancelListener {
	private ProgressTask progressTask;
	protected String content;
	private int percent = 0;
	boolean userCanceled = false;
	private IAsyncTask task;
	final Activity mActivity;
	
	private Handler handler = new Handler();
	private Runnable uiTask = new Runnable() {
		
		@Override
		public void run() {
			if(content == null){
				return;
			}
			
			// A percent of 0 or less selects the plain in-progress text, so a task that never
			// reports progress never shows a number.
			if(percent > 0){
				setMessage(getContext().getString(R.string.in_progress_percent, content, percent));
			}else{
				setMessage(getContext().getString(R.string.in_progress) + content);
			}
		}
	};

	public AsyncTaskDialog(Activity activity, String title, String content) {
		super(activity);
		mActivity = activity;
		this.content = content;
		setTitle(title);
		setMessage(content);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		setOnCancelListener(this);
	}
	
	public static void open(Activity activity, String title, String content, IAsyncTask task) {
		AsyncTaskDialog dialog = new AsyncTaskDialog(activity, title, content);
		dialog.open("", task);
	}
	
	private void speakContent(){
		if(content == null){
			return;
		}

		if(percent > 0){
			SpeakServiceManager.getInstance().speak(getContext().getString(R.string.in_progress_percent, content, percent));
		}else{
			SpeakServiceManager.getInstance().speak(getContext().getString(R.string.in_progress) + content);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		speakContent();
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Set first so that a result arriving afterwards is ignored by onPostExecute; cancel(true)
		// also interrupts the worker thread.
		userCanceled = true;
		if(progressTask != null && !progressTask.isCancelled()){
			progressTask.cancel(true);
		}
		
		if(task != null){
			task.onCanceled();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		speakContent();
		return super.onKeyUp(keyCode, event);
	}

	public class ProgressTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			if(task != null){
				return task.doInBackground(AsyncTaskDialog.this);
			}
			
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			String str;
			// Guards a result delivered after the user cancelled: onCanceled has already been
			// called, so no result callback, announcement or dismiss follows.
			if(userCanceled){
				return;
			}
			
			if(task != null){
				// Only 200 counts as success, and any other code goes to onFail with that code. A
				// callback returning false asks for the default text, such as content followed by
				// the success string, to be spoken and toasted.
				if(result == 200){
					if(!task.onSuccess()){
						str = content + getContext().getString(R.string.success);
						Fusion.syncForceTTS(str);
						CursorGestureConfig.toastIfEnabled(mActivity, str);
					}
				}else{
					if(!task.onFail(result)){
						str = content + getContext().getString(R.string.failed);
						Fusion.syncForceTTS(str);
						CursorGestureConfig.toastIfEnabled(mActivity, str);
					}
				}
			}
			
			safeDismiss();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Integer percent = values[0];
			if (percent != null) {
				setPercent(percent);
			}
		}
	}
	
	public void open(String params, IAsyncTask task){
		progressTask = new ProgressTask();
		// Assigned before the task starts because doInBackground reads this field on the worker
		// thread.
		this.task = task;
		
		// From API 14 the task runs on its own cached thread pool rather than the default
		// executor, where AsyncTasks run one at a time.
		if (Build.VERSION.SDK_INT >= 14) {
			progressTask.executeOnExecutor(Executors.newCachedThreadPool(), params);
		} else {
			progressTask.execute(params);
		}
		show();
		Fusion.syncTTS(getContext().getString(R.string.in_progress) + content);
	}
	
	public void safeDismiss(){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	public void setContent(String content){
		this.content = content;
		handler.post(uiTask);
	}
	
	public void setPercent(int percent){
		this.percent = percent;
		handler.post(uiTask);
	}

}
