/*
 * Lets the preset list show names. Each row is the preset_item layout filled by ArrayAdapter, and
 * its text is then replaced by the preset's name.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import equalizer.bassbooster.speaker.R;

/**
 * Rows of the preset popup: one preset_item TextView per preset, showing its name.
 */
public class PresetAdapter extends ArrayAdapter<Preset>
{
  public PresetAdapter(Context context, List<Preset> presets) {
    super(context, R.layout.preset_item, presets);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // super.getView inflates or reuses the row, so the root of preset_item must be a TextView.
    // ArrayAdapter would otherwise show toString().
    TextView view = (TextView) super.getView(position, convertView, parent);
    view.setText(getItem(position).getName());
    return view;
  }
}
