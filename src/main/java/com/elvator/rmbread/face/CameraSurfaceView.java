/*
 * Hosts the camera preview and ties the camera's lifetime to the surface through the shared
 * CameraRecorder instance: the camera is opened and previewed when the surface is created and
 * released when it is destroyed. When the surface changes, the view resizes itself to match the
 * preview's aspect ratio.
 */
package com.elvator.rmbread.face;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elvator.rmbread.face.util.DisplayUtil;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	Context context;
	SurfaceHolder holder;
	
	public CameraSurfaceView(Context context, AttributeSet attributeSet) {
		super(context,attributeSet);
		this.context=context;
		holder=getHolder();
		setFocusable(true);
		setBackgroundColor(40);
		holder.setFormat(-2);// PixelFormat.TRANSPARENT 这个参数表示透明
		holder.setKeepScreenOn(true);// 保持屏幕长亮
		holder.addCallback(this);
	}

	public SurfaceHolder getSurfaceHolder(){
		return holder;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int hight) {
		adjustToPreviewRatio();
	}

	/**
	 * 调整使用比例和预览尺寸一致
	 */
	private void adjustToPreviewRatio() {
		// Width stays at screen width and height follows the ratio. A 1920x1080 preview passes
		// 1920*9 == 1080*16, so on a 1080-wide screen the height becomes 1080*16/9 = 1920. A
		// 640x480 preview passes 640*3 == 480*4, so a 720-wide screen gets 960. Any other ratio
		// leaves the layout size as it was, and with no parameters the view fills the screen.
		Camera.Parameters parameters = CameraRecorder.getInstance().getParameters();
		Camera.Size previewSize = parameters == null ? null : parameters.getPreviewSize() ;
		Point screenMetrics = DisplayUtil.getScreenSize(context);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if(previewSize != null) {
			int previewWidth = previewSize.width;
			int previewHeight = previewSize.height;
			if(previewWidth * 9 == previewHeight * 16) {
				layoutParams.width = screenMetrics.x;
				layoutParams.height = screenMetrics.x * 16 / 9;
			}else if(previewWidth * 3 == previewHeight * 4) {
				layoutParams.width = screenMetrics.x;
				layoutParams.height = screenMetrics.x * 4 / 3;
			}
		}else {
			layoutParams.width = screenMetrics.x;
			layoutParams.height = screenMetrics.y;
		}
		setLayoutParams(layoutParams);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CameraRecorder.getInstance().openCamera(null);
		CameraRecorder.getInstance().startPreview(this.holder, context);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraRecorder.getInstance().releaseCamera();
	}
}
