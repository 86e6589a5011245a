package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;

/**
 * Turns a business licence OCR reply into lines of label + value + ".\n"; fields without a value are left out.
 */
public class XfBizLicenseData extends XfData {
    /**
     * KEYS and LABELS pair up by index, so both must keep the same length and order.
     */
    private static final String[] KEYS = {"corpName", "registerNumber", "repName", "openDate", "bisAddress", "bisType"};
    private static final int[] LABELS = {R.string.string_biz_license_1, R.string.string_biz_license_2, R.string.string_biz_license_3, R.string.string_biz_license_4, R.string.string_biz_license_5, R.string.string_biz_license_6};

    @Override
    public void parseData(Context context, String content) {
        JSONObject result = findResult(content, "bizLicense", "result");
        // On an empty or unrecognised reply content keeps its earlier value, which is null on a
        // new object.
        if (result == null) {
            return;
        }
        setLabelledContent(context, result, KEYS, LABELS);
    }
}
