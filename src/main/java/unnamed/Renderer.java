package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Draws a waveform capture: unsigned 8-bit samples centred on 128. With cycleColor, each frame
 * turns the hue of the given paints by one degree and keeps their alpha.
 */
public abstract class Renderer
{
  /**
   * Samples between two points for renderers that take no divisions.
   */
  protected static final int sampleStep = 4;
  private final boolean cycleColor;
  private final Paint[] paints;
  private final float[] hsv = new float[3];

  protected Renderer(boolean cycleColor, Paint... paints) {
    this.cycleColor = cycleColor;
    this.paints = paints;
  }

  public void render(Canvas canvas, byte[] bytes, Rect rect) {
    if (cycleColor) {
      for (Paint paint : paints) {
        Color.colorToHSV(paint.getColor(), hsv);
        hsv[0] = (hsv[0] + 1) % 360;
        paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), hsv));
      }
    }
    onRender(canvas, bytes, rect);
  }

  protected abstract void onRender(Canvas canvas, byte[] bytes, Rect rect);

  /**
   * x, y pairs for every step-th sample. The samples span the rect's width; 128 lies on the
   * centre line, 0 on the bottom edge and 255 just below the top edge.
   */
  protected static float[] points(byte[] bytes, Rect rect, int step) {
    int count = (bytes.length + step - 1) / step;
    float[] points = new float[count * 2];
    for (int i = 0; i < count; i++) {
      points[i * 2] = rect.left + rect.width() * i * step / (float) (bytes.length - 1);
      points[i * 2 + 1] = rect.exactCenterY() - ((bytes[i * step] & 0xff) - 128) * rect.height() / 256f;
    }
    return points;
  }

  protected static Path polyline(float[] points) {
    Path path = new Path();
    path.moveTo(points[0], points[1]);
    for (int i = 2; i < points.length; i += 2) {
      path.lineTo(points[i], points[i + 1]);
    }
    return path;
  }
}
