package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;

/**
 * Turns a bank card OCR reply into lines of label + value + ".\n"; fields without a value are left out.
 */
public class XfCreditCardData extends XfData {
    /**
     * KEYS and LABELS pair up by index, so both must keep the same length and order.
     */
    private static final String[] KEYS = {"number", "validThru", "name", "bankName"};
    private static final int[] LABELS = {R.string.string_credit_card_1, R.string.string_credit_card_2, R.string.string_credit_card_3, R.string.string_credit_card_4};

    @Override
    public void parseData(Context context, String content) {
        JSONObject result = findResult(content, "creditCard", "result");
        // On an empty or unrecognised reply content keeps its earlier value.
        if (result == null) {
            return;
        }
        setLabelledContent(context, result, KEYS, LABELS);
    }
}
