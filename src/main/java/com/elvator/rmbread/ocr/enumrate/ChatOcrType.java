/*
 * Pairs each OCR kind with two string resource ids, a prompt text (question) and a command id, and
 * maps a command id back to its kind. The lookup scans the constants in declaration order and
 * falls back to general_word_ocr when no command id matches.
 */
package com.elvator.rmbread.ocr.enumrate;

import com.elvator.rmbread.kc.R;

/**
 * ocr见识 类型
 */
public enum ChatOcrType {
    general_word_ocr(R.string.string_ocr_type_general_word_ocr_model, R.string.general_word_ocr),
    identity_ocr(R.string.string_ocr_type_identity_model, R.string.identity_ocr),
    bank_card_ocr(R.string.string_ocr_type_bank_card_ocr_model, R.string.bank_card_ocr),
    recognize_card(R.string.string_ocr_type_recognize_card_model, R.string.recognize_card);

    /**
     * 用于提示的类型
     */
    private int question;
    /**
     * cmdID
     */
    private int cmdId;

    ChatOcrType(int question,int cmdId) {
        this.cmdId = cmdId;
        this.question = question;
    }

    public int getCmdId() {
        return cmdId;
    }

    public int getQuestion() {
        return question;
    }

    /**
     * Never returns null: an unmatched id, for example one from an older caller, yields
     * general_word_ocr, so callers cannot tell a miss from a real general-word request.
     */
    public static ChatOcrType findOcrTypeByCmdId(int cmdId) {
        for (ChatOcrType value : ChatOcrType.values()) {
            if (cmdId == value.getCmdId()) {
                return value;
            }
        }
        return general_word_ocr;
    }
}
