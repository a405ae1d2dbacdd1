// Stand-in for the Google Mobile Ads SDK banner: a grey 50dp bar reading "Ad", loading nothing.
// Not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View
{
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public AdView(Context context) {
    super(context);
    setBackgroundColor(Color.GRAY);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
  }

  /**
   * Unit id, size and request are ignored here; the SDK's AdView uses them to fetch and show a
   * banner.
   */
  public void setAdUnitId(String adUnitId) {
  }

  public void setAdSize(AdSize adSize) {
  }

  public void loadAd(AdRequest request) {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = Math.round(50 * getResources().getDisplayMetrics().density);
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawText("Ad", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
  }
}
