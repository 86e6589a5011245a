/*
 * A list row describing one named set of separator characters used to split text, with its name,
 * the characters and whether it is enabled. PROPERTY_FILTER passes only name, seperator and valid
 * to fastjson serialization, so domain is not written out. getReg turns the separator characters
 * into a regex character class, while getDescription and getSpeakString render the row for display
 * and speech.
 */
package com.elvator.editor;

import android.content.Context;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.BaseItem;
import com.elvator.common.CommonUtils;

import java.util.regex.Pattern;

public class SplitMode extends BaseItem {
	public static final PropertyFilter PROPERTY_FILTER = new PropertyFilter() {
		@Override
		public boolean apply(Object o, String name, Object value) {
			return Pattern.matches("^(name|seperator|valid)$", name);
		}
	};

    private String name;
    private String seperator;
	/**
	 * New modes start enabled; getDescription shows the not_enabled string and getSpeakString says
	 * the disabled string when this is false.
	 */
	private boolean valid = true;
    private boolean domain;

	public SplitMode() {
    }

	public SplitMode(String name, String seperator, boolean domain) {
        this.name = name;
        this.seperator = seperator;
        this.domain = domain;
    }

    @Override
    protected String getDescription() {
        Context context = CommonUtils.appContext;
        return context.getString(valid ? R.string.enabled : R.string.not_enabled) + "  " + seperator;
    }

    @Override
    protected String getItem() {
        return name;
    }

    public String getName() {
		return name;
	}

    /**
     * Builds a character class that matches any one separator character or a newline. Backslash is
     * escaped first, so the backslashes added for later symbols are not escaped again: "。."
     * becomes "。.\n" and then "[。\.\n]". An empty separator gives "[\n]", and a null one throws at
     * the contains call.
     */
    public String getReg() {
        String sep = seperator;
        if(!sep.contains("\n")) {
            sep = sep + "\n";
        }
        String[] special = {"\\", "$", "(", ")", "*", "+", "-", ".", "[", "]", "?", "^", "{", "}", "|"};
        for(String spe : special) {
            if(sep.contains(spe)) {
                sep = sep.replace(spe, "\\" + spe);
            }
        }
        return "[" + sep + "]";
    }

	public String getSeperator() {
		return seperator;
	}

	@Override
	protected String getSpeakString() {
		Context context = CommonUtils.appContext;
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(",").append(context.getString(valid ? R.string.enabled : R.string.disabled)).append(",");
		// Each separator character is spoken through describeCharSpoken, so symbols are announced
		// one by one after the name and state.
		for (int i = 0; i < seperator.length(); i++) {
			char c = seperator.charAt(i);
			sb.append(CommonUtils.describeCharSpoken(CommonUtils.appContext, c));
		}
		return sb.toString();
	}

	public boolean isDomain() {
        return domain;
    }

	public boolean isValid() {
		return valid;
	}

    public void setDomain(boolean domain) {
        this.domain = domain;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeperator(String seperator) {
        this.seperator = seperator;
    }

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
