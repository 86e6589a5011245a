/*
 * Home screen activity: it shows an accessibility-oriented command list that can be spoken aloud
 * and launches the OCR, camera, magnifier, face, photo and video screens. onCreate first requires
 * privacy-policy agreement, then calls initList, which creates the shared store, registers the
 * media observer, builds the list and starts an update check. Launches that need files go through
 * ensureFileAccess. On Android R and later this may first send the user to the all-files-access
 * settings screen, then resume through refreshHandler in onActivityResult. onDestroy unregisters
 * the observer and closes the face photo database.
 */
package com.elvator.rmbread;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;

import lib.permission.core.PermissionRequest;
import lib.permission.core.Permissions;

import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.UpdateChecker;
import com.elvator.rmbread.face.FaceDetectActivity;
import com.elvator.rmbread.face.MinePhotosActivity;
import com.elvator.rmbread.face.util.FacePhotoDbManager;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrRecognizeActivity;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.share.MediaObserver;
import com.elvator.rmbread.video.MineVideosActivity;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.PrivatePolicyDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.PrivacyPolicyActivity;

public class MainActivity extends CommonListActivity {
	/**
	 * Static and reassigned on every initList call; it stays null until the privacy policy has
	 * been agreed to.
	 */
	public static BarcodeStore helper;
	/**
	 * Set only by initList, so it is still null in onDestroy if the user declined the privacy
	 * policy.
	 */
	private MediaObserver observer;
	private UpdateChecker updateChecker;
	/**
	 * Holds the continuation from the latest ensureFileAccess call, so that request code 3 in
	 * onActivityResult can run it once all-files access has been granted.
	 */
	private CommonListFragment.RefreshRequestHandler refreshHandler;

	private void startCapture(int mode) {
		// The intent is built and started only from the permission callback, so the capture screen
		// opens after camera permission is in hand.
		ActivityGate.requestCameraPermission(this, obj -> {
			Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
			intent.putExtra("mode", mode);
			startActivity(intent);
		});
	}

