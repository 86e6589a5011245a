/*
 * Reads a list of CommandItem rows aloud through SpeakServiceManager, either one row per
 * volume-key tap or continuously from the selected row, with an optional pause between rows.
 * launch hands over the list and split settings in static fields, and onDestroy clears them.
 * currentIndex is -1 when idle. speakNext speaks the row at currentIndex and keeps its utterance
 * id; onResult matches that id and calls scheduleNext, which advances at once or after a delayed
 * handler message. Phone calls pause continuous reading, and back returns the selected row's
 * cmdStrId when the screen was opened for a result.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import input.key.tap.KeyTapDetector;

import com.elvator.common.CommandItem;
import com.elvator.common.BaseItem;
import com.elvator.common.IndexCallback;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.WeakHandler;
import com.elvator.common.gesture.action.TouchAction;
import com.elvator.common.gesture.GestureHelper.OnTouchActionListener;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceHelper;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

@SuppressLint("NewApi")
public class TeleprompterActivity extends CommonListActivity implements IndexCallback {
	/**
	 * The row list travels in static fields because it is not put in the Intent, so they must be
	 * set before the activity starts. A focusIndex of -1 starts the activity without expecting a
	 * result; any other value is sent as an extra and the activity is started for requestCode.
	 */
	public static void launch(Activity activity, SplitManager settings, List<CommandItem> items, int focusIndex, int requestCode) {
		TeleprompterActivity.settings = settings;
		TeleprompterActivity.items = items;
		Intent intent = new Intent(activity, TeleprompterActivity.class);
		if(focusIndex == -1) {
			activity.startActivity(intent);
		} else {
			intent.putExtra("focusIndex", focusIndex);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private static SplitManager settings;
	private static List<CommandItem> items;

	private boolean needsRefresh = false;
	private ReadingHandler handler = new ReadingHandler(this);
	private int currentIndex = -1;
	private boolean reading = false;
	private int utteranceId = -1;
	private int focusIndex = -1;

	private final KeyTapDetector volumeKeys = new KeyTapDetector();
	private TelephonyManager telephony = null;
	/**
	 * Any call state change during continuous reading stops speech, then restores the reading flag
	 * and index so that this check still passes on the next change. Reading resumes from the
	 * selected row only when the state becomes idle.
	 */
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if(isReading() && reading) {
				int savedIndex = currentIndex;
				stopReading();
				reading = true;
				currentIndex = savedIndex;
				if(state == TelephonyManager.CALL_STATE_IDLE) {
					startReadingAt(true, false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		reloadVoicePrefixes();

		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// A long volume-down starts continuous reading from the selected row and a long volume-up
		// sends the screen-freeze command; a short tap reads only the next row (down) or the
		// previous row (up).
		volumeKeys.setOnKeyTapListener(new KeyTapDetector.OnKeyTapListener() {
			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					startReadingAt(true, true);
				} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					SpeakServiceManager.getInstance().speakWithNameCallback("SWITCH_ONOFF_SCREEN_FREEZE", null, null);
				}
				return false;
			}

			@Override
			public boolean onKeyTap(int keyCode) {
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					startReadingAt(false, keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
				}
				return false;
			}
		});

		// Rows stay unclickable while this screen is open; onDestroy makes them clickable again
		// before releasing the static list.
		setItemsClickable(false);
		focusIndex = getIntent().getIntExtra("focusIndex", -1);
		showList(focusIndex);

		mListView.addGestureListener(-13, new OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
				if(!isReading()) {
					// needsRefresh makes onResume rebuild the split settings and voice prefixes
					// after the settings screen closes.
					needsRefresh = true;
					DMEditorSettings.launch(TeleprompterActivity.this, true);
				}
			}
		});
		mListView.addGestureListener(-14, new OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, TouchAction touchAction) {
				if(isReading()) {
					return;
				}
				// Alternates between the first and the last row.
				if(mListView.getSelectedPosition() != 0) {
					mListView.selectPositionIfIdle(0);
				} else {
					mListView.selectPositionIfIdle(items.size() - 1);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		stopReading();
		setItemsClickable(true);
		items = null;
		settings = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(needsRefresh) {
			settings = new SplitManager(this, false);
			reloadVoicePrefixes();
			needsRefresh = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key except back is consumed and passed to the tap detector, so the volume keys
		// drive reading instead of changing the volume.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			volumeKeys.onKeyDown(keyCode, event);
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		} else {
			volumeKeys.onKeyUp(keyCode, event);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// While reading is active, the first back press only stops speech.
		if(stopReading()) {
			return;
		}
		int index = mListView.getSelectedPosition();
		// A result is set only when the selection has moved off the row the screen opened on; the
		// extra carries the item's cmdStrId, not its list position.
		if(index != -1 && index != focusIndex) {
			BaseItem selected = mListView.getSelectedListItem();
			if(selected != null && selected instanceof CommandItem) {
				CommandItem item = (CommandItem) selected;
				Intent data = new Intent();
				data.putExtra("focusIndex", item.cmdStrId);
				setResult(RESULT_OK, data);
			}
		}
		Fusion.syncForceTTS(getString(R.string.back));
		super.onBackPressed();
	}

	@Override
	public void onResult(int utterance, int status) {
		// Only the callback for the row spoken last moves reading on; ids of earlier utterances no
		// longer match.
		if(utterance == utteranceId) {
			scheduleNext();
		}
	}

	private static final class ReadingHandler extends WeakHandler<TeleprompterActivity> {
		public ReadingHandler(TeleprompterActivity ref) {
			super(ref);
		}

		@Override
		protected void handleMessage(Message what, TeleprompterActivity ref) {
			// Any message advances to the following row; message 1 is the only one sent.
			ref.speakNext(false);
		}
	}

	private void showList(final int focusIndex) {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<BaseItem> l) {
				l.addAll(items);
			}

			@Override
			public String getPromptText() {
				return TeleprompterActivity.this.getString(R.string.injector_interface);
			}

			@Override
			public void onRightFling() {
				startReadingAt(true, true);
			}
		});
		// The focus row is selected after one second, and only if the list is still at level 1.
		if(focusIndex != -1) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mCurrentLevel == 1) {
						mListView.selectPositionIfIdle(focusIndex);
					}
				}
			}, 1000);
		}
	}

	private void speakNext(boolean noUpdate) {
		// With noUpdate set, the caller has already placed currentIndex. Otherwise continuous mode
		// moves to the next row and single-row mode resets to -1, which ends after one row.
		if(!noUpdate) {
			if(reading) {
				currentIndex++;
			} else {
				currentIndex = -1;
			}
		}
		// An index outside the list becomes -1 and nothing is spoken: with 5 rows, finishing row 4
		// gives 5 and reading stops.
		if(items == null || currentIndex >= items.size() || currentIndex < 0) {
			currentIndex = -1;
			return;
		}
		mListView.setSelection(currentIndex, false, !reading);
		mListView.ensureVisibleLater(currentIndex);

		// Dropping any pending delayed advance and the current speech keeps only one row speaking
		// at a time.
		handler.removeMessages(1);
		SpeakServiceManager.getInstance().stopSpeaking();
		CommandItem item = items.get(currentIndex);
		// The voice engine setting picks the speech call, and the id it returns is what onResult
		// matches.
		switch (SplitManager.voicePreference.getInVoiceEngine()) {
			case Off:
				utteranceId = SpeakServiceManager.getInstance().speakWithResultListener(0, item.cmdStr, this);
				break;
			case ThirdVoice:
				utteranceId = SpeakServiceManager.getInstance().speakWithCompanion(SplitManager.voicePreference.getThirdTtsName(), item.cmdStr, 2, this);
				break;
			case FollowDMVoice:
				utteranceId = SpeakServiceManager.getInstance().speakWithPrefix(null, null, item.cmdStr, 2, this);
				break;
			case IflytekVoice:
				utteranceId = SpeakServiceManager.getInstance().speakWithOptions(SplitManager.voicePreference.getIflytekTtsPrefix(), item.cmdStr, 2, this);
				break;
			case NaverClovaVoice:
				utteranceId = SpeakServiceManager.getInstance().speakWithSpeed(SplitManager.voicePreference.getNaverClovaTtsPrefix(), item.cmdStr, 2, this);
				break;
		}
	}

	private void startReadingAt(boolean reading, boolean forward) {
		utteranceId = -1;
		this.reading = reading;
		int pos = mListView.getSelectedPosition();
		// Continuous reading starts on the selected row and single-row reading on its neighbour:
		// with row 3 selected, forward gives 4 and backward gives 2. With nothing selected,
		// forward starts at 0, while backward gives -2, which speakNext turns into -1 so nothing
		// is spoken.
		currentIndex = reading ? pos : (pos + (forward ? 1 : -1));
		if(forward && pos == -1) {
			currentIndex = 0;
		}
		speakNext(true);
	}

	private void setItemsClickable(boolean clickable) {
		if(items == null) {
			return;
		}
		for(CommandItem i : items) {
			i.setClickable(clickable);
		}
	}

	private void reloadVoicePrefixes() {
		InVoiceHelper.reloadPrefix(SplitManager.voicePreference);
		InVoiceHelper.getPrefix();
		InVoiceHelper.getCNPrefix();
		InVoiceHelper.getENPrefix();
	}

	private boolean isReading() {
		return currentIndex != -1;
	}

	private void scheduleNext() {
		int delay = settings.getTeleprompterDelayMillis();
		// Single-row mode and a delay of zero or less advance at once; in single-row mode,
		// speakNext then resets the index and reading ends.
		if(!reading || delay <= 0) {
			speakNext(false);
		} else {
			handler.sendEmptyMessageDelayed(1, delay);
		}
	}

	/**
	 * Returns whether reading was active, so onBackPressed can stop speech without leaving the
	 * screen.
	 */
	private boolean stopReading() {
		boolean reading = isReading();
		if(reading) {
			currentIndex = -1;
			utteranceId = -1;
			this.reading = false;
			handler.removeMessages(1);
			SpeakServiceManager.getInstance().sendStatus(1, 2);
			SpeakServiceManager.getInstance().stopSpeaking();
		}
		return reading;
	}
}
