/*
 * Runs a legacy Android Camera preview on a SurfaceView and keeps the newest NV21 preview frame.
 * takePicture turns that frame into a rotated, size-limited bitmap, saves it and passes the saved
 * path to OcrImageRecognizer. The result comes back on resultHandler, which runs on the main
 * looper: it dismisses the loading dialog, restarts the preview and reports to CameraListener.
 * openCamera must run before capture, because configureAndStartPreview registers the frame
 * callback and sets previewSize. The shared previewing flag gates both autofocus requests and
 * capture. Autofocus runs in a loop: FocusController triggers onFocusTrigger, which calls
 * requestAutoFocus, and autoFocusCallback resets the controller one second later.
 */
package com.elvator.rmbread.ocr.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.ResultEntry;
import com.elvator.rmbread.ocr.enumrate.ModelCameraDuration;
import com.elvator.rmbread.ocr.recognition.OcrImageRecognizer;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.support.Fusion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 相机控制器。
 * <p>
 * 持有相机实例、预览帧与拍照流程，并协调对焦（{@link FocusController}），通过 {@link CameraListener} 回调识别结果。
 */
@SuppressLint("NewApi")
public class CameraController implements FocusController.FocusListener, CancelListener, Camera.PreviewCallback {
    /**
     * Host used for resources, strings, screen orientation and the loading dialog. openCamera
     * finishes it when the camera cannot be opened.
     */
    private Activity activity;

    /**
     * Set only by openCamera. configureAndStartPreview reads its holder, so openCamera must have
     * run before switchCamera or a direct call to configureAndStartPreview.
     */
    private SurfaceView surfaceView;

    /** 识别结果回调 */
    private CameraListener listener;

    /**
     * A string resource ID, not an enum. takePicture compares it with photo_scence_desc to choose
     * a 2048 or 4096 KB limit, and it is also passed to the recognizer.
     */
    private int sceneType;
    /**
     * Created in handleCaptureRequest. resultHandler dismisses it without a null check, so a
     * result message is expected only after a dialog has been shown.
     */
    private LoadingDialog progressDialog;

    /**
     * Written by takePicture. Null or empty makes handleCaptureRequest skip recognition and report
     * no result.
     */
    private String savedImagePath;

    /** 相机实例，null 表示未打开或已释放 */
    private Camera camera;

    /** 对焦控制器 */
    private FocusController focusController;

    /** 是否正在预览中（用于控制对焦等操作） */
    private boolean previewing = false;

    /** 当前相机朝向：0=后置，1=前置 */
    private int cameraFacing = 0;

    /** 识别模式，传给识别器 */
    private int captureMode = 0;

    /** Camera.Size：当前预览分辨率，用于 {@link #captureFrame()} */
    Camera.Size previewSize;

    /**
     * 最近一帧预览原始 NV21 数据，用于软触发拍照。
     * 启动预览时注册 {@link #onPreviewFrame(byte[], Camera)} 更新。
     */
    private byte[] lastFrame;

    /**
     * 随识别请求一并传给识别器的参数对象
     */
    OcrSettings.SettingsMarker settings = new OcrSettings.SettingsMarker() {
    };

