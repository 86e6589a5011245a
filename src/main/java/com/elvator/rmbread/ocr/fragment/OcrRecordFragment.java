/*
 * Lists the saved OCR records of one category one page at a time and lets the user open, select
 * and delete them. loadPage reads rows from OcrTalkDb into OcrRecordItem rows and passes them,
 * with a Pagination, to the parent's setItems. A tap either toggles selection in multi mode or
 * opens the record's recognition view. A right fling collects the target record or records and
 * opens a command menu; its deletes go to OcrTalkDb and then either leave the list or prune it in
 * place. Loading, deleting and the emptiness checks all use the shared category field, so they act
 * on the same record type.
 */
package com.elvator.rmbread.ocr.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.entity.Pagination;
import com.elvator.rmbread.ocr.OcrTalkDb;
import com.elvator.support.Base64;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

public class OcrRecordFragment extends PaginatedListFragment {
    /**
     * Record type passed to every OcrTalkDb query and delete in this fragment; a value of 0 also
     * picks the first clear-all confirmation text.
     */
    private final int category;

    public OcrRecordFragment(CommonListActivity mActivity, int category) {
        super(mActivity);
        this.category = category;
    }

    /**
     * Turns the stored Base64 text into a Bitmap; null input gives null, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
     */
    private static Bitmap decodeBitmap(String ocrImg) {
        if (ocrImg == null) return null;

        byte[] bytes = Base64.decode(ocrImg);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 删除单条记录或清空当前类别的记录
     */
    private void showRecordActions(final OcrRecordItem item) {
        // Pushes a two-command menu for one record: command 2 deletes that record and command 3
        // deletes every record of the category; both ask for confirmation and speak a result only
        // when the user confirms.
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<BaseItem> items) {
                items.add(new CommandItem(2, mActivity.getString(R.string.string_main_photos_delete)));
                items.add(new CommandItem(3, mActivity.getString(R.string.string_main_photos_clear)));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.string_ocr_recog_clear_menu);
            }

