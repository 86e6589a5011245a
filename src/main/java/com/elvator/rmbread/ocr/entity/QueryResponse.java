package com.elvator.rmbread.ocr.entity;

import java.util.List;

/**
 * Reply of a list query: code (200 is success), result (text to speak on failure) and the data.
 */
public class QueryResponse<T> {
    /**
     * code is 0 until set, which is not the success code 200; data stays null unless set.
     */
    private int code;
    private String result;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
