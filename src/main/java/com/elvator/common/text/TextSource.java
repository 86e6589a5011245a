/*
 * Declares a source that supplies a string through getText.
 */
package com.elvator.common.text;

public interface TextSource {
	public String getText();
}
