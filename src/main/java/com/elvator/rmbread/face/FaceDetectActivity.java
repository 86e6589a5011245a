/*
 * Camera screen that detects faces, takes photos or records video, and speaks the results.
 * Gestures and keys call private actions that drive the shared CameraRecorder instance. uiHandler
 * runs three timed jobs on the main thread: message 0 carries faces from FaceDetectionHandler,
 * message 1 is a self-rescheduling no-face reminder, and message 2 refreshes the recording clock.
 * Announcements are throttled through lastTouchTime, and are silenced by tipsEnabled while a
 * confirm dialog is open and by speaking while the menu tips are read. onPause stops detection and
 * releases the camera; onResume re-arms the surface callback and the reminder.
 */
package com.elvator.rmbread.face;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import speech.remote.SpeakService;

import com.alibaba.fastjson.JSON;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.CommonUtils;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.rmbread.face.util.DisplayUtil;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.DeviceUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.entity.PhotoInfo;
import com.elvator.rmbread.ocr.entity.VideoInfo;
import com.elvator.rmbread.video.IjkPlayerActivity;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.IAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：人脸检测，拍照，录像
 */
public class FaceDetectActivity extends TouchFormActivity implements CompleteCallback {
    /** 摄像头预览 */
    private CameraSurfaceView cameraView;

    /** 人脸显示 */
    private FaceView faceView;

    /** 人脸结果 */
    private Camera.Face[] detectedFaces;

    /** TTS */
    private SpeakService speakService = null;

    private TextView faceTextView;
    private TextView recordTimeView;

    /**
     * Once bound, the remote TTS interface is handed to SpeakServiceManager, which the rest of the
     * class speaks through, and the menu tips are read aloud. On disconnect the manager is given
     * null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            speakService = SpeakService.Stub.asInterface(service);
            SpeakServiceManager.getInstance().connectService(speakService, FaceDetectActivity.this, serviceConnection);
            updateMenuTips(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            speakService = null;
            SpeakServiceManager.getInstance().connectService(speakService, FaceDetectActivity.this, serviceConnection);
        }

    };

    // 用户最后操作时间，记录操作时间，在无人脸的情况下，防止过于频繁播报
    private long lastTouchTime = 0L;

    /**
     * Cleared while a confirm dialog is open, so face and no-face announcements stay silent until
     * the user answers.
     */
    private boolean tipsEnabled = true;
    /**
     * True while the menu tips are read through speakWithResultListener. Both announcement paths
     * in uiHandler skip while it is set.
     */
    private boolean speaking = false;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 从FaceDetectionHandler传过来face
                    // The result is stored even when empty, so the no-face timer and
                    // announceFaceSize always see the latest detection.
                    detectedFaces = (Camera.Face[]) msg.obj;
                    faceView.setFaces(detectedFaces);
                    if (detectedFaces == null || detectedFaces.length == 0 || speaking) {
                        break;
                    }
                    // 录制视频中不播报// 拍照时停止播报
                    if (!CameraRecorder.getInstance().isRecording() || CameraRecorder.getInstance().isPaused()) {
                        // 检测到人脸，距离上一次操作超过五秒，则播报
                        if (System.currentTimeMillis() - lastTouchTime > 5 * 1000 && tipsEnabled) {
                            // Resetting the timestamp holds off the next announcement for at least
                            // five seconds. Key presses and most gestures reset it too.
                            lastTouchTime = System.currentTimeMillis();
                            announceFaces(detectedFaces);
                        }
                    }
                    break;

                case 1:// 定时检测是否有人脸
                    // Once detection is off, the reminder loop ends here. It is started again only
                    // by onResume or by closing the photo viewer.
                    if (!faceDetectEnabled) {
                        uiHandler.removeMessages(1);
                        return;
                    }

                    // The no-face reminder is spoken only when nothing else is being read, no
                    // unpaused recording is running and the last face result was empty.
                    if (!speaking && (!CameraRecorder.getInstance().isRecording() || CameraRecorder.getInstance().isPaused())
                            && (detectedFaces == null || detectedFaces.length == 0)) {
                        if (System.currentTimeMillis() - lastTouchTime > 5 * 1000 && tipsEnabled) {
                            lastTouchTime = System.currentTimeMillis();// 播报更新刷新时间
                            SpeakServiceManager.getInstance().speak(getString(R.string.string_face_no_face));
                        }
                    }
                    // Reschedules itself, so the check repeats every five seconds until onPause,
                    // opening the photo viewer or disabled detection removes it.
                    uiHandler.sendEmptyMessageDelayed(1, 5 * 1000);

