/*
 * Lets the user browse photos by folder or find them by name, and runs text recognition on one of
 * them. Built without items, it lists a search command and one row per folder from
 * PhotoStore.imagesByFolder, starting a scan and a refresh if that map is missing. Built with
 * items, it lists those files. Choosing a folder or a search result enters a new instance that
 * holds those files and keeps the same ocrType and sourceType. Choosing a file shows a loading
 * dialog and passes its path to OcrImageRecognizer, which reports back to the main-thread handler;
 * the handler dismisses the dialog and then saves, speaks or shows the text.
 */
package com.elvator.rmbread.ocr.fragment;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.elvator.common.CommandItem;
import com.elvator.common.BaseItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.ocr.OcrResultProvider;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.ResultEntry;
import com.elvator.rmbread.ocr.OcrFileItem;
import com.elvator.rmbread.ocr.OcrFolderItem;
import com.elvator.rmbread.ocr.recognition.OcrImageRecognizer;
import com.elvator.rmbread.ocr.share.LoadingDialog;
import com.elvator.rmbread.ocr.share.PhotoStore;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectFragment extends CommonListFragment {

	private int ocrType;
	private List<OcrFileItem> items;
	private int sourceType;
	/**
	 * Set by recognize before recognition starts. The handler dismisses it on every message, so
	 * messages are expected only after recognize.
	 */
	private LoadingDialog progressDialog;

	public PhotoSelectFragment(CommonListActivity activity, List<OcrFileItem> items, int ocrType, int sourceType) {
		super(activity);
		this.ocrType = ocrType;
		this.items = items;
		this.sourceType = sourceType;
	}

	@Override
	public void fillListView(List<BaseItem> list) {
		if (items != null) {
			list.addAll(items);
		} else {
			HashMap<String, List<OcrFileItem>> folders = PhotoStore.imagesByFolder;
			// A null map means no scan has run yet. The list stays empty until the scan's message
			// calls refreshListView.
			if (folders == null) {
				PhotoStore.scanImages(mActivity, new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						refreshListView();
					}
				});
			} else {
				// An empty scan result speaks a notice and leaves this screen.
				if (folders.size() == 0) {
					Fusion.syncTTS(mActivity.getString(R.string.string_photo_select_empty));
					mActivity.back();
					return;
				}
				// The search row uses its string resource id as its command id, which
				// onCmdItemClicked matches.
				list.add(new CommandItem(R.string.photo_search, mActivity.getString(R.string.photo_search)));
				for (Map.Entry<String, List<OcrFileItem>> en : folders.entrySet()) {
					list.add(new OcrFolderItem(en.getKey(), en.getValue()));
				}
			}
		}
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.string_photo_select_menu);
	}

	@Override
	public void onDataItemClicked(BaseItem item) {
		if (item instanceof OcrFileItem) {
			OcrFileItem fileItem = (OcrFileItem) item;
			String path = fileItem.getPath();
			SpeakServiceManager.getInstance().speak(mActivity.getString(R.string.string_photo_recog_ing));
			recognize(path);
		} else if (item instanceof OcrFolderItem) {
			OcrFolderItem folderItem = (OcrFolderItem) item;
			List<OcrFileItem> items = folderItem.getItems();
			if (Fusion.isEmpty(items)) {
				Fusion.syncForceTTS(mActivity.getString(R.string.string_photo_not_photo));
				return;
			}
			mActivity.enter(new PhotoSelectFragment(mActivity, items, ocrType, sourceType));
		}
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		if (item.cmdStrId == R.string.photo_search) {
			InputDialog.openInput(this, mActivity.getString(R.string.string_photo_select_input_name), "", InputType.TYPE_CLASS_TEXT,
					null, new InputDialog.IInputHandler() {
						@Override
						public void onInput(String text) {
							if (Fusion.isEmpty(text)) {
								Fusion.syncForceTTS(mActivity.getString(R.string.string_photo_input_empty));
								return;
							}
							List<OcrFileItem> photos = searchPhotos(text);
							if (photos == null || photos.size() == 0) {
								SpeakServiceManager.getInstance().speakAsync(mActivity.getString(R.string.string_photo_not_find));
								return;
							}
							mActivity.enter(new PhotoSelectFragment(mActivity, photos, ocrType, sourceType));
						}
					});
		}
	}

	/**
	 * A plain substring match on file names over a fresh PhotoStore.queryImages result, not over
	 * the cached folder map. Files with no name never match.
	 */
	private List<OcrFileItem> searchPhotos(String text) {
		List<OcrFileItem> items = new ArrayList<>();
		for (OcrFileItem item : PhotoStore.queryImages(mActivity)) {
			if (item.getName() != null && item.getName().contains(text)) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Both back paths play the pause tone before the default behaviour.
	 */
	@Override
	public boolean isBackConfirm() {
		DMRMBApplication.getInstance().playPauseTone();
		return super.isBackConfirm();
	}

	@Override
	public void onRightFling() {
		DMRMBApplication.getInstance().playPauseTone();
		super.onRightFling();
	}

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			// what -999 only dismisses the dialog.
			if (msg != null && msg.what == -999) {
				return;
			}
			ResultEntry result = msg == null ? null : (ResultEntry) msg.obj;
			// A failed result carries a message to speak rather than recognized text to show.
			if (result != null && !result.isSuccess()) {
				if (!Fusion.isEmpty(result.getText())) {
					Fusion.syncForceTTS(result.getText());
				}
				return;
			}
			if (result == null) {
				Fusion.syncForceTTS(mActivity.getString(R.string.string_ocr_fail));
				return;
			}

			SharedPreferences mPrefs;
			// Successful text is used only for what == 1. Any other code does nothing beyond
			// dismissing the dialog.
			if (msg.what == 1) {
				// Source 0 saves the text as a manual result unless that preference is off (it
				// defaults to on), then speaks it or opens it in the editor.
				if (sourceType == 0) {
					mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
					if (mPrefs.getBoolean("SAVE_MANUAL_OCR_RESULT", true)) {
						OcrResultProvider.insertManual(result.getText());
					}
					if (mPrefs.getBoolean("SHOW_OCR_RESULT_WITH_SPEAK", false)) {
						DMRMBApplication.getInstance().speak(result.getText());
					} else {
						ContentDetailEditor.startWithContent(mActivity, result.getText(), "");
					}
				} else if (sourceType == 2) {
					// For source 2, saving needs version 0 or 3 and the save-OCR preference, and a
					// separate preference chooses between speaking and showing.
					int version = OcrSettings.getVersion(mActivity);
					mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
					if ((version == 0 || version == 3) && FacePrefs.isSaveOcrResult(mActivity)) {
						OcrResultProvider.insertPhotoWord(result.getText(), version);
					}
					if (mPrefs.getBoolean("SHOW_PHOTO_OCR_RESULT_WITH_SPEAK", false)) {
						DMRMBApplication.getInstance().speak(result.getText());
					} else {
						ContentDetailEditor.startWithContent(mActivity, result.getText(), "");
					}
				} else {
					// Other source types only show the text.
					ContentDetailEditor.startWithContent(mActivity, result.getText(), "");
				}
			}
		}
	};

	private void recognize(String path) {
		progressDialog = LoadingDialog.showDialog(mActivity, "", "");
		OcrImageRecognizer.getInstance().startRecognition(path, sourceType, ocrType, handler, mActivity, callback);
	}

	/**
	 * Passed unchanged to startRecognition; the anonymous class overrides nothing.
	 */
	OcrSettings.SettingsMarker callback = new OcrSettings.SettingsMarker() {
	};
}
