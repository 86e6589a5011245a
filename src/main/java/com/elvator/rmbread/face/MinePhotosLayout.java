/*
 * A LinearLayout that takes every touch event from its children while cursor gestures are
 * disabled, and passes touches through normally when they are enabled.
 */
package com.elvator.rmbread.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.elvator.common.CursorGestureConfig;

public class MinePhotosLayout extends LinearLayout{

	public MinePhotosLayout(Context context) {
		super(context);
	}

	public MinePhotosLayout(Context context, AttributeSet set) {
		super(context, set);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!CursorGestureConfig.isEnabled()){
			return true;
		}else{
			return false;
		}
	}
	
}
