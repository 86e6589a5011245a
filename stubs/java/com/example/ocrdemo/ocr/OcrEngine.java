package com.example.ocrdemo.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Stand-in for the on-device OCR engine (PaddleOCR's predictor: a native library with its model
 * files, which no registry serves). It holds no model, so a run finds no text: runModel answers
 * false and the results stay empty. Only the members the app calls.
 */
public class OcrEngine {
    private static final OcrEngine instance = new OcrEngine();
    private final ArrayList<OcrResultModel> results = new ArrayList<>();
    private Bitmap inputImage;

    public static OcrEngine getInstance() {
        return instance;
    }

    /** Would load the model from modelDir and the labels from labelPath in the app's assets. */
    public void init(Context context, String modelDir, String labelPath) {
    }

    public void setInputImage(Bitmap image) {
        inputImage = image;
    }

    /** Recognizes the input image; true when it could run. Without a model it cannot. */
    public boolean runModel() {
        results.clear();
        return false;
    }

    public ArrayList<OcrResultModel> getResults() {
        return results;
    }
}
