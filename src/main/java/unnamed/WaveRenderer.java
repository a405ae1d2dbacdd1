/*
 * Paints the waveform as a filled shape with an outline. The constructor sets one caller paint to
 * fill and the other to stroke. Both paints are passed up for hue cycling, and one polyline serves
 * as the outline and the edge of the fill.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Fills the area between the centre line and the wave, then strokes the wave on top.
 */
public class WaveRenderer extends Renderer
{
  private final Paint fillPaint;
  private final Paint outlinePaint;

  public WaveRenderer(Paint fillPaint, Paint outlinePaint, boolean cycleColor) {
    super(cycleColor, fillPaint, outlinePaint);
    this.fillPaint = fillPaint;
    this.outlinePaint = outlinePaint;
    fillPaint.setStyle(Paint.Style.FILL);
    outlinePaint.setStyle(Paint.Style.STROKE);
  }

  @Override
  protected void onRender(Canvas canvas, byte[] bytes, Rect rect) {
    float[] points = points(bytes, rect, sampleStep);
    Path outline = polyline(points);
    Path area = new Path(outline);
    // The fill drops from the last sample to the centre line and runs back along it to the first
    // sample's x. close() then rises to the first sample, so the area stays between the wave and
    // the centre line.
    area.lineTo(points[points.length - 2], rect.exactCenterY());
    area.lineTo(points[0], rect.exactCenterY());
    area.close();
    canvas.drawPath(area, fillPaint);
    canvas.drawPath(outline, outlinePaint);
  }
}
