/*
 * Runs the main screen of an equalizer app. It shows five band sliders, bass, virtualizer and
 * volume knobs, a preset list and an audio visualizer, and it forwards every user change to a
 * remote EqualizerService. onCreate starts EQService when it is not running and picks a layout
 * from the launch action and the preferences. It binds once with a connection that only stores the
 * interface, then initRunnable waits for layout, aligns the band bars and rebinds with
 * equalizerConnection, which copies the service's current values into every control. Broadcast
 * receivers keep the controls in step with enable, play-state and system-volume changes, and
 * hideHandler hides the visualizer buttons three seconds after the last touch.
 */
package kx.com.app.equalizer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import equalizer.bassbooster.speaker.R;

import kx.com.app.equalizer.visualizer.VisualizerView;

import net.coocent.tool.visualizer.VisualizerActivity;

import unnamed.PermissionHelper;
import unnamed.EventTracker;
import unnamed.FlipAnimator;
import unnamed.PresetDatabase;
import unnamed.ServiceBinder;
import unnamed.EqualizerService;
import unnamed.Preset;
import unnamed.PresetAdapter;
import unnamed.LineRenderer;
import unnamed.GlowRenderer;
import unnamed.DotRenderer;
import unnamed.WaveRenderer;
import unnamed.AudioDataListener;
import unnamed.AudioData;
import unnamed.AdCloseListener;
import unnamed.CommonUtils;
import unnamed.ImmersiveHelper;

/**
 * The activity is itself the click listener for most buttons, the shared-preference listener, the
 * receiver of audio data batches and the callback for the exit dialog's ad close, so each of those
 * paths ends in a method of this class.
 */
