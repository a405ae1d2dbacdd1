package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the presets, keyed by their unique name. A name already in use makes insertPreset and
 * updatePreset throw SQLiteConstraintException with a message starting with "UNIQUE".
 */
public class PresetDatabase extends SQLiteOpenHelper
{
  /**
   * Built-in presets in stored order: name, then the levels of bands 1 to 5 in dB.
   */
  private static final Object[][] builtInPresets = {
    {"Normal", 0, 0, 0, 0, 0},
    {"Classical", 5, 3, -2, 4, 4},
    {"Dance", 6, 0, 2, 4, 1},
    {"Folk", 3, 0, 0, 2, -1},
    {"Heavy Metal", 4, 1, 9, 3, 0},
    {"Hip Hop", 5, 3, 0, 1, 3},
    {"Jazz", 4, 2, -2, 2, 5},
    {"Pop", -1, 2, 5, 1, -2},
    {"Rock", 5, 3, -1, 3, 5}
  };

  public PresetDatabase(Context context) {
    super(context, "presets.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE presets (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE, band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER, band5 INTEGER)");
    for (Object[] preset : builtInPresets) {
      db.execSQL("INSERT INTO presets (name, band1, band2, band3, band4, band5) VALUES (?, ?, ?, ?, ?, ?)", preset);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * All presets in the order they were stored.
   */
  public List<Preset> getPresets() {
    List<Preset> presets = new ArrayList<Preset>();
    Cursor cursor = getReadableDatabase().query("presets", new String[]{"name", "band1", "band2", "band3", "band4", "band5"}, null, null, null, null, "id");
    while (cursor.moveToNext()) {
      Preset preset = new Preset();
      preset.setName(cursor.getString(0));
      preset.setBand1(cursor.getInt(1));
      preset.setBand2(cursor.getInt(2));
      preset.setBand3(cursor.getInt(3));
      preset.setBand4(cursor.getInt(4));
      preset.setBand5(cursor.getInt(5));
      presets.add(preset);
    }
    cursor.close();
    return presets;
  }

  public void insertPreset(Preset preset) {
    getWritableDatabase().insertOrThrow("presets", null, toValues(preset, preset.getName()));
  }

  /**
   * The row named preset.getName() takes the given name and the preset's bands.
   */
  public void updatePreset(Preset preset, String name) {
    getWritableDatabase().updateWithOnConflict("presets", toValues(preset, name), "name = ?", new String[]{preset.getName()}, SQLiteDatabase.CONFLICT_ABORT);
  }

  public void deletePreset(Preset preset) {
    getWritableDatabase().delete("presets", "name = ?", new String[]{preset.getName()});
  }

  private static ContentValues toValues(Preset preset, String name) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("band1", preset.getBand1());
    values.put("band2", preset.getBand2());
    values.put("band3", preset.getBand3());
    values.put("band4", preset.getBand4());
    values.put("band5", preset.getBand5());
    return values;
  }
}
