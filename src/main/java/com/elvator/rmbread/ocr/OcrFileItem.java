/*
 * Wraps one gallery image as a list row. The file name is the row text. The description joins the
 * added date and the size with a Chinese comma, leaving out any part that is absent, and the
 * spoken string puts the name before it.
 */
package com.elvator.rmbread.ocr;

import com.elvator.common.BaseItem;
import com.elvator.support.Fusion;

import java.util.Date;

/**
 * 图库中的一张图片：路径、文件名、加入日期（秒）和大小（0 表示未知）。
 */
public class OcrFileItem extends BaseItem {
    private final String path;
    private final String name;
    private final String dateAdded;
    private final long size;

    public OcrFileItem(String path, String name, String dateAdded, long size) {
        this.path = path;
        this.name = name;
        this.dateAdded = dateAdded;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    protected String getItem() {
        return name;
    }

    @Override
    protected String getDescription() {
        StringBuilder builder = new StringBuilder();
        if (!Fusion.isEmpty(dateAdded)) {
            // dateAdded holds seconds and Date needs milliseconds, so "60" becomes 60000. A string
            // that is not a number throws NumberFormatException.
            builder.append(OcrSettings.dateFormat.format(new Date(Long.parseLong(dateAdded) * 1000)));
        }
        if (size > 0) {
            // The separator is added only after a date, so a row with a size but no date starts
            // with the size.
            builder.append(builder.length() > 0 ? "，" : "").append(OcrSettings.formatSize(size));
        }
        return builder.toString();
    }

    @Override
    protected String getSpeakString() {
        return name + "，" + getDescription();
    }
}
