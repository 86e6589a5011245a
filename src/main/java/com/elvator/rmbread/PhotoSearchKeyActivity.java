/*
 * Prompts the user, by speech and on screen, for a photo search keyword and returns it to the
 * calling activity. On key code 2 the trimmed input is sent back under the extra "word_key" with
 * RESULT_OK. An empty input is announced and the screen stays open.
 */
package com.elvator.rmbread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.common.SpeakServiceManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.rmbread.kc.R;

public class PhotoSearchKeyActivity extends TouchFormActivity {
	
	private EditText searchInput = null;
	private String keyword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_search_activity);
		
		mEnterString = getString(R.string.string_photo_search_tips);
		searchInput = (EditText)findViewById(R.id.et_searchword);
		// The context help repeats the entry prompt and adds the confirm-or-cancel instruction.
		mContextHelpString = mEnterString + getString(R.string.string_ok_or_cancel);
		
		SpeakServiceManager.getInstance().speak(mEnterString);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The key code is read from the event, and only code 2 is handled here; every other key is
		// passed to the parent.
		int miniKeyCode = event.getKeyCode();
		switch (miniKeyCode) {
		case 2:
			keyword = searchInput.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected, so the caller never receives a
			// blank keyword.
			if(keyword.length() > 0){
				Intent intent = new Intent();
				intent.putExtra("word_key", keyword);
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else {
				SpeakServiceManager.getInstance().speak(getString(R.string.string_keyword_not_empty));
			}

			break;

		default:
			return super.onKeyUp(keyCode, event);
		}
		// The parent's key handling still runs after code 2, whether or not the activity is
		// finishing.
		return super.onKeyUp(keyCode, event);
	}
}