            @Override
            public void onCmdItemClicked(CommandItem clickedItem) {
                switch (clickedItem.cmdStrId) {
                    case 2:
                        // After a delete, an emptied category goes back two levels, out of the
                        // record list; otherwise the deleted row is removed and the list redrawn.
                        ConfirmDialog.open(mActivity, mActivity.getString(R.string.string_ocr_recog_delete_tips), b -> {
                            if (b) {
                                OcrTalkDb.getInstance().deleteById(item.id);

                                if (OcrTalkDb.getInstance().isTypeEmpty(category)) {
                                    mActivity.notifyBackToPreviousLevel(mActivity, 2);
                                } else {
                                    mActivity.back();
                                    removeItem(item);
                                }
                                Fusion.syncForceTTS(mActivity.getString(R.string.string_main_photos_delete_success));
                            }
                        });
                        break;
                    case 3:
                        // Clearing goes back two levels without checking isTypeEmpty; the
                        // confirmation wording depends only on whether category is 0.
                        ConfirmDialog.open(mActivity, category == 0
                                ? mActivity.getString(R.string.string_ocr_recog_clear_all_1)
                                : mActivity.getString(R.string.string_ocr_recog_clear_all_2), b -> {
                            if (b) {
                                OcrTalkDb.getInstance().deleteByType(category);
                                mActivity.notifyBackToPreviousLevel(mActivity, 2);
                                Fusion.syncForceTTS(mActivity.getString(R.string.string_ocr_recog_clear_success));
                            }
                        });
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Menu for several selected records, with one command that deletes them all after
     * confirmation; the prompt puts the count between two strings, so 3 records give first text +
     * "3" + second text.
     */
    private void showBatchActions(final List<OcrRecordItem> items) {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<BaseItem> items) {
                items.add(new CommandItem(2, mActivity.getString(R.string.string_delete_selected_record)));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.string_ocr_recog_menu_1);
            }

            @Override
            public void onCmdItemClicked(CommandItem clickedItem) {
                switch (clickedItem.cmdStrId) {
                    case 2:
                        int size = items.size();
                        String message = mActivity.getString(R.string.string_delete_selected_record_1) + size + mActivity.getString(R.string.string_delete_selected_record_2);
                        ConfirmDialog.open(mActivity, message, b -> {
                            if (b) {
                                // Record ids are copied into an int array so that one deleteByIds
                                // call removes the whole selection.
                                int[] deleteArray = new int[items.size()];
                                for (int i = 0; i < items.size(); i++) deleteArray[i] = items.get(i).id;

                                OcrTalkDb.getInstance().deleteByIds(deleteArray);

                                // Follows the same rule as a single delete: an emptied category
                                // goes back two levels; otherwise the menu closes, the rows are
                                // removed from both the fragment's items and the activity's list,
                                // and refreshModel redraws.
                                if (OcrTalkDb.getInstance().isTypeEmpty(category)) {
                                    mActivity.notifyBackToPreviousLevel(mActivity, 2);
                                } else {
                                    mActivity.back();
                                    OcrRecordFragment.this.items.removeAll(items);
                                    mActivity.getListItems().removeAll(items);
                                    refreshModel();
                                }

                                Fusion.syncForceTTS(mActivity.getString(R.string.string_delete_success));
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    protected void loadPage(int page) {

        // Columns 0 to 5 are read by position as id, type, ocrTp, time, title and result text, so
        // the query's column order must match this.
        Cursor cursor = OcrTalkDb.getInstance().queryPage(category, true, page);

        List<OcrRecordItem> pageItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int ocrType = cursor.getInt(1);
            String ocrTp = cursor.getString(2);
            long recordNumber = cursor.getLong(3);
            String title = cursor.getString(4);
            String ocrResult = cursor.getString(5);//ocrResultText
            pageItems.add(new OcrRecordItem(id, ocrType, ocrTp, recordNumber, title, ocrResult));
        }
        // The cursor is closed before the empty check, so the early return does not leave it open.
        cursor.close();

        int count = pageItems.size();
        // A page with no rows backs out of this screen instead of showing an empty list, and
        // setItems is not called.
        if (count == 0) {
            mActivity.back();
            return;
        }

        // Example: page 3 returning 21 rows sets hasNext and hasPrev to true and shows rows 0 to
        // 19; page 1 returning 20 rows sets neither.
        Pagination pager = new Pagination();
        pager.setPage(page);
        pager.setHasNext(count > 20);
        pager.setHasPrev(page > 1);
        // The extra row only tells that a next page exists; it is shown on that page.
        setItems(count > 20 ? pageItems.subList(0, 20) : pageItems, pager);
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.string_ocr_recog_menu_2);
    }

    @Override
    public void onDataItemClicked(BaseItem dataItem) {
        // Rows of any other type are ignored.
        if (!(dataItem instanceof OcrRecordItem)) return;

        OcrRecordItem recordItem = (OcrRecordItem) dataItem;

        // In multi mode a tap flips the row's selection; unchecking also puts selectAllItem back
        // into row 0 of the list model, and then the new state is spoken and the list redrawn.
        if (multiMode) {
            boolean checked = recordItem.isSelected();
            recordItem.setSelected(!checked);
            if (checked) {
                getListModel().set(0, selectAllItem);
            }

            Fusion.syncTTS(mActivity.getString(!checked
                    ? R.string.string_main_photos_checked
                    : R.string.string_main_photos_cancel_checked));
            refreshModel();
        } else {
            // The decoded image goes through the static ImageShowActivity.image, so it is set
            // before the recognition activity starts; the record id and category are passed as
            // start arguments.
            ImageShowActivity.image = decodeBitmap(recordItem.imageData);
            XfOcrRecognitionActivity.start(mActivity, recordItem.id, category);
        }
    }

    @Override
    public void onRightFling() {
        OcrRecordItem listItem;
        // Row 0 of the list model is skipped, matching where selectAllItem is placed; one selected
        // record opens the single-record menu, two or more open the batch menu, and none leads to
        // the spoken not-selected prompt.
        if (multiMode) {
            List<OcrRecordItem> selectedItems = new ArrayList<>();
            List<BaseItem> listItems = getListModel();

            for (int i = 1; i < listItems.size(); i++) {
                BaseItem item = listItems.get(i);
                if (item.isSelected() && item instanceof OcrRecordItem) {
                    selectedItems.add((OcrRecordItem) item);
                }
            }

            if (selectedItems.size() == 1) {
                listItem = selectedItems.get(0);
            } else if (selectedItems.size() > 1) {
                showBatchActions(selectedItems);
                return;
            } else {
                listItem = null;
            }
        } else {
            // Outside multi mode the target is whatever row the list view reports as selected,
            // which may be null.
            listItem = (OcrRecordItem) mActivity.mListView.getSelectedListItem();
        }

        if (listItem == null) {
            Fusion.syncTTS(mActivity.getString(R.string.string_ocr_recog_not_selected));
            return;
        }

        showRecordActions(listItem);
    }

    /**
     * Row for one stored record: text is the visible and spoken label, time gives the description,
     * and imageData is the Base64 image that decodeBitmap reads.
     */
    private class OcrRecordItem extends BaseItem {
        private final int id;
        private final long time;
        private final String text;
        private final String imageData;

        OcrRecordItem(int id, int ocrType, String ocrTp, long time, String title, String text) {
            this.id = id;
            this.time = time;
            // imageData is filled from the title argument, which is cursor column 4.
            this.imageData = title;
            this.text = text;
        }

        @Override
        public String getDescription() {
            return CommonUtils.formatDateTime(mActivity, time, false);
        }

        @Override
        public String getItem() {
            // In multi mode the checked or unchecked marker string is put before the text;
            // otherwise the plain text is shown.
            return isInMultiMode() ? (isSelected()
                    ? mActivity.getString(R.string.string_entity_checked)
                    : mActivity.getString(R.string.string_entity_checked_not)) + text
                    : text;
        }

        @Override
        public String getSpeakString() {
            // Speech always appends the time formatted with the true flag, while getDescription
            // uses the false flag; in multi mode the selection marker comes first.
            return isInMultiMode() ? (isSelected()
                    ? mActivity.getString(R.string.string_entity_checked)
                    : mActivity.getString(R.string.string_entity_checked_not)) + text + CommonUtils.formatDateTime(mActivity, time, true)
                    : text + CommonUtils.formatDateTime(mActivity, time, true);
        }
    }
}
