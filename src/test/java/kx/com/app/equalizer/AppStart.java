/*
 * Launches EQActivity and collects the visible state into one printed block: the preset label, the
 * top and bottom texts of each band, the volume text and the name of the drawable on the on/off
 * button. It then renders the decor view into a bitmap and saves it as a PNG.
 */
package kx.com.app.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import equalizer.bassbooster.speaker.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs EQActivity under Robolectric as the launcher would, prints what the
 * screen shows and writes target/screen.png. It asserts nothing and is left out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends EQTestBase
{
  @Test
  public void start() throws Exception {
    launch();
    StringBuilder screen = new StringBuilder("preset: " + text(R.id.preset_tv) + "\nbands:");
    // Each pair holds the two labels of one band, printed as top=bottom.
    int[][] bands = {{R.id.bar1_top_tv, R.id.bar1_bottom_tv}, {R.id.bar2_top_tv, R.id.bar2_bottom_tv},
      {R.id.bar3_top_tv, R.id.bar3_bottom_tv}, {R.id.bar4_top_tv, R.id.bar4_bottom_tv}, {R.id.bar5_top_tv, R.id.bar5_bottom_tv}};
    for (int[] band : bands) {
      screen.append(' ').append(text(band[0])).append('=').append(text(band[1]));
    }
    // The Robolectric shadow records the resource the drawable was inflated from, so the on/off
    // state prints as a resource entry name.
    int onOff = shadowOf(((ImageView) view(R.id.eq_off_on_btn)).getDrawable()).getCreatedFromResId();
    screen.append("\nvolume: ").append(text(R.id.volume_tv)).append("\non/off: ").append(activity.getResources().getResourceEntryName(onOff));
    System.out.println(screen);
    View root = activity.getWindow().getDecorView();
    // createBitmap throws if the decor view has zero width or height, so the activity must already
    // be laid out. Native graphics mode makes draw produce real pixels.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and the target folder must exist.
    // try-with-resources closes the stream even if compress fails.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: target/screen.png");
  }
}
