/*
 * Runs a camera preview screen whose spoken prompt, focus icon and repeating beep are chosen from
 * the integer "mode" extra. onResume and the SurfaceHolder callback share hasSurface, so the
 * camera opens either at once or when the surface appears. initCamera then creates the
 * DecodeHandler, which restartPreview and sendDecodeSucceeded reach by message. onPause stops that
 * handler before closing the camera, and each onResume builds a fresh CameraManager.
 */
package com.elvator.rmbread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.elvator.common.CommonUtils;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.common.gesture.action.TouchAction;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera screen; the announced prompt and the gesture handling depend on the
 * "mode" extra of the starting intent.
 */
public final class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Static, so it is shared by every instance; once markSurfaceReady sets it, nothing here
	 * clears it.
	 */
	private static boolean previewStarted;

	private CameraManager cameraManager;
	private DecodeHandler decodeHandler;
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private SurfaceView previewView;

	/**
	 * Set from the intent in onCreate; a gesture listener also reads it to decide whether to
	 * reattach the preview display.
	 */
	int mode = 0;
	int restartDelay = 2000;
	boolean autoRestart = false;

	Handler handler = new Handler();

	// 只要 autoRestart 为真便周期性地提示音一次并重新排程自身，亮度越高间隔越短
	public Runnable autoRestartRunnable = new Runnable() {
		// Beeps, then lets rescheduleAutoRestart decide whether to queue the next run, so the loop
		// continues only while autoRestart is true, at the fixed restartDelay interval.
		public void run() {
			CaptureActivity.this.onUserActivity();
			CaptureActivity.this.rescheduleAutoRestart();
		}
	};

	CameraManager getCameraManager() {
		return this.cameraManager;
	}

	/** 相机初始化 */
	private void initCamera(SurfaceHolder paramSurfaceHolder) {
		if (paramSurfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Returning early when the camera is already open keeps a repeated surfaceCreated or
		// resume from reopening it.
		if (this.cameraManager.isOpen()) {
			return;
		}
		try {
			this.cameraManager.initCamera(paramSurfaceHolder);
			// The handler is built only when camera init did not throw; after an IOException or
			// RuntimeException it stays null, and restartPreview and sendDecodeSucceeded then do
			// nothing.
			if (this.decodeHandler == null) {
				this.decodeHandler = new DecodeHandler(this, this.cameraManager);
			}
		} catch (IOException e) {

		} catch (RuntimeException e) {

		}
	}

	/**
	 * 将预览标注为初始化完成。
	 */
	private void markSurfaceReady() {
		if (!previewStarted) {
			previewStarted = true;
		}
	}

	/** 反馈 */
	public void onUserActivity() {
		this.beepManager.playBeep();
	}

	/** 解码成功 */
	public void sendDecodeSucceeded(int paramInt) {
		// Posts decode_succeeded to the decode handler after paramInt milliseconds; nothing is
		// sent while no handler exists.
		Handler localHandler = getHandler();
		if (localHandler != null) {
			localHandler.sendMessageDelayed(Message.obtain(localHandler,
					R.id.decode_succeeded, null), paramInt);
		}
	}

	public void rescheduleAutoRestart() {
		// Removing first keeps at most one pending copy of the runnable, so the calls from
		// onCreate and onResume don't stack beeps.
		this.handler.removeCallbacks(this.autoRestartRunnable);
		if (this.autoRestart) {
			this.handler.postDelayed(this.autoRestartRunnable,
					this.restartDelay);
		}
	}

	/**
	 * 获取解码线程的 Handler 对象.
	 */
	public Handler getHandler() {
		return this.decodeHandler;
	}

	public void resumeScanning() {
		this.inactivityTimer.startTask();
		restartPreview();
	}

	/** 重新开始扫描 */
	public void restartPreview() {
		if (this.decodeHandler != null) {
			this.decodeHandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	@Override
	protected void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		// Request code 1 triggers a success message one second later, whatever the result code.
		if (paramInt1 == 1) {
			sendDecodeSucceeded(1000);
		}
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
	}

	/** 初始化屏幕监听等 */
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);
		this.previewView = ((SurfaceView) findViewById(R.id.preview_view));
		this.hasSurface = false;
		this.inactivityTimer = new InactivityTimer(this);
		this.beepManager = new BeepManager(this);
		this.mode = getIntent().getIntExtra("mode", 0);
		int resId = -1;
		// Modes 0, 5 and 6 pick the tips variant of their prompt when FacePrefs.isSpeakPrompt is
		// true; mode 7 and unknown modes leave resId at -1, so nothing is spoken.
		switch (this.mode) {
		case 0:
			if (FacePrefs.isSpeakPrompt(this)) {
				resId = R.string.string_rmb_read_tips;
			} else {
				resId = R.string.string_begin_rmb_read;
			}
			break;
		case 5:
			if (FacePrefs.isSpeakPrompt(this)) {
				resId = R.string.string_begin_barcode_read_tips;
			} else {
				resId = R.string.string_begin_barcode_read;
			}
			break;
		case 6:
			if (FacePrefs.isSpeakPrompt(this)) {
				resId = R.string.string_begin_barcode_read_tips2;
			} else {
				resId = R.string.string_begin_barcode_read2;
			}
			break;
		case 3:
			resId = R.string.string_begin_lightness;
			break;
		case 4:
			resId = R.string.string_begin_finder_lightn;
			// Only mode 4 starts the beep loop, every 2000 ms; it starts here and again on each
			// onResume.
			this.autoRestart = true;
			this.restartDelay = 2000;
			rescheduleAutoRestart();
			break;
		case 8:
			resId = R.string.string_begin_words_read;
			break;
		case 1:
		case 2:
			resId = R.string.string_begin_color_red;
			findViewById(R.id.icon_focus).setVisibility(View.VISIBLE);
			break;
		case 7:
		}
		// 播报操作语音
		if (resId != -1) {
			SpeakServiceManager.getInstance().speak(getString(resId));
		}

		GestureHelper helper = new GestureHelper(this, this.previewView);
		helper.setEnabled(false);

		helper.addGestureListener(2,
				new GestureHelper.OnTouchActionListener() {
					public void onTouchActionPerformed(MotionEvent event,
							TouchAction action) {
						// cameraManager is assigned only in onResume, so these listeners rely on
						// firing after the activity has resumed.
						cameraManager.startPreview();
					}
				});

		helper.addGestureListener(1,
				new GestureHelper.OnTouchActionListener() {
					public void onTouchActionPerformed(MotionEvent event,
							TouchAction action) {
						// Reattaching the preview surface applies only in modes 1 and 2; other
						// modes ignore this gesture.
						switch (CaptureActivity.this.mode) {
						case 1:
						case 2:
							cameraManager
									.setPreviewDisplay(previewView.getHolder());
							break;
						}
					}
				});

		helper.addGestureListener(3,
				new GestureHelper.OnTouchActionListener() {
					public void onTouchActionPerformed(MotionEvent event,
							TouchAction action) {
						finish();
						SpeakServiceManager.getInstance().speakAsync(
								getString(R.string.string_exit));
					}
				});
	}

	/** 选项菜单 */
	public int menuIndex = 0;
	/**
	 * Must be the same length as menuTitles, since onCreateOptionsMenu indexes both with one
	 * counter.
	 */
	private MenuItem[] menuItems = new MenuItem[14];

	public String[] menuTitles = new String[] { "1a", "1b", "5a", "5b", "10a",
			"10b", "20a", "20b", "50a", "50b", "100a", "100b", "100c", "100d" };

	public boolean menuEnabled = false;

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		// Adds the 14 titles in order and returns true once the counter reaches the array length,
		// so the menu is shown.
		for (int i = 0;; i++) {
			if (i >= this.menuItems.length) {
				return true;
			}
			this.menuItems[i] = paramMenu.add(this.menuTitles[i]);
		}
	}

	@Override
	protected void onDestroy() {
		this.menuIndex = 0;
		// Clearing the flag stops any pending runnable from reposting itself.
		this.autoRestart = false;
		this.inactivityTimer.pause();
		super.onDestroy();
	}

	/** 按键事件 */
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bool = true;
		CommonUtils.logDebug("Util_",
				"Enter into onKeyDown and this keycode is:" + paramInt);
		switch (paramInt) {
		// Android key codes 24 and 25 (volume up and down) both toggle the torch and announce the
		// new state.
		case 24:
		case 25:
			if (this.cameraManager.isFlashOn()) {
				this.cameraManager.setTorch(false);
				SpeakServiceManager.getInstance().speak(
						getString(R.string.string_clode_torch));
			}else {
				this.cameraManager.setTorch(true);
				SpeakServiceManager.getInstance().speak(
						getString(R.string.string_open_torch));
			}
			break;
		// Key code 4 (back) finishes with RESULT_CANCELED; 80, 27 and 66 (focus, camera, enter)
		// are consumed with no action, and all other keys go to the superclass.
		case 4:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 80:
		case 27:
		case 66:
			break;
		default:
			return super.onKeyDown(paramInt, paramKeyEvent);
		}
		return bool;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		int i = 0;
		// Every item, matched or not, is reported as handled.
		while (i < this.menuItems.length) {
			if (this.menuItems[i] == paramMenuItem) {
				return true;
			}
			i += 1;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The decode handler is stopped through quitSynchronously and dropped before the camera
		// closes.
		if (this.decodeHandler != null) {
			this.decodeHandler.quitSynchronously();
			this.decodeHandler = null;
		}
		this.inactivityTimer.stop();
		this.handler.removeCallbacks(this.autoRestartRunnable);
		this.beepManager.close();
		this.cameraManager.close();
		// Without a surface, the callback added in onResume is still registered, so it is removed
		// here; the next onResume adds it again.
		if (!this.hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder()
					.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	@SuppressLint({ "NewApi" })
	protected void onResume() {
		super.onResume();
		// A new CameraManager is made on every resume because onPause closed the previous one;
		// decodeHandler is reset so that initCamera builds a fresh one.
		this.cameraManager = new CameraManager(getApplication());
		this.decodeHandler = null;
		this.previewView = ((SurfaceView) findViewById(R.id.preview_view));
		SurfaceHolder localSurfaceHolder = this.previewView.getHolder();
		localSurfaceHolder.setKeepScreenOn(true);
		this.previewView.setFocusable(true);
		this.previewView.setBackgroundColor(40);
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated does
		// it.
		if (this.hasSurface) {
			initCamera(localSurfaceHolder);
			markSurfaceReady();
		} else {
			localSurfaceHolder.addCallback(this);
		}
		this.beepManager.ensurePlayer();
		rescheduleAutoRestart();

		this.inactivityTimer.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder paramSurfaceHolder,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		// The flag stops a second initialization if the callback fires while a surface is already
		// recorded.
		if (!this.hasSurface) {
			this.hasSurface = true;
			initCamera(paramSurfaceHolder);
			markSurfaceReady();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		// Clearing the flag makes the next onResume wait for a new surface instead of using the
		// destroyed one.
		this.hasSurface = false;
	}

	private static final List<String> moneyListLast = new ArrayList<String>();
	private static final List<String> numberListLast = new ArrayList<String>();
	private static final String moneyList[] = { "一元", "五元", "十元", "二十", "五十", "百元",
			"百元" };
	private static final String numberList[] = { "正面", "反面" };
}
