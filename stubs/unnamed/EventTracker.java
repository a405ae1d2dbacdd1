// Stand-in for the analytics library: every call only writes a debug log line. Not the real
// library.
package unnamed;

import android.content.Context;
import android.util.Log;

public class EventTracker
{
  private static final String TAG = "EventTracker";

  public static void logEvent(Context context, String event) {
    Log.d(TAG, "logEvent " + event);
  }

  public static void resumeTracking(Context context) {
    Log.d(TAG, "resumeTracking");
  }

  public static void pauseTracking(Context context) {
    Log.d(TAG, "pauseTracking");
  }
}
