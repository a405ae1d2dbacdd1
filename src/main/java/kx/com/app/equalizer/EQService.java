/*
 * Runs the sound effects in a service that activities bind to through the binder stub. onCreate
 * builds the equalizer, bass boost and virtualizer on the global mix, restores their levels from
 * the eq_service preferences and starts a once-a-second poll of the play state. Each setter on the
 * binder changes the effect first and then saves the new value, so the next onCreate restores it.
 * A start intent puts the service in the foreground with a notification, and the stop action
 * releases the effects and ends it. Changes reach the rest of the app only as broadcasts limited
 * to this package.
 */
package kx.com.app.equalizer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import equalizer.bassbooster.speaker.R;

import unnamed.EqualizerService;
import unnamed.ServiceBinder;

/**
 * Holds the equalizer, bass boost and virtualizer on the global mix. Every setting is saved to
 * the "eq_service" preferences and applied again in onCreate.
 */
public class EQService extends Service
{
  /**
   * running is set in onCreate and cleared in onDestroy, so it tells whether an instance exists in
   * this process.
   */
  public static boolean running, activityReady, pendingActivityConnect;
  /**
   * The preset label EQActivity shows; the notification text.
   */
  public static String presetName;
  public static int visualizerType;
  /**
   * maxVolume is the full scale that getVolume returns and setVolume accepts, independent of how
   * many steps the music stream has.
   */
  public static int maxVolume = 100, maxBass = 1000, maxVirtualizer = 1000;
  /**
   * Every action is built on basePackage. send broadcasts the last three; actionStop comes back in
   * as a start intent.
   */
  public static final String actionStop = ServiceBinder.basePackage + ".action.STOP";
  public static final String actionStopped = ServiceBinder.basePackage + ".action.STOPPED";
  public static final String actionEnableChanged = ServiceBinder.basePackage + ".action.ENABLE_CHANGED";
  public static final String actionPlayStateChanged = ServiceBinder.basePackage + ".action.PLAY_STATE_CHANGED";
  private static final String channelId = "equalizer";
  private static final int notificationId = 1;
  /**
   * Created in onCreate on audio session 0, the global output mix, and set to null by
   * releaseEffects.
   */
  private Equalizer equalizer;
  private BassBoost bassBoost;
  private Virtualizer virtualizer;
  private AudioManager audioManager;
  private NotificationManager notificationManager;
  private SharedPreferences prefs;
  /**
   * True only between startForeground and the stop path, so setPresetDirty refreshes the
   * notification only while it is shown.
   */
  private boolean foreground;
  /**
   * Last play state seen, so the poll broadcasts changes rather than every tick.
   */
  private boolean musicActive;
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Polls the play state every 1000 ms and broadcasts each change.
   */
  private Runnable playStateRunnable = new Runnable()
  {
    @Override
    public void run() {
      boolean active = audioManager.isMusicActive();
      if (active != musicActive) {
        musicActive = active;
        send(actionPlayStateChanged);
      }
      // The poll reposts itself on the main looper and runs until onDestroy removes it.
      handler.postDelayed(this, 1000);
    }
  };

