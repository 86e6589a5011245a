/*
 * Copies the question and answer of a talk row into a form that can be serialized. The no-argument
 * constructor and the setters let loadRecords rebuild it from JSON.
 */
package com.elvator.rmbread.ocr.entity;

/**
 * One question and its answer of a saved talk, stored as JSON.
 */
public class TalkRecognizerRecord {
    private String question;
    private String result;

    public TalkRecognizerRecord() {
    }

    /**
     * The values are copied when the object is built, so later changes to the row do not reach
     * this record.
     */
    public TalkRecognizerRecord(LifeRecognizerResult result) {
        this.question = result.getQuestion();
        this.result = result.getResult();
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
