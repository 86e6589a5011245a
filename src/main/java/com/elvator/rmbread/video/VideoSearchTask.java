/*
 * Background job behind VideoSearchFragment that queries MediaStore for videos and appends them to
 * the fragment's results, newest modified first. With a keyword it matches display names
 * containing it. Success refreshes the page; an empty result leaves the page and speaks a message
 * chosen by whether a keyword was used.
 */
package com.elvator.rmbread.video;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.posttask.AsyncTaskDialog;
import com.elvator.rmbread.ocr.posttask.IAsyncTask;
import com.elvator.support.Fusion;

import java.io.File;

class VideoSearchTask implements IAsyncTask {
    final VideoSearchFragment fragment;

    VideoSearchTask(VideoSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSuccess() {
        fragment.refreshFragment();
        return true;
    }

    @Override
    public boolean onFail(int errcode) {
        // No match: the search page is left and the spoken message depends on whether a keyword
        // was used.
        fragment.getActivity().back();
        Fusion.syncForceTTS(fragment.hasKeyword ? fragment.owner.getString(R.string.string_mine_video_1)
                : fragment.owner.getString(R.string.string_mine_video_2));
        return true;
    }

    @Override
    public void onCanceled() {

    }

    @Override
    public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {
        ContentResolver cr = fragment.owner.getContentResolver();
        String where = null;
        String[] whereArgs = null;
        // The keyword is passed as a bound argument inside %…% for a LIKE match, so a % or _ the
        // user types still acts as a wildcard.
        if (fragment.hasKeyword) {
            where = MediaStore.Video.Media.DISPLAY_NAME + " like ?";
            whereArgs = new String[]{"%" + fragment.keyword + "%"};
        }

        Cursor c = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE
                },
                where,
                whereArgs,
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
        // Columns arrive in the projection order: path, duration, size. The duration and size are
        // handed on so that VideoFolderItem probes the file only when the stored duration is not
        // positive.
        if (c != null) {
            while (c.moveToNext()) {
                String p = c.getString(0);
                File file = new File(p);
                long duration = c.getLong(1);
                long size = c.getLong(2);
                // VideoFolderItem is an inner class, so it must be created through the owning
                // activity instance.
                MineVideosActivity.VideoFolderItem item = fragment.owner.new VideoFolderItem(file, duration, size);

                fragment.results.add(item);
            }

            c.close();
        }

        // Returns 200 when at least one video matched and -1 otherwise.
        if (!fragment.results.isEmpty()) {
            return 200;
        }

        return -1;
    }
}
