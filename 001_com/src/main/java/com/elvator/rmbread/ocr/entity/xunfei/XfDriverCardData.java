package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

/**
 * Turns a driving licence OCR reply into lines of label + value + ".\n"; fields without a value are left out.
 */
public class XfDriverCardData extends XfData {
    private static final String[] KEYS = {"name", "num", "personalNum", "address", "issueDate", "authority"};
    private static final int[] LABELS = {R.string.string_driver_card_1, R.string.string_driver_card_2, R.string.string_driver_card_3, R.string.string_driver_card_4, R.string.string_driver_card_5, R.string.string_driver_card_6};

    @Override
    public void parseData(Context context, String content) {
        JSONObject result = findResult(content, "idCard", "result", "dl");
        if (result == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            String value = findByKey(result, KEYS[i]);
            if (!Fusion.isEmpty(value)) {
                builder.append(context.getString(LABELS[i])).append(value).append(".\n");
            }
        }
        setContent(builder.toString());
    }
}
