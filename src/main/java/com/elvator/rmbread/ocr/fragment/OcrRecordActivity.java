/*
 * Browses saved recognition text as a stack of list pages. With the PHOTO_WORDS_TYPE extra set, it
 * opens straight onto the photo-word records of the given type. Otherwise it starts at a root page
 * of per-date counts, with a header row leading to manual records, and each date opens that day's
 * automatic records. Both page kinds are multi-select fragments toggled by a gesture. A right
 * fling opens an action menu for the focused record or for the selected ones, and deletes or
 * clears pass a confirm dialog before calling the provider and stepping back, after which
 * finishIfEmpty pops levels left empty.
 */
package com.elvator.rmbread.ocr.fragment;

import android.database.Cursor;
import android.os.Bundle;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.SystemUtils;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrResultProvider;
import com.elvator.rmbread.ocr.entity.OcrRecord;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;

import java.util.ArrayList;
import java.util.List;

public class OcrRecordActivity extends CommonListActivity {

    /**
     * When true, every query and delete here uses the photo-word data instead of the manual and
     * automatic records.
     */
    private boolean photoWordsType;
    /**
     * Only used to filter photo-word records; it is 0 when the extra is absent.
     */
    private int recordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoWordsType = getIntent().getBooleanExtra("PHOTO_WORDS_TYPE", false);
        recordType = getIntent().getIntExtra("type", 0);
        mListView.setGestureEnabled(true, 1300);
        // Gesture code 23 toggles multi-select on whichever page is currently on top.
        mListView.addGestureListener(23, (keyCode, event) -> {
            toggleCurrentPageMode();
        });
        if (photoWordsType) {
            loadRecords(-1);
        } else {
            showRootRecords();
        }
    }

    /**
     * When photoWordsType is false, date picks the source: -1 means manual records and any other
     * value means the automatic records of that date. The same value later picks the delete call,
     * so each page only deletes from the source it listed.
     */
    private void loadRecords(long date) {

        enter(new MultiSelectListFragment(this) {

            @Override
            public void fillListView(List<BaseItem> items) {
                // Each refill starts outside multi mode because the rows are rebuilt without the
                // head row.
                multiMode = false;
                Cursor cursor;
                if (photoWordsType) {
                    cursor = OcrResultProvider.queryPhotoWordsByType(recordType);
                } else {
                    if (date == -1) {
                        cursor = OcrResultProvider.queryManuals();
                    } else {
                        cursor = OcrResultProvider.queryAutosByDate(date);
                    }
                }
                // Columns are read by position: id, content, then creation date.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String content = cursor.getString(1);
                    long cdate = cursor.getLong(2);
                    items.add(new OcrRecord(id, content, cdate));
                }
                cursor.close();
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_ocr_record_menu_tips_7);
            }

            @Override
            public void onDataItemClicked(BaseItem item) {
                OcrRecord record = (OcrRecord) item;
                // In multi mode a click flips the row's selection. Unselecting a row turns a
                // cancel-select-all head back into select-all, because not every row is selected
                // any more. Selecting the last unselected row leaves the head unchanged.
                if (multiMode) {
                    boolean selected = record.isSelected();
                    record.setSelected(!selected);
                    if (selected) {
                        getListModel().set(0, selectAllItem);
                    }
                    Fusion.syncTTS(mActivity.getString(!selected ? R.string.string_main_photos_checked : R.string.string_main_photos_cancel_checked));
                    refreshModel();
                } else {
                    // Outside multi mode a click opens the record's full text in the editor.
                    ContentDetailEditor.startWithContent(mActivity, record.getContent(), "");
                }
            }

            @Override
            public void onRightFling() {
                if (multiMode) {
                    List<BaseItem> items = getListModel();
                    List<OcrRecord> records = new ArrayList<>();
                    // Starts at 1 to skip the head row and gathers only selected records, in list
                    // order.
                    for (int i = 1; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem.isSelected() && baseItem instanceof OcrRecord) {
                            records.add((OcrRecord) baseItem);
                        }
                    }
                    if (records.size() > 0) {
                        // The menu acts on the gathered records: command 0 copies them and command
                        // 1 deletes them.
                        enter(new CommonListFragment(mActivity) {
                            @Override
                            public void fillListView(List<BaseItem> items) {
                                items.add(new CommandItem(0, getString(R.string.string_ocr_reocrd_2)));
                                items.add(new CommandItem(1, getString(R.string.string_ocr_reocrd_delete)));
                            }

                            @Override
                            public String getPromptText() {
                                return getString(R.string.string_ocr_reocrd_multiple_menu);
                            }

                            @Override
                            public void onCmdItemClicked(CommandItem item) {
                                switch (item.cmdStrId) {
                                    case 0:
                                        // Each content is followed by a newline, so records "a"
                                        // and "b" give "a\nb\n".
                                        StringBuilder builder = new StringBuilder();
                                        for (OcrRecord record : records) {
                                            builder.append(record.getContent());
                                            builder.append("\n");
                                        }
                                        SystemUtils.setClipboardText(builder.toString(), mActivity);
                                        Fusion.syncForceTTS(getString(R.string.string_ocr_reocrd_copyed));
                                        mActivity.back();
                                        break;
                                    case 1:
                                        ConfirmDialog.open(mActivity, getString(R.string.string_ocr_reocrd_delete_tips), (f) -> {
                                            if (f) {
                                                // Collects the ids in list order for one batch
                                                // delete against the source this page was loaded
                                                // from.
                                                int[] ids = new int[records.size()];
                                                for (int i = 0; i < records.size(); i++) {
                                                    ids[i] = records.get(i).getId();
                                                }
                                                if (photoWordsType) {
                                                    OcrResultProvider.deletePhotoWordsByIds(ids);
                                                } else if (date == -1) {
                                                    OcrResultProvider.deleteManualsByIds(ids);
                                                } else {
                                                    OcrResultProvider.deleteAutosByIds(ids);
                                                }
                                                // Leaves the menu first so finishIfEmpty inspects
                                                // the record list beneath it.
                                                mActivity.back();
                                                Fusion.syncForceTTS(mActivity.getString(R.string.string_delete_success));
                                                // 若删完了，就返回
                                                finishIfEmpty();
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                    } else {
                        Fusion.syncTTS(getString(R.string.string_main_photos_not_select));
                    }

                } else {
                    // Outside multi mode the menu acts on the focused row; -1 means no row is
                    // focused, and only a spoken hint is given.
                    final int selectedPosition = mActivity.mListView.getSelectedPosition();
                    if (selectedPosition != -1) {
                        // The focused row is cast to OcrRecord, so every row on this page must be
                        // a record.
                        final OcrRecord target = (OcrRecord) mItemList.get(selectedPosition);
                        enter(new CommonListFragment(mActivity) {
                            @Override
                            public void fillListView(List<BaseItem> items) {
                                items.add(new CommandItem(0, getString(R.string.string_ocr_reocrd_look)));
                                items.add(new CommandItem(1, getString(R.string.string_ocr_reocrd_cp)));
                                items.add(new CommandItem(2, getString(R.string.string_ocr_reocrd_del)));
                                items.add(new CommandItem(3, getString(R.string.string_ocr_reocrd_clear)));
                            }

                            @Override
                            public String getPromptText() {
                                return getString(R.string.string_ocr_record_menu_tips_6);
                            }

                            @Override
                            public void onCmdItemClicked(CommandItem item) {
                                // Commands: 0 views the record, 1 copies it, 2 deletes it, and 3
                                // clears all records from this page's source.
                                switch (item.cmdStrId) {
                                    case 0:
                                        ContentDetailEditor.startWithContent(mActivity, target.getContent(), "");
                                        break;
                                    case 1:
                                        SystemUtils.setClipboardText(target.getContent(), mActivity);
                                        Fusion.syncForceTTS(getString(R.string.string_ocr_reocrd_cp_ed));
                                        mActivity.back();
                                        break;
                                    case 2:
                                        ConfirmDialog.open(mActivity, getString(R.string.string_ocr_reocrd_delete_tips), (f) -> {
                                            if (f) {
                                                if (photoWordsType) {
                                                    OcrResultProvider.deletePhotoWordsByIds(target.getId());
                                                } else if (date == -1) {
                                                    OcrResultProvider.deleteManualsByIds(new int[]{target.getId()});
                                                } else {
                                                    OcrResultProvider.deleteAutosByIds(new int[]{target.getId()});
                                                }
                                                mActivity.back();
                                                Fusion.syncForceTTS(mActivity.getString(R.string.string_delete_success));
                                                // 若删完了，就返回
                                                finishIfEmpty();
                                            }
                                        });
                                        break;
                                    case 3:
                                        // Clearing photo words finishes the whole activity.
                                        // Clearing manual records or one date's automatic records
                                        // instead asks the activity to return to a previous level
                                        // and then pops any empty levels.
                                        ConfirmDialog.open(mActivity, getString(R.string.string_ocr_reocrd_clear_tips), (f) -> {
                                            if (f) {
                                                if (photoWordsType) {
                                                    OcrResultProvider.clearPhotoWords();
                                                    mActivity.finish();
                                                    Fusion.syncForceTTS(getString(R.string.string_ocr_reocrd_clear_success));
                                                } else {
                                                    if (date == -1) {
                                                        OcrResultProvider.clearManuals();
                                                    } else {
                                                        OcrResultProvider.deleteAutoByDate(date);
                                                    }
                                                    mActivity.notifyBackToPreviousLevel(mActivity, 2);
                                                    Fusion.syncForceTTS(getString(R.string.string_ocr_reocrd_clear_success));
                                                    // 若删完了，就返回
                                                    finishIfEmpty();
                                                }
                                            }
                                        });
                                        break;
                                }
                            }
                        });

                    } else {
                        Fusion.syncTTS(getString(R.string.string_ocr_reocrd_tips_4));
                    }
                }
            }
        });
    }

    /**
     * Pops levels while the current one has no items. At level 1 or below it finishes the
     * activity; otherwise it goes back one level and checks again. For example, emptying a page at
     * level 2 goes back to level 1, and if that page is empty too the activity finishes.
     */
    private void finishIfEmpty() {
        while (mCurrentLevel > 0 && getListItems().isEmpty()) {
            if (mCurrentLevel <= 1) {
                finish();
                break;
            } else {
                back();
            }
        }
    }

    private void showRootRecords() {
        enter(new MultiSelectListFragment(this) {

            // Header row leading to manual records. It is shown only when photoWordsType is false
            // and isHistoryEmpty(false) reports history; its id -1 matches neither head command.
            private final CommandItem headerItem = new CommandItem(-1, getString(R.string.string_ocr_record_1));

            @Override
            public void toggleMultiMode() {
                List<BaseItem> items = getListModel();
                // The header is removed before entering multi mode, so the base class puts
                // select-all at index 0 and does not make the header selectable. After leaving
                // multi mode, the header is put back on top.
                if (!multiMode) {
                    items.remove(headerItem);
                }

                super.toggleMultiMode();
                if (!multiMode && !photoWordsType && !OcrResultProvider.isHistoryEmpty(false)) {
                    items.add(0, headerItem);
                }
            }

            @Override
            public void fillListView(List<BaseItem> items) {
                multiMode = false;
                if (!photoWordsType && !OcrResultProvider.isHistoryEmpty(false)) {
                    items.add(headerItem);
                }
                Cursor cursor;
                if (photoWordsType) {
                    cursor = OcrResultProvider.queryPhotoWordDateCounts();
                } else {
                    cursor = OcrResultProvider.queryAutoDateCounts();
                }

                // Each row is read as a date, then a count, and becomes a per-date summary record.
                while (cursor.moveToNext()) {
                    long date = cursor.getLong(0);
                    int count = cursor.getInt(1);
                    items.add(new OcrRecord(date, count));
                }
                cursor.close();
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_ocr_reocrd_menu);
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                // In multi mode only the head select commands apply. Outside it, the only command
                // row is the header, which opens the manual records.
                if (multiMode) {
                    super.onCmdItemClicked(item);
                } else {
                    loadRecords(-1);
                }
            }

            @Override
            public void onDataItemClicked(BaseItem item) {
                OcrRecord record = (OcrRecord) item;
                if (multiMode) {
                    boolean selected = record.isSelected();
                    record.setSelected(!selected);
                    if (selected) {
                        getListModel().set(0, selectAllItem);
                    }
                    Fusion.syncTTS(mActivity.getString(!selected ? R.string.string_main_photos_checked : R.string.string_main_photos_cancel_checked));
                    refreshModel();
                } else {
                    // Opens the automatic records, or the photo-word records, of the clicked date.
                    loadRecords(record.getCdate());
                }
            }

            @Override
            public void onRightFling() {
                if (multiMode) {
                    List<BaseItem> items = getListModel();
                    List<OcrRecord> records = new ArrayList<>();
                    for (int i = 1; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem.isSelected() && baseItem instanceof OcrRecord) {
                            records.add((OcrRecord) baseItem);
                        }
                    }
                    if (!records.isEmpty()) {
                        ConfirmDialog.open(mActivity, getString(R.string.string_delete_all_project), (yes) -> {
                            if (yes) {
                                // Passes the dates of all selected summary rows to one delete
                                // call.
                                long[] cdates = new long[records.size()];
                                for (int i = 0; i < records.size(); i++) {
                                    cdates[i] = records.get(i).getCdate();
                                }

                                if (photoWordsType) {
                                    OcrResultProvider.deletePhotoWordsByDates(cdates);
                                } else {
                                    OcrResultProvider.deleteAutosByDates(cdates);
                                }

                                // 刷新列表
                                refreshFragment();

                                List listModel = getListModel();
                                if (listModel.isEmpty()) {
                                    mActivity.back();
                                }
                                Fusion.syncForceTTS(mActivity.getString(R.string.string_main_photos_delete_success));
                            }
                        });

                    } else {
                        Fusion.syncTTS(mActivity.getString(R.string.string_main_photos_not_select));
                    }
                }
            }
        });
    }

    // 切换当前页面的多选模式
    private void toggleCurrentPageMode() {
        // Only pages derived from MultiSelectListFragment respond to the gesture; other pages
        // ignore it.
        CommonListLevel currLevel = getCurrentLevel();
        if (currLevel != null) {
            CommonListFragment page = currLevel.getCurrentPage();
            if (page instanceof MultiSelectListFragment) {
                MultiSelectListFragment mf = (MultiSelectListFragment) page;
                mf.toggleMultiMode();
            }
        }
    }

}
