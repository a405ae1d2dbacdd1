package kx.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image only inside the wedge from RotatView.minDegree clockwise to the current angle
 * (degrees clockwise from 12 o'clock). A sweep of 360 or more shows the whole image.
 */
public class ArcProgressView extends ImageView
{
  private float degree = RotatView.minDegree;

  public ArcProgressView(Context context) {
    super(context);
  }

  public ArcProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDegree(float degree) {
    this.degree = degree;
    invalidate();
  }

  /**
   * Canvas arcs start at 3 o'clock, hence the 90 degree shift.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    float sweep = degree - RotatView.minDegree;
    if (sweep <= 0) {
      return;
    }
    canvas.save();
    if (sweep < 360) {
      float cx = getWidth() / 2f;
      float cy = getHeight() / 2f;
      float r = (float) Math.hypot(cx, cy);
      Path wedge = new Path();
      wedge.moveTo(cx, cy);
      wedge.arcTo(new RectF(cx - r, cy - r, cx + r, cy + r), RotatView.minDegree - 90, sweep);
      wedge.close();
      canvas.clipPath(wedge);
    }
    super.onDraw(canvas);
    canvas.restore();
  }
}