@SuppressLint("NewApi")
public class EQActivity extends Activity implements OnSharedPreferenceChangeListener, OnClickListener, AudioDataListener, AdCloseListener
{
  /**
   * Static so other classes can read it; onCreate loads it from "enable_reverb" with a default of
   * true, and it decides whether the reverb text is shown after the service connects and after a
   * preference change.
   */
  public static boolean reverbEnabled = true;
  public static boolean autoStartOnBoot = false;
  /**
   * Request code used when a visualizer tap asks for RECORD_AUDIO; a denial under this code shows
   * the explanation dialog in onRequestPermissionsResult.
   */
  private static int visualizerPermissionRequest = 44;
  /**
   * Request code used for the startup RECORD_AUDIO request in onCreate; a denial under this code
   * is ignored, a grant relinks the visualizer.
   */
  private static int recordPermissionRequest = 45;
  private VisualizerView visualizerView;
  private TextView bandTopText1;
  private TextView bandTopText2;
  private TextView bandTopText3;
  private TextView bandTopText4;
  private TextView bandTopText5;
  private TextView bandBottomText1;
  private TextView bandBottomText2;
  private TextView bandBottomText3;
  private TextView bandBottomText4;
  private TextView bandBottomText5;
  private View bandBg1;
  private View bandBg2;
  private View bandBg3;
  private View bandBg4;
  private View bandBg5;
  private AudioManager audioManager;
  private ViewAnimator viewFlipper;
  private VolumeReceiver volumeReceiver;
  private View fullButton;
  private View moreVisualButton;
  private View unfullButton;
  private View closeButton;
  /**
   * Each knob is paired with an ArcProgressView; the knob listeners copy the knob's degree onto
   * the arc so the filled arc follows the knob.
   */
  private RotatView virtualizerRotat;
  ArcProgressView virtualizerArc;
  ArcProgressView virtualizerArcBg;
  private RotatView bassRotat;
  ArcProgressView bassArc;
  ArcProgressView bassArcBg;
  ArcProgressView volumeArc;
  ArcProgressView volumeArcBg;
  private SeekBar bandSeekBar1;
  private SeekBar bandSeekBar2;
  private SeekBar bandSeekBar3;
  private SeekBar bandSeekBar4;
  private SeekBar bandSeekBar5;
  private ListView presetList;
  private TextView saveUserButton;
  private PopupWindow presetPopup;
  private PopupWindow visualizerPopup;
  private RotatView volumeRotat;
  private TextView volumeText;
  private RotatView volumeThumb;
  private ImageView eqOnOffButton;
  private TextView presetText;
  private TextView reverbText;
  private View eqButton;
  private View settingsButton;
  private View backButton;
  ImageView playButton;
  private View promoLayout;
  private ImageView promoIcon;
  private TextView promoInfo;
  /**
   * Last volume level shown, compared in the volume knob listener so setVolume and the vibration
   * fire only when the whole-number level changes.
   */
  float currentVolume;
  /**
   * Bass knob detent index from 0 to 12, kept so the knob vibrates once each time it crosses into
   * a new detent.
   */
  int bassLevel;
  /**
   * Read in onCreate from the APP_BASE_INFOS preferences; when true the ad setup is skipped and
   * onAudioData, onResume and onConfigurationChanged skip their ad and promotion work.
   */
  private boolean noAdVersion;
  int virtualizerLevel;
  /**
   * Handle of the first bind made in onCreate; initRunnable unbinds it just before binding
   * serviceHandle, which onDestroy later unbinds.
   */
  private ServiceBinder.ServiceHandle initialServiceHandle;
  private ServiceBinder.ServiceHandle serviceHandle;
  private PresetDatabase presetDatabase;
  /**
   * Cached preset list loaded in onCreate and reloaded on each showPresetPopup; the connection and
   * every band slider compare the service's levels against it.
   */
  private List<Preset> presets;
  Vibrator vibrator;
  SharedPreferences prefs;
  /**
   * True when the current band levels match no preset; it decides whether the preset popup offers
   * the save-as-user button.
   */
  boolean customPreset = false;
  /**
   * True while the fullscreen and more-visualizer buttons are shown; the visualizer touch listener
   * uses it to let taps reach the click listener.
   */
  private boolean controlsVisible = false;
  /**
   * True while the unfull button is shown inside the fullscreen popup; hideControls clears it
   * together with hiding that button.
   */
  private boolean fullVisualizerVisible = false;
  /**
   * Null until one of the two connections delivers the interface; both connections write it, and
   * equalizerConnection clears it on disconnect.
   */
  private EqualizerService equalizerService = null;
  /**
   * Set while a preset item is being applied so the slider listeners skip their preset matching
   * while the five bars are written one by one.
   */
  boolean applyingPreset = false;
  /**
   * Fixed in onCreate to true when the equalizer layout is chosen; it picks the flip direction in
   * flipViewAnimation.
   */
  private boolean bassMode = false;
  /**
   * Loaded in initRunnable, so vibrations stay off until the layout has been measured.
   */
  private boolean vibrationEnabled = false;
  RelativeLayout bar1Layout;
  /**
   * The button whose action is held back until the interstitial ad closes; the ad listener in
   * onCreate reads it and resets it to null.
   */
  View pendingAdButton;
  /**
   * Set by onAdClose so that closing the next interstitial runs the exit path instead of a pending
   * button action.
   */
  boolean showAdThenFinish = false;
  private Button negativeButton;
  private Button positiveButton;
  private Dialog reverbDialog;
  /**
   * The promotion view refreshes every 10000 ms while this is true; onResume sets it and posts the
   * runnable, and onPause clears it so the runnable stops rescheduling after its next run.
   */
  private boolean promotionRunning = false;
  private Handler promotionHandler = new Handler();
  private Runnable promotionRunnable = new Runnable()
  {
    @Override
    public void run() {
      CommonUtils.refreshPromotionView(promoLayout, promoIcon, promoInfo);
      if (promotionRunning) {
        promotionHandler.postDelayed(promotionRunnable, 10000);
      }
    }
  };
  /**
   * Set in onActivityResult for request code 108 (the app settings screen) and cleared only in
   * onDestroy; onResume then relinks the visualizer if the permission is now granted.
   */
  private boolean returnedFromSettings = false;
  /**
   * Set in onActivityResult for request code 101 (the visualizer activity) and cleared only in
   * onDestroy; onResume then relinks the local visualizer after a delay.
   */
  boolean returnedFromVisualizer = false;
  AdView adView;
  /**
   * Loaded from the preferences in onCreate and updated in onSharedPreferenceChanged; onCreate
   * uses these flags to choose which layout to open first.
   */
  private boolean startFromNotification = false;
  private boolean startEqualizerFirst = false;
  InterstitialAd interstitialAd;
  /**
   * First connection, bound from onCreate before the layout is measured; it only stores the
   * interface so equalizerService can be non-null early, and it ignores disconnects.
   */
  private ServiceConnection bindConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      equalizerService = EqualizerService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }
  };

  /**
   * Builds an intent that opens this app's detail page in the system settings: from GINGERBREAD on
   * with the standard details action and a package URI, below it with the InstalledAppDetails
   * component and a package-name extra. Because of FLAG_ACTIVITY_NEW_TASK it works from any
   * context, and it is started with request code 108 after a visualizer permission denial.
   */
  private Intent createAppSettingsIntent(Context context) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", getPackageName(), null));
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
    }
    return intent;
  }

  /**
   * Second connection, bound from initRunnable once the bars are aligned; on connect it copies
   * band levels, band names, preset name, volume, bass, virtualizer and the enabled state from the
   * service into the widgets.
   */
  private ServiceConnection equalizerConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      equalizerService = EqualizerService.Stub.asInterface(service);
      if (equalizerService != null) {
        // Clears the service's static pending-connect flag as soon as a live interface is held.
        EQService.pendingActivityConnect = false;
        try {
          // Bars run from 0 to 30 for band levels -15..15
          bandSeekBar1.setMax(30);
          bandSeekBar2.setMax(30);
          bandSeekBar3.setMax(30);
          bandSeekBar4.setMax(30);
          bandSeekBar5.setMax(30);

          // Service band levels run from -15 to 15 and are shifted by 15 into the bar's range; a
          // level of -3 becomes progress 12. Setting progress fires the slider listeners, which
          // send the same level back to the service.
          bandSeekBar1.setProgress(equalizerService.getBandLevel(0) + 15);
          bandSeekBar2.setProgress(equalizerService.getBandLevel(1) + 15);
          bandSeekBar3.setProgress(equalizerService.getBandLevel(2) + 15);
          bandSeekBar4.setProgress(equalizerService.getBandLevel(3) + 15);
          bandSeekBar5.setProgress(equalizerService.getBandLevel(4) + 15);

          // The service must return at least five names; the nth name labels the nth bar.
          final String[] bandNames = equalizerService.getBandNames();
          bandTopText1.setText(bandNames[0]);
          bandTopText2.setText(bandNames[1]);
          bandTopText3.setText(bandNames[2]);
          bandTopText4.setText(bandNames[3]);
          bandTopText5.setText(bandNames[4]);

          // Stops at the first preset whose five levels equal the service's levels and shows its
          // name. Each non-matching preset seen before that sets the label to "user" and
          // customPreset to true, so with no match the label ends as "user". With an empty preset
          // list nothing is changed.
          for (int i = 0; i < presets.size(); i++) {

            if (equalizerService.getBandLevel(0) == presets.get(i).getBand1() && equalizerService.getBandLevel(1) == presets.get(i).getBand2() && equalizerService.getBandLevel(2) == presets.get(i).getBand3() && equalizerService.getBandLevel(3) == presets.get(i).getBand4() && equalizerService.getBandLevel(4) == presets.get(i).getBand5()) {
              presetText.setText(presets.get(i).getName());
              EQService.presetName = presets.get(i).getName();

              if (equalizerService != null)
                equalizerService.setPresetDirty(true);

              customPreset = false;
              break;
            } else {
              presetText.setText(R.string.user);
              EQService.presetName = getString(R.string.user);

              if (equalizerService != null)
                equalizerService.setPresetDirty(true);

              customPreset = true;
            }
          }
          // Maps the volume onto the knob's angle as volume / maxVolume * degreeRange + minDegree;
          // a volume at half of maxVolume puts the knob at minDegree plus half of degreeRange. A
          // zero volume pins all three views to minDegree and disables the thumb.
          float volumePercent = equalizerService.getVolume();

          if(volumePercent>0){
            volumeRotat.setDegree(volumePercent / EQService.maxVolume * RotatView.degreeRange + RotatView.minDegree);
            volumeThumb.setDegree(volumePercent / EQService.maxVolume * RotatView.degreeRange + RotatView.minDegree);
            volumeArc.setDegree(volumePercent / EQService.maxVolume * RotatView.degreeRange + RotatView.minDegree);
            volumeThumb.setEnabled(true);
            volumeRotat.setEnabled(true);
          }else {
            volumeRotat.setDegree(RotatView.minDegree);
            volumeArc.setDegree(RotatView.minDegree);
            volumeThumb.setDegree(RotatView.minDegree);
            volumeThumb.setEnabled(false);
          }

          // The label shows the volume truncated to a whole number, and currentVolume is seeded so
          // the first knob move is compared against it.
          volumeText.setText((int) volumePercent + "");
          currentVolume = volumePercent;

          float bassPercent = equalizerService.getBassLevel();

          bassRotat.setDegree(bassPercent / EQService.maxBass * RotatView.degreeRange + RotatView.minDegree);
          bassArc.setDegree(bassPercent / EQService.maxBass * RotatView.degreeRange + RotatView.minDegree);

          // Seeds the detent index the same way the knob listener computes it, as the fraction of
          // maxBass times 12 truncated; a bass at three quarters of maxBass gives 9, so touching
          // the knob does not vibrate until it reaches a new detent.
          bassLevel = (int) (bassPercent / EQService.maxBass * 12);

          float virtualizerPercent = equalizerService.getVirtualizerLevel();

          virtualizerRotat.setDegree(virtualizerPercent / EQService.maxVirtualizer * RotatView.degreeRange + RotatView.minDegree);
          virtualizerArc.setDegree(virtualizerPercent / EQService.maxVirtualizer * RotatView.degreeRange + RotatView.minDegree);

          // Same detent seeding as for bass, scaled by maxVirtualizer.
          virtualizerLevel = (int) (virtualizerPercent / EQService.maxVirtualizer * 12);

          // When the service reports the equalizer off, the controls are disabled, the texts are
          // greyed to rgb(82, 82, 82) and the arcs switch to the off drawable; when it is on, the
          // texts and arcs are restored.
          if (!equalizerService.isEnabled()) {
            bandSeekBar1.setEnabled(false);
            bandSeekBar2.setEnabled(false);
            bandSeekBar3.setEnabled(false);
            bandSeekBar4.setEnabled(false);
            bandSeekBar5.setEnabled(false);
            presetText.setEnabled(false);
            eqOnOffButton.setImageResource(R.drawable.eq_off);
            virtualizerRotat.setEnabled(false);
            bassRotat.setEnabled(false);
            reverbText.setEnabled(false);
            reverbText.setTextColor(Color.rgb(82, 82, 82));
            bandBottomText1.setTextColor(Color.rgb(82, 82, 82));
            bandBottomText2.setTextColor(Color.rgb(82, 82, 82));
            bandBottomText3.setTextColor(Color.rgb(82, 82, 82));
            bandBottomText4.setTextColor(Color.rgb(82, 82, 82));
            bandBottomText5.setTextColor(Color.rgb(82, 82, 82));
            presetText.setTextColor(Color.rgb(82, 82, 82));
            bassArc.setImageResource(R.drawable.progress_bar_bg_off);
            virtualizerArc.setImageResource(R.drawable.progress_bar_bg_off);
          } else {
            presetText.setEnabled(true);
            eqOnOffButton.setImageResource(R.drawable.eq_on);
            virtualizerRotat.setEnabled(true);
            bassRotat.setEnabled(true);
            reverbText.setEnabled(true);
            reverbText.setTextColor(Color.rgb(209, 209, 209));
            presetText.setTextColor(Color.rgb(209, 209, 209));
            bandBottomText1.setTextColor(Color.rgb(255, 255, 255));
            bandBottomText2.setTextColor(Color.rgb(255, 255, 255));
            bandBottomText3.setTextColor(Color.rgb(255, 255, 255));
            bandBottomText4.setTextColor(Color.rgb(255, 255, 255));
            bandBottomText5.setTextColor(Color.rgb(255, 255, 255));
            bassArc.setImageResource(R.drawable.progress_bar_bg_on);
            virtualizerArc.setImageResource(R.drawable.progress_bar_bg_on);
          }
          if (reverbEnabled) {
            reverbText.setVisibility(View.VISIBLE);
          } else {
            reverbText.setVisibility(View.GONE);
          }

          // Links the visualizer with 0, the same value passed as AUDIOSESSION_ID to the
          // visualizer activity, and reinstalls the renderer for the stored style.
          visualizerView.link(0);
          changeVisualizer(null);
          // A hidden play button means music is playing, so the visualizer buttons are shown and
          // the three-second auto-hide is restarted.
          if (playButton.getVisibility() == View.GONE) {

            fullButton.setVisibility(View.VISIBLE);
            controlsVisible = true;
            Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
            fullButton.startAnimation(anim);

            moreVisualButton.setVisibility(View.VISIBLE);
            moreVisualButton.startAnimation(anim);
          }
          cancelAutoHide();
          scheduleAutoHide();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Once this is set, a slider change that matches no preset relabels the preset as "user".
        EQService.activityReady = true;
      } else {
        // Reached when asInterface returns null for the binder.
        Toast.makeText(EQActivity.this, "Connect to the service Erro, please try to restart the app.", Toast.LENGTH_LONG).show();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      equalizerService = null;
    }
  };
  /**
   * Handles the three service broadcasts registered in onCreate; onDestroy unregisters it.
   */
  private BroadcastReceiver eqReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The service has stopped, so the screen closes after a toast.
      if (intent.getAction().equals(EQService.actionStopped)) {
        Toast.makeText(EQActivity.this, getString(R.string.toast_eq_stop), Toast.LENGTH_SHORT).show();
        finish();
      } else if (intent.getAction().equals(EQService.actionPlayStateChanged)) {
        if (playButton != null) {
          boolean isActive = audioManager.isMusicActive();
          if (isActive) {
            playButton.setVisibility(View.GONE);
            fullButton.setVisibility(View.VISIBLE);
            controlsVisible = true;
            Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
            fullButton.startAnimation(anim);

            moreVisualButton.setVisibility(View.VISIBLE);
            moreVisualButton.startAnimation(anim);

            cancelAutoHide();
            scheduleAutoHide();
          } else {
            playButton.setVisibility(View.VISIBLE);
          }
        }
      } else if (intent.getAction().equals(EQService.actionEnableChanged)) {
        if (equalizerService != null) {
          try {
            if (!equalizerService.isEnabled()) {
              bandSeekBar1.setEnabled(false);
              bandSeekBar2.setEnabled(false);
              bandSeekBar3.setEnabled(false);
              bandSeekBar4.setEnabled(false);
              bandSeekBar5.setEnabled(false);
              presetText.setEnabled(false);
              presetText.setTextColor(Color.rgb(82, 82, 82));
              reverbText.setEnabled(false);
              reverbText.setTextColor(Color.rgb(82, 82, 82));
              eqOnOffButton.setImageResource(R.drawable.eq_off);
              virtualizerRotat.setEnabled(false);
              bassRotat.setEnabled(false);
              bassArc.setImageResource(R.drawable.progress_bar_bg_off);
              virtualizerArc.setImageResource(R.drawable.progress_bar_bg_off);
              bandBottomText1.setTextColor(Color.rgb(82, 82, 82));
              bandBottomText2.setTextColor(Color.rgb(82, 82, 82));
              bandBottomText3.setTextColor(Color.rgb(82, 82, 82));
              bandBottomText4.setTextColor(Color.rgb(82, 82, 82));
              bandBottomText5.setTextColor(Color.rgb(82, 82, 82));

            } else {
              bandSeekBar1.setEnabled(true);
              bandSeekBar2.setEnabled(true);
              bandSeekBar3.setEnabled(true);
              bandSeekBar4.setEnabled(true);
              bandSeekBar5.setEnabled(true);
              presetText.setEnabled(true);
              presetText.setTextColor(Color.rgb(209, 209, 209));
              reverbText.setEnabled(true);
              reverbText.setTextColor(Color.rgb(209, 209, 209));
              bandBottomText1.setTextColor(Color.rgb(255, 255, 255));
              bandBottomText2.setTextColor(Color.rgb(255, 255, 255));
              bandBottomText3.setTextColor(Color.rgb(255, 255, 255));
              bandBottomText4.setTextColor(Color.rgb(255, 255, 255));
              bandBottomText5.setTextColor(Color.rgb(255, 255, 255));

              eqOnOffButton.setImageResource(R.drawable.eq_on);
              virtualizerRotat.setEnabled(true);
              bassRotat.setEnabled(true);
              virtualizerArc.setImageResource(R.drawable.progress_bar_bg_on);
              bassArc.setImageResource(R.drawable.progress_bar_bg_on);
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      }
    }
  };

  /**
   * Only records which child screen returned; onResume acts on the flags. 101 is the visualizer
   * activity and 108 the app settings page.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 101)
      returnedFromVisualizer = true;
    if (requestCode == 108)
      returnedFromSettings = true;
  }

  /**
   * bassMode is fixed in onCreate, so every flip within one launch uses the same direction.
   */
  private void flipViewAnimation() {
    if (bassMode) {
      FlipAnimator.flip(viewFlipper, FlipAnimator.AnimationDirection.RIGHT_LEFT);
    } else {
      FlipAnimator.flip(viewFlipper, FlipAnimator.AnimationDirection.LEFT_RIGHT);
    }
  }

  /**
   * Builds a full-screen popup holding its own VisualizerView and moves the visualization into it:
   * the current view is released before the popup's view is linked, and the dismiss listener
   * reverses this onto the layout's view. The caller must show the popup after this returns.
   */
  private void showVisualizerPopup() {

    visualizerPopup = null;

    View visualizerContent = getLayoutInflater().inflate(R.layout.visualizer_popwindow, null);

    if (visualizerView != null) {
      visualizerView.release();
      visualizerView = null;
    }

    visualizerView = (VisualizerView) visualizerContent.findViewById(R.id.visualizer);
    visualizerView.link(0);
    changeVisualizer(null);
    visualizerView.setOnClickListener(visualizerClickListener);
    visualizerView.setOnTouchListener(visualizerTouchListener);

    unfullButton = visualizerContent.findViewById(R.id.unfull);
    unfullButton.setOnClickListener(this);

    // The unfull button starts visible and the auto-hide timer is restarted so it fades after
    // three seconds like the other buttons.
    unfullButton.setVisibility(View.VISIBLE);
    fullVisualizerVisible = true;

    Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
    unfullButton.startAnimation(anim);

    cancelAutoHide();
    scheduleAutoHide();
    visualizerPopup = new PopupWindow(visualizerContent,
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Outside-touchable, a non-null background drawable and focus together let a touch outside the
    // popup or the back key dismiss it.
    visualizerPopup.setOutsideTouchable(true);
    visualizerPopup.setBackgroundDrawable(new BitmapDrawable());
    visualizerPopup.setFocusable(true);

    // Moves the visualizer back to the main layout when the full screen popup closes
    visualizerPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss() {
        if (visualizerView != null) {
          visualizerView.release();
          visualizerView = null;
        }
        visualizerView = (VisualizerView) findViewById(R.id.visualizer);
        visualizerView.link(0);
        changeVisualizer(null);
        visualizerView.setOnClickListener(visualizerClickListener);
        visualizerView.setOnTouchListener(visualizerTouchListener);
        fullVisualizerVisible = false;
      }
    });

    visualizerPopup.setAnimationStyle(R.style.popwin_anim_style1);
  }

  /**
   * Rebuilds the preset popup from a freshly loaded list on every call. A tap applies a preset, a
   * long press opens the rename or delete dialog, and the save button stores the current levels as
   * a new preset.
   */
  private void showPresetPopup() {

    presetPopup = null;
    presets = presetDatabase.getPresets();

    View presetContent = getLayoutInflater().inflate(R.layout.preset_list_layout, null);

    presetList = (ListView) presetContent.findViewById(R.id.preset_list);

    saveUserButton = (TextView) presetContent.findViewById(R.id.save_user);
    // The save button closes the popup first, then opens a dialog whose name field receives focus
    // and the soft keyboard.
    saveUserButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v) {

        if (presetPopup.isShowing()) {
          presetPopup.dismiss();
        }
        final Dialog savePresetDialog = new Dialog(EQActivity.this);
        savePresetDialog.show();
        savePresetDialog.setCanceledOnTouchOutside(false);
        Window window = savePresetDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View presetSetting = LayoutInflater.from(EQActivity.this).inflate(R.layout.save_preset, null);
        window.setContentView(presetSetting);
        final EditText presetNameEditText = (EditText) presetSetting.findViewById(R.id.rename_etv);

        presetNameEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard opens without the user tapping the field.
        inputManager.showSoftInput(presetNameEditText, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        View saveButton = presetSetting.findViewById(R.id.save);
        saveButton.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v) {
            // An empty name only shows a hint toast. The five band values are parsed from the
            // bottom labels, which hold the current levels as text from -15 to 15.
            if (!presetNameEditText.getText().toString().equals("")) {
              Preset preset = new Preset();
              preset.setName(presetNameEditText.getText().toString());

              preset.setBand1(Integer.parseInt(bandBottomText1.getText().toString()));
              preset.setBand2(Integer.parseInt(bandBottomText2.getText().toString()));
              preset.setBand3(Integer.parseInt(bandBottomText3.getText().toString()));
              preset.setBand4(Integer.parseInt(bandBottomText4.getText().toString()));
              preset.setBand5(Integer.parseInt(bandBottomText5.getText().toString()));

              // On a successful insert the new name becomes the active label and the service is
              // told the preset changed. An exception whose message starts with "UNIQUE" opens the
              // replace dialog; any other exception leaves the save dialog open with no message.
              try {
                presetDatabase.insertPreset(preset);
                presetText.setText(presetNameEditText.getText().toString());
                EQService.presetName = presetNameEditText.getText().toString();
                if (equalizerService != null)
                  equalizerService.setPresetDirty(true);
                customPreset = false;

                InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMgr.isActive()) {
                  inputMgr.hideSoftInputFromWindow(presetNameEditText.getWindowToken(), 0);
                }
                savePresetDialog.dismiss();
              } catch (Exception e) {
                // A preset with this name already exists: offer to replace it
                if (e.getMessage().startsWith("UNIQUE")) {
                  final Dialog replacePresetDialog = new Dialog(EQActivity.this);
                  replacePresetDialog.show();
                  replacePresetDialog.setCanceledOnTouchOutside(false);
                  Window window = replacePresetDialog.getWindow();
                  window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                  View replacePreset = LayoutInflater.from(EQActivity.this).inflate(R.layout.replace_preset, null);
                  window.setContentView(replacePreset);

                  final View replaceButton = replacePreset.findViewById(R.id.replace);
                  replaceButton.setOnClickListener(new OnClickListener()
                  {
                    @Override
                    public void onClick(View v) {

                      // Replacing builds a fresh preset from the current labels and updates the
                      // stored row found by the typed name; the cached presets list is only
                      // refreshed the next time the popup is built.
                      Preset preset1 = new Preset();
                      preset1.setName(presetNameEditText.getText().toString());

                      preset1.setBand1(Integer.parseInt(bandBottomText1.getText().toString()));
                      preset1.setBand2(Integer.parseInt(bandBottomText2.getText().toString()));
                      preset1.setBand3(Integer.parseInt(bandBottomText3.getText().toString()));
                      preset1.setBand4(Integer.parseInt(bandBottomText4.getText().toString()));
                      preset1.setBand5(Integer.parseInt(bandBottomText5.getText().toString()));

                      presetDatabase.updatePreset(preset1, presetNameEditText.getText().toString());
                      presetText.setText(presetNameEditText.getText().toString());
                      EQService.presetName = presetNameEditText.getText().toString();

                      try {
                        if (equalizerService != null)
                          equalizerService.setPresetDirty(true);
                      } catch (RemoteException e) {
                      }
                      customPreset = false;
                      InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                      if (inputMgr.isActive()) {
                        inputMgr.hideSoftInputFromWindow(replaceButton.getWindowToken(), 0);
                      }
                      replacePresetDialog.dismiss();
                      savePresetDialog.dismiss();
                    }
                  });

                  View cancel = replacePreset.findViewById(R.id.cancel);
                  cancel.setOnClickListener(new OnClickListener()
                  {
                    @Override
                    public void onClick(View v) {
                      replacePresetDialog.cancel();
                    }
                  });
                }
              }
            } else {
              Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
            }
          }
        });
        View cancel = presetSetting.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v) {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMgr.isActive()) {
              inputMgr.hideSoftInputFromWindow(presetNameEditText.getWindowToken(), 0);
            }
            savePresetDialog.dismiss();
          }
        });
      }
    });

    // The save button appears only when the current levels match no stored preset.
    if (customPreset) {
      saveUserButton.setVisibility(View.VISIBLE);
    } else {
      saveUserButton.setVisibility(View.GONE);
    }

    PresetAdapter presetAdapter = new PresetAdapter(this, presets);
    presetList.setAdapter(presetAdapter);
    presetList.setOnItemClickListener(new OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // applyingPreset is raised before any bar is moved so the slider listeners skip preset
        // matching while the bars pass through intermediate combinations.
        applyingPreset = true;
        presetText.setText(presets.get(position).getName());
        EQService.presetName = presets.get(position).getName();
        customPreset = false;

        if (presetPopup.isShowing()) {
          presetPopup.dismiss();
        }
        try {
          if (equalizerService != null)
            equalizerService.setPresetDirty(true);

          SeekBar[] seekBars = new SeekBar[]{bandSeekBar1, bandSeekBar2, bandSeekBar3, bandSeekBar4, bandSeekBar5};

          TextView[] textViews = new TextView[]{bandBottomText1, bandBottomText2, bandBottomText3, bandBottomText4, bandBottomText5};

          // Each band is sent to the service, then its bar and label follow; a band value of -3
          // gives progress 12 and label "-3". When the progress changes, the slider listener sends
          // the same level to the service again.
          equalizerService.setBandLevel(0, presets.get(position).getBand1());
          seekBars[0].setProgress(presets.get(position).getBand1() + 15);
          textViews[0].setText(presets.get(position).getBand1() + "");

          equalizerService.setBandLevel(1, presets.get(position).getBand2());
          seekBars[1].setProgress(presets.get(position).getBand2() + 15);
          textViews[1].setText(presets.get(position).getBand2() + "");

          equalizerService.setBandLevel(2, presets.get(position).getBand3());
          seekBars[2].setProgress(presets.get(position).getBand3() + 15);
          textViews[2].setText(presets.get(position).getBand3() + "");

          equalizerService.setBandLevel(3, presets.get(position).getBand4());
          seekBars[3].setProgress(presets.get(position).getBand4() + 15);
          textViews[3].setText(presets.get(position).getBand4() + "");

          equalizerService.setBandLevel(4, presets.get(position).getBand5());
          seekBars[4].setProgress(presets.get(position).getBand5() + 15);
          textViews[4].setText(presets.get(position).getBand5() + "");

          // Cleared only after all five bands are written.
          applyingPreset = false;
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });

    // A long press vibrates for 30 ms when enabled, closes the popup and opens an edit dialog
    // prefilled with the preset's name.
    presetList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (vibrationEnabled)
          vibrator.vibrate(new long[]{0L, 30L}, -1);

        if (presetPopup.isShowing()) {
          presetPopup.dismiss();
        }
        final Dialog editPresetDialog = new Dialog(EQActivity.this);
        editPresetDialog.show();
        editPresetDialog.setCanceledOnTouchOutside(false);
        Window window = editPresetDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View presetSetting = LayoutInflater.from(EQActivity.this).inflate(R.layout.edit_preset, null);
        window.setContentView(presetSetting);
        final EditText presetNameEditText = (EditText) presetSetting.findViewById(R.id.rename_etv);
        presetNameEditText.setText(presets.get(position).getName());

        presetNameEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(presetNameEditText, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        View deleteButton = presetSetting.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v) {

            // Deleting removes the stored row; if the deleted preset was the active label, the
            // label falls back to "user" and the levels count as custom.
            presetDatabase.deletePreset(presets.get(position));

            if (presetText.getText().equals(presets.get(position).getName())) {
              presetText.setText(R.string.user);
              EQService.presetName = getString(R.string.user);
              if (equalizerService != null)
                try {
                  equalizerService.setPresetDirty(true);
                } catch (RemoteException e) {
                }
              customPreset = true;
            }

            InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMgr.isActive()) {
              inputMgr.hideSoftInputFromWindow(presetNameEditText.getWindowToken(), 0);
            }
            editPresetDialog.dismiss();
          }
        });

        View saveButton = presetSetting.findViewById(R.id.save);
        saveButton.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v) {

            if (!presetNameEditText.getText().toString().equals("")) {
              try {
                // Renames the stored preset to the typed name; the active label follows only when
                // it showed this preset. A "UNIQUE" failure means the new name is taken and shows
                // a toast while the dialog stays open.
                presetDatabase.updatePreset(presets.get(position), presetNameEditText.getText().toString());
                if (presetText.getText().equals(presets.get(position).getName())) {
                  presetText.setText(presetNameEditText.getText().toString());
                  EQService.presetName = presetNameEditText.getText().toString();
                  if (equalizerService != null)
                    equalizerService.setPresetDirty(true);
                  customPreset = false;
                }
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMgr.isActive()) {
                  inputMgr.hideSoftInputFromWindow(presetNameEditText.getWindowToken(), 0);
                }
                editPresetDialog.dismiss();
              } catch (Exception e) {
                if (e.getMessage().startsWith("UNIQUE")) {
                  Toast.makeText(EQActivity.this, getString(R.string.toast_isHavePreset), Toast.LENGTH_SHORT).show();
                }
              }
            } else {
              Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
            }
          }
        });
        View cancel = presetSetting.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v) {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMgr.isActive()) {
              inputMgr.hideSoftInputFromWindow(presetNameEditText.getWindowToken(), 0);
            }
            editPresetDialog.dismiss();
          }
        });
        return false;
      }
    });

    // The popup is as wide as the preset label, so the label must already be laid out when this
    // runs.
    presetPopup = new PopupWindow(presetContent, presetText.getWidth(),
      ViewGroup.LayoutParams.WRAP_CONTENT);
    presetPopup.setOutsideTouchable(true);
    presetPopup.setBackgroundDrawable(new BitmapDrawable());
    presetPopup.setFocusable(true);
    presetPopup.setAnimationStyle(R.style.popwin_anim_style);
  }

  /**
   * Opens a dialog whose two buttons are handled in onClick: the negative button only closes it,
   * the positive one closes it and opens a store listing.
   */
  private void showReverbDialog() {
    reverbDialog = new Dialog(EQActivity.this);
    reverbDialog.show();
    reverbDialog.setCanceledOnTouchOutside(false);
    Window window = reverbDialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    View getPayView = LayoutInflater.from(EQActivity.this).inflate(R.layout.get_pay, null);
    window.setContentView(getPayView);

    negativeButton = (Button) getPayView.findViewById(R.id.negativeButton);
    positiveButton = (Button) getPayView.findViewById(R.id.positiveButton);
    negativeButton.setOnClickListener(this);
    positiveButton.setOnClickListener(this);
  }

  /**
   * Each style setter builds its Paint objects and adds one renderer; changeVisualizer clears the
   * old renderers before calling one of them, so only one style draws at a time.
   */
  private void useLineVisualizer() {
    Paint linePaint = new Paint();
    linePaint.setStrokeWidth(3f);
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.rgb(0, 252, 255));
    LineRenderer lineRenderer = new LineRenderer(3, linePaint, true);
    visualizerView.addRenderer(lineRenderer);
  }

  private void useGlowVisualizer() {
    Paint glowPaint = new Paint();
    glowPaint.setStrokeWidth(8f);
    glowPaint.setAntiAlias(true);
    // LIGHTEN blending keeps the brighter of the glow stroke and what is already drawn.
    glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
    glowPaint.setColor(Color.argb(255, 222, 92, 143));
    GlowRenderer glowRenderer = new GlowRenderer(glowPaint, 32, true);
    visualizerView.addRenderer(glowRenderer);
  }

  private void useDotVisualizer() {
    Paint pointPaint = new Paint();
    pointPaint.setStrokeWidth(3f);
    pointPaint.setAntiAlias(true);
    pointPaint.setColor(Color.argb(255, 222, 92, 143));
    DotRenderer dotRenderer = new DotRenderer(pointPaint, true);
    visualizerView.addRenderer(dotRenderer);
  }

  private void useWaveVisualizer() {
    Paint wavePaint = new Paint();
    wavePaint.setStrokeWidth(1f);
    wavePaint.setAntiAlias(true);
    // Two paints: a mostly transparent blue with thin strokes and a semi-opaque white with thick
    // strokes.
    wavePaint.setColor(Color.argb(88, 0, 128, 255));
    Paint wavePaint2 = new Paint();
    wavePaint2.setStrokeWidth(5f);
    wavePaint2.setAntiAlias(true);
    wavePaint2.setColor(Color.argb(188, 255, 255, 255));

    WaveRenderer waveRenderer = new WaveRenderer(wavePaint, wavePaint2, true);
    visualizerView.addRenderer(waveRenderer);
  }

  /**
   * On API 23 and later without RECORD_AUDIO the tap only requests the permission with code 44.
   * Otherwise it cycles the style, but only while the visualizer buttons are showing; a tap while
   * they are hidden is consumed by the touch listener, so the first tap reveals the buttons and
   * later taps change the style.
   */
  private View.OnClickListener visualizerClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      // Tracking calls also catch NoClassDefFoundError, so a tracking class that cannot be loaded
      // at runtime does not stop the click.
      try {
        EventTracker.logEvent(EQActivity.this, "mVisualizerListener");
      } catch (Exception e) {

      } catch (NoClassDefFoundError e) {

      }
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && PermissionHelper.checkPermission(EQActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        PermissionHelper.requestPermissions(EQActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, visualizerPermissionRequest);
      } else {
        if (visualizerPopup != null && visualizerPopup.isShowing()) {
          if (fullVisualizerVisible) {
            changeVisualizer(v);
          }
        } else {
          if (playButton.getVisibility() == View.GONE && controlsVisible)
            changeVisualizer(v);
        }
      }
    }
  };

  /**
   * While buttons are visible, each touch restarts the three-second timer and returns false so the
   * click listener also runs. While they are hidden, ACTION_DOWN shows the buttons (and the unfull
   * button inside the popup), restarts the timer and returns true, consuming the touch.
   */
  private View.OnTouchListener visualizerTouchListener = new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View v, MotionEvent event) {

      if (fullVisualizerVisible) {
        cancelAutoHide();
        scheduleAutoHide();
        return false;
      } else if (controlsVisible) {
        cancelAutoHide();
        scheduleAutoHide();
        return false;
      }

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (playButton.getVisibility() == View.GONE && fullButton.getVisibility() == View.GONE) {

          fullButton.setVisibility(View.VISIBLE);
          controlsVisible = true;
          Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
          fullButton.startAnimation(anim);

          moreVisualButton.setVisibility(View.VISIBLE);
          moreVisualButton.startAnimation(anim);
        }
        if (visualizerPopup != null && visualizerPopup.isShowing()) {
          if (unfullButton.getVisibility() == View.GONE) {

            unfullButton.setVisibility(View.VISIBLE);
            fullVisualizerVisible = true;
            Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
            unfullButton.startAnimation(anim);
          }
        }
        cancelAutoHide();
        scheduleAutoHide();
      }
      return true;
    }
  };

  /**
   * Removes any pending hide message, so pairing it with scheduleAutoHide keeps at most one hide
   * queued.
   */
  public void cancelAutoHide() {
    hideHandler.removeMessages(1);
  }

  /**
   * Posts message 1, which hides the visualizer buttons after 3000 ms unless cancelled first.
   */
  public void scheduleAutoHide() {
    hideHandler.sendEmptyMessageDelayed(1, 3000);
  }

  /**
   * Runs on the main thread, so hideControls can touch the views directly.
   */
  Handler hideHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          hideControls();
          break;
      }

      super.handleMessage(msg);
    }
  };

  /**
   * Fades out the fullscreen and more-visualizer buttons if they are shown, and the unfull button
   * when the popup is open, clearing the matching flags so the next touch shows them again.
   */
  private void hideControls() {
    if (fullButton.getVisibility() == View.VISIBLE) {

      Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_dismis);
      fullButton.startAnimation(anim);
      fullButton.setVisibility(View.GONE);

      moreVisualButton.setVisibility(View.GONE);
      moreVisualButton.startAnimation(anim);
      controlsVisible = false;
    }
    if (visualizerPopup != null && visualizerPopup.isShowing()) {
      if (unfullButton.getVisibility() == View.VISIBLE) {
        Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_dismis);
        unfullButton.startAnimation(anim);
        unfullButton.setVisibility(View.GONE);
        fullVisualizerVisible = false;
      }
    }
  }

  /**
   * A non-null view advances the stored style by one modulo 4, so style 3 wraps to 0; a null view
   * only reinstalls the current style. The style lives in a static on EQService, so it survives
   * the swaps between the layout and popup visualizers.
   */
  public void changeVisualizer(View v) {
    if (visualizerView != null) {
      // A click cycles through the four visualizer styles
      if (v != null) {
        EQService.visualizerType++;
        EQService.visualizerType = EQService.visualizerType % 4;
      }
      switch (EQService.visualizerType) {
        case 0:
          visualizerView.clearRenderers();
          useLineVisualizer();
          break;
        case 1:
          visualizerView.clearRenderers();
          useGlowVisualizer();
          break;
        case 2:
          visualizerView.clearRenderers();
          useWaveVisualizer();
          break;
        case 3:
          visualizerView.clearRenderers();
          useDotVisualizer();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Looks up every widget in whichever layout onCreate chose and installs the click, rotate and
   * slider listeners; it must run after setContentView and before either bind.
   */
  public void initViews() {
    promoLayout = findViewById(R.id.promotion_play_icon_layout);
    promoIcon = (ImageView) findViewById(R.id.promotion_play_icon_layout_icon);
    promoInfo = (TextView) findViewById(R.id.promotion_play_icon_layout_app_info);

    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    viewFlipper = (ViewAnimator) findViewById(R.id.viewFlipper);

    playButton = (ImageView) findViewById(R.id.play);
    playButton.setOnClickListener(this);

    eqButton = findViewById(R.id.eq_btn);
    eqButton.setOnClickListener(this);
    reverbText = (TextView) findViewById(R.id.reverb);
    reverbText.setOnClickListener(this);
    settingsButton = findViewById(R.id.settings_btn);
    settingsButton.setOnClickListener(this);

    fullButton = findViewById(R.id.full);
    fullButton.setOnClickListener(this);

    moreVisualButton = findViewById(R.id.moreVisualBtn);
    moreVisualButton.setOnClickListener(this);

    // A tap on the visualizer area only asks for RECORD_AUDIO on API 23 and later; a grant relinks
    // the visualizer through onRequestPermissionsResult.
    findViewById(R.id.visualizer_layout).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
          int hasRecordPermission = PermissionHelper.checkPermission(EQActivity.this, Manifest.permission.RECORD_AUDIO);
          if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermissions(EQActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, visualizerPermissionRequest);
          }
        }
      }
    });

    closeButton = findViewById(R.id.close_btn);
    closeButton.setOnClickListener(this);

    // Long press stops the equalizer service and closes the screen
    closeButton.setOnLongClickListener(new OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v) {

        // Sends the stop action to EQService, then closes the screen.
        Intent stopEqualizer = new Intent(EQActivity.this, EQService.class).setAction(EQService.actionStop);
        startService(stopEqualizer);
        if (vibrationEnabled)
          vibrator.vibrate(new long[]{0L, 30L}, -1);
        finish();
        Toast.makeText(EQActivity.this, getString(R.string.toast_eq_stop), Toast.LENGTH_SHORT).show();
        return true;
      }
    });

    visualizerView = (VisualizerView) findViewById(R.id.visualizer);

    backButton = findViewById(R.id.back_btn);
    backButton.setOnClickListener(this);
    presetText = (TextView) findViewById(R.id.preset_tv);
    presetText.setOnClickListener(this);
    volumeText = (TextView) findViewById(R.id.volume_tv);
    eqOnOffButton = (ImageView) findViewById(R.id.eq_off_on_btn);
    eqOnOffButton.setOnClickListener(this);

    bassRotat = (RotatView) findViewById(R.id.bassRotatView);
    bassRotat.setOnChangeListener(new RotatView.OnRotateListener()
    {
      @Override
      public void onRotate(float degree) {
        try {
          // getDegreeFraction is scaled by 12 to count detents, and each change of detent vibrates
          // once. Example: 0.5 gives detent 6. The same value scaled by maxBass is the level sent
          // to the service.
          int currentBassLevel = (int) (bassRotat.getDegreeFraction() * 12);
          if (bassLevel != currentBassLevel) {
            if (vibrationEnabled)
              vibrator.vibrate(new long[]{0L, 15L}, -1);
            bassLevel = currentBassLevel;
          }
          // The level sent to the service is the fraction of the knob's range times maxBass,
          // truncated.
          equalizerService.setBassLevel((int) (bassRotat.getDegreeFraction() * EQService.maxBass));
          bassArc.setDegree(bassRotat.getDegree());

          // Adds a tick whenever the truncated angle is a multiple of 22; an angle of 44.7
          // truncates to 44 and vibrates.
          if ((int) bassRotat.getDegree() % 22 == 0 && vibrationEnabled) {
            vibrator.vibrate(new long[]{0L, 15L}, -1);
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });

    volumeRotat = (RotatView) findViewById(R.id.myRotatView);
    // The knob's fraction times maxVolume, truncated, is the volume level; a fraction of 0.5 with
    // a maxVolume of 15 gives 7. The service and label are updated only when this whole number
    // differs from the last one.
    volumeRotat.setOnChangeListener(new RotatView.OnRotateListener()
    {
      @Override
      public void onRotate(float degree) {
        try {
          int currentVolume = (int) (volumeRotat.getDegreeFraction() * EQService.maxVolume);
          if (EQActivity.this.currentVolume != currentVolume) {
            equalizerService.setVolume(currentVolume);
            if (vibrationEnabled)
              vibrator.vibrate(new long[]{0L, 15L}, -1);
            volumeText.setText(currentVolume + "");
            EQActivity.this.currentVolume = currentVolume;
          }

          // The thumb stays disabled at the lowest angle, matching the zero-volume state set by
          // the connection and the volume receiver.
          if (degree > RotatView.minDegree) {
            volumeThumb.setEnabled(true);
          } else {
            volumeThumb.setEnabled(false);
          }

          // The arc, thumb and knob itself all receive the reported angle so the three views stay
          // aligned.
          volumeArc.setDegree(degree);
          volumeThumb.setDegree(degree);
          volumeRotat.setDegree(degree);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });
    volumeThumb = (RotatView) findViewById(R.id.volume_thumb);

    virtualizerRotat = (RotatView) findViewById(R.id.virtualizerRotatView);
    virtualizerRotat.setOnChangeListener(new RotatView.OnRotateListener()
    {
      @Override
      public void onRotate(float degree) {
        try {
          // Same detent and level scheme as the bass knob, scaled by maxVirtualizer.
          int currentVirtualizerLevel = (int) (virtualizerRotat.getDegreeFraction() * 12);

          if (virtualizerLevel != currentVirtualizerLevel) {

            if (vibrationEnabled)
              vibrator.vibrate(new long[]{0L, 15L}, -1);
            virtualizerLevel = currentVirtualizerLevel;
          }
          equalizerService.setVirtualizerLevel((int) (virtualizerRotat.getDegreeFraction() * EQService.maxVirtualizer));
          virtualizerArc.setDegree(virtualizerRotat.getDegree());

          if ((int) virtualizerRotat.getDegree() % 22 == 0 && vibrationEnabled) {
            vibrator.vibrate(new long[]{0L, 15L}, -1);
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    });

    visualizerView.setOnClickListener(visualizerClickListener);
    visualizerView.setOnTouchListener(visualizerTouchListener);

    // Each background arc is drawn at 360 degrees so its whole track shows; the fill arcs above
    // them are set from the service's values once it connects.
    volumeArc = (ArcProgressView) findViewById(R.id.volume_level);
    volumeArc.setImageResource(R.drawable.volume_level);

    volumeArcBg = (ArcProgressView) findViewById(R.id.volume_level_bg);
    volumeArcBg.setImageResource(R.drawable.volume_level_defalt);
    volumeArcBg.setDegree(360);

    bassArcBg = (ArcProgressView) findViewById(R.id.bassboot_level_bg);
    bassArcBg.setImageResource(R.drawable.progress_bar_bg);
    bassArcBg.setDegree(360);

    virtualizerArcBg = (ArcProgressView) findViewById(R.id.virtualizer_level_bg);
    virtualizerArcBg.setImageResource(R.drawable.progress_bar_bg);
    virtualizerArcBg.setDegree(360);

    bassArc = (ArcProgressView) findViewById(R.id.bassboot_level);
    virtualizerArc = (ArcProgressView) findViewById(R.id.virtualizer_level);
    bandSeekBar1 = (SeekBar) findViewById(R.id.eq_bar1);
    bandSeekBar2 = (SeekBar) findViewById(R.id.eq_bar2);
    bandSeekBar3 = (SeekBar) findViewById(R.id.eq_bar3);
    bandSeekBar4 = (SeekBar) findViewById(R.id.eq_bar4);
    bandSeekBar5 = (SeekBar) findViewById(R.id.eq_bar5);
    bandBg1 = findViewById(R.id.bar1_bg);
    bandBg2 = findViewById(R.id.bar2_bg);
    bandBg3 = findViewById(R.id.bar3_bg);
    bandBg4 = findViewById(R.id.bar4_bg);
    bandBg5 = findViewById(R.id.bar5_bg);

    bar1Layout = (RelativeLayout) findViewById(R.id.bar1_layout);

    bandBottomText1 = (TextView) findViewById(R.id.bar1_bottom_tv);
    bandBottomText2 = (TextView) findViewById(R.id.bar2_bottom_tv);
    bandBottomText3 = (TextView) findViewById(R.id.bar3_bottom_tv);
    bandBottomText4 = (TextView) findViewById(R.id.bar4_bottom_tv);
    bandBottomText5 = (TextView) findViewById(R.id.bar5_bottom_tv);

    bandTopText1 = (TextView) findViewById(R.id.bar1_top_tv);
    bandTopText2 = (TextView) findViewById(R.id.bar2_top_tv);
    bandTopText3 = (TextView) findViewById(R.id.bar3_top_tv);
    bandTopText4 = (TextView) findViewById(R.id.bar4_top_tv);
    bandTopText5 = (TextView) findViewById(R.id.bar5_top_tv);

    // The volume thumb only follows the volume knob and ignores touches
    volumeThumb.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    SeekBar[] seekBars = new SeekBar[]{bandSeekBar1, bandSeekBar2, bandSeekBar3, bandSeekBar4, bandSeekBar5};

    final TextView[] textViews = new TextView[]{bandBottomText1, bandBottomText2, bandBottomText3, bandBottomText4, bandBottomText5};

    for (int i = 0; i < seekBars.length; i++) {
      // Bar i + 1 drives service band i.
      final int band = i;
      seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          try {
            // setMax reports progress 0 before the bars are filled; only a user's move to 0 is sent
            if (equalizerService != null && (progress != 0 || fromUser)) {
              equalizerService.setBandLevel(band, progress - 15);
              // Show the matching preset name, or "user" when no preset matches
              if (!applyingPreset) {
                for (int j = 0; j < presets.size(); j++) {
                  if (equalizerService.getBandLevel(0) == presets.get(j).getBand1() && equalizerService.getBandLevel(1) == presets.get(j).getBand2() && equalizerService.getBandLevel(2) == presets.get(j).getBand3() && equalizerService.getBandLevel(3) == presets.get(j).getBand4() && equalizerService.getBandLevel(4) == presets.get(j).getBand5()) {
                    presetText.setText(presets.get(j).getName());
                    EQService.presetName = presets.get(j).getName();
                    if (equalizerService != null)
                      equalizerService.setPresetDirty(true);
                    customPreset = false;
                    break;
                  } else if (EQService.activityReady) {
                    presetText.setText(R.string.user);
                    EQService.presetName = getString(R.string.user);
                    if (equalizerService != null)
                      equalizerService.setPresetDirty(true);
                    customPreset = true;
                  }
                }
              }
            }
            // The label shows the bar's level even when nothing is sent; progress 20 shows "5".
            // The vibration fires for every progress change, programmatic ones included.
            textViews[band].setText(progress - 15 + "");
            if (vibrationEnabled)
              vibrator.vibrate(new long[]{0L, 15L}, -1);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
      });
    }
  }

  /**
   * The batch is handed to CommonUtils and its buffer reset right after; the no-ad version ignores
   * audio data.
   */
  @Override
  public void onAudioData(ArrayList<AudioData> arrayList) {
    if (noAdVersion)
      return;
    CommonUtils.processAudioData(arrayList);
    CommonUtils.resetAudioData();
  }

  /**
   * The flag makes the ad listener run the exit path when the ad closes; with no loaded ad the
   * activity finishes at once.
   */
  @Override
  public void onAdClose() {

    showAdThenFinish = true;
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      interstitialAd.show();
    } else {
      finish();
    }
  }

  /**
   * Dispatches on the identity of the clicked view. Buttons that can show an interstitial either
   * store themselves in pendingAdButton so the ad listener runs their action later, or run it at
   * once when no ad is loaded.
   */
  @Override
  public void onClick(View v) {
    if (v == negativeButton) {
      reverbDialog.cancel();
    } else if (v == positiveButton) {
      reverbDialog.cancel();
      // getLaunchIntentForPackage returns null when the store app is absent, so the chained call
      // throws and the catch opens the same listing with a plain ACTION_VIEW intent.
      try {
        Uri uri = Uri.parse("market://details?id=equalizer.bassbooster.speaker.pay");
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
      } catch (Exception e) {
        Uri uri = Uri.parse("market://details?id=equalizer.bassbooster.speaker.pay");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }

      try {
        EventTracker.logEvent(this, "getpay");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }
    } else if (v == eqButton) {
      try {
        EventTracker.logEvent(this, "eq_btn");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
        pendingAdButton = eqButton;
      } else {
        flipViewAnimation();
      }
    } else if (v == settingsButton) {
      try {
        EventTracker.logEvent(this, "settings1");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }

      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
        pendingAdButton = settingsButton;
      } else {
        startActivity(new Intent(EQActivity.this, SettingsActivity.class));
      }
    } else if (v == closeButton) {
      try {
        EventTracker.logEvent(this, "close_btn");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }

      // The close button goes through onBackPressed, which shows the exit dialog instead of
      // finishing.
      onBackPressed();
    } else if (v == fullButton) {
      // Without RECORD_AUDIO on API 23 and later the popup is not opened; a later grant relinks
      // the visualizer but the user must tap again to go full screen.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        int hasRecordPermission = PermissionHelper.checkPermission(EQActivity.this, Manifest.permission.RECORD_AUDIO);
        if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
          PermissionHelper.requestPermissions(EQActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, visualizerPermissionRequest);
          return;
        }
      }
      // On API 21 and later the window switches to immersive mode with black system bars while the
      // fullscreen visualizer is shown.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ImmersiveHelper.enterImmersive(this);
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.BLACK);
        w.setNavigationBarColor(Color.BLACK);
      }
      try {
        EventTracker.logEvent(this, "fullscreen");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }

      // The popup is rebuilt, then shown centred in the window that holds closeButton.
      showVisualizerPopup();
      visualizerPopup.showAtLocation(closeButton, Gravity.CENTER, 0, 0);
    } else if (v == moreVisualButton) {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        int hasRecordPermission = PermissionHelper.checkPermission(EQActivity.this, Manifest.permission.RECORD_AUDIO);
        if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
          PermissionHelper.requestPermissions(EQActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, visualizerPermissionRequest);
          return;
        }
      }
      // The local visualizer is released before the visualizer activity starts; returning sets
      // returnedFromVisualizer through request code 101 and onResume relinks it.
      if (visualizerView != null) {
        visualizerView.release();
        visualizerView = null;
      }
      Intent intent = new Intent(EQActivity.this, VisualizerActivity.class);
      intent.putExtra("AUDIOSESSION_ID", 0);
      startActivityForResult(intent, 101);
    } else if (v == unfullButton) {
      // The ad shown here has no pending action, and the popup is dismissed regardless, which
      // triggers the dismiss listener that restores the layout's visualizer.
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
        pendingAdButton = null;
      }
      if (visualizerPopup.isShowing()) {
        visualizerPopup.dismiss();
        fullVisualizerVisible = false;
      }
    } else if (v == backButton) {
      try {
        EventTracker.logEvent(this, "back_btn");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
        pendingAdButton = backButton;
      } else {
        flipViewAnimation();
      }
    } else if (v == eqOnOffButton) {
      try {
        EventTracker.logEvent(this, "eq_off_on_btn");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }
      // The toggle only flips the service's state; eqReceiver restyles the widgets when the
      // enable-changed broadcast arrives.
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
        pendingAdButton = null;
      }
      try {
        if (equalizerService != null)
          equalizerService.setEnabled(!equalizerService.isEnabled());
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else if (v == presetText) {
      try {
        EventTracker.logEvent(this, "preset_tv");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }
      // showPresetPopup always creates a new popup that is not yet showing, so this branch always
      // takes the show path.
      showPresetPopup();
      if (presetPopup.isShowing()) {
        presetPopup.dismiss();
      } else {
        presetPopup.showAsDropDown(v, 0, 0);
      }
    } else if (v == reverbText) {
      try {
        EventTracker.logEvent(this, "reverb_tv");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }
      showReverbDialog();
    } else if (v == playButton) {
      try {
        EventTracker.logEvent(this, "play");
      } catch (Exception e) {
      } catch (NoClassDefFoundError e) {
      }
      // Opens the system music player; when no activity handles that intent a toast is shown.
      try {
        Intent mediaPlayer = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
        startActivity(mediaPlayer);
      } catch (Exception e) {
        Toast.makeText(EQActivity.this, R.string.can_not_open_musicplayer, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Builds a new banner and appends it to the adview container on each configuration change,
   * unless this is the no-ad version.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (noAdVersion) {
      return;
    }
    adView = new AdView(this);
    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    adView.setAdSize(AdSize.SMART_BANNER);
    AdRequest request = new AdRequest.Builder().build();
    adView.loadAd(request);
    ((LinearLayout) findViewById(R.id.adview)).addView(adView);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The service is started before the layout is built so that both binds later in this method
    // find it.
    if (!EQService.running) {
      Intent startEqService = new Intent(this, EQService.class);
      startService(startEqService);
    }

    super.onCreate(savedInstanceState);
    // Must run before setContentView, which the platform requires for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    final Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

    // Tablets follow the device orientation, other devices are locked to portrait.
    if (CommonUtils.isTablet(EQActivity.this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.registerOnSharedPreferenceChangeListener(this);

    startEqualizerFirst = prefs.getBoolean("start_equalizer_first", false);
    startFromNotification = prefs.getBoolean("start_equalizer_from_notification", false);
    autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
    reverbEnabled = prefs.getBoolean("enable_reverb", true);

    String action = getIntent().getAction();

    // The launch action decides whether the equalizer or the volume page is shown first
    if ((ServiceBinder.basePackage + ".EQActivity").equals(action)) {
      // The plain launch action opens the equalizer page only when the notification preference is
      // set; the Volume action always opens the volume page, the Bass action always the equalizer
      // page, and any other action follows the start-equalizer-first preference. Each equalizer
      // choice also sets bassMode.
      if (startFromNotification) {
        if (CommonUtils.isTablet(EQActivity.this)) {
          setContentView(R.layout.tab_main_equalizer_layout);
        } else {
          setContentView(R.layout.main_equalizer_layout);
        }
        bassMode = true;
      } else if (CommonUtils.isTablet(EQActivity.this)) {
        setContentView(R.layout.tab_main_audio_layout);
      } else {
        setContentView(R.layout.main_audio_layout);
      }
    } else if ((ServiceBinder.basePackage + ".EQActivity.Volume").equals(action)) {
      if (CommonUtils.isTablet(EQActivity.this)) {
        setContentView(R.layout.tab_main_audio_layout);
      } else {
        setContentView(R.layout.main_audio_layout);
      }
    } else if ((ServiceBinder.basePackage + ".EQActivity.Bass").equals(action)) {
      if (CommonUtils.isTablet(EQActivity.this)) {
        setContentView(R.layout.tab_main_equalizer_layout);
      } else {
        setContentView(R.layout.main_equalizer_layout);
      }
      bassMode = true;
    } else if (startEqualizerFirst) {
      if (CommonUtils.isTablet(EQActivity.this)) {
        setContentView(R.layout.tab_main_equalizer_layout);
      } else {
        setContentView(R.layout.main_equalizer_layout);
      }
      bassMode = true;
    } else {
      if (CommonUtils.isTablet(EQActivity.this)) {
        setContentView(R.layout.tab_main_audio_layout);
      } else {
        setContentView(R.layout.main_audio_layout);
      }
    }

    ImmersiveHelper.setup(this);

    // On API 21 and later the translucent flags added above are replaced by a layout that draws
    // under transparent system bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    }

    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

    // The presets are loaded before the views and the service connection need them for matching.
    presetDatabase = new PresetDatabase(EQActivity.this);
    presets = presetDatabase.getPresets();

    // Registered before the binds so no service broadcast is missed; onDestroy unregisters both
    // receivers.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(EQService.actionStopped);
    intentFilter.addAction(EQService.actionEnableChanged);
    intentFilter.addAction(EQService.actionPlayStateChanged);
    registerReceiver(eqReceiver, intentFilter);
    initViews();

    initialServiceHandle = ServiceBinder.bind(this, bindConnection);
    // A failed bind finishes the activity, but the rest of onCreate still runs.
    if (initialServiceHandle == null)
      finish();

    // The views have no size yet, so the bar alignment and the second bind are deferred to
    // initRunnable.
    handler.post(initRunnable);

    volumeReceiver = new VolumeReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.media.VOLUME_CHANGED_ACTION");
    registerReceiver(volumeReceiver, filter);

    // Startup request with code 45; a grant relinks the visualizer, a denial is silent.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
      int hasRecordPermission = PermissionHelper.checkPermission(EQActivity.this, Manifest.permission.RECORD_AUDIO);
      if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
        PermissionHelper.requestPermissions(EQActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, recordPermissionRequest);
      }
    }

    CommonUtils.showPromotionDialog(this, this, "http://promotion.example/mediagift/");

    appInfoPrefs = getSharedPreferences("APP_BASE_INFOS", Context.MODE_PRIVATE);
    noAdVersion = appInfoPrefs.getBoolean("EQ_BASS_NO_AD_VERSION", false);
    // The no-ad version returns here, skipping the ad setup below.
    if (noAdVersion) {
      return;
    }
    CommonUtils.initAds();

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
    AdRequest interAdRequest = new AdRequest.Builder().build();
    interstitialAd.loadAd(interAdRequest);
    // After the ad closes, carry out the action of the button that triggered it
    interstitialAd.setAdListener(new AdListener()
    {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        // The exit path takes priority over any pending button; after an eq or back button the
        // page flips, after the settings button the settings screen opens, and each branch resets
        // its flag.
        if (showAdThenFinish) {
          showAdThenFinish = false;
          CommonUtils.onInterstitialDismissed();
        } else if (pendingAdButton == eqButton || pendingAdButton == backButton) {
          flipViewAnimation();
          pendingAdButton = null;
        } else if (pendingAdButton == settingsButton) {
          startActivity(new Intent(EQActivity.this, SettingsActivity.class));
          pendingAdButton = null;
        }
      }
    });

    adView = new AdView(this);
    adView.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
    adView.setAdSize(AdSize.SMART_BANNER);
    AdRequest request = new AdRequest.Builder().build();
    adView.loadAd(request);
    ((LinearLayout) findViewById(R.id.adview)).addView(adView);
  }

  Handler handler = new Handler();

  // Waits until the layout is measured, then aligns the band bars and binds the equalizer service
  Runnable initRunnable = new Runnable()
  {
    @Override
    public void run() {
      View v = findViewById(R.id.viewFlipper);
      // Polls every 50 ms until the view flipper has a measured width and height, since the thumb
      // bounds and padding are only meaningful after layout.
      if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
        handler.removeCallbacks(this);
      } else {
        handler.postDelayed(this, 50);
        return;
      }
      vibrationEnabled = prefs.getBoolean("enable_vibration", true);
      // The inset is half the thumb's width on JELLY_BEAN and later, where getThumb exists;
      // otherwise, or when that width is 0, it comes from the seekbar_verticalPadding dimension
      // times the density, rounded. A dimension of 8 at density 2 gives 16.5, truncated to 16. If
      // it is still 0, 12 is used.
      int pad = 0;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        pad = bandSeekBar1.getThumb().getBounds().width() / 2;
        if (pad == 0)
          pad = (int) (getResources().getDimension(R.dimen.seekbar_verticalPadding) * getResources().getDisplayMetrics().density + 0.5f);
      } else {
        pad = (int) (getResources().getDimension(R.dimen.seekbar_verticalPadding) * getResources().getDisplayMetrics().density + 0.5f);
      }
      if (pad == 0)
        pad = 12;
      // One LayoutParams object is shared by all five backgrounds, giving each a margin of pad at
      // top and bottom while its bar is padded by pad at left and right and its thumb offset by
      // pad.
      RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) bandBg1.getLayoutParams();
      rp.setMargins(0, pad, 0, pad);

      bandSeekBar1.setThumbOffset(pad);
      bandSeekBar1.setPadding(pad, 0, pad, 0);
      bandBg1.setLayoutParams(rp);

      bandSeekBar2.setThumbOffset(pad);
      bandSeekBar2.setPadding(pad, 0, pad, 0);
      bandBg2.setLayoutParams(rp);

      bandSeekBar3.setThumbOffset(pad);
      bandSeekBar3.setPadding(pad, 0, pad, 0);
      bandBg3.setLayoutParams(rp);

      bandSeekBar4.setThumbOffset(pad);
      bandSeekBar4.setPadding(pad, 0, pad, 0);
      bandBg4.setLayoutParams(rp);

      bandSeekBar5.setThumbOffset(pad);
      bandSeekBar5.setPadding(pad, 0, pad, 0);
      bandBg5.setLayoutParams(rp);

      // The first connection is dropped only now, and the second one fills the widgets once the
      // bars are aligned.
      ServiceBinder.unbind(initialServiceHandle);
      serviceHandle = ServiceBinder.bind(EQActivity.this, equalizerConnection);
      if (serviceHandle == null) {
        finish();
      }
    }
  };
  private SharedPreferences appInfoPrefs;

  @Override
  public void onDestroy() {
    // Cleared so a later slider change seen before the next connection does not relabel the
    // preset.
    EQService.activityReady = false;
    returnedFromSettings = false;
    returnedFromVisualizer = false;
    if (visualizerView != null) {
      visualizerView.release();
    }

    // Unbinds the connection made in initRunnable; the first handle was already unbound there.
    ServiceBinder.unbind(serviceHandle);

    if (eqReceiver != null)
      unregisterReceiver(eqReceiver);
    if (volumeReceiver != null)
      unregisterReceiver(volumeReceiver);

    // Releases the helpers and ads that CommonUtils set up for this screen.
    CommonUtils.release();

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();

    try {
      // Stops the promotion refresh loop at its next run.
      promotionRunning = false;
      EventTracker.pauseTracking(this);
    } catch (Exception e) {
    } catch (NoClassDefFoundError e) {
    }
  }

  /**
   * Both request codes relink the layout's visualizer on a grant; only a denied visualizer request
   * shows the explanation dialog, and an empty result array is ignored.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults != null && grantResults.length > 0) {
      if (recordPermissionRequest == requestCode) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          try {
            if (visualizerView != null) {
              visualizerView.release();
              visualizerView = null;
            }
            visualizerView = (VisualizerView) findViewById(R.id.visualizer);
            visualizerView.link(0);
            changeVisualizer(null);
            visualizerView.setOnClickListener(visualizerClickListener);
            visualizerView.setOnTouchListener(visualizerTouchListener);
          } catch (Exception e) {

          }
        }
      } else if (visualizerPermissionRequest == requestCode) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          try {
            if (visualizerView != null) {
              visualizerView.release();
              visualizerView = null;
            }
            visualizerView = (VisualizerView) findViewById(R.id.visualizer);
            visualizerView.link(0);
            changeVisualizer(null);
            visualizerView.setOnClickListener(visualizerClickListener);
            visualizerView.setOnTouchListener(visualizerTouchListener);
          } catch (Exception e) {

          }
        } else {
          // The dialog's OK button opens the app settings page with code 108 when the permission
          // is still missing, otherwise it repeats the request with code 45.
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(R.string.requestPermission);
          builder.setIcon(R.mipmap.icon);
          builder.setMessage(R.string.permission_sum);
          builder.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (!PermissionHelper.hasPermission(EQActivity.this, Manifest.permission.RECORD_AUDIO)) {
                startActivityForResult(createAppSettingsIntent(EQActivity.this), 108);
              } else {
                PermissionHelper.requestPermissions(EQActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, recordPermissionRequest);
              }
            }
          });
          builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          AlertDialog permissionDialog = builder.create();
          permissionDialog.show();
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    try {
      // Ads, the menu refresh and the promotion loop run only in the ad version.
      if (!noAdVersion) {
        CommonUtils.resumeAds();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          invalidateOptionsMenu();
        }

        promotionRunning = true;
        promotionHandler.post(promotionRunnable);
      }

      EventTracker.resumeTracking(this);

      // Repeats the play-state check of eqReceiver, since broadcasts sent while the screen was
      // paused may have changed it.
      if (playButton != null) {
        boolean isActive = audioManager.isMusicActive();
        if (isActive) {
          playButton.setVisibility(View.GONE);
          fullButton.setVisibility(View.VISIBLE);
          moreVisualButton.setVisibility(View.VISIBLE);
          controlsVisible = true;
          Animation anim = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
          fullButton.startAnimation(anim);
          moreVisualButton.startAnimation(anim);
          cancelAutoHide();
          scheduleAutoHide();
        } else {
          playButton.setVisibility(View.VISIBLE);
        }
      }

      // The relink waits 1500 ms after returning from the visualizer activity. The flag stays set
      // until onDestroy, so each later resume repeats it.
      if (returnedFromVisualizer) {
        hideHandler.postDelayed(new Runnable()
        {
          @Override
          public void run() {
            if (visualizerView != null) {
              visualizerView.release();
              visualizerView = null;
            }
            visualizerView = (VisualizerView) findViewById(R.id.visualizer);
            visualizerView.link(0);
            changeVisualizer(null);
            visualizerView.setOnClickListener(visualizerClickListener);
            visualizerView.setOnTouchListener(visualizerTouchListener);
          }
        }, 1500);
      }

      // Coming back from the app settings page relinks the visualizer only if RECORD_AUDIO is now
      // granted.
      if (returnedFromSettings) {
        int hasRecordPermission = PermissionHelper.checkPermission(EQActivity.this, Manifest.permission.RECORD_AUDIO);
        if (hasRecordPermission == PackageManager.PERMISSION_GRANTED) {
          if (visualizerView != null) {
            visualizerView.release();
            visualizerView = null;
          }
          visualizerView = (VisualizerView) findViewById(R.id.visualizer);
          visualizerView.link(0);
          changeVisualizer(null);
          visualizerView.setOnClickListener(visualizerClickListener);
          visualizerView.setOnTouchListener(visualizerTouchListener);
        }
      }
    } catch (Exception e) {
    } catch (NoClassDefFoundError e) {
    }
  }

  /**
   * Keeps the cached preference flags in step with the settings screen; only the reverb change
   * also updates a view.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if ("enable_vibration".equals(key)) {
      vibrationEnabled = prefs.getBoolean("enable_vibration", true);
    } else if ("start_equalizer_from_notification".equals(key)) {
      startFromNotification = prefs.getBoolean("start_equalizer_from_notification", false);
    } else if ("start_equalizer_first".equals(key)) {
      startEqualizerFirst = prefs.getBoolean("start_equalizer_first", false);
    } else if ("auto_start_on_boot".equals(key)) {
      autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
    } else if ("enable_reverb".equals(key)) {
      reverbEnabled = prefs.getBoolean("enable_reverb", false);
      try {
        if (reverbEnabled) {
          reverbText.setVisibility(View.VISIBLE);
        } else {
          reverbText.setVisibility(View.GONE);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Shows the exit dialog instead of finishing; the exit path continues through onAdClose.
   */
  @Override
  public void onBackPressed() {
    CommonUtils.showExitDialog(true);
  }

  /**
   * Mirrors the service's volume onto the knob, thumb, arc and label whenever the system volume
   * changes, using the same angle mapping as equalizerConnection; a zero volume pins them to
   * minDegree and disables the thumb.
   */
  class VolumeReceiver extends BroadcastReceiver
  {

    private VolumeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean isVolumeChange = intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION");
      try {
        if (isVolumeChange && equalizerService != null) {
          float volumePercent = equalizerService.getVolume();
          if(volumePercent>0){
            volumeRotat.setDegree(volumePercent / EQService.maxVolume * RotatView.degreeRange + RotatView.minDegree);
            volumeThumb.setDegree(volumePercent / EQService.maxVolume * RotatView.degreeRange + RotatView.minDegree);
            volumeArc.setDegree(volumePercent / EQService.maxVolume * RotatView.degreeRange + RotatView.minDegree);
            volumeThumb.setEnabled(true);
          }else {
            volumeRotat.setDegree(RotatView.minDegree);
            volumeArc.setDegree(RotatView.minDegree);
            volumeThumb.setDegree(RotatView.minDegree);
            volumeThumb.setEnabled(false);
          }
          // Truncates the volume for the label and stores it, so the next knob move compares
          // against the new level.
          volumeText.setText((int) volumePercent + "");
          currentVolume = volumePercent;
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }
}
