/*
 * Screen for entering or editing the name attached to a barcode; the barcode, an initial name and
 * a mode come from the starting intent. The confirm button and a key release both reject empty
 * text with a toast and speech. Otherwise saveName writes through BarcodeStore, announces the
 * outcome and finishes with RESULT_OK.
 */
package com.elvator.rmbread;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvator.common.CommonUtils;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.rmbread.kc.R;

public class BarcodeNameCompose extends TouchFormActivity{
	private EditText nameEditText = null;
	private Button confirmButton = null;
	private BarcodeStore composer = null;
	private String barcode = null;
	private String originalName = null;
	private int mode = 1;
	/**
	 * Mode 1 inserts a new name and mode 2 updates the existing title; any other mode saves
	 * nothing but still returns RESULT_OK and finishes.
	 */
	private void saveName() {
		String text = this.nameEditText.getText().toString();
		int n = mode;
		if (n == 1) {
			this.composer.insertBarcodeName(this.barcode, text);
			SpeakServiceManager.getInstance().speak(getString(R.string.string_saved));
		} else if (n == 2) {
			this.composer.updateTitle(this.barcode, text);
			SpeakServiceManager.getInstance().speak(getString(R.string.string_updated));
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		SpeakServiceManager.getInstance().speakAsync(getString(R.string.string_back));
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.composer = new BarcodeStore(this);
		Intent intent = getIntent();
		this.barcode = intent.getStringExtra("barcode");
		this.originalName = intent.getStringExtra("naming");
		// Defaults to 1, so an intent without this extra creates a new entry.
		this.mode = intent.getIntExtra("mode", 1);
		setContentView(R.layout.barcode_naming);
		this.nameEditText = ((EditText) findViewById(R.id.barcodeNaming));
		this.nameEditText.setOnEditorActionListener(this.onEditorActionListener);
		this.nameEditText.requestFocus();
		// The old name is shown only when it is non-empty, and the cursor is then moved past it so
		// typing appends.
		if ((this.originalName != null) && (this.originalName.length() > 0)) {
			this.nameEditText.setText(this.originalName);
		}
		CommonUtils.moveCursorToEnd(nameEditText);
		this.confirmButton = ((Button) findViewById(R.id.button2));
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				if (TextUtils.isEmpty(BarcodeNameCompose.this.nameEditText.getText())) {
					Toast.makeText(BarcodeNameCompose.this, R.string.string_compose_not_empty, Toast.LENGTH_SHORT).show();
					SpeakServiceManager.getInstance()
							.speak(BarcodeNameCompose.this.getString(R.string.string_compose_not_empty));
				} else {
					BarcodeNameCompose.this.saveName();
				}
			}
		});
		// Stored in the help-string field inherited from TouchFormActivity.
		mContextHelpString = getString(R.string.string_compose_input_name);
	}

	@Override
	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
		// Key code 1 (soft left) acts as back, and 2 (soft right) confirms with the same empty
		// check as the button; every key still reaches super.onKeyUp.
		switch (paramKeyEvent.getKeyCode()) {
		case 1: 
			onBackPressed();
			break;
		case 2: 
			if ((TextUtils.isEmpty(this.nameEditText.getText()))) {
				Toast.makeText(this, getString(R.string.string_compose_not_empty), Toast.LENGTH_SHORT).show();
				SpeakServiceManager.getInstance().speak(getString(R.string.string_compose_not_empty));
			} else {
				saveName();
			}
		}
		return super.onKeyUp(paramInt, paramKeyEvent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SpeakServiceManager.getInstance().speak(getString(R.string.string_compose_input_activity));
	}
}
