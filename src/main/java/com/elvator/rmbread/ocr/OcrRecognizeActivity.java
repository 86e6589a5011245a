/*
 * Picks the first recognition page once, in onCreate, and enters it on this activity; later pages
 * are pushed with enter on the same activity. For describing images, a four-row menu is built. Its
 * clicks start the camera, open the photo picker once storage permission is granted, list the
 * saved talks of type 1, or flip the preference that saves results.
 */
package com.elvator.rmbread.ocr;

import android.os.Bundle;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.rmbread.ActivityGate;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.fragment.OCRCameraActivity;
import com.elvator.rmbread.ocr.fragment.OcrModeListFragment;
import com.elvator.rmbread.ocr.fragment.OcrRecordFragment;
import com.elvator.rmbread.ocr.fragment.OcrSettingsFragment;
import com.elvator.rmbread.ocr.fragment.PhotoSelectFragment;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * 识字、识图的入口。The "mode" extra of the main menu picks the first page: 8 read words (the OCR
 * menu), 11 read images, 13 banknotes, 12 describe images (a photo opens the image talk; saved
 * talks are kept when saving is on).
 */
public class OcrRecognizeActivity extends CommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 11, 12 or 13 reaches the default branch, and so does a missing
        // extra.
        switch (getIntent().getIntExtra("mode", 8)) {
            case 11:
                // The second argument picks the list mode: 0 for mode 11 and 1 for mode 13.
                enter(new OcrModeListFragment(this, 0));
                break;
            case 12:
                enter(new DescribeFragment(this));
                break;
            case 13:
                enter(new OcrModeListFragment(this, 1));
                break;
            default:
                enter(new OcrSettingsFragment(this));
                break;
        }
    }

    /**
     * Describe images: take or choose a photo (recognition type 2), the saved talks, and the
     * switch that saves them.
     */
    private static class DescribeFragment extends CommonListFragment {
        DescribeFragment(CommonListActivity activity) {
            super(activity);
        }

        @Override
        public void fillListView(List<BaseItem> items) {
            items.add(new OcrCommand(R.string.capture_recongnize, mActivity.getString(R.string.capture_recongnize), mActivity.getString(R.string.capture_recongnize_desc_des)));
            items.add(new OcrCommand(R.string.photo_recongnize, mActivity.getString(R.string.photo_recongnize), mActivity.getString(R.string.photo_recongnize_desc_des)));
            items.add(new CommandItem(R.string.string_ocr_talk_record, mActivity.getString(R.string.string_ocr_talk_record)));
            // The open or closed label is read from the preference each time the list is filled,
            // so a refresh after a toggle shows the new state.
            items.add(new CommandItem(R.string.string_ocr_talk_save, mActivity.getString(R.string.string_ocr_talk_save),
                    mActivity.getString(FacePrefs.isSaveOcrResult(mActivity) ? R.string.string_ocr_main_open : R.string.string_ocr_main_close)));
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.string_image_ai_des);
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            switch (item.cmdStrId) {
                case R.string.capture_recongnize:
                    // Starts the camera with the clicked command id and recognition type 2.
                    OCRCameraActivity.start(mActivity, item.cmdStrId, 2, -1);
                    break;
                case R.string.photo_recongnize:
                    // The photo picker is entered from inside the permission callback, with a null
                    // second argument, the same command id and type 2.
                    ActivityGate.requestStoragePermission(mActivity, yes -> mActivity.enter(new PhotoSelectFragment(mActivity, null, item.cmdStrId, 2)));
                    break;
                case R.string.string_ocr_talk_record:
                    // The stored talks are checked first, so an empty history is spoken aloud
                    // instead of opening an empty list.
                    if (OcrTalkDb.getInstance().isTypeEmpty(1)) {
                        Fusion.syncTTS(mActivity.getString(R.string.string_ocr_recog_empty));
                    } else {
                        mActivity.enter(new OcrRecordFragment(mActivity, 1));
                    }
                    break;
                case R.string.string_ocr_talk_save:
                    // The new value is worked out before it is written, so the spoken confirmation
                    // matches what was stored. The list is refreshed before speaking so the row
                    // already shows the new state.
                    boolean save = !FacePrefs.isSaveOcrResult(mActivity);
                    FacePrefs.setSaveOcrResult(mActivity, save);
                    refreshFragment();
                    Fusion.syncTTS(mActivity.getString(save ? R.string.string_opened : R.string.string_closed));
                    break;
            }
        }
    }
}
