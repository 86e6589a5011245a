/*
 * Callback interface with one no-argument complete() method that implementers run to signal
 * completion.
 */
package com.elvator.rmbread.face;

public interface CompleteCallback {
	public void complete();
}
