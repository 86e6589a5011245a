/*
 * Formats receipt recognition JSON into text lines for setContent. The first array element must
 * report inferResult "SUCCESS" and hold receipt.result; beyond that, each section is optional and
 * is skipped when absent. Sections are written in a fixed order: store details, payment details
 * with optional card details, one line per purchased item, the total price, and one line per
 * subtotal entry. Single values end with ".\n". Item and subtotal lines join several labelled
 * values with commas and end with ".\n".
 */
package com.elvator.rmbread.ocr.entity.xunfei;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.rmbread.kc.R;
import com.elvator.support.Fusion;

public class XfReceiptData extends XfData {

    /**
     * Fills the parser hook with the receipt layout; unlike in the other parsers, a missing
     * section below does not abort the parse.
     */
    @Override
    public void parseData(Context context, String content) {
        JSONArray jsonArray = JSON.parseArray(content);
        // An empty or missing array returns before any lookup, leaving the stored content
        // untouched.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        String inferResult = jsonObject.getString("inferResult");
        // Only an inferResult equal to SUCCESS lets parsing continue.
        if (Fusion.isEmpty(inferResult) || !"SUCCESS".equals(inferResult)) {
            return;
        }

        JSONObject receipt = jsonObject.getJSONObject("receipt");
        if (receipt == null) {
            return;
        }

        JSONObject receiptResult = receipt.getJSONObject("result");
        if (receiptResult == null) {
            return;
        }

        // From here on, a missing object skips only its own section, so a receipt with items but
        // no store information still yields item lines.
        JSONObject storeInfo = receiptResult.getJSONObject("storeInfo");
        if (storeInfo != null) {
            String name = findByKeyWithObject(storeInfo, "name");
            if (!Fusion.isEmpty(name)) {
                builder.append(context.getString(R.string.string_receipt_1))
                        .append(name).append(".\n");
            }

            String subName = findByKeyWithObject(storeInfo, "subName");
            if (!Fusion.isEmpty(subName)) {
                builder.append(context.getString(R.string.string_receipt_2))
                        .append(subName).append(".\n");
            }

            String bizNum = findByKeyWithObject(storeInfo, "bizNum");
            if (!Fusion.isEmpty(bizNum)) {
                builder.append(context.getString(R.string.string_receipt_3))
                        .append(bizNum).append(".\n");
            }

            String movieName = findByKeyWithObject(storeInfo, "movieName");
            if (!Fusion.isEmpty(movieName)) {
                builder.append(context.getString(R.string.string_receipt_4))
                        .append(movieName).append(".\n");
            }

            // The addresses and tel values use findByKey, whereas the other store fields use
            // findByKeyWithObject.
            String addresses = findByKey(storeInfo, "addresses");
            if (!Fusion.isEmpty(addresses)) {
                builder.append(context.getString(R.string.string_receipt_5))
                        .append(addresses).append(".\n");
            }

            String tel = findByKey(storeInfo, "tel");
            if (!Fusion.isEmpty(tel)) {
                builder.append(context.getString(R.string.string_receipt_6))
                        .append(tel).append(".\n");
            }
        }

        JSONObject paymentInfo = receiptResult.getJSONObject("paymentInfo");
        if (paymentInfo != null) {
            String date = findByKeyWithObject(paymentInfo, "date");
            if (!Fusion.isEmpty(date)) {
                builder.append(context.getString(R.string.string_receipt_7))
                        .append(date).append(".\n");
            }

            String time = findByKeyWithObject(paymentInfo, "time");
            if (!Fusion.isEmpty(time)) {
                builder.append(context.getString(R.string.string_receipt_8))
                        .append(time).append(".\n");
            }

            // Card details are nested inside paymentInfo and are printed between the time and the
            // confirmation number.
            JSONObject cardInfo = paymentInfo.getJSONObject("cardInfo");
            if (cardInfo != null) {
                String company = findByKeyWithObject(cardInfo, "company");
                if (!Fusion.isEmpty(company)) {
                    builder.append(context.getString(R.string.string_receipt_9))
                            .append(company).append(".\n");
                }

                String number = findByKeyWithObject(cardInfo, "number");
                if (!Fusion.isEmpty(number)) {
                    builder.append(context.getString(R.string.string_receipt_10))
                            .append(number).append(".\n");
                }
            }

            String confirmNum = findByKeyWithObject(paymentInfo, "confirmNum");
            if (!Fusion.isEmpty(confirmNum)) {
                builder.append(context.getString(R.string.string_receipt_11))
                        .append(confirmNum).append(".\n");
            }
        }

        // Every item of every sub-result is appended to one shared builder, which is added to the
        // output after the loop, so items keep their array order.
        JSONArray subResults = receiptResult.getJSONArray("subResults");
        if (subResults != null) {
            StringBuilder builder2 = new StringBuilder();
            // toJavaList turns each array element into a JSONObject before it is read.
            for (JSONObject subResult : subResults.toJavaList(JSONObject.class)) {
                JSONArray items = subResult.getJSONArray("items");
                // A sub-result without items adds nothing to the output.
                if (items == null || items.isEmpty()) {
                    continue;
                }

                for (JSONObject itemInfo : items.toJavaList(JSONObject.class)) {
                    String name = findByKeyWithObject(itemInfo, "name");
                    if (!Fusion.isEmpty(name)) {
                        builder2.append(context.getString(R.string.string_receipt_12))
                                .append(name).append(",");
                    }

                    String code = findByKeyWithObject(itemInfo, "code");
                    if (!Fusion.isEmpty(code)) {
                        builder2.append(context.getString(R.string.string_receipt_13))
                                .append(code).append(",");
                    }

                    String count = findByKeyWithObject(itemInfo, "count");
                    if (!Fusion.isEmpty(count)) {
                        builder2.append(context.getString(R.string.string_receipt_14))
                                .append(count).append(",");
                    }

                    // The item price sits one level deeper, in a price object that has its own
                    // price field.
                    JSONObject price = itemInfo.getJSONObject("price");
                    if (price != null) {
                        String priceValue = findByKeyWithObject(price, "price");
                        if (!Fusion.isEmpty(priceValue)) {
                            builder2.append(context.getString(R.string.string_receipt_15))
                                    .append(priceValue).append(",");
                        }
                    }

                    // When the item added at least one field, the last character is that field's
                    // trailing comma, which is removed before ".\n" is added. For example, name
                    // "Tea" and count "2" become label 12, "Tea,", label 14, "2", and then ".\n".
                    if (builder2.length() > 0) {
                        builder2.delete(builder2.length() - 1, builder2.length());
                    }

                    builder2.append(".\n");
                }
            }

            builder.append(builder2);
        }

        // The total is read from totalPrice.price and written as a single line.
        JSONObject totalPrice = receiptResult.getJSONObject("totalPrice");
        if (totalPrice != null) {
            String price = findByKeyWithObject(totalPrice, "price");
            if (!Fusion.isEmpty(price)) {
                builder.append(context.getString(R.string.string_receipt_16))
                        .append(price).append(".\n");
            }
        }

        JSONArray subTotals = receiptResult.getJSONArray("subTotal");
        if (subTotals != null) {
            StringBuilder builder2 = new StringBuilder();
            // Each subtotal entry contributes its tax and discount values, joined with commas in
            // the same way as item fields.
            for (JSONObject subTotal : subTotals.toJavaList(JSONObject.class)) {
                String taxPrice = findByKey(subTotal, "taxPrice");
                if (!Fusion.isEmpty(taxPrice)) {
                    builder2.append(context.getString(R.string.string_receipt_17))
                            .append(taxPrice).append(",");
                }

                String discountPrice = findByKey(subTotal, "discountPrice");
                if (!Fusion.isEmpty(discountPrice)) {
                    builder2.append(context.getString(R.string.string_receipt_18))
                            .append(discountPrice).append(",");
                }

                if (builder2.length() > 0) {
                    builder2.delete(builder2.length() - 1, builder2.length());
                }
                builder2.append(".\n");
            }

            builder.append(builder2);
        }

        // Stores everything collected; the result is an empty string when no section had any
        // values.
        setContent(builder.toString());
    }
}
