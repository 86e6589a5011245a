/*
 * Turns the recognition JSON of an identity card into labelled text lines and stores them with
 * setContent. The content must be a JSON array, and only its first object is read. That object
 * must carry inferResult "SUCCESS" and a nested chain of idCard, result and ic objects; otherwise
 * parsing stops before setContent is called. Up to five fields are then looked up in ic in a fixed
 * order, and each is written as its localized label, the value and ".\n".
 */
package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

public class XfIdCardData extends XfData {

    /**
     * 解析讯飞身份证OCR识别数据
     * @param context 上下文
     * @param content 识别完成的内容
     */
    @Override
    public void parseData(Context context, String content) {
        JSONArray jsonArray = JSON.parseArray(content);
        // A null or empty array means nothing was recognized, so the method returns without
        // touching the stored content.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        String inferResult = jsonObject.getString("inferResult");
        // Only the exact string SUCCESS lets parsing go on; a missing or different status returns
        // early.
        if (Fusion.isEmpty(inferResult) || !"SUCCESS".equals(inferResult)) {
            return;
        }

        JSONObject identityFront = jsonObject.getJSONObject("idCard");
        if (identityFront == null) {
            return;
        }

        JSONObject identityFrontResult = identityFront.getJSONObject("result");
        if (identityFrontResult == null) {
            return;
        }

        JSONObject identityFrontIc = identityFrontResult.getJSONObject("ic");
        if (identityFrontIc == null) {
            return;
        }

        // An empty field is skipped together with its label. For example, a card with only a name
        // and a number yields two lines: label 1 with the name and ".\n", then label 2 with the
        // number and ".\n".
        String identityFrontName = findByKey(identityFrontIc, "name");
        if (!Fusion.isEmpty(identityFrontName)) {
            builder.append(context.getString(R.string.string_id_card_1))
                    .append(identityFrontName).append(".\n");
        }

        String identityFrontNumber = findByKey(identityFrontIc, "personalNum");
        if (!Fusion.isEmpty(identityFrontNumber)) {
            builder.append(context.getString(R.string.string_id_card_2))
                    .append(identityFrontNumber).append(".\n");
        }

        // The value read from the address key is shown under the third label.
        String identityFrontCompany = findByKey(identityFrontIc, "address");
        if (!Fusion.isEmpty(identityFrontCompany)) {
            builder.append(context.getString(R.string.string_id_card_3))
                    .append(identityFrontCompany).append(".\n");
        }

        String identityFrontIssueDate = findByKey(identityFrontIc, "issueDate");
        if (!Fusion.isEmpty(identityFrontIssueDate)) {
            builder.append(context.getString(R.string.string_id_card_4))
                    .append(identityFrontIssueDate).append(".\n");
        }

        String identityFrontAuthority = findByKey(identityFrontIc, "authority");
        if (!Fusion.isEmpty(identityFrontAuthority)) {
            builder.append(context.getString(R.string.string_id_card_5))
                    .append(identityFrontAuthority).append(".\n");
        }

        // Runs only after all five lookups; if none of them found a value, an empty string is
        // stored.
        setContent(builder.toString());
    }
}
