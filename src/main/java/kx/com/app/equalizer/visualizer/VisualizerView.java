package kx.com.app.equalizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.Renderer;

/**
 * Shows the waveform of an audio session through its renderers. Nothing is drawn before the first
 * capture.
 */
public class VisualizerView extends View
{
  private static final String TAG = "VisualizerView";
  private final List<Renderer> renderers = new ArrayList<Renderer>();
  private final Rect rect = new Rect();
  private Visualizer visualizer;
  private byte[] bytes;

  public VisualizerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Captures 512 waveform samples at half the maximum rate and redraws on each capture. Without
   * RECORD_AUDIO the Visualizer is refused, and the view stays unlinked.
   */
  public void link(int audioSession) {
    try {
      visualizer = new Visualizer(audioSession);
    } catch (RuntimeException e) {
      Log.w(TAG, "Cannot open the visualizer", e);
      return;
    }
    visualizer.setCaptureSize(512);
    visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener()
    {
      @Override
      public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
        bytes = waveform.clone();
        invalidate();
      }

      @Override
      public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
      }
    }, Visualizer.getMaxCaptureRate() / 2, true, false);
    visualizer.setEnabled(true);
  }

  /**
   * Does nothing while unlinked.
   */
  public void release() {
    if (visualizer != null) {
      visualizer.setEnabled(false);
      visualizer.release();
      visualizer = null;
    }
  }

  public void addRenderer(Renderer renderer) {
    renderers.add(renderer);
  }

  public void clearRenderers() {
    renderers.clear();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bytes == null) {
      return;
    }
    rect.set(0, 0, getWidth(), getHeight());
    for (Renderer renderer : renderers) {
      renderer.render(canvas, bytes, rect);
    }
  }
}
