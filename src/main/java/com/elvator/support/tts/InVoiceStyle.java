/*
 * Reading styles, each with a numeric id and a localized label that falls back to the constant
 * name when no application context is set. Ids do not follow declaration order: AUTO is 1 and
 * ALPHA is 0, so getById(0) returns ALPHA.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

import com.elvator.common.CommonUtils;
import com.elvator.support.R;

public enum InVoiceStyle implements IVoiceSetting {
    AUTO(1, R.string.plain_and_simple),
    ALPHA(0, R.string.one_sentence_at_a_t);

    private final int id;
    private final int nameResId;

    InVoiceStyle(int id, int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        if (CommonUtils.appContext != null) {
            return CommonUtils.appContext.getString(nameResId);
        } else {
            return name();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getSpeakingString() {
        // AUTO gives "[f1]" followed by its label.
        return String.format("[f%d]%s", getId(), getName());
    }

    public static InVoiceStyle getById(int id) {
        for (InVoiceStyle c : InVoiceStyle.values()) {
            if (c.getId() == id) return c;
        }
        return null;
    }

}
