/*
 * Draws a marker drawable over each detected camera face on top of the view's image. Face
 * rectangles arrive in the camera's coordinate space and are mapped to view pixels through a
 * matrix from DeviceUtil, using the current facing of the shared CameraRecorder.
 */
package com.elvator.rmbread.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvator.rmbread.face.util.DeviceUtil;
import com.elvator.rmbread.kc.R;

public class FaceView extends ImageView {

	private Paint paint;
	private RectF faceRect = new RectF();
	private Camera.Face[] faces;
	private Matrix matrix = new Matrix();
	private Drawable faceDrawable = null;
	
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		faceDrawable = getResources().getDrawable(R.drawable.ic_face_find_2);
	}

	@SuppressWarnings("deprecation")
	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int color = Color.rgb(98, 212, 68);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
		paint.setAlpha(180);
	}

	public void clearFaces(){
		faces = null;
		invalidate();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		// With no faces it returns before super.onDraw, so the view's own image is drawn only
		// while faces are set.
		if(faces == null || faces.length < 1){
			return;
		}
        boolean mirror = CameraRecorder.getInstance().getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // On devices for which DeviceUtil.isDmDevice is true, the front camera is mapped with 270
        // degrees; all other cases use 90.
        if (DeviceUtil.isDmDevice() && mirror) {
        	DeviceUtil.prepareFaceMatrix(matrix, mirror, 270, this.getWidth(), this.getHeight());
		} else {
			DeviceUtil.prepareFaceMatrix(matrix, mirror, 90, this.getWidth(), this.getHeight());			
		}
		canvas.save();
        matrix.postRotate(0);
        canvas.rotate(0);
		for (int i = 0; i < faces.length; i++) {
			// Each camera rectangle is copied into faceRect and mapped in place, so the source
			// Face objects are not changed.
			faceRect.set(faces[i].rect);
            matrix.mapRect(faceRect);
            faceDrawable.setBounds(Math.round(faceRect.left), Math.round(faceRect.top),
                    Math.round(faceRect.right), Math.round(faceRect.bottom));
            faceDrawable.draw(canvas);
		}
		
		canvas.restore();
		super.onDraw(canvas);
	}

	/**
	 * Stores the array as given and redraws; null or empty clears the markers.
	 */
	public void setFaces(Camera.Face[] faces){
		this.faces = faces;
		invalidate();
	}
	
}
