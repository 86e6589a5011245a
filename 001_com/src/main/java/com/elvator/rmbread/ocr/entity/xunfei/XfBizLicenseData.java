package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

/**
 * Turns a business licence OCR reply into lines of label + value + ".\n"; fields without a value are left out.
 */
public class XfBizLicenseData extends XfData {
    private static final String[] KEYS = {"corpName", "registerNumber", "repName", "openDate", "bisAddress", "bisType"};
    private static final int[] LABELS = {R.string.string_biz_license_1, R.string.string_biz_license_2, R.string.string_biz_license_3, R.string.string_biz_license_4, R.string.string_biz_license_5, R.string.string_biz_license_6};

    @Override
    public void parseData(Context context, String content) {
        JSONObject result = findResult(content, "bizLicense", "result");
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
