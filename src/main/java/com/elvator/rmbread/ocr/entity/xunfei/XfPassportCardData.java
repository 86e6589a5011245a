/*
 * Converts passport recognition JSON into labelled text for setContent. Only the first element of
 * the array is used. It must report inferResult "SUCCESS" and contain passport, passportResult and
 * pp objects, or the method returns without storing anything. The document class, issuing state,
 * number and name fields are read from pp with findByRawKeyWithObject. Birth date, age, gender,
 * personal number and expiry date come from findByKey with "refinedText" as an extra argument. The
 * two surname parts are merged into one line before the remaining fields are written.
 */
package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

public class XfPassportCardData extends XfData {

    /**
     * 解析讯飞护照OCR识别数据
     * @param context 上下文
     * @param content 识别完成的内容
     */
    @Override
    public void parseData(Context context, String content) {
        JSONArray jsonArray = JSON.parseArray(content);
        // An empty or missing array ends parsing before any lookup is made.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        String inferResult = jsonObject.getString("inferResult");
        // Only the exact value SUCCESS lets parsing continue.
        if (Fusion.isEmpty(inferResult) || !"SUCCESS".equals(inferResult)) {
            return;
        }

        JSONObject identityFront = jsonObject.getJSONObject("passport");
        if (identityFront == null) {
            return;
        }

        JSONObject identityFrontResult = identityFront.getJSONObject("passportResult");
        if (identityFrontResult == null) {
            return;
        }

        // The pp object holds every field read below; without it, there is nothing to print.
        JSONObject identityFrontIc = identityFrontResult.getJSONObject("pp");
        if (identityFrontIc == null) {
            return;
        }

        // A field with no value is left out together with its label, so the output lists only what
        // was recognized.
        String identityFrontDocumentClass = findByRawKeyWithObject(identityFrontIc, "documentClassCode");
        if (!Fusion.isEmpty(identityFrontDocumentClass)) {
            builder.append(context.getString(R.string.string_passport_1))
                    .append(identityFrontDocumentClass).append(".\n");
        }

        String identityFrontIssuingState = findByRawKeyWithObject(identityFrontIc, "issuingStateCode");
        if (!Fusion.isEmpty(identityFrontIssuingState)) {
            builder.append(context.getString(R.string.string_passport_2))
                    .append(identityFrontIssuingState).append(".\n");
        }

        String identityFrontPassportNumber = findByRawKeyWithObject(identityFrontIc, "documentNumber");
        if (!Fusion.isEmpty(identityFrontPassportNumber)) {
            builder.append(context.getString(R.string.string_passport_3))
                    .append(identityFrontPassportNumber).append(".\n");
        }

        String identityFrontFirstName = findByRawKeyWithObject(identityFrontIc, "firstName");
        if (!Fusion.isEmpty(identityFrontFirstName)) {
            builder.append(context.getString(R.string.string_passport_4))
                    .append(identityFrontFirstName).append(".\n");
        }

        String lastName1 = findByRawKeyWithObject(identityFrontIc, "lastName1");

        // Collects the surname parts separately so that they share one label and one ".\n".
        StringBuilder builder2 = new StringBuilder();
        if (!Fusion.isEmpty(lastName1)) {
            builder2.append(lastName1);
        }

        String lastName2 = findByRawKeyWithObject(identityFrontIc, "lastName2");
        // A lastName2 of "-" is treated as absent. For example, lastName1 "A" with lastName2 "-"
        // gives "A", while lastName1 "A" with lastName2 "B" gives "A B".
        if (!Fusion.isEmpty(lastName2) && !"-".equals(lastName2)) {
            builder2.append(" ").append(lastName2);
        }

        // The surname label is written only when at least one part was added.
        if (builder2.length() > 0) {
            builder.append(context.getString(R.string.string_passport_5))
                    .append(builder2).append(".\n");
        }

        String identityFrontNationality = findByRawKeyWithObject(identityFrontIc, "nationality");
        if (!Fusion.isEmpty(identityFrontNationality)) {
            builder.append(context.getString(R.string.string_passport_6))
                    .append(identityFrontNationality).append(".\n");
        }

        // From here on, the lookups pass "refinedText" to findByKey instead of using
        // findByRawKeyWithObject.
        String identityFrontBirthDay = findByKey(identityFrontIc, "dateOfBirth", "refinedText");
        if (!Fusion.isEmpty(identityFrontBirthDay)) {
            builder.append(context.getString(R.string.string_passport_7))
                    .append(identityFrontBirthDay).append(".\n");
        }

        String identityFrontAge = findByKey(identityFrontIc, "age", "refinedText");
        if (!Fusion.isEmpty(identityFrontAge)) {
            builder.append(context.getString(R.string.string_passport_8))
                    .append(identityFrontAge);
        }

        String identityFrontGender = findByKey(identityFrontIc, "gender", "refinedText");
        if (!Fusion.isEmpty(identityFrontGender)) {
            builder.append(context.getString(R.string.string_passport_9))
                    .append(identityFrontGender);
        }

        String identityFrontIdNumber = findByKey(identityFrontIc, "personalNumber", "refinedText");
        if (!Fusion.isEmpty(identityFrontIdNumber)) {
            builder.append(context.getString(R.string.string_passport_10))
                    .append(identityFrontIdNumber).append(".\n");
        }

        String identityFrontExpiryDate = findByKey(identityFrontIc, "dateOfExpiry", "refinedText");
        if (!Fusion.isEmpty(identityFrontExpiryDate)) {
            builder.append(context.getString(R.string.string_passport_11))
                    .append(identityFrontExpiryDate).append(".\n");
        }

        // Stores the collected text, which is empty when no field had a value.
        setContent(builder.toString());
    }
}
