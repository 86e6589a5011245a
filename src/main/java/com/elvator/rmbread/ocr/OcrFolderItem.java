/*
 * Wraps one gallery folder as a list row. The row text is the folder name, the description is a
 * localized image count, and the spoken string joins the two.
 */
package com.elvator.rmbread.ocr;

import com.elvator.common.BaseItem;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;

import java.util.List;

/**
 * 图库中的一个文件夹及其中的图片。
 */
public class OcrFolderItem extends BaseItem {
    private final String name;
    private final List<OcrFileItem> items;

    public OcrFolderItem(String name, List<OcrFileItem> items) {
        this.name = name;
        this.items = items;
    }

    public List<OcrFileItem> getItems() {
        return items;
    }

    @Override
    protected String getItem() {
        return name;
    }

    @Override
    protected String getDescription() {
        // A null image list counts as zero images instead of throwing.
        return DMRMBApplication.getInstance().getString(R.string.string_photo_folder_count, items == null ? 0 : items.size());
    }

    @Override
    protected String getSpeakString() {
        return name + "，" + getDescription();
    }
}
