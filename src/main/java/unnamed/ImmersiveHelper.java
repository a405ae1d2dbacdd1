package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * System bar flags on the activity's decor view.
 */
public class ImmersiveHelper
{
  /**
   * Lays the content out behind the status and navigation bars. Call after setContentView.
   */
  public static void setup(Activity activity) {
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
  }

  /**
   * Hides both bars; a swipe from the edge shows them for a moment.
   */
  public static void enterImmersive(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }
}
