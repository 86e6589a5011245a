/*
 * Search page listing MediaStore videos, either all of them or only those whose display name
 * contains a keyword. VideoSearchTask fills results in the background, and MineVideosActivity
 * provides strings, playback and the item menu.
 */
package com.elvator.rmbread.video;

import com.elvator.common.BaseItem;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.posttask.AsyncTaskDialog;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

class VideoSearchFragment extends CommonListFragment {

    final MineVideosActivity owner;
    /**
     * Chooses the loading text, the prompt and the failure message; searchVideos sets it false for
     * a null or empty keyword.
     */
    final boolean hasKeyword;
    final String keyword;

    VideoSearchFragment(MineVideosActivity mineVideosActivity, CommonListActivity mActivity, boolean hasKeyword, String keyword) {
        super(mActivity);
        this.owner = mineVideosActivity;
        this.hasKeyword = hasKeyword;
        this.keyword = keyword;
    }

    /**
     * Null until the first fill. VideoSearchTask appends to it off the UI thread, and the refresh
     * after success shows the items.
     */
    List<MineVideosActivity.VideoFolderItem> results;

    @Override
    public void fillListView(List<BaseItem> data) {
        if (results == null) {
            results = new ArrayList<MineVideosActivity.VideoFolderItem>();
            AsyncTaskDialog.open(mActivity, null,
                    hasKeyword ? owner.getString(R.string.string_mine_video_tips_9) : owner.getString(R.string.string_mine_video_tips_10),
                    new VideoSearchTask(this));
        }
        data.addAll(results);
    }

    @Override
    public String getPromptText() {
        return hasKeyword ? owner.getString(R.string.string_mine_video_tips_14) : owner.getString(R.string.string_mine_video_tips_15);
    }

    @Override
    public void onDataItemClicked(BaseItem item) {
        MineVideosActivity.VideoFolderItem f = (MineVideosActivity.VideoFolderItem) item;
        owner.playFolderVideos(results, f);
    }

    @Override
    public void onRightFling() {
        int p = mActivity.mListView.getSelectedPosition();
        if (p == -1) {
            Fusion.syncTTS(owner.getString(R.string.string_mine_video_tips_11));
        } else {
            MineVideosActivity.VideoFolderItem f = results.get(p);
            owner.showFolderMenu(results, f);
        }
    }

}