  private final EqualizerService.Stub binder = new EqualizerService.Stub()
  {
    @Override
    public int getBandLevel(int band) {
      // The effect works in millibels and the interface in dB. Integer division truncates toward
      // zero: 1500 gives 15 and -150 gives -1.
      return equalizer.getBandLevel((short) band) / 100;
    }

    @Override
    public void setBandLevel(int band, int level) {
      // The reverse of getBandLevel: 15 dB becomes 1500 mB. The value is saved under band0 to
      // band4, the keys onCreate reads.
      equalizer.setBandLevel((short) band, (short) (level * 100));
      prefs.edit().putInt("band" + band, level).apply();
    }

    /**
     * Centre frequencies as labels: "60Hz" below 1 kHz, else kHz with at most one decimal.
     */
    @Override
    public String[] getBandNames() {
      String[] names = new String[5];
      for (int i = 0; i < 5; i++) {
        // getCenterFreq returns milliHertz. For example, 14000000 gives 14000 Hz, so tenths is 140
        // and the label is "14kHz". 3600 Hz gives 36 and "3.6kHz".
        int hz = equalizer.getCenterFreq((short) i) / 1000;
        if (hz < 1000) {
          names[i] = hz + "Hz";
        } else {
          int tenths = Math.round(hz / 100f);
          names[i] = (tenths % 10 == 0 ? String.valueOf(tenths / 10) : String.valueOf(tenths / 10f)) + "kHz";
        }
      }
      return names;
    }

    @Override
    public int getBassLevel() {
      return bassBoost.getRoundedStrength();
    }

    @Override
    public void setBassLevel(int level) {
      bassBoost.setStrength((short) level);
      prefs.edit().putInt("bass", level).apply();
    }

    @Override
    public int getVirtualizerLevel() {
      return virtualizer.getRoundedStrength();
    }

    @Override
    public void setVirtualizerLevel(int level) {
      virtualizer.setStrength((short) level);
      prefs.edit().putInt("virtualizer", level).apply();
    }

    @Override
    public int getVolume() {
      // Scales the stream index to 0..maxVolume with integer division. For example, index 7 of 15
      // gives 700 / 15 = 46.
      return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * maxVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setVolume(int volume) {
      // Rounding makes the scaling in getVolume reversible: 46 * 15 / 100 = 6.9 rounds back to
      // index 7. Flag 0 keeps the system volume panel hidden.
      int index = Math.round(volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    @Override
    public boolean isEnabled() {
      return equalizer.getEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
      // The effects change before the broadcast goes out, so a receiver that calls isEnabled
      // already reads the new state.
      applyEnabled(enabled);
      prefs.edit().putBoolean("enabled", enabled).apply();
      send(actionEnableChanged);
    }

    @Override
    public void setPresetDirty(boolean dirty) {
      // The rebuilt notification reads presetName at this moment. Passing false leaves the
      // notification as it is.
      if (dirty && foreground)
        notificationManager.notify(notificationId, buildNotification());
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    running = true;
    // presetName is static and outlives the instance, so a restart keeps the last label.
    if (presetName == null)
      presetName = getString(R.string.user);
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel must exist before buildNotification uses channelId on API 26+. Low importance
      // posts the notification without sound.
      notificationManager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
    }
    prefs = getSharedPreferences("eq_service", Context.MODE_PRIVATE);
    equalizer = new Equalizer(0, 0);
    bassBoost = new BassBoost(0, 0);
    virtualizer = new Virtualizer(0, 0);
    // A band with no saved key starts flat at 0 dB. The effects are enabled by default.
    for (int i = 0; i < 5; i++) {
      equalizer.setBandLevel((short) i, (short) (prefs.getInt("band" + i, 0) * 100));
    }
    bassBoost.setStrength((short) prefs.getInt("bass", 0));
    virtualizer.setStrength((short) prefs.getInt("virtualizer", 0));
    applyEnabled(prefs.getBoolean("enabled", true));
    // Seeding the play state keeps the first poll from broadcasting a change that did not happen.
    musicActive = audioManager.isMusicActive();
    handler.postDelayed(playStateRunnable, 1000);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart delivers a null intent, and that counts as an ordinary start.
    if (intent != null && actionStop.equals(intent.getAction())) {
      releaseEffects();
      send(actionStopped);
      stopForeground(true);
      foreground = false;
      stopSelf();
    } else {
      startForeground(notificationId, buildNotification());
      foreground = true;
    }
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    handler.removeCallbacks(playStateRunnable);
    releaseEffects();
    running = false;
    super.onDestroy();
  }

  private void applyEnabled(boolean enabled) {
    equalizer.setEnabled(enabled);
    bassBoost.setEnabled(enabled);
    virtualizer.setEnabled(enabled);
  }

  private void releaseEffects() {
    // equalizer doubles as the flag for all three effects. Setting them to null lets the stop path
    // and onDestroy both call this method, while the release happens only once.
    if (equalizer != null) {
      equalizer.release();
      bassBoost.release();
      virtualizer.release();
      equalizer = null;
      bassBoost = null;
      virtualizer = null;
    }
  }

  private void send(String action) {
    // setPackage limits delivery to receivers in this app.
    sendBroadcast(new Intent(action).setPackage(getPackageName()));
  }

  /**
   * Ongoing notification showing presetName; tapping it opens EQActivity on the equalizer page.
   */
  private Notification buildNotification() {
    Intent open = new Intent(this, EQActivity.class).setAction(ServiceBinder.basePackage + ".EQActivity");
    PendingIntent content = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    // On API 26+ the builder must name the channel created in onCreate.
    Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, channelId) : new Notification.Builder(this);
    return builder.setContentTitle(getString(R.string.app_name)).setContentText(presetName).setSmallIcon(R.mipmap.icon).setOngoing(true).setContentIntent(content).build();
  }
}
