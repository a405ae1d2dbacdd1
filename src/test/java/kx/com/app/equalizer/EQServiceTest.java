/*
 * Exercises EQService directly, through the AIDL client eq and framework shadows: its foreground
 * notification, the broadcasts it sends, its stop action, levels surviving a restart, unit
 * conversions at the effect and stream, and starting on boot. listen registers a receiver that
 * records only action strings, so tests count broadcasts rather than read their extras.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioEffect;

import unnamed.ServiceBinder;

public class EQServiceTest extends EQTestBase
{
  /**
   * Actions of every broadcast caught by listen, in arrival order.
   */
  final List<String> received = new ArrayList<String>();

  void listen(String action) {
    app.registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent.getAction());
      }
    }, new IntentFilter(action));
  }

  @Test
  public void theNotificationNamesThePresetAndReopensTheApp() throws Exception {
    // presetName is static and is read when the notification is built, so it is set before the
    // service starts.
    EQService.presetName = "Jazz";
    startService();
    Notification shown = shadowOf(service.get()).getLastForegroundNotification();
    assertEquals("Jazz", shown.extras.getString(Notification.EXTRA_TEXT));
    Intent open = shadowOf(shown.contentIntent).getSavedIntent();
    assertEquals(ServiceBinder.basePackage + ".EQActivity", open.getAction());
    assertEquals(EQActivity.class.getName(), open.getComponent().getClassName());
    EQService.presetName = "Rock";
    // Marking the preset dirty rebuilds notification id 1 with the current presetName.
    eq.setPresetDirty(true);
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("Rock", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
  }

  @Test
  public void playStateChangesAreBroadcast() {
    startService();
    listen(EQService.actionPlayStateChanged);
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // Two idle seconds with music inactive send nothing; the change to on and then to off are each
    // broadcast within a second, giving two.
    idle(2000);
    assertTrue(received.isEmpty());
    shadowOf(audio).setIsMusicActive(true);
    idle(1000);
    shadowOf(audio).setIsMusicActive(false);
    idle(1000);
    assertEquals(2, received.size());
  }

  @Test
  public void theStopActionReleasesTheEffectsAndBroadcasts() {
    startService();
    listen(EQService.actionStopped);
    // Start id 2 follows the 1 used by startService.
    service.get().onStartCommand(new Intent(app, EQService.class).setAction(EQService.actionStop), 0, 2);
    idle(0);
    assertEquals(1, received.size());
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    // Every AudioEffect has been released, so Robolectric's shadow lists none.
    assertTrue(ShadowAudioEffect.getAudioEffects().isEmpty());
  }

  @Test
  public void levelsAndStateSurviveARestart() throws Exception {
    startService();
    eq.setBandLevel(2, -7);
    eq.setBassLevel(300);
    eq.setVirtualizerLevel(700);
    eq.setEnabled(false);
    // A new controller after destroy still sees the earlier levels and the off state, so they
    // outlive the service instance.
    service.destroy();
    startService();
    assertEquals(-7, eq.getBandLevel(2));
    assertEquals(300, eq.getBassLevel());
    assertEquals(700, eq.getVirtualizerLevel());
    assertFalse(eq.isEnabled());
  }

  @Test
  public void bandLevelsAreDecibelsAndTheVolumeIsPercent() throws Exception {
    startService();
    eq.setBandLevel(1, -15);
    for (AudioEffect effect : ShadowAudioEffect.getAudioEffects()) {
      if (effect instanceof Equalizer) {
        // Levels are decibels at the interface and millibels at the framework Equalizer: -15
        // becomes -1500.
        assertEquals(-1500, ((Equalizer) effect).getBandLevel((short) 1));
      }
    }
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    eq.setVolume(50);
    // 50 percent of a 15-step stream rounds to 8, and 3 steps read back as 20 percent.
    assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    assertEquals(20, eq.getVolume());
  }

  @Test
  public void bootStartsTheServiceOnlyWhenAskedTo() {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle(0);
    // Without auto_start_on_boot, the boot broadcast starts no service.
    assertNull(shadowOf(app).getNextStartedService());
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_start_on_boot", true).commit();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle(0);
    assertEquals(EQService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }
}
