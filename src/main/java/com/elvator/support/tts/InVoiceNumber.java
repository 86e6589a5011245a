/*
 * Lists the ways numbers can be read, each with a numeric id and a localized label. getById turns
 * a stored id back into a constant and returns null for any id other than 0, 1 or 2.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;

import com.elvator.common.CommonUtils;
import com.elvator.support.R;

public enum InVoiceNumber implements IVoiceSetting {

    AUTO(0, R.string.automatic_determina),
    ALPHA(1, R.string.read_numbers_by_num),
    WORD(2, R.string.read_numbers_numeri);

    private final int id;
    private final int nameResId;

    InVoiceNumber(int id, int nameResId) {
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
        // ALPHA gives "[n1]" plus its label and ",123", so a preview speaks sample digits in that
        // mode.
        return String.format("[n%d]%s,123", getId(), getName());
    }

    public static InVoiceNumber getById(int id) {
        for (InVoiceNumber c : InVoiceNumber.values()) {
            if (c.getId() == id) return c;
        }
        return null;
    }

}
