package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Runtime permission calls. checkPermission returns PackageManager.PERMISSION_GRANTED (0) when
 * granted.
 */
public class PermissionHelper
{
  public static int checkPermission(Context context, String permission) {
    return context.checkPermission(permission, Process.myPid(), Process.myUid());
  }

  public static boolean hasPermission(Context context, String permission) {
    return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Before API 23 permissions are granted at install, so nothing is asked.
   */
  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      activity.requestPermissions(permissions, requestCode);
    }
  }
}
