// Stand-in for the visualizer library's full-screen visualizer screen: one line renderer on the
// audio session from the AUDIOSESSION_ID extra. Not the real library.
package net.coocent.tool.visualizer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import kx.com.app.equalizer.visualizer.VisualizerView;

import unnamed.LineRenderer;

public class VisualizerActivity extends Activity
{
  private VisualizerView visualizerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    visualizerView = new VisualizerView(this, null);
    visualizerView.setBackgroundColor(Color.BLACK);
    setContentView(visualizerView);

    Paint linePaint = new Paint();
    linePaint.setStrokeWidth(3f);
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.rgb(0, 252, 255));
    visualizerView.addRenderer(new LineRenderer(3, linePaint, true));
    visualizerView.link(getIntent().getIntExtra("AUDIOSESSION_ID", 0));
  }

  @Override
  protected void onDestroy() {
    visualizerView.release();
    super.onDestroy();
  }
}
