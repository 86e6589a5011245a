/*
 * Asks the user to confirm or cancel a message, either by fling gestures or with two on-screen
 * buttons, and reports through the listener given to open. The spoken and button texts switch
 * between plain OK and cancel words and slide instructions, depending on whether cursor gestures
 * are enabled. A single tap reads the whole prompt again.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvator.common.CursorGestureConfig;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListFragment;

/**
 * 确认提示框
 */
public class ConfirmDialog extends FullScreenDialog {

	private final String mContent;

	public ConfirmDialog(Context context, String content) {
		super(context);
		mContent = content;
	}

	public static void open(Activity activity, String content, onResultListener l) {
		ConfirmDialog dialog = new ConfirmDialog(activity, content);
		dialog.setOnResultListener(l);
		dialog.show();
	}

	/**
	 * An anonymous subclass makes okText the confirm label. Both the prompt and the entering
	 * speech then read content, the right-fling hint, okText and the cancel text.
	 */
	public static void open(Activity activity, final String content, final String okText, onResultListener l) {
		ConfirmDialog dialog = new ConfirmDialog(activity, content) {
			
			@Override
			public String optEnteringText() {
				return optPromptText();
			}
			
			@Override
			public String optPromptText() {
				return content + getContext().getString(R.string.right_fling) + okText + "," + optCancelText(); 
			}
			
			@Override
			protected String onOkText() {
				return okText;
			}
			
			@Override
			public String optOkText() {
				return okText;
			}
		};
		
		dialog.setOnResultListener(l);
		dialog.show();
	}

	public static void open(CommonListFragment fragment, String content, onResultListener l) {
		ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity(), content);
		dialog.setCancelText(fragment.getPromptText());
		dialog.setOnResultListener(l);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		textSize = 18;
		optTextViewText();
		compatIceCream(R.id.RelativeLayout);
		
		TextView leftButton = findViewById(R.id.btn_left);
		if (leftButton != null) {
			// Each button shows its spoken text with the fling phrase and " to " removed, and a
			// click takes the same path as the matching fling: left for cancel, right for OK.
			leftButton.setText(optCancelText().replace(getContext().getString(R.string.left_fling), "").replace(" to ", ""));
			leftButton.setOnClickListener(v -> onFlingLeft());
		}
		TextView rightButton = findViewById(R.id.btn_right);
		if (rightButton != null) {
			rightButton.setText(optOkText().replace(getContext().getString(R.string.right_fling), "").replace(" to ", ""));
			rightButton.setOnClickListener(v -> onFlingRight());
		}
	}
	
	@Override
	protected String onOkText() {
		return getContext().getString(R.string.ok);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		Fusion.syncTTS(optEnteringText());
		// Speaks the prompt, OK and cancel texts, then returns false so the tap is not treated as
		// consumed.
		return false;
	}
	
	@Override
	public String optCancelText() {
		return CursorGestureConfig.isEnabled() ? getContext().getString(R.string.cancel) : getContext().getString(R.string.slide_left_to_cance);
	}
	
	@Override
	public String optEnteringText() {
		return optPromptText() + "," + optOkText() + "," + optCancelText();
	}

	@Override
	public String optOkText() {
		return CursorGestureConfig.isEnabled() ? getContext().getString(R.string.ok) : getContext().getString(R.string.slide_right_to_conf);
	}

	@Override
	public String optPromptText() {
		return mContent;
	}

}
