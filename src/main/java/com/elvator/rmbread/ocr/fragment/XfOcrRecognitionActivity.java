/*
 * Hosts a single talk page built from the column id and type that start puts in the intent under
 * the keys columId and type. Missing values default to 0 and 1. On destroy, the static image held
 * by ImageShowActivity is cleared.
 */
package com.elvator.rmbread.ocr.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class XfOcrRecognitionActivity extends CommonListActivity {

    public static void start(Context context, int columId, int type) {
        context.startActivity(new Intent(context, XfOcrRecognitionActivity.class).putExtra("columId", columId).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int columnId = getIntent().getIntExtra("columId", 0);
        int type = getIntent().getIntExtra("type", 1);
        enter(new OcrTalkFragment(this, columnId, type));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared static image reference so it is not kept after this screen ends.
        ImageShowActivity.image = null;
    }
}
