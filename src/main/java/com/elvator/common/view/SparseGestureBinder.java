/*
 * Builds a SparseArray of touch-action listeners once, through the subclass's createBindings, and
 * hands them to a GestureHelper. attach registers this binder with the helper, and applyTo adds
 * each key/listener pair as a gesture listener.
 */
package com.elvator.common.view;

import android.util.SparseArray;

import com.elvator.common.gesture.GestureHelper;

abstract class SparseGestureBinder implements GestureHelper.GestureBinding {
	private SparseArray<GestureHelper.OnTouchActionListener> bindings;

	public SparseGestureBinder() {
		// createBindings runs from this constructor, before any subclass field initialisers.
		this.bindings = this.createBindings();
	}

	protected abstract SparseArray<GestureHelper.OnTouchActionListener> createBindings();

	public void applyTo(GestureHelper gestureHelper) {
		final int count = this.bindings.size();
		for (int i = 0; i < count; i++) {
			gestureHelper.addGestureListener(this.bindings.keyAt(i), this.bindings.valueAt(i));
		}
	}

	public void attach(GestureHelper gestureHelper) {
		gestureHelper.setBinding(this);
	}
}
