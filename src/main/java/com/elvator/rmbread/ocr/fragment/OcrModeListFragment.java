/*
 * Lists two recognition entries, capture and photo, whose descriptions and page prompt depend on
 * whether mode equals 1. A click on capture opens the camera page directly. A click on photo first
 * requests storage permission and enters a photo-selection page from the callback. Both pass type
 * 3 when mode is 1 and type 1 otherwise.
 */
package com.elvator.rmbread.ocr.fragment;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.rmbread.ActivityGate;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrCommand;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class OcrModeListFragment extends CommonListFragment {

    /**
     * Only the value 1 is treated specially; any other value gives the alternative strings and
     * type 1.
     */
    private final int mode;

    public OcrModeListFragment(CommonListActivity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public void fillListView(List<BaseItem> items) {
        items.add(new OcrCommand(R.string.capture_recongnize, mActivity.getString(R.string.capture_recongnize) , mActivity.getString(mode == 1 ? R.string.capture_recongnize_rmb_desc_ai : R.string.capture_recongnize_desc_ai )));
        items.add(new OcrCommand(R.string.photo_recongnize, mActivity.getString(R.string.photo_recongnize), mActivity.getString(mode == 1 ? R.string.photo_recongnize_rmb_desc_ai : R.string.photo_recongnize_desc_ai )));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(mode == 1 ? R.string.string_image_ai_rmb : R.string.string_image_ai_good);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId){
            case R.string.capture_recongnize:
                OCRCameraActivity.start(mActivity, item.cmdStrId, mode == 1 ? 3 :1,-1);
                break;
            case R.string.photo_recongnize:
                // The photo page is entered inside the permission callback, so it opens only after
                // the request completes.
                ActivityGate.requestStoragePermission(mActivity,(yes)->{
                    mActivity.enter(new PhotoSelectFragment(mActivity, null, item.cmdStrId, mode == 1 ? 3 :1));
                });
        }
    }
}
