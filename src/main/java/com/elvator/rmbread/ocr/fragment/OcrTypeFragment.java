/*
 * Shows the recognition types for the engine stored in OcrSettings, using parallel title and
 * description arrays for each engine: chatgpt offers four types and any other engine gets the
 * eight-entry list. Once a type is picked, it starts either the camera or, after a storage
 * permission request, the photo picker, passing the type's title id as the command id.
 */
package com.elvator.rmbread.ocr.fragment;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.rmbread.ActivityGate;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.enumrate.EngineType;
import com.elvator.rmbread.ocr.OcrCommand;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * 识字类型选择
 */
public class OcrTypeFragment extends CommonListFragment {
    /**
     * Title and description arrays are read by the same index, so each pair must keep the same
     * length and matching order.
     */
    private static final int[] chatGptTitleIds = new int[]{
            R.string.general_word_ocr,
            R.string.identity_ocr,
            R.string.bank_card_ocr,
            R.string.recognize_card,
    };
    private static final int[] chatGptDescIds = new int[]{
            R.string.string_general_word_ocr_des,
            R.string.string_identity_ocr_des,
            R.string.string_bakn_card_ocr_des,
            R.string.string_card_ocr_des,
    };
    private static final int[] naverTitleIds = new int[]{
            R.string.general_word_ocr,
            R.string.identity_ocr,
            R.string.recognize_card,
            R.string.bank_card_ocr,
            R.string.driving_card_ocr,
            R.string.passport_ocr,
            R.string.receipt_ocr,
            R.string.bizlicense_ocr
    };
    private static final int[] naverDescIds = new int[]{
            R.string.string_general_word_ocr_des,
            R.string.string_identity_ocr_des,
            R.string.string_card_ocr_desc,
            R.string.string_bakn_card_ocr_des,
            R.string.string_driving_card_ocr_des,
            R.string.strings_passport_ocr_des,
            R.string.string_receipt_ocr_des,
            R.string.string_bizlicense_ocr_des
    };

    /**
     * Source 0 sends picks to the camera and 1 sends them to the photo picker; only a nonzero
     * argument replaces the default.
     */
    private int source = 0;
    private final int cameraMode;

    public OcrTypeFragment(CommonListActivity mActivity, int source, int cameraMode) {
        super(mActivity);
        if (source != 0) this.source = source;

        // cameraMode is passed unchanged to OCRCameraActivity; OcrSettingsFragment passes -1, 0 or
        // 1 here.
        this.cameraMode = cameraMode;
    }

    private void addItems(List<BaseItem> items, int[] titleIds, int[] descIds) {
        for (int index = 0; index < titleIds.length; index++) {
            int titleId = titleIds[index];
            // A title id of 0 skips that slot together with its description.
            if (titleId == 0) continue;

            String cmdTtl = mActivity.getString(titleId);
            String cmdDes = mActivity.getString(descIds[index]);
            items.add(new OcrCommand(titleId, cmdTtl, cmdDes));
        }
    }

    @Override
    public void fillListView(List<BaseItem> items) {
        // Any engine other than chatgpt, naver included, gets the eight-entry list.
        if (OcrSettings.getEngineType(mActivity) == EngineType.chatgpt) {
            addItems(items, chatGptTitleIds, chatGptDescIds);
        } else {
            addItems(items, naverTitleIds, naverDescIds);
        }
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.string_ocr_type_menu);
    }

    @Override
    public void onCmdItemClicked(CommandItem clickedItem) {
        if (source == 1) {
            // The photo list opens only from the callback of ActivityGate.requestStoragePermission; the result
            // argument is not checked.
            ActivityGate.requestStoragePermission(mActivity, result -> {
                mActivity.enter(new PhotoSelectFragment(mActivity, null, clickedItem.cmdStrId, 0));
            });
        } else {
            // The camera gets the type id, a fixed 0 and the camera mode given at construction.
            OCRCameraActivity.start(mActivity, clickedItem.cmdStrId, 0, cameraMode);
        }
    }
}
