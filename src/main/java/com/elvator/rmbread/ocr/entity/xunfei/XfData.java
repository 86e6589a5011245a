package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.support.Fusion;

/**
 * Base of the OCR reply parsers. parseData reads the reply's "images" array and sets the readable
 * text. A field of the service is an object {"text": .., "formatted": {"value": ..}}, or an array of
 * such objects.
 */
public abstract class XfData {
    /**
     * Null until a parser sets it; a failed parse leaves it as it was.
     */
    private String content;

    public abstract void parseData(Context context, String content);

    public String getContent() {
        return content;
    }

    protected void setContent(String content) {
        this.content = content;
    }

    /** Lines of label + value + ".\n" for the keys of the result; keys without a value are left out. */
    protected void setLabelledContent(Context context, JSONObject result, String[] keys, int[] labels) {
        // labels must be at least as long as keys, with each label at the same index as its key.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String value = findByKey(result, keys[i]);
            if (!Fusion.isEmpty(value)) {
                builder.append(context.getString(labels[i])).append(value).append(".\n");
            }
        }
        setContent(builder.toString());
    }

    /**
     * The object at the given path under the first image, or null when the image was not
     * recognised or a level is missing.
     */
    protected JSONObject findResult(String content, String... path) {
        // Only the first image is read; an empty or missing array gives null.
        JSONArray jsonArray = JSON.parseArray(content);
        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        // inferResult must be exactly "SUCCESS"; any other value, or none, gives null.
        if (!"SUCCESS".equals(jsonObject.getString("inferResult"))) {
            return null;
        }
        // With no path, the first image object itself is returned, as XfGeneralData uses it.
        for (String key : path) {
            jsonObject = jsonObject.getJSONObject(key);
            if (jsonObject == null) {
                return null;
            }
        }
        return jsonObject;
    }

    /**
     * The texts of an array field, joined by spaces.
     */
    public String findByKey(JSONObject o, String key) {
        return findByKey(o, key, "text");
    }

    /**
     * The subKey values of an array field (the text where one has none), joined by spaces.
     */
    public String findByKey(JSONObject o, String key, String subKey) {
        Object value = o.get(key);
        // A single object is wrapped into a new array, so both field shapes go through one loop. A
        // missing key or any other type gives "" rather than null.
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
        if (value instanceof JSONObject) {
            array.add(value);
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : array) {
            if (!(item instanceof JSONObject)) {
                continue;
            }
            String text = ((JSONObject) item).getString(subKey);
            if (Fusion.isEmpty(text)) {
                text = ((JSONObject) item).getString("text");
            }
            if (!Fusion.isEmpty(text)) {
                // Spaces go only between non-empty texts: [{"text":"A"},{"text":""},{"text":"B"}]
                // gives "A B".
                builder.append(builder.length() > 0 ? " " : "").append(text);
            }
        }
        return builder.toString();
    }

    /**
     * The formatted value of an object field, else its text.
     */
    public String findByKeyWithObject(JSONObject o, String key) {
        // Unlike findByKey, this returns null for a missing field and reads only the first element
        // of an array.
        JSONObject field = fieldOf(o, key);
        if (field == null) {
            return null;
        }
        JSONObject formatted = field.getJSONObject("formatted");
        String value = formatted == null ? null : formatted.getString("value");
        // formatted.value wins when it is non-empty; otherwise the raw text is returned.
        return Fusion.isEmpty(value) ? field.getString("text") : value;
    }

    /**
     * The text of an object field as recognised, else its formatted value.
     */
    public String findByRawKeyWithObject(JSONObject o, String key) {
        JSONObject field = fieldOf(o, key);
        if (field == null) {
            return null;
        }
        // The reverse of findByKeyWithObject: the raw text comes first, and the formatted value is
        // used only when the text is empty.
        String text = field.getString("text");
        if (Fusion.isEmpty(text) && field.getJSONObject("formatted") != null) {
            text = field.getJSONObject("formatted").getString("value");
        }
        return text;
    }

    private static JSONObject fieldOf(JSONObject o, String key) {
        Object value = o.get(key);
        // An empty array, a missing key or a non-object value all give null.
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty()) {
            value = ((JSONArray) value).get(0);
        }
        return value instanceof JSONObject ? (JSONObject) value : null;
    }
}
