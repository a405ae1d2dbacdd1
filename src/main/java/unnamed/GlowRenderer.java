/*
 * Draws the waveform as a line with a halo. The constructor makes the caller's paint a stroke and
 * copies it into a blurred paint. Each frame builds one path and draws it blurred first, then
 * sharp on top.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * A line over a blurred copy of itself, the blur reaching glowRadius pixels.
 */
public class GlowRenderer extends Renderer
{
  private final Paint paint;
  private final Paint glowPaint;

  public GlowRenderer(Paint paint, int glowRadius, boolean cycleColor) {
    super(cycleColor, paint);
    this.paint = paint;
    paint.setStyle(Paint.Style.STROKE);
    glowPaint = new Paint(paint);
    glowPaint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.NORMAL));
  }

  @Override
  protected void onRender(Canvas canvas, byte[] bytes, Rect rect) {
    // Hue cycling turns only the original paint, so its colour is copied to the glow paint each
    // frame.
    glowPaint.setColor(paint.getColor());
    Path line = polyline(points(bytes, rect, sampleStep));
    canvas.drawPath(line, glowPaint);
    canvas.drawPath(line, paint);
  }
}
