/*
 * Copies the source's text size, colours, typeface and gravity at construction and keeps the
 * source size as the upper bound. onSizeChanged then measures the text with a copied paint,
 * stepping down from that bound, and applies the largest whole-pixel size whose width fits inside
 * the padding.
 */
package jp.selvedex.avsoft.android.controlapp.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * One-line copy of a title view that shrinks its text until it fits its own width. The source
 * view is made invisible so the title is not drawn twice; it keeps its place in the layout.
 */
public class ResizeTextView extends TextView
{
  private final float maxTextSize;

  public ResizeTextView(Context context, TextView source)
  {
    super(context);
    this.maxTextSize = source.getTextSize();
    setText(source.getText());
    setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);
    setTextColor(source.getTextColors());
    setTypeface(source.getTypeface());
    setGravity(source.getGravity());
    setSingleLine();
    source.setVisibility(View.INVISIBLE);
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);

    // Steps down one pixel at a time from the source size.
    int width = w - getPaddingLeft() - getPaddingRight();
    // Measuring with a copied paint leaves the view's own paint untouched until the final size is
    // set.
    Paint paint = new Paint(getPaint());
    float size = this.maxTextSize;
    paint.setTextSize(size);
    // The floor is 1 px: the loop stops there even if the text is still wider than the space.
    while ((size > 1) && (paint.measureText(getText().toString()) > width)) {
      size--;
      paint.setTextSize(size);
    }
    setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }
}
