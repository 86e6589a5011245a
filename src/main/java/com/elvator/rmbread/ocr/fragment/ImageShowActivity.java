/*
 * Shows one bitmap full screen: the bitmap a caller stored in the static image field before launch
 * is drawn into the ImageView, and gesture id 3 on the content layout closes the screen through
 * back navigation.
 */
package com.elvator.rmbread.ocr.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.rmbread.kc.R;

@SuppressLint("NewApi")
public class ImageShowActivity extends ListTouchFormActivity {
    ImageView imageView;
    /**
     * Static hand-off slot shared by every instance; it must be set before the activity starts,
     * and it stays referenced after the screen closes until a caller replaces it.
     */
    public static Bitmap image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEnterString = getString(R.string.string_image_show_menu);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);
        imageView = findViewById(R.id.img);
        // With no bitmap stored, the view is left as the layout defines it.
        if (image != null) {
            imageView.setImageBitmap(image);
        }
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        GestureHelper gestureHelper = new GestureHelper(this, contentLayout);
        gestureHelper.addGestureListener(3, (event, touchAction) -> ImageShowActivity.this.onBackPressed());
    }
}
