/*
 * Shows a three-command menu for a fixed block of recognized text: view it in a detail editor,
 * copy it to the clipboard with a spoken confirmation, or share it. Each command first checks that
 * the text is non-empty, and an empty text falls through to a spoken notice instead.
 */
package com.elvator.rmbread.ocr.fragment;

import com.elvator.common.CommandItem;
import com.elvator.common.BaseItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.share.ShareUtil;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class OcrResultFragment extends CommonListFragment {

	private final String text;

	public OcrResultFragment(CommonListActivity activity, String text) {
		super(activity);
		this.text = text;
	}

	@Override
	public void fillListView(List<BaseItem> list) {
		list.add(new CommandItem(0, mActivity.getString(R.string.string_ocr_reocrd_look)));
		list.add(new CommandItem(1, mActivity.getString(R.string.string_ocr_reocrd_cp)));
		list.add(new CommandItem(2, mActivity.getString(R.string.string_main_photos_share)));
	}

	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.string_recog_operation_menu);
	}

	@Override
	public void onCmdItemClicked(CommandItem item) {
		// The ids 0, 1 and 2 are the ones given in fillListView. Any other id returns at once,
		// without the empty-text notice.
		switch (item.cmdStrId) {
		case 0:
			if (!Fusion.isEmpty(text)) {
				ContentDetailEditor.startWithContent(mActivity, text, mActivity.getString(R.string.string_recog_operation_detail));
				return;
			}
			break;
		case 1:
			if (!Fusion.isEmpty(text)) {
				SystemUtils.setClipboardText(text, mActivity);
				SpeakServiceManager.getInstance().speak(mActivity.getString(R.string.string_ocr_reocrd_copyed));
				return;
			}
			break;
		case 2:
			if (!Fusion.isEmpty(text)) {
				ShareUtil.shareText(mActivity, text);
				return;
			}
			break;
		default:
			return;
		}
		// Reached only through a break, that is, when a known command met an empty text.
		SpeakServiceManager.getInstance().speak(mActivity.getString(R.string.string_recog_operation_empty));
	}
}
