package kx.com.app.equalizer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import equalizer.bassbooster.speaker.R;

/**
 * Shows the switches of R.xml.settings. PreferenceActivity stores them in the default
 * SharedPreferences, where EQActivity listens for changes.
 */
public class SettingsActivity extends PreferenceActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);
  }
}