                    break;
                case 2:// 录像中更新时间
                    // Repeats once a second while recording; after recording stops, one last run
                    // hides the clock and the loop ends.
                    if (CameraRecorder.getInstance().isRecording()) {
                        recordTimeView.setVisibility(View.VISIBLE);
                        long recordingTime = CameraRecorder.getInstance().getElapsedTime();
                        // The elapsed value is treated as milliseconds: 3,725,000 gives hour 1, a
                        // remainder of 125,000, minute 2 and seconds 5, so the text ends in 1:2:5.
                        int totalSeconds = (int) recordingTime;
                        int hour = totalSeconds / 3600000;
                        int totalMinutes = totalSeconds - hour * 3600000;
                        int minute = totalMinutes / 60000;
                        int seconds = (totalMinutes - minute * 60000) / 1000;

                        StringBuilder timeTextBuilder = new StringBuilder();
                        timeTextBuilder.append(CameraRecorder.getInstance().isPaused() ?
                                getString(R.string.string_face_stop_video) : getString(R.string.string_face_video_with_ing));
                        if (hour > 0) {
                            timeTextBuilder.append(hour).append(":");
                        }
                        timeTextBuilder.append(minute).append(":").append(seconds);

                        recordTimeView.setText(timeTextBuilder.toString());
                        uiHandler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        recordTimeView.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Created on the first start of detection and cleared by stopFaceDetection2, so each restart
     * registers a fresh listener with the camera.
     */
    private FaceDetectionHandler faceListener = null;

    /** 人脸检测是否开启（是否支持检测，是否点触OFF，是否人脸检测中） */
    private boolean faceDetectEnabled = true;

    /**
     * Set in onPause so the next onResume re-adds the surface callback that onPause removed. The
     * first resume skips this because the CameraSurfaceView constructor already registered itself.
     */
    private boolean paused = false;

    // 是否视频模式
    private boolean videoMode = false;

    /** 播报人脸信息 */
    @SuppressLint("NewApi")
    private void announceFaces(Camera.Face[] detectedFaces) {
        if (detectedFaces == null || detectedFaces.length == 0) {
            return;
        }
        // 如果包含1个人脸以上，只播报人数
        if (detectedFaces.length > 1) {
            // With two or more faces only the count is spoken, for example 3 followed by the
            // face-count text.
            SpeakServiceManager.getInstance().speak(detectedFaces.length + getString(R.string.string_face_faces_number));
            return;
        }

        // Face rects are in the camera driver's coordinates, -1000..1000 on both axes.
        int screenWidth = 2000;
        int screenHeight = 2000;
        int coefficient = 2;
        // 中等
        int middle = 3;
        Rect rect = detectedFaces[0].rect;
        int width = Math.abs(rect.left - rect.right); // 矩形的宽
        int height = Math.abs(rect.top - rect.bottom); // 矩形的高
        // 播报人脸大小
        long square = width * height;
        long squareScreen = screenWidth * screenHeight;
        // 只播报单人脸
        StringBuffer buffer = new StringBuffer();
        // Area bands against the 2000 x 2000 = 4,000,000 coordinate square: above 2,000,000 (and
        // below the full area) is big, above 1,333,333 is middle, anything else is small. A face
        // from -600 to 600 on both axes has area 1200*1200 = 1,440,000, so it is middle.
        if (square > squareScreen / coefficient && square < squareScreen)
            buffer.append(getString(R.string.string_face_big));
        else if (square > squareScreen / middle) {
            buffer.append(getString(R.string.string_face_middle));
        } else {
            buffer.append(getString(R.string.string_face_small));
        }

        // 横纵坐标和，处于中轴还是边缘
        int faceXY = Math.abs(rect.left + rect.right);
        int faceYX = Math.abs(rect.top + rect.bottom);
        // 左右中，上下中
        int wLeftRight = screenWidth / 4;
        int hUpDown = screenHeight / 4;
        // 摄像头背向或者正向
        int cameraMode = CameraRecorder.getInstance().getCameraFacing();
        boolean frontCamera = cameraMode != Camera.CameraInfo.CAMERA_FACING_BACK;

        StringBuffer leftRight = new StringBuffer();
        String model = Build.MODEL;

        // 预览坐标系相对屏幕旋转，纵向坐标决定左右
        if (faceYX <= wLeftRight) {
            leftRight.append(getString(R.string.string_face_in));
        } else {
            boolean isLeft;
            // Off-centre, the side comes from which vertical edge lies further from zero: a
            // farther bottom means left and a farther top means right. The mapping is inverted
            // only for the front camera on devices where isDmDevice is true.
            if (Math.abs(rect.top) < Math.abs(rect.bottom)) {
                isLeft = !DeviceUtil.isDmDevice() || !frontCamera;
            } else {
                isLeft = DeviceUtil.isDmDevice() && frontCamera;
            }

            if (isLeft) {
                leftRight.append(getString(R.string.string_face_left)); // 左
            } else {
                leftRight.append(getString(R.string.string_face_right)); // 右
            }

        }

        if (faceXY <= hUpDown) {
            leftRight.append(getString(R.string.string_face_bian)); // 边
        } else {
            boolean isDown;
            // A farther right edge means down and a farther left edge means up. This mapping is
            // inverted only for the front camera on devices where isDmDevice is false.
            if (Math.abs(rect.right) > Math.abs(rect.left)) {
                isDown = !frontCamera || DeviceUtil.isDmDevice();
            } else {
                isDown = frontCamera && !DeviceUtil.isDmDevice();
            }

            if (isDown) {
                leftRight.append(getString(R.string.string_face_down)); // 下
            } else {
                leftRight.append(getString(R.string.string_face_up)); // 上
            }
        }

        // 处于中间位置
        if ((getString(R.string.string_face_in) + getString(R.string.string_face_bian)).equals(leftRight.toString())) {
            // When both axes are central, the two words are replaced by the single middle phrase.
            leftRight = new StringBuffer();
            leftRight.append(getString(R.string.string_face_middle_1));
        }

        // The spoken sentence is the size word, the string_face_with joiner, then the position
        // words.
        StringBuilder sbuilder = new StringBuilder(buffer.toString());
        sbuilder.append(getString(R.string.string_face_with)).append(leftRight);
        SpeakServiceManager.getInstance().speak(sbuilder.toString());
    }

    /** 设置交互回调 */
    private void setupSurfaceCallback() {
        // Re-registers the view as its own surface callback after onPause removed it, so the next
        // surfaceCreated reopens the camera and restarts the preview.
        SurfaceHolder surfaceHolder = cameraView.getHolder();
        surfaceHolder.setKeepScreenOn(true);

        cameraView.setFocusable(true);
        cameraView.setBackgroundColor(40);
        surfaceHolder.addCallback(cameraView);
    }


    // 是否需要静音,全局配置
    private void muteBeep() {
        // 是否静音
        boolean isMuteSound = FacePrefs.isPictureSound(this);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The system stream is muted for one second only when isPictureSound returns false and the
        // stream is not already muted. The delayed unmute therefore never clears a mute the user
        // set.
        boolean isMute = audioManager.isStreamMute(AudioManager.STREAM_SYSTEM);
        // 音量开启
        if (!isMuteSound && !isMute) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            // 延时取消静音
            uiHandler.postDelayed(() -> audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false), 1000);
        }
    }

    private void updateMenuTips(boolean speak) {
        // CommonUtils.isSpecialDevice picks one of two tip sets, and videoMode picks the photo or
        // video text within that set.
        String tips = getString(CommonUtils.isSpecialDevice() ?
                (!videoMode ? R.string.string_face_photo_menu_tips : R.string.string_face_video_menu_tips) :
                (!videoMode ? R.string.string_face_photo_menu_tips_1 : R.string.string_face_video_menu_tips_1));
         faceTextView.setText(tips);
        if (speak) {
            // With spoken prompts on, the full tips are read and speaking blocks announcements
            // until the result callback clears it. Otherwise only a short start phrase is spoken.
            if (FacePrefs.isSpeakPrompt(this)) {
                speaking = true;
                SpeakServiceManager.getInstance().speakWithResultListener(0, tips, (taskId, result) -> speaking = false);
            } else {
                SpeakServiceManager.getInstance().speak(getString(videoMode ? R.string.string_face_begin_video : R.string.string_face_begin_photo));
            }
        }
    }

    // 设置当前图片说明
    @SuppressLint("NewApi")
    private void announceFaceSize() {
        // An empty face info is stored when no face is detected.
        String faceInfo = "";
        // Uses the same area bands as announceFaces, but stores the size word with the capture
        // through setFaceInfo instead of speaking it. With several faces, the count text is
        // stored.
        if (detectedFaces != null && detectedFaces.length != 0) {
            if (detectedFaces.length > 1) {
                faceInfo = detectedFaces.length + getString(R.string.string_face_faces_number);
            } else {
                int screenWidth = 2000; // camera driver coordinates, as the face rect
                int screenHeight = 2000;
                int coefficient = 2; // 用于计算
                int middle = 3;// 中等
                Rect rect = detectedFaces[0].rect;
                int width = Math.abs(rect.left - rect.right); // 矩形的宽
                int height = Math.abs(rect.top - rect.bottom); // 矩形的高
                long squareFace = width * height;
                long squareScreen = screenWidth * screenHeight;
                StringBuffer buffer = new StringBuffer();
                if (squareFace > squareScreen / coefficient && squareFace < squareScreen)
                    buffer.append(getString(R.string.string_face_big));
                else if (squareFace > squareScreen / middle) {
                    buffer.append(getString(R.string.string_face_middle));
                } else {
                    buffer.append(getString(R.string.string_face_small));
                }

                faceInfo = buffer.toString();
            }
        }


        CameraRecorder.getInstance().setFaceInfo(faceInfo);
    }
    // 取消录像[录制中], 闪灯开关
    private void stopRecording() {
        //取消录制
        if (videoMode && CameraRecorder.getInstance().isRecording()) {
            // Recording is paused before the dialog opens. If the user declines, the callback only
            // restores tipsEnabled.
            CameraRecorder.getInstance().pauseVideo();
            //取消录像
            tipsEnabled = false;
            ConfirmDialog.open(FaceDetectActivity.this, getString(R.string.string_face_cancel_tips), (confirmed) -> {
                if (confirmed) {
                    CameraRecorder.getInstance().stopRecording(true);
                }
                tipsEnabled = true;
            });
            return;
        }

        // Outside an active video recording, this action toggles the flash instead.
        CameraRecorder.getInstance().toggleFlash();
    }
    // 退出人脸检测
    private void confirmExit() {
        //退出设置
        if (videoMode && CameraRecorder.getInstance().isRecording()) {
            CameraRecorder.getInstance().pauseVideo();
            tipsEnabled = false;
            // Confirming stops the recording with true, as the cancel action does, and then leaves
            // through onBackPressed.
            ConfirmDialog.open(FaceDetectActivity.this, getString(R.string.string_face_exist_tips), getString(R.string.string_face_exit), (confirmed) -> {
                if (confirmed) {
                    CameraRecorder.getInstance().stopRecording(true);
                    FaceDetectActivity.this.onBackPressed();
                }
                tipsEnabled = true;
            });

            return;
        }
        this.onBackPressed();
    }

    // 进入设置
    private void openSettings() {
        if (videoMode && CameraRecorder.getInstance().isRecording()) {
            CameraRecorder.getInstance().pauseVideo();

            tipsEnabled = false;
            ConfirmDialog.open(FaceDetectActivity.this, getString(R.string.string_face_finish_video_tips), (confirmed) -> {
                if (confirmed) {
                    // Unlike the cancel and exit paths, this passes false to stopRecording. The
                    // settings screen is not opened in this case, so the user has to trigger it
                    // again.
                    CameraRecorder.getInstance().stopRecording(false);
                }
                tipsEnabled = true;
            });

            return;
        }

        Intent intent = new Intent(FaceDetectActivity.this, FaceSettingActivity.class);
        // Request code 1 is matched in onActivityResult, which reloads the photo/video mode from
        // the preferences.
        startActivityForResult(intent, 1);
    }

    // 拍照[录像]
    private void capture() {
        // Runs before the capture so the one-second system mute covers it.
        muteBeep();

        if (videoMode) {
            CameraRecorder.getInstance().toggleVideo(cameraView.getSurfaceHolder());
            // Sent after toggleVideo: after 1 second when a recording is now running, otherwise
            // after 3 seconds, when the handler only hides the clock.
            uiHandler.sendEmptyMessageDelayed(2, CameraRecorder.getInstance().isRecording() ? 1000 : 3000);
        } else {
            resetPreview();
        }
    }

    /** 调整以预览比例一致 */
    private void fitCameraView() {
        // Starts the preview view at full screen. CameraSurfaceView resizes it to the preview
        // ratio once its surface changes.
        ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
        Point screenMetrics = DisplayUtil.getScreenSize(this);
        int screenWidth = screenMetrics.x;
        int screenHeight = screenMetrics.y;

        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        cameraView.setLayoutParams(layoutParams);
    }

    // 图片相册
    private void openGallery() {
        // The gallery is blocked while a recording exists, even a paused one.
        if (CameraRecorder.getInstance().isRecording()) return;

        AsyncTaskDialog.open(this, null, new StringBuilder().append(getString(R.string.string_face_get)).append(getString(videoMode ? R.string.string_face_video : R.string.string_face_photo)).toString(), new IAsyncTask() {
            private PhotoInfo firstPhoto;
            private VideoInfo firstVideo;
            private List<PhotoInfo> photos = new ArrayList<>();
            private List<VideoInfo> videos = new ArrayList<>();

            @Override
            public Integer doInBackground(AsyncTaskDialog dlg) {
                // Lists only media whose file path contains the face photo directory, newest
                // first: JPEG images or MP4 videos depending on the mode.
                String path = MediaFileUtil.getFacePhotoDir();
                ContentResolver contentResolver = getContentResolver();
                if (videoMode) {
                    Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Video.Media.MIME_TYPE + "=? and _data like ?",
                            new String[]{"video/mp4", "%" + path + "%"}, MediaStore.Video.Media.DATE_ADDED + " desc");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Video metadata is read back from the DESCRIPTION column as
                            // fastjson-encoded VideoInfo. Rows without it are skipped, and so are
                            // entries whose file no longer exists.
                            String desc = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION));
                            if (Fusion.isEmpty(desc)) {
                                continue;
                            }

                            VideoInfo videoInfo = JSON.parseObject(desc, VideoInfo.class);
                            if (videoInfo.isExists()) {
                                if (firstVideo == null) {
                                    firstVideo = videoInfo;
                                }
                                videos.add(videoInfo);
                            }
                        }
                        cursor.close();
                    }
                } else {
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? and _data like ?",
                            new String[]{"image/jpeg", "%" + path + "%"}, MediaStore.Images.Media.DATE_ADDED + " desc");
                    if (cursor != null) {
                        PhotoInfo photoInfo;
                        while (cursor.moveToNext()) {
                            // A photo is kept only when readPhotoInfo returns an entry and
                            // isExists is true.
                            photoInfo = MediaFileUtil.readPhotoInfo(cursor);
                            if (photoInfo != null && photoInfo.isExists()) {
                                if (firstPhoto == null) {
                                    firstPhoto = photoInfo;
                                }
                                photos.add(photoInfo);
                            }
                        }
                        cursor.close();
                    }
                }
                // Returns -1 when nothing usable was found and 200 otherwise. firstVideo can only
                // be set in video mode and firstPhoto only in photo mode.
                return firstVideo == null && firstPhoto == null ? -1 : 200;
            }

            @Override
            public boolean onSuccess() {
                if (firstVideo != null) {
                    MinePhotosActivity.playVideoList(FaceDetectActivity.this, videos, firstVideo);
                } else {
                    // Face detection and the no-face reminder stop while the viewer is open and
                    // are restarted in onClosed. Because firstPhoto is the first element added,
                    // the viewer opens at index 0.
                    stopFaceDetection2();
                    uiHandler.removeMessages(1);
                    PhotoViewDialog.open2(FaceDetectActivity.this, photos.indexOf(firstPhoto), photos, new PhotoViewDialog.OnPhotoActionListener() {
                        @Override
                        public void onClosed() {
                            startFaceDetection2();
                            uiHandler.sendEmptyMessageDelayed(1, 5 * 1000);
                            Fusion.syncTTS(getString(videoMode ? R.string.string_face_video_menu : R.string.string_face_photo_menu));
                        }

                        @Override
                        public void onPhotoDeleted(PhotoInfo photoInfo) {
                            // Keeps the list passed to the viewer in step with deletions made
                            // inside it.
                            photos.remove(photoInfo);
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean onFail(int returnCode) {
                Fusion.syncTTS(getString(R.string.string_face_not) + getString(videoMode ? R.string.string_face_video : R.string.string_face_photo));
                return true;
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    // 检测人脸
    @SuppressLint("NewApi")
    private void startFaceDetection2() {
        // Skips when the preference has detection off, or when an earlier run switched it off
        // because the camera cannot detect faces.
        if (!faceDetectEnabled) {
            return;
        }

        Camera.Parameters parameters = CameraRecorder.getInstance().getParameters();
        if (parameters == null) {
            return;
        }

        // A maximum of 0 means the camera cannot detect faces.
        int maxNumDetectedFaces = parameters.getMaxNumDetectedFaces();
        if (maxNumDetectedFaces > 0) {
            if (faceView != null) {
                faceView.clearFaces();
                faceView.setVisibility(View.VISIBLE);
            }

            if (faceListener == null) {
                faceListener = new FaceDetectionHandler(this, uiHandler);
                CameraRecorder.getInstance().getCamera().setFaceDetectionListener(faceListener);
            }

            // Any exception from the camera is printed and ignored, so the screen keeps working
            // without detection.
            try {
                CameraRecorder.getInstance().getCamera().startFaceDetection();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 关闭人脸
            if (faceDetectEnabled) {
                // Without support, detection is also switched off in the stored preference, so
                // later resumes keep it off, and the user is told only once.
                FacePrefs.setFaceDetectOpen(this, false);
                faceDetectEnabled = false;

                SpeakServiceManager.getInstance().speakAsync(getString(R.string.string_face_not_in_face_detect));
            }
        }
    }

    // 停止检测
    @SuppressLint("NewApi")
    private void stopFaceDetection2() {
        // Faces are cleared before the parameter check, so no stale result is announced or stored
        // even when no parameters are available.
        detectedFaces = null;

        Camera.Parameters parameters = CameraRecorder.getInstance().getParameters();
        if (parameters == null) {
            return;
        }

        int maxNumDetectedFaces = parameters.getMaxNumDetectedFaces();
        if (maxNumDetectedFaces > 0) {
            // Clearing faceListener makes the next start register a new listener.
            faceListener = null;
            CameraRecorder.getInstance().getCamera().setFaceDetectionListener(null);
            CameraRecorder.getInstance().getCamera().stopFaceDetection();
            faceView.clearFaces();
        }
    }

    private void switchCamera() {
        // While recording, this action plays back the paused recording's temp file instead of
        // switching; when the recording is not paused it does nothing.
        if (CameraRecorder.getInstance().isRecording()) {
            // 暂停时播放已录制的视频
            if (CameraRecorder.getInstance().isPaused()) {
                File tempFile = CameraRecorder.getInstance().getTempFile();
                if (tempFile != null) {
                    IjkPlayerActivity.startVideo(FaceDetectActivity.this, tempFile.getAbsolutePath(), getString(R.string.string_face_video_2));
                }
            }
        } else {
            // Switching needs the camera closed: detection stops, the camera is released, the
            // other facing is set and the camera reopens on the existing surface. (0 + 1) % 2 = 1
            // and (1 + 1) % 2 = 0 flip between the back and front constants.
            stopFaceDetection2();

            // Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT
            int cameraMode = (CameraRecorder.getInstance().getCameraFacing() + 1) % 2;

            CameraRecorder.getInstance().releaseCamera();
            CameraRecorder.getInstance().setCameraFacing(cameraMode);
            CameraRecorder.getInstance().openCamera(null);

            CameraRecorder.getInstance().startPreview(cameraView.getSurfaceHolder(), this);

            Fusion.syncForceTTS(CameraRecorder.getInstance().getCameraFacingName());
        }
    }


    // 切换拍照 / 录像 模式
    private void toggleVideoMode() {
        if (videoMode) {
            // Leaving video mode is refused while recording; entering it is always allowed.
            if (CameraRecorder.getInstance().isRecording()) {
                SpeakServiceManager.getInstance().speak(getString(R.string.string_face_video_ing));
                return;
            }
            videoMode = false;
        } else {
            videoMode = true;
        }

        // The mode is persisted so that onCreate and onActivityResult can read it back.
        FacePrefs.setVideoRecordMode(this, videoMode);
        SpeakServiceManager.getInstance().speak(getString(videoMode ? R.string.string_face_video_mode : R.string.string_face_photo_mode));
        updateMenuTips(false);
    }

    // 拍照
    private void resetPreview() {
        if (faceDetectEnabled) {
            announceFaceSize();
        } else {
            CameraRecorder.getInstance().setFaceInfo(null);
        }

        // The face info is set before capture, from the detected face size or null when detection is
        // off.
        CameraRecorder.getInstance().takePicture();

    }

    // 重新检测人脸
    @Override
    public void complete() {
        // Called through the completion listener registered with setCompletionListener in
        // onCreate.
        startFaceDetection2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (1 == requestCode) {
            boolean isVideoRecord = FacePrefs.isVideoRecordMode(this);
            // The menu tips are refreshed silently, and only when the mode actually changed.
            if (isVideoRecord != videoMode) {
                videoMode = isVideoRecord;
                updateMenuTips(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_face);

        // The mode is restored from the preferences before the tips are built from it.
        videoMode = FacePrefs.isVideoRecordMode(this);

        cameraView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        faceView = (FaceView) findViewById(R.id.face_view);
        faceTextView = (TextView) findViewById(R.id.face_textview);
        recordTimeView = (TextView) findViewById(R.id.tv_video_recorder);

        GestureHelper helper = new GestureHelper(this, cameraView);
        helper.setEnabled(false);

        // Each gesture code maps to one action. All of them except the mode and gallery ones also
        // reset lastTouchTime, which holds off spoken announcements.
        helper.addGestureListener(20, (v, extra) -> {
            lastTouchTime = System.currentTimeMillis();
            capture();
        });

        helper.addGestureListener(1, (v, extra) -> {
            lastTouchTime = System.currentTimeMillis();
            switchCamera();
        });
        helper.addGestureListener(2, (v, extra) -> {
            lastTouchTime = System.currentTimeMillis();
            stopRecording();
        });
        helper.addGestureListener(4, (v, extra) -> {
            lastTouchTime = System.currentTimeMillis();
            openSettings();
        });
        helper.addGestureListener(3, (v, extra) -> {
            lastTouchTime = System.currentTimeMillis();
            confirmExit();
        });

        // 切换拍照/录像模式
        helper.addGestureListener(-11, (v, extra) -> toggleVideoMode());
        helper.addGestureListener(-10, (v, extra) -> toggleVideoMode());

        // 打开相册
        helper.addGestureListener(-8, (v, extra) -> openGallery());
        // The location prompt is spoken only when the address preference is on and GPS is off.
        if (!DeviceUtil.isGpsEnabled(this)) {
            if (FacePrefs.isAddressOpen(this)) {
                SpeakServiceManager.getInstance().speakAsync(getString(R.string.string_face_open_location));
            }
        }

        updateMenuTips(true);
        // Runs before the surface exists, giving the full-screen size that CameraSurfaceView later
        // adjusts.
        fitCameraView();

        CameraRecorder.getInstance().setCompletionListener(this);

        // The speech service is bound only when SpeakServiceManager has none yet;
        // serviceConnection then registers it.
        if (SpeakServiceManager.getInstance().getService() == null) {
            Intent startIntent = new Intent();
            startIntent.setAction("com.elvator.phoneapp.SpeakServiceForApp");
            startIntent.setPackage("com.elvator.phoneapp");
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CameraRecorder is a shared instance, so the facing is reset for the next camera screen
        // and any recording still running is stopped.
        CameraRecorder.getInstance().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK); // 重置后面摄像头
        CameraRecorder.getInstance().stopRecording(true); // 停止录制
        
        // Unbinds only when this activity's own connection received the service.
        if (speakService != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, handled or not, postpones announcements by resetting lastTouchTime.
        lastTouchTime = System.currentTimeMillis();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                capture();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                toggleVideoMode();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                openSettings();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN: // 录像过程中暂停
                stopRecording();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                switchCamera();
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys zoom instead of changing the volume.
                CameraRecorder.getInstance().adjustZoom(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CameraRecorder.getInstance().adjustZoom(false);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        // Detection and the reminder stop before the camera is released. Removing the callback
        // means surface events no longer open or release the camera until onResume re-adds it.
        stopFaceDetection2();
        uiHandler.removeMessages(1);
        CameraRecorder.getInstance().releaseCamera();
        cameraView.getHolder().removeCallback(cameraView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        lastTouchTime = System.currentTimeMillis();
        // Re-read on each resume, since startFaceDetection2 may have switched the preference off.
        faceDetectEnabled = FacePrefs.isFaceDetectOpen(this);

        if (paused) {
            setupSurfaceCallback();
            SpeakServiceManager.getInstance().speak(getString(videoMode ? R.string.string_face_video_menu_1 : R.string.string_face_photo_menu_1));
        }

        // The first no-face reminder check runs 10 seconds after resuming.
        uiHandler.sendEmptyMessageDelayed(1, 10 * 1000);
    }
}
