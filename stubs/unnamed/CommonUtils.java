// Stand-in for the maker's promotion and ads helper library: no promotions, no ads, no server
// contact; only the exit dialog is real. Not the real library.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import equalizer.bassbooster.speaker.R;

public class CommonUtils
{
  private static Activity activity;
  private static AdCloseListener listener;

  /**
   * True for screens of size class large or more.
   */
  public static boolean isTablet(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * Shows no promotion. Keeps the activity and listener for the exit flow until release.
   */
  public static void showPromotionDialog(Activity activity, AdCloseListener listener, String url) {
    CommonUtils.activity = activity;
    CommonUtils.listener = listener;
  }

  /**
   * Asks on the kept activity whether to leave. Confirming calls the listener's onAdClose.
   */
  public static void showExitDialog(boolean cancelable) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.exit_title);
    builder.setMessage(R.string.exit_message);
    builder.setCancelable(cancelable);
    builder.setPositiveButton(R.string.exit_ok, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        listener.onAdClose();
      }
    });
    builder.setNegativeButton(R.string.cancel, null);
    builder.show();
  }

  /**
   * Ends the exit flow by finishing the kept activity.
   */
  public static void onInterstitialDismissed() {
    activity.finish();
  }

  public static void release() {
    activity = null;
    listener = null;
  }

  public static void initAds() {
  }

  public static void resumeAds() {
  }

  /**
   * There is never a promotion, so the layout is hidden.
   */
  public static void refreshPromotionView(View layout, ImageView icon, TextView info) {
    layout.setVisibility(View.GONE);
  }

  public static void processAudioData(ArrayList<AudioData> list) {
  }

  public static void resetAudioData() {
  }
}
