package com.elvator.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.elvator.support.R;

/**
 * Asks to agree to the privacy policy: the text keeps its links, right fling agrees (true), left
 * fling or back declines (false); fling up and down are left to the caller.
 */
public class PrivatePolicyDialog extends ConfirmDialog {

	private final CharSequence text;

	public PrivatePolicyDialog(Activity activity, CharSequence text) {
		// The spoken prompt gets the plain text; the view below keeps the styled text with its
		// links.
		super(activity, text.toString());
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = (TextView) ((TextSwitcher) findViewById(R.id.title)).getCurrentView();
		view.setText(text);
		// Without a link movement method the links would show but not respond to touch.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
