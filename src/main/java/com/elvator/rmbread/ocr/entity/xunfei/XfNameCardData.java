/*
 * Builds a readable summary of a business card from recognition JSON and passes it to setContent.
 * As in the other parsers here, only the first element of the JSON array is used. That element
 * must report inferResult "SUCCESS" and hold a nameCard object containing a result object; any gap
 * returns before setContent is reached. Eleven fields are then read directly from result, and each
 * is printed on its own line as label, value and ".\n", in the order the code lists them.
 */
package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

public class XfNameCardData extends XfData {

    /**
     * 解析讯飞名片OCR识别数据
     * @param context 上下文
     * @param content 识别完成的内容
     */
    @Override
    public void parseData(Context context, String content) {
        JSONArray jsonArray = JSON.parseArray(content);
        // Returning here leaves the stored content unchanged, since setContent is the last step.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        String inferResult = jsonObject.getString("inferResult");
        // The comparison with SUCCESS rejects failed recognitions; any other status stops the
        // parse.
        if (Fusion.isEmpty(inferResult) || !"SUCCESS".equals(inferResult)) {
            return;
        }

        JSONObject nameCard = jsonObject.getJSONObject("nameCard");
        if (nameCard == null) {
            return;
        }

        // Unlike in the identity card parser, the fields sit directly in result with no further
        // nested object.
        JSONObject nameCardResult = nameCard.getJSONObject("result");
        if (nameCardResult == null) {
            return;
        }

        // Each found value gets the label with the matching index, from string_name_card_1 for
        // name up to string_name_card_11 for homepage. A missing value drops its whole line, so
        // later lines move up rather than leaving gaps.
        String name = findByKey(nameCardResult, "name");
        if (!Fusion.isEmpty(name)) {
            builder.append(context.getString(R.string.string_name_card_1))
                    .append(name).append(".\n");
        }

        // The value shown under the second label comes from the nameFurigana key.
        String nameJapanese = findByKey(nameCardResult, "nameFurigana");
        if (!Fusion.isEmpty(nameJapanese)) {
            builder.append(context.getString(R.string.string_name_card_2))
                    .append(nameJapanese).append(".\n");
        }

        String company = findByKey(nameCardResult, "company");
        if (!Fusion.isEmpty(company)) {
            builder.append(context.getString(R.string.string_name_card_3))
                    .append(company).append(".\n");
        }

        String address = findByKey(nameCardResult, "address");
        if (!Fusion.isEmpty(address)) {
            builder.append(context.getString(R.string.string_name_card_4))
                    .append(address).append(".\n");
        }

        String position = findByKey(nameCardResult, "position");
        if (!Fusion.isEmpty(position)) {
            builder.append(context.getString(R.string.string_name_card_5))
                    .append(position).append(".\n");
        }

        String department = findByKey(nameCardResult, "department");
        if (!Fusion.isEmpty(department)) {
            builder.append(context.getString(R.string.string_name_card_6))
                    .append(department).append(".\n");
        }

        String mobile = findByKey(nameCardResult, "mobile");
        if (!Fusion.isEmpty(mobile)) {
            builder.append(context.getString(R.string.string_name_card_7))
                    .append(mobile).append(".\n");
        }

        String tel = findByKey(nameCardResult, "tel");
        if (!Fusion.isEmpty(tel)) {
            builder.append(context.getString(R.string.string_name_card_8))
                    .append(tel).append(".\n");
        }

        String fax = findByKey(nameCardResult, "fax");
        if (!Fusion.isEmpty(fax)) {
            builder.append(context.getString(R.string.string_name_card_9))
                    .append(fax).append(".\n");
        }

        String email = findByKey(nameCardResult, "email");
        if (!Fusion.isEmpty(email)) {
            builder.append(context.getString(R.string.string_name_card_10))
                    .append(email).append(".\n");
        }

        // The homepage key supplies the last line of the output.
        String webSite = findByKey(nameCardResult, "homepage");
        if (!Fusion.isEmpty(webSite)) {
            builder.append(context.getString(R.string.string_name_card_11))
                    .append(webSite).append(".\n");
        }

        // Stores the concatenated lines; when nothing was found, this is an empty string.
        setContent(builder.toString());
    }
}
