/*
 * A TextView whose setIcon shows the glyph IconGlyphMap returns for an icon name; every
 * constructor passes its attributes, or null, through readAttributes.
 */
package com.elvator.support.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvator.support.R;

public class FontAwesomeText extends TextView {

    public FontAwesomeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FontAwesomeText(Context context) {
        super(context);
        readAttributes(null);
    }

    private void readAttributes(AttributeSet attrs) {

        // With null attrs, as from the one-argument constructor, values come only from the theme.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontAwesomeText);
        if(typedArray != null) {
            try {
                typedArray.getString(R.styleable.FontAwesomeText_fa_icon);
            } finally {
                // Recycling in finally returns the TypedArray to the shared pool even if reading
                // the attribute throws.
                typedArray.recycle();
            }
        }
    }

    public void setIcon(String iconName) {
        setText(IconGlyphMap.getGlyph(iconName));
    }
}
