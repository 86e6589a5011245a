package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Turns a general OCR reply into its text: the recognised words in order, a line break wherever
 * the service marks one.
 */
public class XfGeneralData extends XfData {

    @Override
    public void parseData(Context context, String content) {
        // No path is given, so this is the first image object itself.
        JSONObject image = findResult(content);
        if (image == null) {
            return;
        }
        JSONArray fields = image.getJSONArray("fields");
        if (fields == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            builder.append(field.getString("inferText"));
            // A missing lineBreak reads as false, so words join with spaces: "A", then "B" with
            // lineBreak, gives "A B\n".
            builder.append(field.getBooleanValue("lineBreak") ? "\n" : " ");
        }
        // trim drops the separator after the last word, so the example ends as "A B".
        setContent(builder.toString().trim());
    }
}
