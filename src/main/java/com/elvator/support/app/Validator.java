package com.elvator.support.app;

/**
 * Checks the text of an InputDialog.
 */
public interface Validator {
	/** Spoken after the prompt; empty for none. */
	String getLimitString();

	/** Zero or less: no limit. */
	int getMaxLength();

	/** Null or empty when the text is accepted, else the message to speak. */
	String isValid(String text);

	boolean isMultiLine();
}