    /**
     *    处理 {@link ResultEntry} 识别结果
     * <p>
     * 结果消息处理：隐藏进度框、恢复预览、根据 {@code Message.what} 回调监听器
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        // Handles one recognition reply. Cleanup always runs first, so the dialog closes and the
        // preview resumes whichever outcome arrives.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Closes the progress dialog and any cancel-confirm dialog still showing above it.
            progressDialog.dismissDialog();

            // Setting previewing here lets focus requests and takePicture work again.
            if (camera != null) {
                previewing = true;
                camera.startPreview();
            }

            // -999 is answered with an empty result string; the entry is not read and nothing is
            // spoken.
            if (msg.what == -999) {
                listener.onResult("");
                return;
            }
            ResultEntry resultEntry = (ResultEntry) msg.obj;
            // Text is spoken here only for an entry that failed and has text. The listener is
            // still called below according to what.
            if (resultEntry != null && !resultEntry.isSuccess() && !Fusion.isEmpty(resultEntry.getText())) {
                Fusion.syncForceTTS(resultEntry.getText());
            }

            // Outcomes: what 1 with an entry calls onResult with its text. Any other non-zero what
            // with an entry calls no listener method. what 0, or a null entry, calls onNoResult.
            // For example, what 2 with a non-null entry reaches no callback.
            if (msg.what != 0 && resultEntry != null) {
                if (msg.what == 1 && listener != null) {
                    listener.onResult(resultEntry.getText());
                }
            } else if (listener != null) {
                listener.onNoResult();
            }
        }
    };

    /**
     * {@link Camera.AutoFocusCallback}：相机触发自动对焦回调。
     * <p>
     * 1 秒后重置 {@link FocusController} 并取消自动对焦
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // After one second the focus controller is reset, so the next trigger can start a new
            // focus.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusController.reset();
                    // The parameter shadows the field. The field is checked because releaseCamera
                    // may have set it to null during the delay.
                    if (CameraController.this.camera != null) {
                        CameraController.this.camera.cancelAutoFocus();
                    }
                }
            }, 1000);
        }
    };

    /**
     * 延迟任务（对焦等）使用的 Handler。
     */
    private final Handler delayHandler = new Handler() {
        // Created without a Looper, so it is bound to the looper of the thread that constructs the
        // controller. It is used only for postDelayed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * @param activity  宿主 Activity
     * @param sceneType 场景字符串资源 ID，如 {@link R.string#photo_scence_desc}
     * @param captureMode 传给识别器的识别模式
     */
    public CameraController(Activity activity, CameraListener listener, int sceneType, int captureMode) {
        this.activity = activity;
        this.sceneType = sceneType;
        this.captureMode = captureMode;
        focusController = FocusController.create(activity);
        this.listener = listener;
        // Registers this controller, so the FocusController's triggers reach onFocusTrigger.
        focusController.addListener(this);
    }

    /**
     * 压缩并缩放图片。
     * <p>
     * <ol>
     * <li>构造解码参数 {@link BitmapFactory.Options}：
     * {@code inPreferredConfig = RGB_565}（2 字节/像素），{@code inSampleSize = 1} 初始时不缩放。</li>
     * <li>以 JPEG（质量 100）压缩进 {@link ByteArrayOutputStream}。</li>
     * <li>循环将质量减半，直到编码后字节 {@code ≤ maxSize × 1024}。</li>
     * <li>解码压缩后的字节；若 bitmap 仍超过上限，则增大 inSampleSize 重新解码（最多到 3）。</li>
     * </ol>
     *
     * @return 缩放后的 Bitmap，调用方负责 {@link Bitmap#recycle()} 释放
     */
    private Bitmap scaleBitmap(Bitmap bm, int maxSize) {
        // These options apply only to the re-decodes with a sample size. The first decode uses
        // default options.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, os);

        byte[] result = null;

        // 循环压缩
        while (os.toByteArray().length > maxSize * 1024) {
            // Quality runs 100, 50, 25, 12, 6, 3, 1. The next halving gives 0, which ends the
            // loop, so the smallest quality tried is 1 and its bytes are kept even if they are
            // still too large.
            quality = quality / 2;
            if (quality <= 0 || quality >= 100) {
                break;
            }
            os.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }

        result = os.toByteArray();

        InputStream inputStream = new ByteArrayInputStream(result);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, null);

        int sampleSize = 1;
        /* 循环解码，调整 inSampleSize 大小缩放 */
        while (bitmap.getByteCount() > maxSize * 1024) {
            options.inSampleSize = ++sampleSize;
            bitmap.recycle();
            bitmap = BitmapFactory.decodeByteArray(result, 0, result.length, options);
            /* inSampleSize 最多到 3 */
            if (sampleSize >= 3) {
                break;
            }
        }

        try {
            inputStream.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    /**
     * 配置相机参数（在 setParameters 之前调用）。
     * 包含：连续自动对焦、图片格式、JPEG 质量、图片尺寸与预览保持一致
     * 以及预览旋转角度（横屏时不设置旋转）。
     */
    private void configureParameters(Camera.Parameters params) {
        // Continuous-picture focus is set only when the device lists it, which leaves other
        // devices on their current mode.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        params.setPictureFormat(ImageFormat.JPEG);
        params.set("jpeg-quality", 90);

        /* 图片分辨率与预览分辨率保持一致 */
        params.setPictureSize(params.getPreviewSize().width, params.getPreviewSize().height);

        // 横屏时不加旋转角
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Indices 0 and 1 give the display orientation for the back and front camera; indices
            // 2 and 3 give the rotation set on the parameters.
            int[] durations = ModelCameraDuration.getPreviewDuration();
            /* 设置预览角度 */
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // Uses the camera field directly, so it must be non-null. configureAndStartPreview
                // checks this before calling.
                camera.setDisplayOrientation(durations[0]);
                params.setRotation(durations[2]);
            } else {
                camera.setDisplayOrientation(durations[1]);
                params.setRotation(durations[3]);
            }
        }
    }

    /**
     * 处理拍照后的识别逻辑。
     * <p>
     * 无图片路径 → 恢复预览，通知无结果。有图 → 显示进度框，提交识别。
     */
    private void handleCaptureRequest() {
        // Reached only from takePicture after its camera check, so camera is non-null here.
        if (TextUtils.isEmpty(savedImagePath)) {
            previewing = true;
            camera.startPreview();
            if (listener != null) {
                listener.onNoResult();
            }
        } else {
            // 显示加载框
            progressDialog = LoadingDialog.showDialog(activity, null, "");
            // Registering this controller means a confirmed cancel restarts the preview through
            // onCancelConfirmed.
            progressDialog.setCancelListener(this);
            // The reply is posted to resultHandler, which dismisses this dialog.
            OcrImageRecognizer.getInstance().startRecognition(savedImagePath, captureMode,
                    sceneType, resultHandler, activity, settings);
        }
    }

    /**
     * {@link FocusController.FocusListener}：
     * <p>
     * 延迟 300 毫秒后触发对焦
     */
    @Override
    public void onFocusTrigger() {
        // Waits 300 ms before asking for focus.
        delayHandler.postDelayed(new Runnable() {

            public void run() {
                // startFocus runs only if no focus is in progress and the request really went out;
                // requestAutoFocus returns false while not previewing.
                if (!focusController.isFocusing() && requestAutoFocus()) {
                    focusController.startFocus();
                }

            }
        }, 300);
    }

    /**
     * 打开相机并初始化预览。
     * <p>
     * 若相机未实例化则创建，随后配置参数并启动预览；打开失败时结束 Activity 并播报错误。
     */
    public void openCamera(final SurfaceView display) {
        // Stored first, because configureAndStartPreview reads its holder.
        surfaceView = display;

        try {
            // An existing camera instance is reused; only a null field opens a new one.
            if (camera == null) {
                camera = Camera.open(cameraFacing);
            }
            configureAndStartPreview();
        } catch (final RuntimeException e1) {
            e1.printStackTrace();
            if (activity != null) {
                activity.finish();
            }

            Fusion.syncForceTTS(display.getContext().getString(R.string.string_camera_open_error));
        }
    }

    /**
     * 调整变焦等级。
     * <p>
     * 步进为最大变焦的 1/10（向上取整），已达最大或最小值时播报提示。
     */
    public void adjustZoom(boolean isIncrease) {
        if (camera == null) {
            return;
        }

        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            Fusion.syncForceTTS(activity.getString(R.string.string_camera_error_1));
            return;
        }

        final int maxZoom = params.getMaxZoom();
        // step is maxZoom divided by 10, rounded up. For example, max 30 gives step 3, max 99
        // gives step 10 and max 5 gives step 1.
        int step = maxZoom / 10;
        if (maxZoom % 10 != 0) {
            step++;
        }

        final int currentZoom = params.getZoom();
        final int zoom;
        if (isIncrease) {
            if (currentZoom == maxZoom) {
                Fusion.syncTTS(activity.getString(R.string.string_camera_error_2));
                return;
            }
            zoom = Math.min(currentZoom + step, maxZoom);
            // The spoken level is zoom divided by step. Example: max 30, step 3, current 27: zoom
            // becomes min(30, 30) = 30 and level 10 is spoken. With max 99, step 10, current 95:
            // zoom is 99 and level 9 is spoken.
            Fusion.syncTTS(activity.getString(R.string.string_camera_error_2_1) + zoom / step
                    + activity.getString(R.string.string_camera_error_2_2));
        } else {
            if (currentZoom == 0) {
                Fusion.syncTTS(activity.getString(R.string.string_camera_error_3));
                return;
            }
            zoom = Math.max(currentZoom - step, 0);
            Fusion.syncTTS(activity.getString(R.string.string_camera_error_3_1) + zoom / step
                    + activity.getString(R.string.string_camera_error_3_2));
        }

        // The level is announced before the value is applied, and a failed setParameters is
        // ignored.
        params.setZoom(zoom);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * {@link CancelListener}：加载框取消确认后，恢复预览。
     */
    @Override
    public void onCancelConfirmed() {
        // Resumes the preview the same way resultHandler does, then tells the listener. The camera
        // is not null-checked here.
        previewing = true;
        camera.startPreview();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * 请求相机自动对焦。
     * <p>
     * 仅在预览运行时生效。{@link Camera#autoFocus(Camera.AutoFocusCallback)} 为异步操作。
     *
     * @return 对焦请求是否成功发出；false 表示相机未在预览或请求失败
     */
    public boolean requestAutoFocus() {
        // Focus is requested only while the previewing flag is set.
        if (!previewing)
            return false;
        try {
            // Any exception from autoFocus is logged and reported as false, so onFocusTrigger does
            // not mark focus as started.
            camera.autoFocus(autoFocusCallback);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 配置参数并启动预览。
     * <p>
     * 属于预览启动流程：{@link Camera#setParameters} → {@link Camera#setPreviewDisplay} →
     * {@link Camera#startPreview()} → {@link Camera#cancelAutoFocus()}，最后重置并启动 {@link FocusController}。
     */
    public void configureAndStartPreview() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // The fields are set on a local copy first; setParameters applies them, and a failure
            // there is only logged.
            configureParameters(parameters);

            try {
                camera.setParameters(parameters);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Read from the configured local parameters. captureFrame uses this size to interpret
            // the NV21 bytes, so it must be the size the preview actually delivers.
            previewSize = parameters.getPreviewSize();
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
                /* 注册预览帧回调，供 takePicture() 取一帧数据 */
                camera.setPreviewCallback(this);
                camera.cancelAutoFocus();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // Set even when setPreviewDisplay threw, so previewing means setup ran, not that
            // frames are arriving.
            previewing = true;
            if (focusController != null) {
                focusController.reset();
                focusController.startListening();
                focusController.enable();
            }
        }
    }

    /**
     * 释放相机资源。
     * <p>
     * 停止预览 → 禁用对焦 → 设 {@code previewing = false} → {@link Camera#release()} → {@code camera = null}
     */
    public void releaseCamera() {
        if (camera != null) {
            // The frame callback is removed before stopping and releasing, so no frame is
            // delivered to a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            focusController.disable();
            previewing = false;

            // 最后释放实例
            camera.release();
            camera = null;
        }
    }

    /**
     * 拍照：软触发，从预览帧取一帧后压缩保存。
     * <p>
     * 1、调用 {@link #captureFrame()} 从预览回调取一帧并压缩缩放；<br/>
     * 2、竖屏时旋转纠正，前置摄像头做镜像；<br/>
     * 3、保存图片后提交识别，见 {@link OcrImageRecognizer}。
     */
    public void takePicture() {
        // Does nothing when not previewing or when no camera is open.
        if (previewing && camera != null) {
            Bitmap frame = captureFrame();
            if (frame == null) {
                // No preview frame yet: nothing to recognise.
                savedImagePath = null;
                handleCaptureRequest();
                return;
            }
            // The photo scene gets a 2 MB limit; every other scene gets 4 MB.
            Bitmap original = scaleBitmap(frame, sceneType == R.string.photo_scence_desc ? 2048 : 4096);
            Bitmap rotated = original;
            Matrix matrix = new Matrix();
            /* 横屏时不加旋转角 */
            if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (original.getWidth() > original.getHeight()) {
                    matrix.setRotate(90, original.getWidth() / 2, original.getHeight() / 2);
                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        matrix.postScale(1, -1);
                    }
                    rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    matrix.postScale(-1, 1);
                    rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                }
            }
            // The source is recycled only when a new bitmap was created, so the bitmap being saved
            // is never recycled early.
            if (rotated != original) {
                original.recycle();
                original = rotated;
            }

            // The bitmap is recycled right after this call, so saveOcrImage must be finished with
            // it when it returns.
            savedImagePath = MediaFileUtil.saveOcrImage(activity, original, "ocr_img");
            original.recycle();

            handleCaptureRequest();
        }
    }

    /**
     * 软触发帧捕获：从 {@link #lastFrame} 提取 NV21 数据并压缩 JPEG 质量 100。
     * <p>
     * 效果：YUV → JPEG → 旋转纠正 → 翻转（前置）。
     *
     * @return 拍摄到的 Bitmap（已旋转纠正），若尚无预览帧或压缩失败则返回 null
     */
    public Bitmap captureFrame() {
        // Reads the field once, so a frame arriving during conversion cannot swap the array in
        // mid-use.
        byte[] data = lastFrame;
        if (data == null) {
            return null;
        }
        Camera.Size previewSize = this.previewSize;
        int frameWidth = previewSize.width;
        int frameHeight = previewSize.height;
        /* 一帧 YUV 数据，宽高就是预览尺寸 */
        YuvImage image = new YuvImage(data, ImageFormat.NV21, frameWidth, frameHeight, null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        if (!image.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 100, bos)) {
            return null;
        }
        byte[] jpegBytes = bos.toByteArray();
        Bitmap original = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        Matrix matrix = new Matrix();
        // The 90-degree rotation is applied whatever the screen orientation. For the front camera
        // a vertical flip follows the rotation.
        matrix.setRotate(90, original.getWidth() / 2, original.getHeight() / 2);
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(1, -1);
        }
        Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                original.getHeight(), matrix, true);
        // The decoded intermediate is recycled; the caller receives only the rotated copy.
        original.recycle();
        return rotated;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * 前后摄像头切换。
     * <p>
     * 释放当前实例 → 切换 facing → 拿相机实例 → configureAndStartPreview → 播报切换结果。
     */
    public void switchCamera() {
        // The old instance is released first, because the other camera cannot be opened while it
        // is held.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        try {
            // 0 and 1 match CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
            cameraFacing = (cameraFacing == 0) ? 1 : 0;
            camera = Camera.open(cameraFacing);
            configureAndStartPreview();
            if (focusController != null) {
                focusController.reset();
                focusController.startListening();
                focusController.enable();
            }
            Fusion.syncTTS(cameraFacing == 0 ? activity.getString(R.string.string_camera_error_7)
                    : activity.getString(R.string.string_camera_error_8));
        } catch (Exception e) {
            // Any failure in opening or configuring is only spoken; cameraFacing keeps its new
            // value and camera may stay null.
            Fusion.syncForceTTS(activity.getString(R.string.string_camera_error_9));
        }
    }

    /**
     * 闪光灯切换。
     * <p>
     * 开启优先使用 {@code FLASH_MODE_TORCH}（常亮），若不支持则 {@code FLASH_MODE_ON};
     * 关闭则设置 {@code FLASH_MODE_OFF}。
     */
    public void toggleFlash() {
        // A null list of flash modes is treated as no flash, and string_camera_error_4 is spoken.
        if (camera != null && camera.getParameters() != null
                && camera.getParameters().getSupportedFlashModes() != null) {
            Camera.Parameters params = camera.getParameters();
            String currentFlash = camera.getParameters().getFlashMode();
            List<String> availableFlass = camera.getParameters().getSupportedFlashModes();

            // From off, torch is preferred over on. If neither is supported the method returns
            // without speaking.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(currentFlash)) {
                if (availableFlass.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    /* 常亮模式 */
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (availableFlass.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    return;
                }
                try {
                    camera.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Fusion.syncForceTTS(activity.getString(R.string.string_camera_error_5));
            } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(currentFlash)
                    || Camera.Parameters.FLASH_MODE_ON.equals(currentFlash)) {
                if (availableFlass.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    try {
                        camera.setParameters(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Spoken even when setParameters threw.
                    Fusion.syncForceTTS(activity.getString(R.string.string_camera_error_6));
                }
            }
        } else {
            Fusion.syncForceTTS(activity.getString(R.string.string_camera_error_4));
        }
    }

    /**
     * {@link Camera.PreviewCallback}：预览帧回调。
     * <p>
     * 每次预览输出一帧数据都会调用此方法，将最新一帧保存到
     * 成员 {@link #lastFrame}，供 {@link #captureFrame()} 软触发拍照使用。
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Only a reference is kept and the newest frame wins. The field is not cleared on release,
        // so the last frame stays set.
        lastFrame = bytes;
    }

    /**
     * 识别结果回调接口：供上层更新 UI。
     */
    public interface CameraListener {
        /** 未识别到结果。*/
        void onNoResult();

        /** 返回识别文本。*/
        void onResult(String result);

        /** 用户取消识别。*/
        void onCancel();

    }
}
