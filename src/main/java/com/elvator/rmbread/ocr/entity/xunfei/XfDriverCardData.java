package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;

/**
 * Turns a driving licence OCR reply into lines of label + value + ".\n"; fields without a value are left out.
 */
public class XfDriverCardData extends XfData {
    /**
     * KEYS and LABELS pair up by index, so both must keep the same length and order.
     */
    private static final String[] KEYS = {"name", "num", "personalNum", "address", "issueDate", "authority"};
    private static final int[] LABELS = {R.string.string_driver_card_1, R.string.string_driver_card_2, R.string.string_driver_card_3, R.string.string_driver_card_4, R.string.string_driver_card_5, R.string.string_driver_card_6};

    @Override
    public void parseData(Context context, String content) {
        // The licence fields sit one level deeper, under idCard.result.dl.
        JSONObject result = findResult(content, "idCard", "result", "dl");
        if (result == null) {
            return;
        }
        setLabelledContent(context, result, KEYS, LABELS);
    }
}
