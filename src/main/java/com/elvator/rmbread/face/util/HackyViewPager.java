/*
 * A ViewPager whose interception of touch gestures can be switched off through setTouchIntercept,
 * letting a child view keep drags that would otherwise turn the page.
 */
package com.elvator.rmbread.face.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	/**
	 * True by default, so the pager behaves like a plain ViewPager until told otherwise.
	 */
	private boolean touchIntercept = true;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		try {
			return (touchIntercept) ? super.onInterceptTouchEvent(e) : false;
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		// A loaded photo asks this on every touch down; while it is not panned the pager decides.
		super.requestDisallowInterceptTouchEvent(disallow && !touchIntercept);
	}

	public void setTouchIntercept(boolean touchIntercept) {
		this.touchIntercept = touchIntercept;
	}
}
