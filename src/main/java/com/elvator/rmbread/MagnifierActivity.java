/*
 * Camera magnifier screen: CameraHelper drives a live preview in a GLSurfaceView, with a filter
 * panel attached alongside. GestureHelper listeners, registered by numeric id, and D-pad/volume
 * keys trigger the same actions: autofocus, camera switch, flash, filter panel toggle, back,
 * window brightness and zoom. One drag listener turns finger movement into brightness or zoom
 * steps using the shared down/step/delta fields, and another listener resets them. Pause and
 * resume are forwarded to CameraHelper.
 */
package com.elvator.rmbread;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import lib.camera.core.helper.CameraHelper;
import filter.ui.FilterPanel;

import com.elvator.common.CommonUtils;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.common.gesture.action.TouchAction;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

@SuppressLint("NewApi")
public class MagnifierActivity extends TouchFormActivity {

	private GLSurfaceView glSurfaceView;
	private CameraHelper cameraHelper;
    /**
     * Read once when the class loads; a value of 1 makes switchCamera refuse.
     */
    private static final int cameraCount = Camera.getNumberOfCameras();
	private boolean processing = false;

    private FrameLayout filterLayout;
    private FrameLayout gestureLayout;

    /**
     * Drag state for listener 25, cleared by listener 27; gestureMode is -1 before any action, 1
     * after brightness and 2 after zoom, so a drag keeps acting only on the axis it first acted
     * on.
     */
    int verticalStep, horizontalStep, verticalDelta, horizontalDelta;
    float downX, downY;
    int gestureMode = -1;

    /**
     * A negative screenBrightness is treated as 0.05, then moved by 0.1 and clamped to 0.05..1.
     * From -1 a raise gives 0.15, spoken as Math.round(15)/10 = 1; at 1.0 a raise leaves 1.0, so
     * the maximum message is spoken instead.
     */
    private void adjustBrightness(boolean add) {
		SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        final float curBrightnessValue = attrs.screenBrightness;
        float brightness = Math.max(0.05f, curBrightnessValue);
        float brightness2 = Math.min(1, Math.max(0.05f, brightness + (add?0.1f:-0.1f)));
        Fusion.syncTTS(curBrightnessValue != brightness2 ? 
        		getString(R.string.magnifier_brightness) + Math.round(brightness2 * 100) / 10 :
        		getString(add ? R.string.string_is_max_brightness : R.string.string_is_min_brightness));

        attrs.screenBrightness = brightness2;
        getWindow().setAttributes(attrs);
    }

