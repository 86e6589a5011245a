/*
 * Shows a screen that scans banknotes from the camera preview and speaks the recognised
 * denomination and side. On resume it builds a CameraManager and checks the camera permission.
 * Once the preview surface exists, it opens the camera, creates a CaptureHandler to drive the
 * preview and decode loop, and loads the native model files once per process. Decoded frames feed
 * a pool of 14 worker threads running GetInfoTask slices. The last task to finish calls
 * onKnnResult, which turns the native result into a spoken announcement and then queues a
 * decode_succeeded message to keep scanning. The screen also binds a remote speech service,
 * switches the flash from gestures and volume keys, and tears down the camera, beep player and
 * decode thread in onPause.
 */
package com.elvator.rmbread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import lib.common.service.RemoteService;
import lib.common.ui.dialog.ConfirmDialog;
import lib.permission.core.PermissionCallback;
import lib.permission.core.PermissionDenial;
import lib.permission.core.Permissions;
import lib.permission.core.PermissionRequest;

import com.elvator.common.SpeechHelper;
import com.elvator.common.Util;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.rmbplugin.R;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback
{
  private CameraManager cameraManager;
  private CaptureHandler captureHandler;
  private boolean surfaceReady;
  private SurfaceView previewView;
  private IdleTimer idleTimer;
  private BeepManager beepManager;
  /**
   * Core and maximum size both equal the 14 tasks. If the bounded queue of 14 is full,
   * CallerRunsPolicy runs a task on the submitting thread.
   */
  ThreadPoolExecutor decodeExecutor;
  ScanTask[] scanTasks;
  GetInfoTask[] infoTasks;
  public long lastDecodeStartTime;
  public long lastDecodeEndTime;
  /**
   * Static, so it is shared by every instance; announceResult speaks only while it is set.
   */
  public static RemoteService service = null;

  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      service = RemoteService.Stub.asInterface(binder);
      SpeechHelper.getInstance().setService(service, Util.appName, serviceConnection);
    }

    public void onServiceDisconnected(ComponentName name)
    {
      service = null;
      SpeechHelper.getInstance().setService(service, Util.appName, serviceConnection);
    }
  };
  /**
   * Delay in milliseconds between posts of autoFocusRunnable while autoFocusRunning is true.
   */
  int autoFocusDelay = 2000;
  boolean autoFocusRunning = false;
  Handler mainHandler = new Handler();
  /**
   * Re-posts itself through scheduleAutoFocus, forming a repeating timer that stops once
   * autoFocusRunning is false.
   */
  public Runnable autoFocusRunnable = new Runnable()
  {
    public void run() {
      scheduleAutoFocus();
    }
  };
  private MenuItem[] menuItems = new MenuItem[14];
  /**
   * Fourteen menu labels; the chosen index goes to the native layer when a frame is saved.
   */
  public String[] menuLabels = { "1a", "1b", "5a", "5b", "10a", "10b", "20a", "20b", "50a", "50b", "100a", "100b", "100c", "100d" };
  public int selectedMenuIndex = 0;
  /**
   * When set, the next decoded frame is saved natively instead of recognised, and DecodeHandler
   * clears the flag.
   */
  public boolean saveImageRequested = false;

  /**
   * Indexed by resultCode / 2 while sideLabels uses resultCode % 2, so code 5 picks entry 2 and
   * side entry 1.
   */
  private static final String[] denominationLabels = { "一元", "五元", "十元", "二十", "五十", "百元" , "百元" };
  private static final String[] sideLabels = { "正面", "反面" };

  /**
   * Skips opening if the camera is already open. The CaptureHandler is created only when unset,
   * and its constructor starts preview and the first frame request. Exceptions from opening are
   * printed and swallowed, which leaves the handler unset.
   */
  private void openCamera(SurfaceHolder surfaceHolder)
  {
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    if (this.cameraManager.isOpen()) {
      return;
    }
    try {
      this.cameraManager.openDriver(surfaceHolder);
      if (this.captureHandler == null)
        this.captureHandler = new CaptureHandler(this, this.cameraManager); 
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  // The result code encodes the denomination (code / 2) and the side (code % 2).
  private void announceResult(int resultCode)
  {
    System.currentTimeMillis();
    String str = denominationLabels[(resultCode / 2)] + sideLabels[(resultCode % 2)];

    if (service != null)
    {
      // Scanning resumes 500 ms after speech finishes; without the service it resumes at once.
      SpeechHelper.getInstance().speak(str, new Runnable()
      {
        public void run()
        {
          CaptureActivity.this.scheduleResultCheck(500);
        }
      });
    }
    else {
      scheduleResultCheck(0);
    }
  }

  
  static {
    new ArrayList();
    new ArrayList();
  }
  
  private static boolean jniInitialized = false;



  /**
   * jniInitialized is static, so JniInit runs once per process however many activities are
   * created.
   */
  private void loadNativeModels()
  {
    if (!jniInitialized){

      RMBReadService.JniInit(Util.getDataPath(this, "img1.dat"), Util.getDataPath(this, "img2.dat"), Util.getDataPath(this, "img3.dat"));

      jniInitialized = true;
    }
  }



  /**
   * Does nothing until onCreate has built idleTimer, and each call replaces the CameraManager. If
   * the surface already exists the camera opens now; otherwise surfaceCreated opens it later.
   */
  private void initCamera() {
    if (idleTimer != null) {
      this.cameraManager = new CameraManager(getApplication());
      this.captureHandler = null;
      this.previewView = ((SurfaceView) findViewById(R.id.preview_view));
      SurfaceHolder surfaceHolder = previewView.getHolder();
      surfaceHolder.setKeepScreenOn(true);
      previewView.setFocusable(true);
      previewView.setBackgroundColor(40);
      if (surfaceReady) {
        openCamera(surfaceHolder);
        loadNativeModels();
      }
      else
        surfaceHolder.addCallback(this);

      beepManager.ensurePlayer();
      this.idleTimer.resume();
    }
  }

  public void playBeep()
  {
    this.beepManager.play();
  }

  /**
   * Posts decode_succeeded to the CaptureHandler after delay milliseconds, which ends the current
   * scan cycle there. Nothing is posted while the handler is null.
   */
  public void scheduleResultCheck(int delay)
  {
    Handler localHandler = getHandler();
    if (localHandler != null)
      localHandler.sendMessageDelayed(
              Message.obtain(localHandler, R.id.decode_succeeded, null), delay);
  }

  /**
   * An index outside the 14 slots or a count below 6 just resumes scanning. For example, index 3
   * with count 8 goes on to the native valid-match count, while count 5 resumes at once. The low
   * four bits of a positive valid count pick the announcement.
   */
  public void handleMatchResult(int index, int count)
  {
    System.currentTimeMillis();
    if ((index < 0) || (index >= 14) || (count < 6)) {
      scheduleResultCheck(0);
      return;
    }
    
    int validCount = RMBReadService.JniGetValidMatchCount();
    if (validCount > 0)
    {
      announceResult(validCount & 0xf);
      return;
    }

    scheduleResultCheck(0);
  }

  public void scheduleAutoFocus()
  {
    // Removing first keeps at most one pending post of the runnable.
    this.mainHandler.removeCallbacks(this.autoFocusRunnable);
    if (this.autoFocusRunning)
      this.mainHandler.postDelayed(this.autoFocusRunnable, this.autoFocusDelay);
  }

  /**
   * The native result packs the index in its low four bits and the count above them. For example,
   * 83 (0x53) gives index 3 and count 5, which handleMatchResult then rejects.
   */
  public void onKnnResult(int totalPoints)
  {
    ScanTask.completedTasks = 0;
    System.currentTimeMillis();
    int result = RMBReadService.JniGetKnnMatchResult();
    handleMatchResult(result & 0xf, result >> 4);
  }

  public Handler getHandler() { return this.captureHandler; }

  /**
   * The point total and counter are set before any task is submitted, because every task reads
   * them when it runs.
   */
  public void startInfoTasks(int pointCount)
  {
    GetInfoTask.setTotalPoints(pointCount);
    GetInfoTask.completedTasks = 0;
    RMBReadService.JniPrepareGetInfo();

    for (int i = 0; i < 14; i++)
      this.decodeExecutor.execute(this.infoTasks[i]);
  }

  public void resetAndRestartPreview()
  {
    this.idleTimer.onActivity();
    restartPreview();
  }

  public void restartPreview()
  {
    // restart_preview makes the CaptureHandler request a new frame if it is back in its SUCCESS
    // state.
    if (this.captureHandler != null)
      this.captureHandler.sendEmptyMessage(R.id.restart_preview);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A result for request code 1 resumes scanning after one second.
    if (requestCode == 1)
      scheduleResultCheck(1000);
    
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SpeechHelper.getInstance().bindService(this, this.serviceConnection);
    getWindow().addFlags(128);
    setContentView(R.layout.capture);
    this.previewView = ((SurfaceView)findViewById(R.id.preview_view));
    this.surfaceReady = false;
    this.idleTimer = new IdleTimer(this);
    this.beepManager = new BeepManager(this);
    this.decodeExecutor = new ThreadPoolExecutor(14, 14, 60L, TimeUnit.SECONDS, 
      new ArrayBlockingQueue(14), new ThreadPoolExecutor.CallerRunsPolicy());
    this.scanTasks = new ScanTask[14];
    for (int i = 0; i < 14; i++)
      this.scanTasks[i] = new ScanTask(this, i);
    this.infoTasks = new GetInfoTask[14];

    for (int j = 0; j < 14; j++)
      this.infoTasks[j] = new GetInfoTask(this, j);
    GestureHelper gestureHelper = new GestureHelper(this, this.previewView);
    // Listener 2 switches the flash and listener 3 closes the screen with a spoken notice.
    gestureHelper.setListener(2, (event, point) -> 
      cameraManager.toggleTorch());

    gestureHelper.setListener(3, (event, point) -> {
      finish();
      SpeechHelper.getInstance().speakNow("退出");
    });
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {

    // Each item is kept so onOptionsItemSelected can map a clicked item back to its index.
    for (int i = 0; i < this.menuItems.length; i++)
      this.menuItems[i] = menu.add(this.menuLabels[i]);

    return true;
  }





  protected void onDestroy()
  {
    this.idleTimer.shutdown();

    if (this.decodeExecutor != null)
      this.decodeExecutor.shutdown();

    super.onDestroy();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    Util.log("Util_", "Enter into onKeyDown and this keycode is:" + keyCode);

    switch (keyCode){
      case KeyEvent.KEYCODE_BACK:
        // Back finishes with result 0; the camera, enter and focus keys are consumed without
        // action.
        setResult(0);
        finish();
        return true;
      case KeyEvent.KEYCODE_CAMERA:
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_FOCUS:
        return true;
      // The volume keys toggle the torch.
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        if (this.cameraManager.isTorchOn()) {
          this.cameraManager.setTorch(false);

          SpeechHelper.getInstance().speak("关闭闪光灯");
        }
        else {
          this.cameraManager.setTorch(true);

          SpeechHelper.getInstance().speak("打开闪光灯");
        }
        return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    // An item that is not in the array leaves selectedMenuIndex unchanged.
    for (int i = 0; i < this.menuItems.length; i++) {
      if (this.menuItems[i] != menuItem)
        continue;

      this.selectedMenuIndex = i;
      break;
    }

    return true;
  }

  protected void onPause()
  {
    if(idleTimer!=null){
      // Quitting the handler first stops preview and the decode thread while the camera is still
      // open; close then releases it.
      if (this.captureHandler != null)
      {
        this.captureHandler.quitSynchronously();
        this.captureHandler = null;
      }

      this.idleTimer.pause();
      this.beepManager.close();
      this.cameraManager.close();

      // If the surface never arrived, the callback added in initCamera is removed so a later
      // surfaceCreated cannot open the camera for a paused activity.
      if (!this.surfaceReady) {
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        surfaceView.getHolder().removeCallback(this);
      }
    }
    super.onPause();
  }

  @SuppressLint("NewApi")
  protected void onResume()
  {
    super.onResume();
    // initCamera runs before the permission check. When permission is granted, surfaceReady is
    // forced true and initCamera runs again, which opens the camera right away.
    initCamera();
    if(!Permissions.hasPermission(this, "android.permission.CAMERA")){
      PermissionRequest request = Permissions.with(this);
      request.permission("android.permission.CAMERA");
      request.request(110, new PermissionCallback() {
        @Override
        public void onGranted() {
          surfaceReady = true;
          initCamera();
        }

        @Override
        public void onDenied(PermissionDenial denial) {

          // Either choice closes the activity; confirming first opens the app settings.
          ConfirmDialog.show(CaptureActivity.this, "检测到未正确配置相机权限。您需要从权限管理中选择相机权限并允许。", "去设置", isConfirm -> {
            if(isConfirm){
              Util.openAppSettings(CaptureActivity.this);
            }

            finish();
          });
        }
      });
    }


  }

  protected void onStop() {
    super.onStop();
  }

  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
  {
  }

  public void surfaceCreated(SurfaceHolder surfaceHolder)
  {
    // surfaceReady stops a second open when onGranted has already opened the camera.
    if (!this.surfaceReady) {
      this.surfaceReady = true;
      openCamera(surfaceHolder);
      loadNativeModels();
    }
  }
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) { this.surfaceReady = false; }
}
