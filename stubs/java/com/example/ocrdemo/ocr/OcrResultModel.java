package com.example.ocrdemo.ocr;

import android.graphics.Point;

import java.util.List;

/**
 * Stand-in for the OCR engine's result (see OcrEngine): one recognized line, its confidence and
 * the four corners of its box (top left, top right, bottom right, bottom left).
 */
public class OcrResultModel {
    private String text;
    private float confidence;
    private List<Point> points;

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }

    public List<Point> getPoints() {
        return points;
    }
}
