/*
 * A list item for OCR results that carries a text, a description, a secondary description and an
 * arbitrary payload, and builds the strings used for display and speech. getItem adds a checked or
 * unchecked label in multi mode. getSpeakString joins item, description, secondary description and
 * a selection label, then caches the result in speakText. A static block fills a list of property
 * names and builds a fastjson PropertyFilter over it.
 */
package com.elvator.rmbread.ocr;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.BaseItem;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

import java.util.ArrayList;
import java.util.List;

public class ResultItem extends BaseItem {
    /**
     * Property names the filter rejects; shared by every instance and filled once in the static
     * block.
     */
    private static List<String> excludedFields = new ArrayList<String>();
    private String item;
    private String description;
    private String speakText;
    private String secondaryDescription;
    private boolean multiSelectable;
    private Object payload;
    
    public ResultItem() {
    }
    
    public ResultItem(String item, Object payload) {
    	this.item = item;
    	this.payload = payload;
    }
    
    public ResultItem(String item, String description, Object payload) {
        this.item = item;
        this.description = description;
        this.payload = payload;
    }
    
    static {
        excludedFields.add("commonIconId");
        excludedFields.add("multiSelected");
        excludedFields.add("transFormedCommonTitle");
        excludedFields.add("isDummy");
        excludedFields.add("itemId");
        excludedFields.add("commonTitle");
        excludedFields.add("item");
        excludedFields.add("speakString");
        excludedFields.add("description");
        PropertyFilter filter = new PropertyFilter() {
            @Override
            public boolean apply(Object object, String propertyName, Object propertyValue) {
                // Returns false, which drops the property, when its name equals any of the nine
                // excluded entries, and true otherwise.
                for (String field : excludedFields) {
                    if (field.equals(propertyName)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
    
    public Object getPayload() {
        return payload;
    }
    
    public void setItem(String item) {
        this.item = item;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getDescription2() {
        return secondaryDescription;
    }

    @Override
    public String getItem() {
        // The suffix is a localized string chosen by isSelected and appended directly after the
        // item text.
        if (isInMultiMode()) {
            return item + (isSelected() ? DMRMBApplication.getInstance().getString(R.string.string_entity_checked)
                    : DMRMBApplication.getInstance().getString(R.string.string_entity_checked_not));
        } else {
            return item;
        }
    }

    @Override
    public String getSpeakString() {
        // Uses getItem(), so in multi mode the checked suffix is part of what is spoken.
        String item = getItem();
        // When item and description are both null, nothing is rebuilt and the earlier cached
        // speakText is returned, which is null if it was never built.
        if (item != null || description != null) {
            StringBuilder builder = new StringBuilder();
            if (!Fusion.isEmpty(item)) {
                builder.append(item);
            }
            if (!Fusion.isEmpty(description)) {
                // The description follows a full-width comma while later parts use an ASCII comma,
                // e.g. item "A", description "B" and secondary "C" give "A，B,C".
                builder.append("，");
                builder.append(description);
            }
            if(!Fusion.isEmpty(secondaryDescription)){
                builder.append(",");
                builder.append(secondaryDescription);
            }
            if (multiSelectable) {
                // The selection label here comes from isMultiSelected, not from isSelected as in
                // getItem.
                builder.append(",").append(isMultiSelected()
                        ? DMRMBApplication.getInstance().getString(R.string.string_entity_check_1) :
                        DMRMBApplication.getInstance().getString(R.string.string_entity_check_not_1));
            }
            speakText = builder.toString();
        }
        return speakText;
    }
}
