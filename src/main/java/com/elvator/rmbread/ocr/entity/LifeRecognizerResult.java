package com.elvator.rmbread.ocr.entity;

import com.elvator.common.BaseItem;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

/**
 * One question and answer of an image talk. The question row is getItem (the question), the
 * answer row getDescription (the answer after its prefix); a talk opened without a question has no
 * question row.
 */
public class LifeRecognizerResult extends BaseItem {
    private String question;
    private String result;

    public LifeRecognizerResult() {
    }

    /**
     * Copies both fields; TalkRecognizerRecord has the matching constructor for the way back.
     */
    public LifeRecognizerResult(TalkRecognizerRecord record) {
        this.question = record.getQuestion();
        this.result = record.getResult();
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String getItem() {
        // Returns the question as stored, null when none was set.
        return question;
    }

    @Override
    public String getDescription() {
        // The prefix is always present; an answer that Fusion.isEmpty reports as empty adds
        // nothing after it.
        return DMRMBApplication.getInstance().getString(R.string.string_ocr_answer_prefix) + (Fusion.isEmpty(result) ? "" : result);
    }

    @Override
    public String getDescription2() {
        return null;
    }
}
