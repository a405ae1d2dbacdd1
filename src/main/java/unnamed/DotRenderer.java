package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A point for every sampleStep-th sample, sized by the paint's stroke width.
 */
public class DotRenderer extends Renderer
{
  private final Paint paint;

  public DotRenderer(Paint paint, boolean cycleColor) {
    super(cycleColor, paint);
    this.paint = paint;
  }

  @Override
  protected void onRender(Canvas canvas, byte[] bytes, Rect rect) {
    canvas.drawPoints(points(bytes, rect, sampleStep), paint);
  }
}
