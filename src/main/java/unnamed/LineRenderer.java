/*
 * Strokes the waveform as one connected path through every divisions-th sample. The constructor
 * switches the caller's paint to stroke style, so the change also affects any other view that uses
 * that paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A polyline through every divisions-th sample.
 */
public class LineRenderer extends Renderer
{
  private final int divisions;
  private final Paint paint;

  public LineRenderer(int divisions, Paint paint, boolean cycleColor) {
    super(cycleColor, paint);
    this.divisions = divisions;
    this.paint = paint;
    paint.setStyle(Paint.Style.STROKE);
  }

  @Override
  protected void onRender(Canvas canvas, byte[] bytes, Rect rect) {
    canvas.drawPath(polyline(points(bytes, rect, divisions)), paint);
  }
}
