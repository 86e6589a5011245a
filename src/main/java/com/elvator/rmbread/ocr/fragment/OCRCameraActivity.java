/*
 * Runs a camera screen that captures frames for text recognition and then speaks the result or
 * opens it in an editor. The surface callback creates one CameraController and opens the camera.
 * onResume reloads settings and starts two one-second schedulers, and onPause releases the camera
 * and stops them. With baseType 0, one scheduler counts down to automatic captures and the other
 * runs the OCR engine on preview frames to say where text sits too close to an edge. Results
 * return through onResult, onNoResult and onCancel, which clear the capturing flag and restart the
 * edge check.
 */
package com.elvator.rmbread.ocr.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.common.gesture.action.TouchAction;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.rmbread.ActivityGate;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrResultProvider;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.share.CameraController;
import com.elvator.rmbread.ocr.share.SoundPlayer;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.support.Fusion;
import com.example.ocrdemo.ocr.OcrEngine;
import com.example.ocrdemo.ocr.OcrResultModel;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class OCRCameraActivity extends ListTouchFormActivity implements SurfaceHolder.Callback, CameraController.CameraListener,
        Thread.UncaughtExceptionHandler {
    /**
     * Read once when the class loads; triggerFocus uses it to choose between switching cameras and
     * speaking a tip.
     */
    private static final int cameraCount = Camera.getNumberOfCameras();
    private SurfaceView surfaceView;
    private CameraController ocrManager;

    /**
     * Set in onPause and never cleared, so every resume after the first pause speaks tip 8.
     */
    private boolean paused = false;
    /// 生命周期
    private boolean resumed = false;

    private SharedPreferences prefs;
    /**
     * Used only for manual results when baseType is 0; useInlineResultAlt plays the same role when
     * baseType is 2. When true, the result is spoken instead of opened in the editor.
     */
    private boolean useInlineResult; //朗读模式直接播报识别结果
    private boolean useInlineResultAlt;

    /**
     * With mode 0 a capture fires whenever countdown reaches zero; with mode 1 it also needs
     * nearPromptPending from the edge check.
     */
    private int autoOcrMode = -1; // 自动OCR模式（0 循环 1 距离判断）
    /**
     * Reloaded on each resume and copied into countdown after every result, no-result or cancel
     * callback.
     */
    private int autoOcrInterval = 3; // 自动OCR间隔（秒）

    /**
     * Decremented once per scheduler tick; -1 marks a capture in flight, and the scheduler leaves
     * negative values alone until a callback resets it. Example: with interval 3 the ticks go 3→2,
     * 2→1, 1→0, and the fourth tick captures.
     */
    private int countdown = 0;  // 自动OCR计数
    /**
     * Set in onCreate for mode 0, so the scheduler stays idle until the first shutter press zeroes
     * countdown.
     */
    private boolean resetCountdown = false; // 重置计数
    /**
     * While true, both schedulers skip their ticks; it is set for the spoken intro and cleared by
     * that prompt's listener or by the shutter key.
     */
    private boolean ttsPlaying = false; // 朗读中
    private boolean ocrBusy = false; // 识字中
    private boolean capturing = false; // 拍照中

    /**
     * Rewritten by every edge-check run and set only when confident text was found with no edge
     * too close; mode 1 captures only while it is true.
     */
    private boolean nearPromptPending = false;
    private boolean wordLocPrompt = true; // 过近提示

    private boolean saveAutoResult = true;
    private boolean saveManualResult = true;
    private boolean saveRecognitionResult = true; // 保存拍照查物的识别结果
    /**
     * Reset to -1 on each resume; the first automatic result saved afterwards stamps it, so all
     * automatic results until the next pause share one session time.
     */
    private long sessionStartTime = -1L;

    private static final String KEY_TYPE = "type";

    /**
     * Both are overwritten from the intent extras in onCreate. baseType 0 enables the automatic
     * and edge-check logic, and baseType 2 uses version-specific result handling.
     */
    private int ocrType = -1;
    private int baseType = -1;

    private ScheduledExecutorService countdownExecutor;
    private ScheduledExecutorService nearCheckExecutor;
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * @param type  OCR类型
     * @param baseType   基础类型
     * @param autoOcr   自动OCR模式，-1 为关闭
     */
    public static void start(Activity activity, int type, int baseType, int autoOcr) {
        // The intent is built and started only inside this callback, so nothing launches unless
        // ActivityGate invokes it.
        ActivityGate.requestCameraPermission(activity, gate -> {
            Intent intent = new Intent(activity, OCRCameraActivity.class);
            intent.putExtra(KEY_TYPE, type);
            intent.putExtra("baseType", baseType);
            intent.putExtra("autoOcr", autoOcr);
            activity.startActivity(intent);
        });
    }

    /**
     * The synchronized method and the capturing flag together stop the scheduler and key presses
     * from taking two shots at once. capturing stays true until a result callback clears it, and
     * the edge check is stopped so it does not grab frames while the picture is taken.
     */
    private synchronized void capture() {
        if (capturing) {
            return;
        }
        stopNearCheck();
        capturing = true;
        if (ocrManager != null) {
            ocrManager.takePicture();
            SoundPlayer.getInstance(this).playSound(R.raw.shutter);
        }
    }

    private void setupPreview() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceView.setFocusable(true);
        surfaceView.setBackgroundColor(40);
        // This runs on every resume, and onPause removes the callback, so the holder never holds
        // this activity twice.
        surfaceHolder.addCallback(this); //回调接口
    }

    /**
     * When automatic OCR is on for baseType 0, this key does not capture; it only starts the
     * countdown or cuts the spoken prompt short, and the scheduler takes the shot.
     */
    private void onShutterKey() {
        if (resetCountdown) {
            countdown = 0;
            resetCountdown = false;
        }
        if (ttsPlaying) {
            // Speaks a pause tag in place of the prompt and clears ttsPlaying, so the schedulers,
            // which skip ticks while speech is marked as running, go on at once.
            SpeakServiceManager.getInstance().speak("[p500]");
            ttsPlaying = false;
        }
        if (baseType != 0 || autoOcrMode == -1) {
            capture();
        }
    }

    /**
     * Runs only for baseType 0. Any earlier counter is stopped first, so at most one runs, and the
     * edge check below starts even when automatic OCR is off.
     */
    private void startCountdown() {
        if (baseType != 0) {
            return;
        }
        stopCountdown();

        countdownExecutor = Executors.newSingleThreadScheduledExecutor();
        // 自动OCR计数
        if (autoOcrMode != -1) {
            countdownExecutor.scheduleWithFixedDelay(() -> {
                // A tick acts only while the preview runs and nothing is capturing, speaking or
                // waiting for the first shutter press.
                if (ocrManager.isPreviewing() && !capturing && !ttsPlaying && !resetCountdown) {
                    if (countdown == 0) {
                        if (autoOcrMode == 0 || nearPromptPending) {
                            // Setting countdown to -1 before posting the capture stops the next
                            // tick from posting a second one before the UI thread runs it.
                            countdown = -1;
                            runOnUiThread(() -> capture());
                        }
                    } else if (countdown > 0) {
                        countdown--;
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }

        // 判断距离
        startNearCheck();
    }

    /**
     * Runs only for baseType 0 and only when edge prompts are enabled or mode 1 needs its signal.
     * Each tick skips while a capture, OCR speech or prompt is running, or while the screen is
     * paused.
     */
    private void startNearCheck() {
        if (baseType != 0) {
            return;
        }
        stopNearCheck();

        nearCheckExecutor = Executors.newSingleThreadScheduledExecutor();
        //　过近播放提示
        if (wordLocPrompt || autoOcrMode == 1) {
            nearCheckExecutor.scheduleWithFixedDelay(() -> {
                if (ocrManager.isPreviewing() && !capturing && !ocrBusy && !ttsPlaying && resumed) {
                    OcrEngine engine = OcrEngine.getInstance();
                    // Holds the engine's monitor so that setting the input image and running the
                    // model stay paired for this frame.
                    synchronized (engine) {
                        Bitmap bmp = ocrManager.captureFrame();
                        engine.setInputImage(bmp);
                        if (engine.runModel()) {
                            int imageWidth = bmp.getWidth();
                            int imageHeight = bmp.getHeight();
                            // A tenth of the shorter side. Example: a 640x480 frame gives 48, so a
                            // box whose right x is 600 leaves 40 pixels, which flags the right
                            // side.
                            int margin = Math.min(imageWidth, imageHeight) / 10;
                            boolean over = false, left = false, right = false, top = false, bottom = false;
                            int maxLeft = Integer.MAX_VALUE, maxTop = Integer.MAX_VALUE;
                            int maxRight = -1, maxBottom = -1;
                            // 1. 上下左右过近
                            for (OcrResultModel result : engine.getResults()) {
                                String word = result.getText();
                                // Boxes with empty text or confidence of 0.7 or lower are ignored
                                // and do not count toward over.
                                if (TextUtils.isEmpty(word) || result.getConfidence() <= 0.7F)// 置信度需要大于0.7
                                    continue;
                                List<Point> points = result.getPoints();
                                // The extremes are kept across all confident boxes, and once a
                                // side is flagged it stops updating, because it cannot be
                                // unflagged.
                                if (!left) {
                                    maxLeft = Math.min(maxLeft, points.get(0).x); // 左上X坐标
                                    maxLeft = Math.min(maxLeft, points.get(3).x); // 左下X坐标
                                    if (maxLeft < margin) { // 左边距小于1/10
                                        left = true;
                                    }
                                }
                                if (!right) {
                                    maxRight = Math.max(maxRight, points.get(1).x); // 右上X坐标
                                    maxRight = Math.max(maxRight, points.get(2).x); // 右下X坐标
                                    if (imageWidth - maxRight < margin) { // 右边距小于1/10
                                        right = true;
                                    }
                                }
                                if (!top) {
                                    maxTop = Math.min(maxTop, points.get(0).y); // 左上Y坐标
                                    maxTop = Math.min(maxTop, points.get(1).y); // 右上Y坐标
                                    if (maxTop < margin) { // 上边距小于1/10
                                        top = true;
                                    }
                                }
                                if (!bottom) {
                                    maxBottom = Math.max(maxBottom, points.get(2).y); // 右下Y坐标
                                    maxBottom = Math.max(maxBottom, points.get(3).y); // 左下Y坐标
                                    if (imageHeight - maxBottom < margin) { // 下边距小于1/10
                                        bottom = true;
                                    }
                                }
                                // True as soon as any confident box is seen, whether or not it
                                // touches an edge.
                                over = true;
                            }
                            nearPromptPending = false;
                            // resumed is checked again because onPause may have run while the
                            // model was working.
                            if (resumed) {
                                // Priority runs from opposite sides, to corners, to single edges,
                                // then text fully inside the margins (the only case that arms
                                // nearPromptPending), and finally no confident text at all.
                                if ((left && right) || (top && bottom)) {
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_1));
                                } else if (bottom && right) { // 右下
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_2));
                                } else if (top && right) { // 右上
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_3));
                                } else if (left && bottom) { // 左下
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_4));
                                } else if (left && top) { // 左上
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_5));
                                } else if (bottom) {
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_6));
                                } else if (top) {
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_7));
                                } else if (left) {
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_8));
                                } else if (right) {
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_9));
                                } else if (over) {
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_10));
                                    nearPromptPending = true;
                                } else {
                                    Fusion.syncTTS(getString(R.string.string_ocr_camera_near_11));
                                }
                            }
                        }
                        // The frame is recycled after every run, including when runModel reports
                        // failure.
                        bmp.recycle();
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * shutdown lets a tick already running finish; clearing the field lets the next start create a
     * fresh executor.
     */
    private void stopCountdown() {
        if (null != countdownExecutor && !countdownExecutor.isShutdown()) {
            countdownExecutor.shutdown();
            countdownExecutor = null;
        }
    }

    private void stopNearCheck() {
        if (null != nearCheckExecutor && !nearCheckExecutor.isShutdown()) {
            nearCheckExecutor.shutdown();
            nearCheckExecutor = null;
        }
    }

    /**
     * Switches between cameras when more than one exists; on a one-camera device it speaks tip 7
     * instead.
     */
    private void triggerFocus() {
        if (cameraCount == 1) {
            SpeakServiceManager.getInstance().speak(getString(R.string.string_ocr_camera_tips_7));
        } else if (ocrManager != null) {
            ocrManager.switchCamera();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture);
        // An earlier read-words screen's handler is skipped, so screens do not chain one another.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        previousHandler = handler instanceof OCRCameraActivity ? ((OCRCameraActivity) handler).previousHandler : handler;
        Thread.setDefaultUncaughtExceptionHandler(this);
        // With no extras, the defaults are ocrType network_photo_ocr, baseType 0 and automatic OCR
        // off (-1).
        ocrType = getIntent().getIntExtra(KEY_TYPE, R.string.network_photo_ocr);
        baseType = getIntent().getIntExtra("baseType", 0);
        autoOcrMode = getIntent().getIntExtra("autoOcr", -1);
        ifPlayEnterStringOnResume = false;

        // Initializes the shared engine with its model and label paths before any edge check or
        // capture can use it.
        OcrEngine.getInstance().init(this, "models/ocr_v2_for_cpu", "labels/ppocr_keys_v1.txt");
        prefs = FacePrefs.getPrefs(this);
        useInlineResult = FacePrefs.isShowOcrResultWithSpeak(this);
        useInlineResultAlt = FacePrefs.isShowPhotoOcrResultWithSpeak(this);
        wordLocPrompt = prefs.getBoolean("WORD_LOC_PROMPT", true);
        TextView tv_viewinfo = findViewById(R.id.capture_textview);
        tv_viewinfo.setVisibility(View.VISIBLE);
        tv_viewinfo.setText(R.string.string_ocr_camera_tips_1);
        surfaceView = findViewById(R.id.preview_view);
        // Gesture ids map as follows: 20 takes a shot, 1 switches the camera, 2 toggles the flash,
        // 4 and 6 play the pause tone, and 3 goes back. Interception is off so the surface still
        // gets other touches.
        GestureHelper gestureHelper = new GestureHelper(this, surfaceView);
        gestureHelper.setInterceptEnabled(false);
        gestureHelper.addGestureListener(20, new GestureHelper.OnTouchActionListener() {

            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
                onShutterKey();
            }
        });
        gestureHelper.addGestureListener(1, new GestureHelper.OnTouchActionListener() {

            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
                triggerFocus();
            }
        });
        gestureHelper.addGestureListener(2, new GestureHelper.OnTouchActionListener() {

            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
                if (ocrManager != null) {
                    ocrManager.toggleFlash();
                }
            }
        });
        gestureHelper.addGestureListener(4, new GestureHelper.OnTouchActionListener() {

            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
                DMRMBApplication.getInstance().playPauseTone();
            }
        });
        gestureHelper.addGestureListener( 3, new GestureHelper.OnTouchActionListener() {

            @Override
            public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
                onBackPressed();
            }
        });
        gestureHelper.addGestureListener(6, (event, touchAction) -> DMRMBApplication.getInstance().playPauseTone());
        String tips = getString(R.string.string_ocr_camera_tips_2);
        // The automatic tips apply only to baseType 0 with a mode set. Mode 0 also sets
        // resetCountdown, so no automatic shot happens until the first shutter press.
        if (baseType == 0 && autoOcrMode != -1) {
            if (autoOcrMode == 0) {
                tips = getString(R.string.string_ocr_camera_tips_3);
                resetCountdown = true;
            } else if (autoOcrMode == 1) {
                tips = getString(R.string.string_ocr_camera_tips_4);
            }
        }
        // With the spoken prompt enabled, ttsPlaying blocks both schedulers until the whole intro
        // finishes and its listener clears the flag.
        if (FacePrefs.isSpeakPrompt(this)) {
            ttsPlaying = true;
            SpeakServiceManager.getInstance().speakWithResultListener(0, getString(R.string.string_ocr_camera_tips_5) + tips + getString(R.string.string_ocr_camera_tips_6),
                    (utteranceId, utterance) -> ttsPlaying = false);
        } else {
            SpeakServiceManager.getInstance().speak(tips);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys return true so the system does not also act on them; for example, the
        // volume keys change zoom instead of the volume.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (ocrManager != null) {
                    ocrManager.toggleFlash();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                onShutterKey();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                triggerFocus();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (ocrManager != null) {
                    ocrManager.adjustZoom(true);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ocrManager != null) {
                    ocrManager.adjustZoom(false);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onPause() {
        // resumed is cleared first so an edge-check tick already under way skips its speech. The
        // camera is then released and both executors stopped before speech is silenced.
        paused = true;
        resumed = false;
        if (ocrManager != null) {
            ocrManager.releaseCamera();
        }
        surfaceView.getHolder().removeCallback(this);
        stopCountdown();
        stopNearCheck();
        DMRMBApplication.getInstance().playPauseTone();
        SpeakServiceManager.getInstance().stopSpeaking();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            SpeakServiceManager.getInstance().speak(getString(R.string.string_ocr_camera_tips_8));
        }
        // Settings are read on every resume so changes made on another screen take effect when the
        // user returns.
        autoOcrInterval = prefs.getInt("AUTO_OCR_INTERVAL", 3);
        saveAutoResult = prefs.getBoolean("SAVE_AUTO_OCR_RESULT", true);
        saveManualResult = prefs.getBoolean("SAVE_MANUAL_OCR_RESULT", true);
        saveRecognitionResult = prefs.getBoolean("SAVE_OCR_RECOGNITION_RESULT", false);
        sessionStartTime = -1L;

        resumed = true;
        setupPreview();
        // A surface that survived the pause gets no new surfaceCreated call, so the camera is
        // opened here.
        if (ocrManager != null && surfaceView.getHolder().getSurface().isValid()) {
            ocrManager.openCamera(surfaceView);
        }
        // Restarts both schedulers that onPause stopped.
        startCountdown();
    }

    // region surfaceCallback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The controller is created once and reused across surface re-creations; this activity
        // serves as its listener.
        if (ocrManager == null) {
            ocrManager = new CameraController(this, this, ocrType, baseType);
        }
        ocrManager.openCamera(surfaceView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
    // endregion

    // region OCR

    @Override
    public void onResult(String ocr_result) {
        // baseType 0 with automatic mode saves under the session time and speaks the result.
        // countdown stays -1 and ocrBusy stays true until speech ends, which keeps both schedulers
        // idle.
        if (baseType == 0) {
            if (autoOcrMode != -1) {
                if (saveAutoResult) {
                    if (sessionStartTime == -1L) {
                        sessionStartTime = System.currentTimeMillis();
                    }
                    OcrResultProvider.insertAuto(sessionStartTime, ocr_result);
                }
                ocrBusy = true;
                DMRMBApplication.getInstance().speakWithCallback(ocr_result, () -> {
                    countdown = autoOcrInterval;
                    ocrBusy = false;
                });
            } else {
                // In manual mode the result is saved if enabled, then opened in the editor or
                // spoken, depending on useInlineResult.
                if (saveManualResult) {
                    OcrResultProvider.insertManual(ocr_result);
                }
                Log.d("XunFeiOcrApiUtils", "isComplete: " + ocr_result);
                if (!useInlineResult) {
                    ContentDetailEditor.startWithContent(this, ocr_result, "");
                } else {
                    ocrBusy = true;
                    DMRMBApplication.getInstance().speakWithCallback(ocr_result, () -> ocrBusy = false);
                }
            }
        } else if (baseType == 2) {
            // For baseType 2, versions 1 and 2 only clear capturing and return without restarting
            // the edge check, versions 0 and 3 are saved, and any other version is shown without
            // saving.
            int version = OcrSettings.getVersion(this);
            if (version == 1) {
                capturing = false;
                return;
            } else if (version == 2) {
                capturing = false;
                return;
            } else if (version == 0 || version == 3) {
                if (saveRecognitionResult) {
                    OcrResultProvider.insertPhotoWord(ocr_result, version);
                }
            }
            if (!useInlineResultAlt) {
                ContentDetailEditor.startWithContent(this, ocr_result, "");
            } else {
                ocrBusy = true;
                DMRMBApplication.getInstance().speakWithCallback(ocr_result, () -> ocrBusy = false);
            }
        } else {
            ContentDetailEditor.startWithContent(this, ocr_result, "");
        }
        // capturing is cleared before the edge check restarts, because that check skips every tick
        // while capturing is true.
        capturing = false;
        startNearCheck();
    }

    @Override
    public void onNoResult() {
        // No result and cancel both restore the countdown interval and clear the busy flags, so
        // automatic mode tries again after autoOcrInterval ticks.
        countdown = autoOcrInterval;
        ocrBusy = false;
        capturing = false;
        startNearCheck();
    }

    @Override
    public void onCancel() { // allow retake
        countdown = autoOcrInterval;
        ocrBusy = false;
        capturing = false;
        startNearCheck();
    }

    // endregion

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Appends the stack trace to a fixed file on external storage. A failure to write is
        // printed and ignored, and the handler saved in onCreate still gets the exception so
        // default crash handling proceeds.
        try {
            PrintWriter pw = new PrintWriter(new FileWriter("/sdcard/dmrmb_exception.txt", true));
            e.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