	/**
	 * Runs requestHandler immediately when no special access is needed: below Android R, or when
	 * all-files access is already granted. Otherwise it asks first and, on confirmation, opens the
	 * system settings page with request code 3. If the user declines the dialog, nothing is
	 * launched.
	 */
	void ensureFileAccess(CommonListFragment.RefreshRequestHandler requestHandler) {
		refreshHandler = requestHandler;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (!Environment.isExternalStorageManager()) {
				ConfirmDialog.open(this, this.getString(R.string.string_main_tips_1), result -> {
					if (result) {
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivityForResult(intent, 3);
					}
				});
			} else {
				requestHandler.onRefreshRequest(null);
			}

		} else {
			requestHandler.onRefreshRequest(null);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
		// Items are matched by their string resource id (cmdStrId), not by position, so reordering
		// the list in initList does not change what each entry does.
		CommandItem item = (CommandItem) mItemList.get(position);
		switch (item.cmdStrId) {
			case R.string.ocr:
				ensureFileAccess(obj -> startCapture(7));
				break;
			case R.string.words_read:
				// The first entry goes through a confirmation dialog that clears the first-entry
				// flag. Later entries open OCR directly with the same mode value, 8.
				if (OcrSettings.isFirstEntry(MainActivity.this)) {
					confirmOcrAndStart();
				} else {
					Intent intent = new Intent(MainActivity.this, OcrRecognizeActivity.class);
					intent.putExtra("mode", 8);
					startActivity(intent);
				}
				break;
			case R.string.images_des: {
				Intent intent = new Intent(MainActivity.this, OcrRecognizeActivity.class);
				intent.putExtra("mode", 12);
				startActivity(intent);
			}
			break;
			case R.string.images_read: {
				Intent intent = new Intent(MainActivity.this, OcrRecognizeActivity.class);
				intent.putExtra("mode", 11);
				startActivity(intent);
			}
			break;
			case R.string.rmb_read: {
				Intent intent = new Intent(MainActivity.this, OcrRecognizeActivity.class);
				intent.putExtra("mode", 13);
				startActivity(intent);
			}
			break;
			case R.string.color_accurate_read:
				ensureFileAccess(obj -> startCapture(1));
				break;
			case R.string.color_vague_read:
				ensureFileAccess(obj -> startCapture(2));
				break;
			case R.string.light_detect:
				ensureFileAccess(obj -> startCapture(3));
				break;
			case R.string.light_finder:
				ensureFileAccess(obj -> startCapture(4));
				break;
			case R.string.magnifier:
				ensureFileAccess(obj -> ActivityGate.requestCameraPermission(this, o -> {
					startActivity(new Intent(MainActivity.this, MagnifierActivity.class));
				}));
				break;
			case R.string.help_tips:
				// Flips the speak-prompt preference, announces the new state and rewrites only
				// this item's description. Descriptions on the other items keep the value they had
				// when the list was last prepared.
				boolean prompt = FacePrefs.isSpeakPrompt(mContext);
				FacePrefs.setSpeakPrompt(mContext, !prompt);
				Fusion.syncForceTTS(MainActivity.this.
						getString(!prompt ? R.string.string_opened : R.string.string_closed));
				item.cmdDes = MainActivity.this.
						getString(!prompt ? R.string.string_open_1 : R.string.string_close);
				mListAdapter.notifyDataSetChanged();
				break;
			case R.string.face_detect_takepicture:
				// If any of the four permissions is denied, the user is asked to grant them and
				// the request is sent with code 110, handled by PermissionCallback; the face
				// screen is not opened on this path. Only when all are granted does it continue
				// through ensureFileAccess.
				if (!Fusion.isEmpty(Permissions.findDenied(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.CAMERA}))) {
					ConfirmDialog.open(MainActivity.this, getString(R.string.string_check_permission_tips), getString(R.string.string_to_open), result -> {
						if (result) {
							PermissionRequest permissionRequest = Permissions.with(MainActivity.this);
							permissionRequest.permission(Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
									Manifest.permission.CAMERA);
							//传入上面requestCode对应的requestPermissionCallback
							permissionRequest.request(110, new PermissionCallback(MainActivity.this));
						}
					});
				} else {
					ensureFileAccess(o -> {
						startActivity(new Intent(MainActivity.this, FaceDetectActivity.class));
					});
				}
				break;
			case R.string.photoes: {
				// The intent is created before the access check so the lambda can start it later,
				// possibly after returning from the settings screen.
				Intent intent = new Intent(MainActivity.this, MinePhotosActivity.class);
				ensureFileAccess(o -> {
					startActivity(intent);
				});
			}
			break;
			case R.string.videos:
				Intent mineVideosIntent = new Intent(MainActivity.this, MineVideosActivity.class);
				ensureFileAccess(o -> {
					startActivity(mineVideosIntent);
				});
				break;
		}
	};

	private void initList() {
		// Marks agreement in memory, because this is reached either with a stored agreement or
		// right after the dialog was accepted.
		privacyAgreed = true;
		helper = new BarcodeStore(this);
		// Registration must be matched by the unregister call in onDestroy.
		observer = MediaObserver.register(this);
		ListTouchFormActivity.ItemsPreparer ip = new ListTouchFormActivity.ItemsPreparer() {
			@Override
			public void doSomethingWithItemList() {
				mItemList.clear();
				// The speak-prompt setting is read each time the list is prepared: with prompts
				// on, each entry carries its spoken description, otherwise null.
				boolean isSpeak = FacePrefs.isSpeakPrompt(MainActivity.this);
				mItemList.add(new CommandItem(R.string.words_read, MainActivity.this.getString(R.string.words_read),
						isSpeak ? getString(R.string.words_read_desc) : null));

				mItemList.add(new CommandItem(R.string.images_des, MainActivity.this.getString(R.string.images_des),
						isSpeak ? getString(R.string.images_des_desc) : null));

				mItemList.add(new CommandItem(R.string.images_read, MainActivity.this.getString(R.string.images_read),
						isSpeak ? getString(R.string.images_read_desc) : null));

				mItemList.add(new CommandItem(R.string.face_detect_takepicture, MainActivity.this.getString(R.string.face_detect_takepicture),
						isSpeak ? getString(R.string.face_detect_takepicture_des) : null));

				mItemList.add(new CommandItem(R.string.photoes, MainActivity.this.getString(R.string.photoes),
						isSpeak ? getString(R.string.photos_desc) : null));

				mItemList.add(new CommandItem(R.string.videos, MainActivity.this.getString(R.string.videos),
						isSpeak ? getString(R.string.videos_desc) : null));

				mItemList.add(new CommandItem(R.string.rmb_read, MainActivity.this.getString(R.string.rmb_read),
						isSpeak ? getString(R.string.rmb_read_desc) : null));

				mItemList.add(new CommandItem(R.string.color_vague_read, MainActivity.this.getString(R.string.color_vague_read),
						isSpeak ? getString(R.string.color_vague_read_desc) : null));

				mItemList.add(new CommandItem(R.string.light_detect, MainActivity.this.getString(R.string.light_detect),
						isSpeak ? getString(R.string.light_detect_desc) : null));

				mItemList.add(new CommandItem(R.string.magnifier, MainActivity.this.getString(R.string.magnifier),
						isSpeak ? getString(R.string.magnifier_des) : null));

				// This entry always has a description, which shows the current on/off state of
				// speak prompts instead of help text.
				mItemList.add(new CommandItem(R.string.help_tips, MainActivity.this.getString(R.string.help_tips),
						FacePrefs.isSpeakPrompt(MainActivity.this.mContext) ?
								MainActivity.this.getString(R.string.string_open_1) : MainActivity.this.getString(R.string.string_close)));
			}
		};

		// The same preparer is passed in two places, so both hooks rebuild the list in the same
		// way.
		ListTouchFormActivity.LevelInfo levelInfo = new ListTouchFormActivity.LevelInfo(null, itemClickListener, ip, ip);
		levelInfo.setStrings(this.getString(R.string.main_w), this.getString(R.string.string_main_tips));

		notifyNewLevelEnter(this, levelInfo);


		updateChecker = new UpdateChecker(
				getString(com.elvator.support.R.string.app_name),
				"rmbread", this);
		updateChecker.checkForUpdate();

		// Runs last, so the disclaimer dialog can appear over the already built list.
		showAiTips();
	}

	private void confirmOcrAndStart() {
		ConfirmDialog.open(MainActivity.this, this.getString(R.string.string_oce_tips), result -> {
			if (result) {
				OcrSettings.setFirstEntry(MainActivity.this, false);
				Intent intent = new Intent(MainActivity.this, OcrRecognizeActivity.class);
				intent.putExtra("mode", 8);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shown only until the disclaimer has been accepted once. The 200 ms delay posts it on the
	 * current thread's looper after setup finishes. Declining closes the activity and does not
	 * store anything, so the dialog returns on the next start.
	 */
	private void showAiTips() {
		if (!OcrSettings.isDisclaimerAccepted(MainActivity.this)) {
			new Handler(Looper.myLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					ConfirmDialog.open(MainActivity.this, getString(R.string.string_ai_tips),
							getString(R.string.string_begin_use), result -> {
								if (result) {
									OcrSettings.setDisclaimerAccepted(MainActivity.this, true);
								} else {
									finish();
								}
							});
				}
			}, 200);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 starts the update download only on RESULT_OK.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				updateChecker.startDownload();
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				SpeakServiceManager.getInstance().speakAsync(
						getString(R.string.string_update_success));
			} else {
				SpeakServiceManager.getInstance().speakAsync(
						getString(R.string.string_cancel));
			}
			notifyBackToPreviousLevel(this);
		} else if (requestCode == 3) {
			if (Environment.isExternalStorageManager()) {
				refreshHandler.onRefreshRequest(null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// At the top level (mCurrentLevel 1 or less) back leaves the activity. Deeper levels
		// announce the step back and return to the previous level.
		if (this.mCurrentLevel <= 1) {
			super.onBackPressed();
		} else {
			SpeakServiceManager.getInstance().speakAsync(getString(R.string.string_back));
			notifyBackToPreviousLevel(this);
		}
	}

	private boolean privacyAgreed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonUtils.getAppDataDir(this);
		CommonUtils.init(this);

		SpeakServiceManager.getInstance().initAccessibility(this);

		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// On a special device, or when an accessibility service is enabled, agreement is stored as
		// given, so the policy dialog is skipped.
		if (CommonUtils.isSpecialDevice() || CommonUtils.isAccessibilityServiceEnabled(this)) {
			mSharedPreferences.edit().putBoolean("dmkankan_privacy_policy_agreed", true).commit();
		}
		privacyAgreed = mSharedPreferences.getBoolean("dmkankan_privacy_policy_agreed", false);

		if (!privacyAgreed) {
			//设置变量，跳过定点回主页的语音提示
			ifPlayEnterStringOnResume = false;

			// The prompt is built by joining localized pieces, and the closing sentence depends on
			// whether a specific companion package is installed.
			String tips = getString(R.string.string_enter_main_activity_tips) +
					getString(R.string.string_enter_main_activity_tips_rjxk) +
					getString(R.string.string_and) +
					getString(R.string.string_enter_main_activity_tips_ysxy) +
					getString(R.string.string_enter_main_activity_tips0) +
					getString(
							!CommonUtils.isPackageInstalled(this, "com.elvator.phoneapp") ?
									R.string.string_enter_main_activity_tips1 :
									R.string.string_enter_main_activity_tips2);

			SpannableString styledText = new SpannableString(tips);
			String ystips = getString(R.string.string_enter_main_activity_tips_ysxy);
			// Each clickable span covers the matching piece of the text without its first and last
			// character, and is drawn blue and not underlined.
			styledText.setSpan(new ClickableSpan() {
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(Color.BLUE);
				}

				@Override
				public void onClick(View widget) {
					PrivacyPolicyActivity.start(MainActivity.this,
							"https://policy.example/privacy/app.html?t="
							+ System.currentTimeMillis());
				}
			}, tips.indexOf(ystips) + 1, tips.indexOf(ystips) + ystips.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			String xktips = getString(R.string.string_enter_main_activity_tips_rjxk);
			styledText.setSpan(new ClickableSpan() {
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(Color.BLUE);
				}

				@Override
				public void onClick(View widget) {
					PrivacyPolicyActivity.start(MainActivity.this,
							"https://policy.example/privacy/app-license.html?t="
									+ System.currentTimeMillis());
				}
			}, tips.indexOf(xktips) + 1, tips.indexOf(xktips) + xktips.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Flinging down opens the privacy policy and flinging up opens the license, matching
			// the two links in the text.
			PrivatePolicyDialog privatePolicyDialog = new PrivatePolicyDialog(MainActivity.this, styledText) {
				@Override
				public void onFlingDown() {
					PrivacyPolicyActivity.start(MainActivity.this,
							"https://policy.example/privacy/app.html?t="
									+ System.currentTimeMillis());
				}

				@Override
				public void onFlingUp() {
					PrivacyPolicyActivity.start(MainActivity.this,
							"https://policy.example/privacy/app-license.html?t="
									+ System.currentTimeMillis());
				}
			};

			privatePolicyDialog.setOnResultListener(result -> {
				if (result) {
					// commit() writes the agreement before the list is built, so a crash right
					// after still leaves it stored.
					mSharedPreferences.edit().putBoolean("dmkankan_privacy_policy_agreed", true).commit();

					//解除定点回主页的提示屏蔽
					ifPlayEnterStringOnResume = true;

					initList();
					return;
				}

				finish();
			});

			privatePolicyDialog.show();
			// Returning here keeps initList from running until the dialog result arrives;
			// declining finishes the activity instead.
			return;
		}

		initList();
	}

	@Override
	protected void onDestroy() {
		// Any exception during cleanup is ignored, so that super.onDestroy() is always reached.
		try {
			if (observer != null) {
				this.getContentResolver().unregisterContentObserver(observer);
			}
			FacePhotoDbManager.getInstance().close();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
