/*
 * Drives EQActivity under Robolectric against a real EQService bound through the base class, and
 * checks both the screen and the service's state as read back through eq. Each test launches the
 * activity, which also starts the service if none is running. It then acts through clicks, seek
 * bar progress, knob touches, broadcasts or activity results, and idles the main looper so posted
 * work runs before it asserts. The helpers here read views, the latest dialog or popup, the preset
 * database and a VisualizerView's linked Visualizer. Band seek bars hold the level plus 15, so
 * progress 0 is level -15.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdView;

import equalizer.bassbooster.speaker.R;

import java.util.ArrayList;
import java.util.List;

import kx.com.app.equalizer.visualizer.VisualizerView;

import net.coocent.tool.visualizer.VisualizerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Preset;
import unnamed.PresetDatabase;
import unnamed.ServiceBinder;

/**
 * Native graphics makes Canvas drawing write real pixels, so bitmaps drawn before and after a
 * change can be compared to detect it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EQActivityTest extends EQTestBase
{
  /**
   * Action that opens EQActivity; tests append .Volume or .Bass to it to pick other launch
   * actions.
   */
  static final String OPEN = ServiceBinder.basePackage + ".EQActivity";
  final AudioManager audio = (AudioManager) app.getSystemService(Activity.AUDIO_SERVICE);

  SeekBar bar(int id) {
    return view(id);
  }

  /**
   * Resource id the ImageView's drawable was inflated from, as recorded by Robolectric's drawable
   * shadow; this tells eq_on from eq_off.
   */
  int imageRes(int id) {
    return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
  }

  /**
   * Clicking the preset label opens a PopupWindow, and the latest one Robolectric recorded is
   * returned, so the result is only meaningful right after the click.
   */
  PopupWindow openPresets() {
    click(R.id.preset_tv);
    return shadowOf(app).getLatestPopupWindow();
  }

  /**
   * Searches whichever dialog was shown last, so once a second dialog opens, lookups move to it.
   */
  View dialogView(int id) {
    return ShadowDialog.getLatestDialog().findViewById(id);
  }

  /**
   * Reads every stored preset through a new PresetDatabase and flattens each to name=band1,band2,
   * for example Mine=10,0, so one contains call checks a name and its first two levels; the
   * database is closed before returning.
   */
  List<String> storedNames() {
    List<String> names = new ArrayList<String>();
    PresetDatabase database = new PresetDatabase(app);
    for (Preset p : database.getPresets()) {
      names.add(p.getName() + "=" + p.getBand1() + "," + p.getBand2());
    }
    database.close();
    return names;
  }

  /**
   * Renders the view into an ARGB bitmap the size of its current layout; the view must already be
   * laid out, because createBitmap rejects a zero width or height.
   */
  static Bitmap drawn(View v) {
    Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(bitmap));
    return bitmap;
  }

  /**
   * Reads VisualizerView's private visualizer field by reflection; null means no Visualizer is
   * linked to the view right now.
   */
  static Visualizer linked(VisualizerView v) {
    return ReflectionHelpers.getField(v, "visualizer");
  }

  /**
   * True when the ViewAnimator's current child contains the first band bar, meaning the equalizer
   * page is in front.
   */
  boolean equalizerPageShown() {
    return ((ViewAnimator) view(R.id.viewFlipper)).getCurrentView().findViewById(R.id.eq_bar1) != null;
  }

  @Test
  public void openFillsTheControlsFromTheService() throws Exception {
    // Service state is set before launch, so this checks that the activity reads it when it binds;
    // 6 steps of a 15-step music stream is 40 percent.
    startService();
    eq.setBandLevel(0, 5);
    eq.setBassLevel(500);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
    launch();
    assertTrue(EQService.running);
    assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    // Labels come from the centre frequencies that the five-band shadow reports in milliHertz:
    // 60000 shows as 60Hz and 3600000 as 3.6kHz.
    assertEquals("60Hz", text(R.id.bar1_top_tv));
    assertEquals("3.6kHz", text(R.id.bar4_top_tv));
    assertEquals("14kHz", text(R.id.bar5_top_tv));
    // Level 5 plus the offset 15 gives progress 20.
    assertEquals(20, bar(R.id.eq_bar1).getProgress());
    assertEquals("5", text(R.id.bar1_bottom_tv));
    assertEquals("0", text(R.id.bar2_bottom_tv));
    assertEquals(0, eq.getBandLevel(1));
    // Bands of 5,0,0,0,0 match no preset, so the label reads User.
    assertEquals("User", text(R.id.preset_tv));
    assertEquals("40", text(R.id.volume_tv));
    // Fits a knob sweep from -135 to 135 degrees over 0 to 100 percent: -135 + 0.40 × 270 = -27.
    assertEquals(-27f, ((RotatView) view(R.id.myRotatView)).getDegree(), 0.01f);
    // Bass 500 sits at 0 degrees, the middle of the same sweep over 0 to 1000.
    assertEquals(0f, ((RotatView) view(R.id.bassRotatView)).getDegree(), 0.01f);
    assertEquals(R.drawable.eq_on, imageRes(R.id.eq_off_on_btn));
  }

  @Test
  public void launchActionsAndSettingsChooseTheFirstPage() {
    // Each row holds the launch action, a preference set to true beforehand (or none), and whether
    // the equalizer page should be in front.
    Object[][] cases = {{OPEN, null, false}, {OPEN, "start_equalizer_from_notification", true},
      {OPEN + ".Volume", "start_equalizer_first", false}, {OPEN + ".Bass", null, true},
      {Intent.ACTION_MAIN, "start_equalizer_first", true}, {Intent.ACTION_MAIN, null, false}};
    for (Object[] c : cases) {
      // Preferences are cleared for each row, so a flag from an earlier row cannot change the next
      // row's result.
      SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(app).edit().clear();
      if (c[1] != null) {
        settings.putBoolean((String) c[1], true);
      }
      settings.commit();
      launch(new Intent((String) c[0]), true);
      assertEquals(c[0] + " " + c[1], c[2], equalizerPageShown());
      // Each row's activity is destroyed before the next launch, so only one instance is live at a
      // time.
      controller.pause().stop().destroy();
    }
  }

  @Test
  public void aBandBarSetsTheServiceAndNamesTheMatchingPreset() throws Exception {
    launch();
    // Progress 20 minus 15 gives level 5 in the service.
    bar(R.id.eq_bar1).setProgress(20);
    assertEquals(5, eq.getBandLevel(0));
    assertEquals("5", text(R.id.bar1_bottom_tv));
    assertEquals("User", text(R.id.preset_tv));
    // Pop is -1, 2, 5, 1, -2
    int[] bars = {R.id.eq_bar1, R.id.eq_bar2, R.id.eq_bar3, R.id.eq_bar4, R.id.eq_bar5};
    int[] pop = {-1, 2, 5, 1, -2};
    for (int i = 0; i < 5; i++) {
      // Each level is shifted by 15 into progress; once all five bands match Pop, both the label
      // and the service's static presetName switch to it.
      bar(bars[i]).setProgress(pop[i] + 15);
    }
    assertEquals("Pop", text(R.id.preset_tv));
    assertEquals("Pop", EQService.presetName);
    // dragged to the bottom end: level -15
    SeekBar bar1 = bar(R.id.eq_bar1);
    // Down and up at x = -1, left of the track, clamp the bar to progress 0.
    bar1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, 0, 0));
    bar1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1, 0, 0));
    assertEquals(0, bar1.getProgress());
    assertEquals(-15, eq.getBandLevel(0));
    assertEquals("-15", text(R.id.bar1_bottom_tv));
  }

  @Test
  public void choosingAPresetSetsAllFiveBands() throws Exception {
    launch();
    PopupWindow popup = openPresets();
    assertTrue(popup.isShowing());
    ListView list = popup.getContentView().findViewById(R.id.preset_list);
    // Nine presets are listed, and position 8 is Rock.
    assertEquals(9, list.getAdapter().getCount());
    list.performItemClick(null, 8, 8);
    assertFalse(popup.isShowing());
    assertEquals("Rock", text(R.id.preset_tv));
    int[] rock = {5, 3, -1, 3, 5};
    for (int i = 0; i < 5; i++) {
      assertEquals(rock[i], eq.getBandLevel(i));
    }
    // Rock's band 3 level of -1 shows as progress 14.
    assertEquals(14, bar(R.id.eq_bar3).getProgress());
    assertEquals("-1", text(R.id.bar3_bottom_tv));
  }

  @Test
  public void savingTheBandsStoresAPresetAndANameInUseOffersReplace() {
    launch();
    // Progress 25 sets band 1 to level 10 while band 2 stays 0, hence Mine=10,0 below.
    bar(R.id.eq_bar1).setProgress(25);
    View save = openPresets().getContentView().findViewById(R.id.save_user);
    assertEquals(View.VISIBLE, save.getVisibility());
    click(save);
    // Saving with the name field empty only shows a hint toast, and the dialog stays open for the
    // next attempt.
    click(dialogView(R.id.save));
    assertEquals(app.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
    ((EditText) dialogView(R.id.rename_etv)).setText("Mine");
    click(dialogView(R.id.save));
    assertEquals("Mine", text(R.id.preset_tv));
    assertTrue(storedNames().contains("Mine=10,0"));

    // Progress 10 sets band 2 to -5, so the replaced preset should read Mine=10,-5.
    bar(R.id.eq_bar2).setProgress(10);
    click(openPresets().getContentView().findViewById(R.id.save_user));
    Dialog saveDialog = ShadowDialog.getLatestDialog();
    ((EditText) dialogView(R.id.rename_etv)).setText("Mine");
    click(dialogView(R.id.save));
    // Reusing a stored name opens a separate replace dialog instead of saving.
    assertNotSame(saveDialog, ShadowDialog.getLatestDialog());
    click(dialogView(R.id.replace));
    // Replacing also dismisses the original save dialog.
    assertFalse(saveDialog.isShowing());
    assertTrue(storedNames().contains("Mine=10,-5"));
    // Nine listed presets plus Mine make ten, so the replace overwrote the stored entry instead of
    // adding an eleventh.
    assertEquals(10, storedNames().size());
  }

  @Test
  public void aLongPressRenamesOrDeletesAPreset() {
    launch();
    ListView list = openPresets().getContentView().findViewById(R.id.preset_list);
    // The long-click listener is called directly for position 1, whose stored bands are 5,3.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
    ((EditText) dialogView(R.id.rename_etv)).setText("Pop");
    click(dialogView(R.id.save));
    // A name already used by another preset is refused with a toast, and the dialog stays up for a
    // new name.
    assertEquals(app.getString(R.string.toast_isHavePreset), ShadowToast.getTextOfLatestToast());
    ((EditText) dialogView(R.id.rename_etv)).setText("Classic");
    click(dialogView(R.id.save));
    assertTrue(storedNames().contains("Classic=5,3"));
    assertFalse(storedNames().contains("Classical=5,3"));

    // A fresh service has every band at 0, which matches Normal.
    assertEquals("Normal", text(R.id.preset_tv));
    list = openPresets().getContentView().findViewById(R.id.preset_list);
    list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
    click(dialogView(R.id.delete));
    assertFalse(storedNames().contains("Normal=0,0"));
    // Once the matching preset is deleted, the zero bands match nothing, so the label falls back
    // to User.
    assertEquals("User", text(R.id.preset_tv));
  }

  @Test
  public void bassAndVirtualizerKnobsSetTheirStrengths() throws Exception {
    // With the .Bass action the equalizer page comes up at once, as the launch-action cases show,
    // so the knobs can be drawn and touched.
    launch(new Intent(OPEN + ".Bass"), true);
    Bitmap bassArc = drawn(view(R.id.bassboot_level));
    Bitmap virtualizerArc = drawn(view(R.id.virtualizer_level));
    // A touch at 12 o'clock is the middle of the sweep: 500 out of 0 to 1000.
    turn(view(R.id.bassRotatView), 0);
    assertEquals(500, eq.getBassLevel());
    assertFalse(bassArc.sameAs(drawn(view(R.id.bassboot_level))));
    turn(view(R.id.virtualizerRotatView), 90);
    // 90 degrees on a -135 to 135 sweep is 225/270 of 1000, about 833.
    assertEquals(833, eq.getVirtualizerLevel());
    assertFalse(virtualizerArc.sameAs(drawn(view(R.id.virtualizer_level))));
    // a touch in the gap below the sweep stops at its end
    turn(view(R.id.virtualizerRotatView), 170);
    assertEquals(1000, eq.getVirtualizerLevel());
  }

  @Test
  public void theVolumeKnobAndSystemVolumeFollowEachOther() {
    launch();
    RotatView knob = view(R.id.myRotatView);
    Bitmap arc = drawn(view(R.id.volume_level));
    // 12 o'clock is half volume: 50 percent of 15 steps is 7.5, asserted as 8.
    turn(knob, 0);
    assertFalse(arc.sameAs(drawn(view(R.id.volume_level))));
    assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals("50", text(R.id.volume_tv));
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
    // The volume-changed broadcast is how the screen learns of an outside change, and idle runs
    // its receiver.
    app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
    idle(0);
    assertEquals("100", text(R.id.volume_tv));
    // 15 of 15 steps is 100 percent, the end of the sweep at 135 degrees, for both the knob and
    // its thumb.
    assertEquals(135f, knob.getDegree(), 0.01f);
    assertEquals(135f, ((RotatView) view(R.id.volume_thumb)).getDegree(), 0.01f);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
    idle(0);
    assertEquals("0", text(R.id.volume_tv));
    // At volume 0 the thumb view is disabled as well.
    assertFalse(view(R.id.volume_thumb).isEnabled());
  }

  @Test
  public void onOffTogglesTheEffectsAndGreysTheControls() throws Exception {
    launch(new Intent(OPEN + ".Bass"), true);
    // Switching off disables the service's effects, greys the band bars and swaps the icon.
    click(R.id.eq_off_on_btn);
    assertFalse(eq.isEnabled());
    assertFalse(bar(R.id.eq_bar1).isEnabled());
    assertEquals(R.drawable.eq_off, imageRes(R.id.eq_off_on_btn));
    // While the effects are off, the bass knob leaves the service's level at its starting 0.
    turn(view(R.id.bassRotatView), 0);
    assertEquals(0, eq.getBassLevel());
    click(R.id.eq_off_on_btn);
    assertTrue(eq.isEnabled());
    assertTrue(bar(R.id.eq_bar1).isEnabled());
    assertEquals(R.drawable.eq_on, imageRes(R.id.eq_off_on_btn));
  }

  @Test
  public void eqAndBackFlipThePagesAfterTheInterstitial() {
    launch();
    // performClick is used instead of click so nothing idles; the page has not flipped yet and
    // flips only once the looper runs.
    view(R.id.eq_btn).performClick();
    assertFalse(equalizerPageShown());
    idle(0);
    assertTrue(equalizerPageShown());
    click(R.id.back_btn);
    assertFalse(equalizerPageShown());
  }

  @Test
  public void settingsOpenAndTheirChangesApplyAtOnce() {
    launch();
    click(R.id.settings_btn);
    // The settings button starts SettingsActivity, which the test then builds from that same
    // intent.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    ((SwitchPreference) settings.findPreference("enable_reverb")).setChecked(false);
    // Turning the reverb switch off hides the reverb button in the EQActivity that is already
    // running, without a restart.
    assertEquals(View.GONE, view(R.id.reverb).getVisibility());
    ((SwitchPreference) settings.findPreference("enable_vibration")).setChecked(false);
    Vibrator vibrator = (Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE);
    idle(100);
    // SeekBar does not notify its listener when set to its current value, so the progress must
    // change each time, hence 20 and then 22.
    bar(R.id.eq_bar1).setProgress(20);
    assertFalse(shadowOf(vibrator).isVibrating());
    ((SwitchPreference) settings.findPreference("enable_vibration")).setChecked(true);
    bar(R.id.eq_bar1).setProgress(22);
    assertTrue(shadowOf(vibrator).isVibrating());
  }

  @Test
  public void theVisualizerDrawsCapturesAndATapCyclesTheStyle() {
    launch();
    // The play button shows while no music is active; the idle gives the periodic check time to
    // see setIsMusicActive and hide it.
    assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
    shadowOf(audio).setIsMusicActive(true);
    idle(1000);
    assertEquals(View.GONE, view(R.id.play).getVisibility());
    VisualizerView v = view(R.id.visualizer);
    Bitmap before = drawn(v);
    // Feeds a sine waveform into the linked Visualizer's shadow so the next capture has data to
    // draw.
    shadowOf(linked(v)).setSource(new ShadowVisualizer.VisualizerSource()
    {
      @Override
      public int getWaveForm(byte[] waveform) {
        for (int i = 0; i < waveform.length; i++) {
          // Samples centred on 128 with amplitude 100, one cycle roughly every 50 samples (2π ×
          // 8).
          waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
        }
        return Visualizer.SUCCESS;
      }
    });
    shadowOf(linked(v)).triggerDataCapture();
    assertFalse(before.sameAs(drawn(v)));

    assertEquals(View.VISIBLE, view(R.id.full).getVisibility());
    int style = EQService.visualizerType;
    // A tap cycles visualizerType through four styles, wrapping from 3 back to 0.
    click(v);
    assertEquals((style + 1) % 4, EQService.visualizerType);
    // After three idle seconds the full-screen and more-visuals buttons hide, and a tap then
    // leaves the style unchanged.
    idle(3000);
    assertEquals(View.GONE, view(R.id.full).getVisibility());
    assertEquals(View.GONE, view(R.id.moreVisualBtn).getVisibility());
    click(v);
    assertEquals((style + 1) % 4, EQService.visualizerType);
  }

  @Test
  public void fullScreenHasItsOwnVisualizerAndClosingRelinksTheEmbeddedOne() {
    shadowOf(audio).setIsMusicActive(true);
    launch();
    VisualizerView embedded = view(R.id.visualizer);
    click(R.id.full);
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    assertNotNull(linked(popup.getContentView().findViewById(R.id.visualizer)));
    // One view is linked at a time: opening full screen unlinks the embedded view, and closing the
    // popup links it again.
    assertNull(linked(embedded));
    click(popup.getContentView().findViewById(R.id.unfull));
    assertFalse(popup.isShowing());
    assertNotNull(linked(embedded));
  }

  @Test
  public void moreVisualsOpensTheVisualizerScreenAndTheReturnRelinks() {
    shadowOf(audio).setIsMusicActive(true);
    launch();
    click(R.id.moreVisualBtn);
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The visualizer screen is started for result with request code 101 and the session id as an
    // extra, 0 here.
    assertEquals(101, started.requestCode);
    assertEquals(VisualizerActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(0, started.intent.getIntExtra("AUDIOSESSION_ID", -1));
    // The embedded view gives up its Visualizer while the other screen holds the session.
    assertNull(linked(view(R.id.visualizer)));
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    // The result, then a pause and resume, bring this screen back, and after 1.5 idle seconds the
    // embedded view has a Visualizer again.
    controller.pause().resume();
    idle(1500);
    assertNotNull(linked(view(R.id.visualizer)));
  }

  @Test
  public void withoutRecordPermissionTheRefusalLeadsToTheAppSettings() {
    // RECORD_AUDIO is not granted here, so the launch asks for it at once with request code 45.
    launch(new Intent(Intent.ACTION_MAIN), false);
    assertEquals(45, shadowOf(activity).getLastRequestedPermission().requestCode);
    click(R.id.visualizer);
    // Tapping the visualizer asks again, with request code 44.
    assertEquals(44, shadowOf(activity).getLastRequestedPermission().requestCode);
    String[] record = {Manifest.permission.RECORD_AUDIO};
    // The denial is delivered by hand; it raises an alert whose positive button starts this app's
    // details page in system settings for result, with code 108.
    activity.onRequestPermissionsResult(44, record, new int[]{PackageManager.PERMISSION_DENIED});
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(0);
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(108, started.requestCode);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
    assertEquals("package:" + app.getPackageName(), started.intent.getDataString());

    // After the grant and the return from settings, resuming links a new Visualizer instance, not
    // the old one.
    Visualizer old = linked(view(R.id.visualizer));
    shadowOf(app).grantPermissions(record);
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    controller.pause().resume();
    assertNotSame(old, linked(view(R.id.visualizer)));
  }

  @Test
  public void reverbOffersThePaidVersion() {
    launch();
    click(R.id.reverb);
    Dialog offer = ShadowDialog.getLatestDialog();
    // Declining closes the offer and starts no activity.
    click(dialogView(R.id.negativeButton));
    assertFalse(offer.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
    click(R.id.reverb);
    // Accepting opens the store page for the paid package through a market: URI.
    click(dialogView(R.id.positiveButton));
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=equalizer.bassbooster.speaker.pay", store.getDataString());
  }

  @Test
  public void playOpensAMusicPlayerOrSaysThereIsNone() {
    launch();
    click(R.id.play);
    assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(activity).getNextStartedActivity().getAction());
    // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that no
    // activity resolves, so the second tap shows the toast instead.
    shadowOf(app).checkActivities(true);
    click(R.id.play);
    assertEquals(app.getString(R.string.can_not_open_musicplayer), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void closeAndBackAskBeforeLeavingThroughTheInterstitial() {
    launch();
    click(R.id.close_btn);
    // The negative answer keeps the screen open; the back key then raises the same question, and
    // the positive answer finishes the screen once the looper runs.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle(0);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(0);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aLongPressOnCloseStopsTheServiceWhoseBroadcastClosesTheScreen() {
    launch();
    // A long press finishes this screen at once, and the last started-service intent carries
    // actionStop.
    view(R.id.close_btn).performLongClick();
    assertTrue(activity.isFinishing());
    List<Intent> started = shadowOf(app).getAllStartedServices();
    Intent stop = started.get(started.size() - 1);
    assertEquals(EQService.actionStop, stop.getAction());

    // A second EQActivity is built to show that the service's stop reaches any open screen, not
    // only the one that asked.
    EQActivity other = Robolectric.buildActivity(EQActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    // The stop intent is delivered by hand because Robolectric only records startService calls;
    // start id 2 follows the 1 used at startup.
    service.get().onStartCommand(stop, 0, 2);
    idle(0);
    assertTrue(other.isFinishing());
    assertEquals(app.getString(R.string.toast_eq_stop), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void adsShowUnlessTheNoAdFlagIsSet() {
    launch();
    // With ads on, the ad container's first child is an AdView, and the promotion layout is
    // hidden.
    assertTrue(((LinearLayout) view(R.id.adview)).getChildAt(0) instanceof AdView);
    assertEquals(View.GONE, view(R.id.promotion_play_icon_layout).getVisibility());
    // Destroyed by hand because the next launch replaces controller and activity, and stopApp
    // cleans up only the latest ones.
    controller.pause().stop().destroy();

    // The no-ad flag lives in the APP_BASE_INFOS preferences, not in the default ones.
    app.getSharedPreferences("APP_BASE_INFOS", Activity.MODE_PRIVATE).edit().putBoolean("EQ_BASS_NO_AD_VERSION", true).commit();
    launch();
    assertEquals(0, ((LinearLayout) view(R.id.adview)).getChildCount());
    // Without ads the page flips on the click itself, with no idle needed.
    view(R.id.eq_btn).performClick();
    assertTrue(equalizerPageShown());
  }
}
