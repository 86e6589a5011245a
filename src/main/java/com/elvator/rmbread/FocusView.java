/*
 * Draws white L-shaped marks in the four corners of the view as a focus frame, with arm length
 * scaled by screen density.
 */
package com.elvator.rmbread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View {

  private int cornerLength;
  private final Paint paint;

  public FocusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.paint = new Paint();
    // This is 10 dp in pixels; at density 2.0 each arm is 20 px long.
    this.cornerLength = (int) (10.0F * context.getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onDraw(Canvas paramCanvas) {
    // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
    this.paint.setColor(-1);
    this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
    int i = getWidth();
    int j = getHeight();
    // Each corner gets a horizontal and a vertical rectangle, with thickness fixed at 10 px rather
    // than scaled. Example: in a 200 px wide view at density 2, the top-right horizontal arm spans
    // x 180–200, y 0–10.
    paramCanvas.drawRect(0.0F, 0.0F, 0.0F + this.cornerLength, 10.0F, this.paint);
    paramCanvas.drawRect(0.0F, 0.0F, 10.0F, 0.0F + this.cornerLength, this.paint);
    paramCanvas.drawRect(i - this.cornerLength, 0.0F, i, 10.0F, this.paint);
    paramCanvas.drawRect(i - 10, 0.0F, i, 0.0F + this.cornerLength, this.paint);
    paramCanvas.drawRect(0.0F, j - 10, 0.0F + this.cornerLength, j, this.paint);
    paramCanvas.drawRect(0.0F, j - this.cornerLength, 10.0F, j, this.paint);
    paramCanvas.drawRect(i - this.cornerLength, j - 10, i, j, this.paint);
    paramCanvas.drawRect(i - 10, j - this.cornerLength, i, j, this.paint);
  }
}
