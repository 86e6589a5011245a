/*
 * Full-screen photo viewer dialog: a ViewPager pages through image files, and spoken prompts and
 * sound effects report each move. The constructor turns PhotoInfo records into ImageSimpleInfo
 * entries (path plus a spoken description), which back the pager adapter. The adapter is created
 * in onCreate. A long press or the delete key opens a menu with file details, share, delete and
 * rename, and delete and rename change the list and the files on disk. currentIndex is shared by
 * page changes, the menu and deletion. Every dismissal reports to the optional
 * OnPhotoActionListener through onDismiss.
 */
package com.elvator.rmbread.face;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.SystemUtils;
import com.elvator.editor.HistoryDialog;
import com.elvator.rmbread.face.util.DisplayUtil;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.HackyViewPager;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrCommand;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.entity.ImageSimpleInfo;
import com.elvator.rmbread.ocr.entity.PhotoInfo;
import com.elvator.rmbread.video.VideoUtils;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewDialog extends ConfirmDialog implements ViewPager.OnPageChangeListener,
        DialogInterface.OnDismissListener, input.key.tap.KeyTapDetector.OnKeyTapListener {

    /**
     * Builds one zoomable PhotoView per entry in simpleInfos and routes taps, zoom changes and
     * long presses back to the dialog.
     */
    public class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener,
            PhotoViewAttacher.OnMatrixChangedListener, View.OnLongClickListener {
        /**
         * Screen size caps the decode width and serves as the reference for the centering check.
         */
        private Point screenSize;
        private List<ImageSimpleInfo> simpleInfos;

        public PhotoPagerAdapter(Context ctx, List<ImageSimpleInfo> sinfos) {
            simpleInfos = sinfos;
            screenSize = DisplayUtil.getScreenSize(ctx);
        }

        /**
         * Touch intercept is turned on only when the image rect's left plus right equals the
         * screen width, meaning its horizontal midpoint sits at screen centre. On a 720-wide
         * screen, an unzoomed 0..720 image gives 720, and so does a centred zoom of -360..1080. A
         * panned -500..940 gives 440 and turns it off.
         */
        @Override
        public void onMatrixChanged(RectF arg0) {
            float f = arg0.left + arg0.right;
            if (f == (float) (screenSize.x))
                photoPager.setTouchIntercept(true);
            else
                photoPager.setTouchIntercept(false);
        }

        /**
         * A single tap anywhere on the photo closes the viewer.
         */
        @Override
        public void onPhotoTap(View arg0, float arg1, float arg2) {
            PhotoViewDialog.this.dismiss();
        }

        /**
         * The object returned by instantiateItem is the view itself, so it can be removed
         * directly.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return simpleInfos.size();
        }

        /**
         * Reads only the image bounds first, then loads a scaled copy no wider than the screen.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setAllowParentInterceptOnEdge(false);
            String photoUrl = simpleInfos.get(position).getUrl();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoUrl, options);
            // Width is capped at the screen and height is scaled by the same factor. A 4000x3000
            // photo on a 1080-wide screen gives scale 4000/1080 ≈ 3.70 and target 1080x810. A
            // 600x400 photo keeps 600x400.
            int targetWidth = options.outWidth > screenSize.x ? screenSize.x
                    : options.outWidth;
            double scale = options.outWidth / (double) targetWidth;
            int targetHeight = (int) (options.outHeight / scale);

            // Loads through the image library with a resize to the target size when the bounds are
            // known, so a full-size bitmap is not decoded into memory.
            RequestCreator req = Picasso.with(container.getContext()).load(new File(photoUrl));
            // When bounds could not be read the computed sizes are not positive, and the file is
            // loaded without resizing.
            if (targetWidth > 0 && targetHeight > 0) {
                req.resize(targetWidth, targetHeight);
                req.centerInside();
            }
            req.into(photoView);

            // Fills the pager page; the listeners are attached after the view is added.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(this);
            photoView.setOnMatrixChangeListener(this);
            photoView.setOnLongClickListener(this);
            return photoView;
        }

        /**
         * Pairs with instantiateItem returning the PhotoView as the page key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning true consumes the long press so no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            showPhotoMenu();
            return true;
        }
    }

    /**
     * Lets the caller hear when the viewer closes and when a photo file has been deleted.
     */
    public interface OnPhotoActionListener {
        void onClosed();

        void onPhotoDeleted(PhotoInfo pi);
    }

    private final OnPhotoActionListener actionListener;
    /**
     * Index of the page on screen, updated by onPageSelected and by deletion; the menu reads
     * photos at this index.
     */
    private int currentIndex;
    /**
     * Cleared when a drag starts and set on settle or idle, so the edge prompt plays at most once
     * per drag.
     */
    private boolean edgeReached;
    private input.key.tap.KeyTapDetector keyHandler = new input.key.tap.KeyTapDetector();
    /**
     * Event time of the latest key-down seen; -1 until the first one.
     */
    private long lastKeyTime = -1;
    private PhotoPagerAdapter pagerAdapter;
    private HackyViewPager photoPager;

    private final List<PhotoInfo> photos;
    /**
     * Backs the pager; entries are removed on delete and edited on rename, while photos is not
     * changed by this class.
     */
    private List<ImageSimpleInfo> simpleInfos;

    /**
     * The adapter and views are not built here; onCreate uses the index and list stored by this
     * constructor.
     */
    public PhotoViewDialog(Context ctx, int index, List<PhotoInfo> photos,
                           OnPhotoActionListener actionListener) {
        super(ctx, null);
        this.currentIndex = index;
        this.photos = photos;
        this.actionListener = actionListener;
        this.simpleInfos = toSimpleInfos(this.photos);
    }

    /**
     * Returns null for a null or empty list.
     */
    private static List<ImageSimpleInfo> toSimpleInfos(List<PhotoInfo> photos) {
        if (photos == null || photos.size() == 0) {
            return null;
        }
        List<ImageSimpleInfo> images = new ArrayList<ImageSimpleInfo>();
        for (PhotoInfo pi : photos) {
            // Entries with a null or empty path are skipped, so the result can be shorter than the
            // input list.
            if (pi == null || Fusion.isEmpty(pi.getUrl())) {
                continue;
            }
            // The spoken description is the title and the description joined by a full-width
            // comma.
            images.add(new ImageSimpleInfo(pi.getUrl(), pi.getTitle() + "，"
                    + pi.getDescription()));
        }
        return images;
    }

    /**
     * Opens the operations menu for the photo at currentIndex: detail rows, then share and delete
     * commands.
     */
    private void showPhotoMenu() {
        final PhotoInfo pi = photos.get(currentIndex);
        final Activity activity = getOwnerActivity();
        // Without an owning activity there is nothing to host the menu, so the request is ignored.
        if (activity == null) {
            return;
        }
        HistoryDialog.open(getOwnerActivity(),
                activity.getString(R.string.string_photo_view_menu_op),
                new HistoryDialog.HistoryAction() {

                    @Override
                    public void fillItems(List<BaseItem> list) {
                        // These rows show values only; onCommandTap handles just the title row,
                        // share and delete.
                        list.add(new OcrCommand(R.string.photo_info_title,
                                activity.getString(R.string.photo_info_title),
                                pi.getTitle()));
                        list.add(new OcrCommand(
                                R.string.photo_info_dimension,
                                activity.getString(R.string.photo_info_dimension),
                                pi.getResolving_power()));
                        list.add(new OcrCommand(
                                R.string.photo_info_size,
                                activity.getString(R.string.photo_info_size),
                                OcrSettings.formatSize(pi.getSize())));
                        list.add(new OcrCommand(R.string.photo_info_quality,
                                activity.getString(R.string.photo_info_quality),
                                pi.getQuality()));
                        list.add(new OcrCommand(
                                R.string.photo_info_cdate,
                                activity.getString(R.string.photo_info_cdate),
                                OcrSettings.dateFormat.format(pi.getCdate())));
                        list.add(new OcrCommand(R.string.photo_info_address,
                                activity.getString(R.string.photo_info_address),
                                pi.getAddress()));
                        list.add(new OcrCommand(R.string.photo_info_url,
                                activity.getString(R.string.photo_info_url),
                                pi.getUrl()));
                        list.add(new CommandItem(R.string.share_photo,
                                activity.getString(R.string.share_photo)));
                        list.add(new CommandItem(R.string.delete_photo,
                                activity.getString(R.string.delete_photo)));
                    }

                    @Override
                    public String getTitle() {
                        return activity.getString(R.string.string_photo_view_op_menu);
                    }

                    // Share and delete dismiss the menu themselves, and rename dismisses it after
                    // the input closes.
                    @Override
                    public void onCommandTap(final HistoryDialog dialog,
                                             CommandItem cmd) {
                        switch (cmd.cmdStrId) {
                            case R.string.share_photo: {
                                // A missing file is announced and the menu stays open instead of
                                // sharing.
                                File photoFile = new File(pi.getUrl());
                                if (!photoFile.exists()) {
                                    Fusion.syncForceTTS(activity
                                            .getString(R.string.string_photo_view_photo_is_delete));
                                    return;
                                }
                                VideoUtils.shareFile(activity, photoFile);
                                dialog.dismiss();
                                break;
                            }
                            case R.string.delete_photo: {
                                // Work runs only after confirmation; ok is false when the user
                                // cancels.
                                ConfirmDialog.open(
                                        activity,
                                        activity.getString(R.string.string_photo_view_photo_delete_tips),
                                        ok -> {
                                            // Deletes the file, then rescans its path so the media
                                            // store record goes as well.
                                            if (ok) {
                                                // 删除
                                                (new File(pi.getUrl()))
                                                        .delete();
                                                // 删除媒体记录
                                                MediaFileUtil
                                                        .scanFile(activity,
                                                                pi.getUrl());
                                                dialog.dismiss();
                                                Fusion.syncForceTTS(activity
                                                        .getString(R.string.string_photo_view_photo_delete_success));
                                                if (actionListener != null) {
                                                    actionListener
                                                            .onPhotoDeleted(pi);
                                                }
                                                // Checked before removal: deleting the last page
                                                // wraps to the first. With three photos, deleting
                                                // index 2 leaves two and shows index 0; deleting
                                                // index 1 keeps index 1, which is now the former
                                                // third photo.
                                                boolean needResetIndex = currentIndex == simpleInfos
                                                        .size() - 1;
                                                simpleInfos
                                                        .remove(currentIndex);
                                                // Removing the final photo closes the viewer, and
                                                // onDismiss then reports onClosed.
                                                if (simpleInfos.isEmpty()) {
                                                    PhotoViewDialog.this
                                                            .dismiss();
                                                } else {
                                                    // Setting the adapter again rebuilds the pages from
                                                    // the shortened list.
                                                    photoPager
                                                            .setAdapter(pagerAdapter);
                                                    if (needResetIndex) {
                                                        currentIndex = 0;
                                                    }
                                                    photoPager
                                                            .setCurrentItem(currentIndex);
                                                }
                                            }
                                        });
                                break;
                            }
                            case R.string.photo_info_title: {
                                // Prefills the input with the current file name without its
                                // extension; the extension is kept on rename.
                                InputDialog
                                        .openInput(
                                                activity,
                                                activity.getString(R.string.string_photo_view_input_name),
                                                null, VideoUtils
                                                        .getFileNameWithoutExtension(pi
                                                                .getUrl()),
                                                1,
                                                InputDialog.DefaultValidator,
                                                input -> {
                                                    File oldFile = new File(
                                                            pi.getUrl());
                                                    // The new file stays in the same folder and keeps
                                                    // the old extension, so typing "trip" for "a.jpg"
                                                    // gives "trip.jpg".
                                                    File newFile = new File(
                                                            oldFile.getParent(),
                                                            input
                                                                    + VideoUtils
                                                                    .getFileExtension(oldFile));
                                                    int rid;
                                                    // An existing file with that name is never
                                                    // overwritten; the user hears a message instead.
                                                    if (newFile.exists()) {
                                                        rid = R.string.string_photo_view_file_exist;
                                                    } else {
                                                        if (oldFile
                                                                .renameTo(newFile)) {
                                                            // After a successful rename the record, the pager
                                                            // entry and the media store are all moved to the new
                                                            // path.
                                                            pi.rename(newFile);
                                                            ImageSimpleInfo info = simpleInfos
                                                                    .get(currentIndex);
                                                            // 更新简单格式
                                                            info.setUrl(newFile
                                                                    .getAbsolutePath());
                                                            info.setDescription(pi
                                                                    .getTitle()
                                                                    + "，"
                                                                    + pi.getDescription());
                                                            MediaFileUtil
                                                                    .updatePhotoRecord(
                                                                            activity,
                                                                            pi,
                                                                            oldFile.getAbsolutePath());
                                                            rid = R.string.string_photo_view_rename_success;
                                                        } else {
                                                            rid = R.string.string_photo_view_rename_fail;
                                                        }
                                                    }
                                                    // Whatever the result, it is spoken and the menu
                                                    // closes.
                                                    Fusion.syncTTS(activity
                                                            .getString(rid));
                                                    dialog.dismiss();
                                                });

                                break;
                            }
                        }
                    }
                }, null);
    }

    /**
     * Creates the viewer and shows it at the given index.
     */
    public static void open2(Context cxt, int index, List<PhotoInfo> photos,
                             OnPhotoActionListener actionListener) {
        PhotoViewDialog pvd = new PhotoViewDialog(cxt, index, photos,
                actionListener);
        pvd.show();
    }

    /**
     * Records key timing for the tap detector, then still lets the dialog handle every event
     * normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int kc = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Updated on each key-down, including repeats, because each one has its own event
            // time.
            lastKeyTime = event.getEventTime();
            keyHandler.onKeyDown(kc, event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // 不是刚才记录的按下事件，不响应！
            if (event.getDownTime() != lastKeyTime) {
                // A key-up reaches the detector only when its down time differs from the last
                // recorded key-down time.
                keyHandler.onKeyUp(kc, event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The pager is set to currentIndex only after the adapter is attached, because setCurrentItem
     * needs the page count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo2);
        photoPager = (HackyViewPager) findViewById(R.id.iv_photo);
        pagerAdapter = new PhotoPagerAdapter(getContext(), simpleInfos);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setCurrentItem(currentIndex);
        photoPager.setOnPageChangeListener(this);
        // Routes every dismissal, whether by tap, key, or deleting the last photo, through
        // onDismiss.
        setOnDismissListener(this);
        keyHandler.setOnKeyTapListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (actionListener != null) {
            actionListener.onClosed();
        }
    }

    /**
     * The centre key closes the viewer and the delete key opens the photo menu; other keys are
     * ignored.
     */
    @Override
    public boolean onKeyTap(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                dismiss();
                break;
            case KeyEvent.KEYCODE_DEL:
                showPhotoMenu();
                break;
        }
        return false;
    }

    /**
     * At IDLE, edgeReached is still false only if the drag went straight to idle with no settle
     * phase, meaning no page moved. In that case the first or last page announces that nothing
     * lies beyond it. With a single photo, index 0 is also the last, so the "no next" branch
     * plays.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case HackyViewPager.SCROLL_STATE_DRAGGING:
                edgeReached = false;
                return;
            case HackyViewPager.SCROLL_STATE_SETTLING:
                break;
            case HackyViewPager.SCROLL_STATE_IDLE:
                if (photoPager.getCurrentItem() == pagerAdapter.getCount() - 1
                        && !edgeReached) {
                    SystemUtils
                            .playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_NAV_RIGHT);
                    Fusion.syncTTS(getContext()
                            .getString(R.string.string_photo_view_not_has_next));
                } else if (photoPager.getCurrentItem() == 0 && !edgeReached) {
                    SystemUtils
                            .playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_NAV_LEFT);
                    Fusion.syncTTS(getContext()
                            .getString(R.string.string_photo_view_not_has_pre));
                }
                break;
            default:
                return;
        }
        // Settling and idle both end here, so a later idle in the same gesture stays silent.
        edgeReached = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Announces each page change with a switch sound, a "previous" or "next" prefix and the new
     * photo's description.
     */
    @Override
    public void onPageSelected(int position) {
        // A repeat of the current page, or a stale index that is past the end (possible after a
        // delete), is only recorded and nothing is spoken.
        if (position == currentIndex || currentIndex >= pagerAdapter.getCount()) {
            currentIndex = position;
            return;
        }

        String desc = simpleInfos.get(position).getDescription();
        SystemUtils
                .playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);

        // Direction comes from comparing the old index with the new one: moving from 2 to 1 speaks
        // the "previous" text.
        if (currentIndex > position) {
            Fusion.syncTTS(getContext().getString(R.string.string_photo_view_pre)  + desc);
        } else if (currentIndex < position) {
            Fusion.syncTTS(getContext().getString(R.string.string_photo_view_next)  + desc);
        }

        currentIndex = position;
    }

    /**
     * Chooses the spoken tips or the plain menu text, depending on the speak-prompt preference.
     */
    @Override
    public String optEnteringText() {
        return FacePrefs.isSpeakPrompt(getContext()) ? getContext().getString(R.string.string_photo_view_tips) : getContext().getString(R.string.string_photo_view_menu);
    }

    @Override
    public String optPromptText() {
        return getContext().getString(R.string.string_photo_view_menu);
    }

}
