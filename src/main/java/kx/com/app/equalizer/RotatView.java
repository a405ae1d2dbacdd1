package kx.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A knob: its image is drawn rotated by the current angle, in degrees clockwise from 12 o'clock.
 * Touching or dragging turns it to the touch point, within minDegree..minDegree + degreeRange.
 */
public class RotatView extends ImageView
{
  public static float minDegree = -135f;
  public static float degreeRange = 270f;
  private float degree = minDegree;
  private OnRotateListener listener;

  public interface OnRotateListener
  {
    void onRotate(float degree);
  }

  public RotatView(Context context) {
    super(context);
  }

  public RotatView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnChangeListener(OnRotateListener listener) {
    this.listener = listener;
  }

  public void setDegree(float degree) {
    this.degree = degree;
    invalidate();
  }

  public float getDegree() {
    return degree;
  }

  /**
   * The angle as a fraction of the range: 0 at minDegree, 1 at minDegree + degreeRange.
   */
  public float getDegreeFraction() {
    return (degree - minDegree) / degreeRange;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
    super.onDraw(canvas);
    canvas.restore();
  }

  /**
   * The new angle is set before the listener runs, so the listener can read it back.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
      float angle = (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
      setDegree(Math.max(minDegree, Math.min(minDegree + degreeRange, angle)));
      if (listener != null) {
        listener.onRotate(degree);
      }
    }
    return true;
  }
}
