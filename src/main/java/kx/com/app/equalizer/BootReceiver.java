/*
 * Starts EQService once the boot-finished broadcast arrives, but only if the auto_start_on_boot
 * switch in the default preferences is on; the switch counts as off when absent, and any other
 * action is ignored.
 */
package kx.com.app.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Starts EQService after boot when the auto_start_on_boot setting is on.
 */
public class BootReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_start_on_boot", false)) {
      Intent service = new Intent(context, EQService.class);
      // From API 26 a start from the background must be a foreground start; EQService keeps that
      // promise by calling startForeground in onStartCommand.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(service);
      } else {
        context.startService(service);
      }
    }
  }
}
