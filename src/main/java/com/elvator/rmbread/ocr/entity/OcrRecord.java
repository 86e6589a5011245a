/*
 * Serves two kinds of row: a saved result with an id, text and date, or a summary for one day
 * built with a count. count stays -1 for the first kind, and getItem and getDescription branch on
 * it. The summary constructor leaves id at 0 and content null.
 */
package com.elvator.rmbread.ocr.entity;

import com.elvator.common.BaseItem;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrSettings;

import java.util.Date;

/**
 * A saved recognition result, or (with a count) one date of the automatic results.
 */
public class OcrRecord extends BaseItem {
    private int id;
    private String content;
    private long cdate;
    private int count = -1;

    public OcrRecord(int id, String content, long cdate) {
        this.id = id;
        this.content = content;
        this.cdate = cdate;
    }

    public OcrRecord(long cdate, int count) {
        this.cdate = cdate;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCdate() {
        return cdate;
    }

    @Override
    protected String getItem() {
        // A result row shows its text with the date below. A summary row shows the date first,
        // with the localized count below.
        return count == -1 ? content : OcrSettings.dateFormat.format(new Date(cdate));
    }

    @Override
    protected String getDescription() {
        return count == -1 ? OcrSettings.dateFormat.format(new Date(cdate))
                : DMRMBApplication.getInstance().getString(R.string.string_ocr_record_count, count);
    }

    @Override
    protected String getSpeakString() {
        return getItem() + "，" + getDescription();
    }
}
