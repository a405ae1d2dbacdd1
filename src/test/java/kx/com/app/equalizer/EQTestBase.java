/*
 * Shared fixture for the EQ tests: its fields hold the service controller, the AIDL client, the
 * activity controller and the activity, which startService and launch fill in that order and the
 * test classes read directly. Helpers wrap main-looper idling, view lookup, clicking and knob
 * touches, and stopApp undoes whatever a test left running.
 */
package kx.com.app.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.EqualizerService;

/**
 * Starts the app as the Android host would: EQService created and started, its binder handed to
 * bindService, RECORD_AUDIO granted (unless a test says otherwise), then EQActivity launched and the
 * main looper run until initRunnable has bound and filled the controls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EQTestBase
{
  final Application app = RuntimeEnvironment.getApplication();
  ServiceController<EQService> service;
  EqualizerService eq;
  ActivityController<EQActivity> controller;
  EQActivity activity;

  EqualizerService startService() {
    // Start id 1; the binder from onBind is registered with the Robolectric application, so the
    // activity's bindService gets this same binder, and eq wraps it as the AIDL client.
    service = Robolectric.buildService(EQService.class).create().startCommand(0, 1);
    IBinder binder = service.get().onBind(new Intent(app, EQService.class));
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EQService.class), binder);
    eq = EqualizerService.Stub.asInterface(binder);
    return eq;
  }

  EQActivity launch(Intent intent, boolean recordGranted) {
    if (recordGranted) {
      // Granted before the activity is built so that onCreate already sees it; without it the
      // activity asks for the permission.
      shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }
    // Keeps a service the test started itself, for example one whose levels were set for the
    // activity to read.
    if (service == null) {
      startService();
    }
    controller = Robolectric.buildActivity(EQActivity.class, intent.setClass(app, EQActivity.class)).setup();
    activity = controller.get();
    // 200 ms lets posted start-up work run before the test looks at the screen.
    idle(200);
    return activity;
  }

  EQActivity launch() {
    return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
  }

  static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  <T extends View> T view(int id) {
    return activity.findViewById(id);
  }

  void click(View v) {
    v.performClick();
    idle(0);
  }

  void click(int id) {
    click(view(id));
  }

  String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  /**
   * Touches a knob at the given angle (degrees clockwise from 12 o'clock) from its centre.
   */
  static void turn(View knob, double angle) {
    // The touch lands on a circle whose radius is a quarter of the smaller side; on a 200×200
    // knob, 90 degrees gives r 50 and the point (150, 100). Only ACTION_DOWN is sent.
    float r = Math.min(knob.getWidth(), knob.getHeight()) / 4f;
    float x = knob.getWidth() / 2f + (float) (r * Math.sin(Math.toRadians(angle)));
    float y = knob.getHeight() / 2f - (float) (r * Math.cos(Math.toRadians(angle)));
    knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    idle(0);
  }

  @After
  public void stopApp() {
    // Skips an activity the test already destroyed, and a service already stopped, where
    // EQService.running is false.
    if (controller != null && !activity.isDestroyed()) {
      controller.pause().stop().destroy();
    }
    if (service != null && EQService.running) {
      service.destroy();
    }
  }
}
