/*
 * List item base that builds the spoken text for an entry: title prefix, item text, a comma,
 * description prefix, then the description led by its own comma. When
 * Fusion.PREF_TTS_LABLE_ENABLED is false, bracketed tags of one letter and one or more digits are
 * removed before speaking.
 */
package com.elvator.support.ui;

import com.elvator.common.BaseItem;
import com.elvator.support.Fusion;

public abstract class BeanListItem extends BaseItem {

	protected String titlePrefix = "";
	protected String descriptionPrefix = "";

	public String getDescriptionPrefix() {
		return this.descriptionPrefix;
	}

	public String getDescriptionTTS() {
		if (getDescription() != null) {
			// Example with the flag false: a description of "on[k12]" becomes ",on". A null
			// description adds nothing, so the spoken text then ends with the comma after the
			// item.
			return Fusion.PREF_TTS_LABLE_ENABLED ? ("," + getDescription()) : ("," + getDescription().replaceAll(
					"\\[[a-zA-Z][0-9]{1,}\\]", ""));
		} else {
			return "";
		}
	}

	protected String getItemTTS() {
		return Fusion.PREF_TTS_LABLE_ENABLED ? getItem() : getItem().replaceAll("\\[[a-zA-Z][0-9]{1,}\\]",
				"");
	}

	@Override
	protected String getSpeakString() {
		return this.titlePrefix + this.getItemTTS() + "," + this.descriptionPrefix + this.getDescriptionTTS();
	}

	public String getTitlePrefix() {
		return this.titlePrefix;
	}

	public void setDescriptionPrefix(final String prefix) {
		this.descriptionPrefix = prefix;
	}

	public void setTitlePrefix(final String prefix) {
		this.titlePrefix = prefix;
	}
}
