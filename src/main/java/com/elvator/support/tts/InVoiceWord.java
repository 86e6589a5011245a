/*
 * Modes for pronouncing words, each with an id from 0 to 2 and a label read from the application
 * context, or the constant name when that context is null. getById returns null for unknown ids.
 */
package com.elvator.support.tts;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elvator.common.CommonUtils;
import com.elvator.support.R;

public enum InVoiceWord implements IVoiceSetting {

    AUTO(0, R.string.automatic_determina),
    ALPHA(1, R.string.letter_pronunciatio),
    WORD(2, R.string.how_words_are_prono);

    private final int id;
    private final int nameResId;

    InVoiceWord(int id, int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        Context context = CommonUtils.appContext;
        if (context != null) {
            return context.getString(nameResId);
        } else {
            return name();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String getSpeakingString() {
        // WORD gives "[h2]" plus its label and ",hello", a sample word spoken in that mode.
        return String.format("[h%d]%s,hello", getId(), getName());
    }

    public static InVoiceWord getById(int id) {
        for (InVoiceWord c : InVoiceWord.values()) {
            if (c.getId() == id) return c;
        }
        return null;
    }

}