	/**
	 * Returns at once while processing is set; otherwise only asks the camera helper to autofocus.
	 */
	private synchronized void takePhoto(){
		if(processing){
			return;
		}
		cameraHelper.autoFocus();
	}
    /**
     * 切换摄像机
     */
    private void switchCamera() {
        if (cameraCount == 1) {
            SpeakServiceManager.getInstance().speak(getString(R.string.string_phone_no_front_camera));
        	return;
        }
        cameraHelper.switchCamera();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from sleeping during preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_magnifier);
		// The caption always shows the full tips; speech uses them only when the speak-prompt
		// preference is on, otherwise the short title.
		mEnterString = getString(R.string.string_magnifier_enter_tips);
		if(FacePrefs.isSpeakPrompt(this)){
        	SpeakServiceManager.getInstance().speak(mEnterString);
        }
        else{
        	SpeakServiceManager.getInstance().speak(getString(R.string.string_magnifier_activity));
        }
		TextView captionTextView = (TextView) findViewById(R.id.capture_textview);
		captionTextView.setVisibility(View.VISIBLE);
		captionTextView.setText(mEnterString);
		glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview_camera);
		cameraHelper = new CameraHelper(this, glSurfaceView);
		filterLayout = (FrameLayout)this.findViewById(R.id.framelayout_filter);
		gestureLayout = (FrameLayout)this.findViewById(R.id.framelayout_ges);

		new FilterPanel(this, cameraHelper).attach(filterLayout, gestureLayout);

        GestureHelper gestureHelper = new GestureHelper(this, glSurfaceView);
        gestureHelper.setEnabled(false);
        gestureHelper.addGestureListener(20, new GestureHelper.OnTouchActionListener() {
        	@Override
        	public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
        		takePhoto();
        	}
        });
		gestureHelper.addGestureListener(1, new GestureHelper.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
				switchCamera();
			}
		});
		gestureHelper.addGestureListener(2, new GestureHelper.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
				cameraHelper.toggleFlash();
			}
		});
		gestureHelper.addGestureListener(4, new GestureHelper.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
				// Both layouts take the opposite of the filter layout's visibility, and the spoken
				// word reflects the new state.
				int isVisible = filterLayout.getVisibility();
				filterLayout.setVisibility(isVisible==View.VISIBLE?View.GONE:View.VISIBLE);
				gestureLayout.setVisibility(isVisible==View.VISIBLE?View.GONE:View.VISIBLE);
				SpeakServiceManager.getInstance().speak(getString(R.string.string_magnifier_filter)+(isVisible==View.VISIBLE?getString(R.string.string_close):getString(R.string.string_open)));
			}
		});
        gestureHelper.addGestureListener(3, new GestureHelper.OnTouchActionListener() {
        	@Override
        	public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
        		CommonUtils.logDebug("OCR", "Enter into this TA_GES_FLING_LEFT");
        		onBackPressed();
        	}
        });
		// The swipe step in pixels is the screen width divided by 20, and is at least 1.
		final int divisor = Math.max(1, SpeakServiceManager.getInstance().getScreenWidth()/20);
		gestureHelper.addGestureListener(25, new GestureHelper.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
				// A (0,0) anchor means no finger recorded yet, so the first event of a drag
				// becomes the anchor.
				if(downX==0&&downY==0){//按下第一个手指记住坐标
					downX=event.getX(0);
					downY=event.getY(0);
				}
				endX = event.getX(0);
				endY = event.getY(0);
				int curHorizontalStep = (int)(endX - downX)/divisor;
				int curVerticalStep = (int)(endY - downY)/divisor;
				// The larger displacement picks the axis. An event is ignored when its step count
				// from the anchor is 0 or equals the last stored delta; otherwise the anchor moves
				// here and the delta is stored. With divisor 54, a 60px move right gives step 1
				// and raises brightness.
				if(Math.abs((int)(endX - downX))>=Math.abs((int)(endY - downY))){
					if(curHorizontalStep==horizontalStep||curHorizontalStep-horizontalStep==horizontalDelta){
						return;
					}
					downX = endX;
					horizontalStep = 0;
					horizontalDelta = curHorizontalStep - horizontalStep;
					
					// When a zoom drag already acted, horizontal movement still moves the anchor
					// but changes nothing.
					if (gestureMode == 2) {
						return;
					}
					gestureMode = 1;
					adjustBrightness(horizontalDelta > 0);
				}
				else{
					if(curVerticalStep==verticalStep||curVerticalStep-verticalStep==verticalDelta){
						return;
					}
					downY = endY;
					verticalStep = 0;
					verticalDelta = curVerticalStep - verticalStep;
					if (gestureMode == 1) {
						return;
					}
					gestureMode = 2;
					// Positive vertical delta (finger moving down) calls adjustZoom(false); moving
					// up calls adjustZoom(true).
					cameraHelper.adjustZoom(!(verticalDelta > 0));
				}
			}
		});
		gestureHelper.addGestureListener(27, new GestureHelper.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction action) {
                // Clearing the anchor and mode lets the next drag anchor afresh and choose either
                // axis.
                horizontalStep = verticalStep = 0;
                horizontalDelta = verticalDelta = 0;
                downX = downY = 0;

				gestureMode = -1;
			}
		});
}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraHelper.onInitialize();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for these keys consumes them, so volume keys zoom instead of reaching the
		// default volume handling.
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			takePhoto();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			cameraHelper.toggleFlash();
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			switchCamera();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			adjustBrightness(false);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			adjustBrightness(true);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraHelper.adjustZoom(true);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraHelper.adjustZoom(false);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Preview pause and resume follow the activity lifecycle through the camera helper.
		cameraHelper.onPause();
	}
  @Override
  protected void onResume() { 
      super.onResume();
      cameraHelper.onResume();
  }
}
