/*
 * Registers every preference default in a map keyed by the key string read from string resources,
 * then writes the default for each key the default shared preferences do not yet hold. Most list
 * settings are built from an int and switched to PD_TYPE_STRING, so their defaults are stored as
 * decimal strings such as "0". Colors use PD_TYPE_COLOR and are stored as ints. All entries are
 * added before the check runs, so the check covers each one.
 */
package com.veltano.live.butterfly.def;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.veltano.live.butterfly.R;

import java.util.HashMap;

/**
 * Being a HashMap, iteration order is unspecified, and a repeated key replaces the earlier entry.
 */
public class PrefDefaultData extends HashMap<String, PrefDefault>{
	private static final String TAG = "PrefDefaultData#";
	private static final long serialVersionUID = 1L;
	public PrefDefaultData(Context context){
		Log.d(TAG + "PrefDefaultData", "****START Register Default Data.");
		String k;
		k = context.getString(R.string.key_b00_theme_free);
		// The int 0 becomes the string "0", which is written with putString; this key and the next
		// share the same title and list entries.
		entry(k, new PrefDefault(k, 0).dataType(PrefDefault.PD_TYPE_STRING)
			.prefType(PrefDefault.PD_PTYPE_LIST)
			.title(R.string.pref_curr_settings_title)
			.listPrefEntries(R.array.ent_b00_theme));
		k = context.getString(R.string.key_b00_theme);
		entry(k, new PrefDefault(k, 0).dataType(PrefDefault.PD_TYPE_STRING)
			.prefType(PrefDefault.PD_PTYPE_LIST)
			.title(R.string.pref_curr_settings_title)
			.listPrefEntries(R.array.ent_b00_theme));
		k = context.getString(R.string.key_b00_butterfly_count);
		// The only entry with a suffix, which PrefTool receives along with the title.
		entry(k, new PrefDefault(k, 5).dataType(PrefDefault.PD_TYPE_INT)
			.suffixId(R.string.pref_b00_butterfly_count_suffix)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_butterfly_color_type);
		entry(k, new PrefDefault(k, 0).dataType(PrefDefault.PD_TYPE_STRING)
			.prefType(PrefDefault.PD_PTYPE_LIST)
			.title(R.string.pref_curr_settings_title)
			.listPrefEntries(R.array.ent_b00_color_type));
		k = context.getString(R.string.key_b00_butterfly_dust_volume);
		entry(k, new PrefDefault(k, 8).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_butterfly_dust_size);
		entry(k, new PrefDefault(k, 6).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_butterfly_color);
		// Stored as the string "-1", written with putInt as -1, and summarised as "#FFFFFF".
		entry(k, new PrefDefault(k, 0xFFFFFFFF).dataType(PrefDefault.PD_TYPE_COLOR)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_butterfly_size);
		entry(k, new PrefDefault(k, 5).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));

		k = context.getString(R.string.key_b00_touched_color_type);
		entry(k, new PrefDefault(k, 0).dataType(PrefDefault.PD_TYPE_STRING)
			.prefType(PrefDefault.PD_PTYPE_LIST)
			.title(R.string.pref_curr_settings_title)
			.listPrefEntries(R.array.ent_b00_color_type));
		k = context.getString(R.string.key_b00_touched_dust_volume);
		entry(k, new PrefDefault(k, 8).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_touched_dust_size);
		entry(k, new PrefDefault(k, 7).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_touched_dust_color);
		entry(k, new PrefDefault(k, 0xFFFFFFFF).dataType(PrefDefault.PD_TYPE_COLOR)
			.title(R.string.pref_curr_settings_title));

		k = context.getString(R.string.key_b00_bg_type);
		entry(k, new PrefDefault(k, 0).dataType(PrefDefault.PD_TYPE_STRING)
			.prefType(PrefDefault.PD_PTYPE_LIST)
			.title(R.string.pref_curr_settings_title)
			.listPrefEntries(R.array.ent_b00_bg_type));
		k = context.getString(R.string.key_b00_bg_light_volume);
		entry(k, new PrefDefault(k, 5).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_bg_color);
		// Stored as "-16777216"; its summary reads "#000000" because alpha is dropped.
		entry(k, new PrefDefault(k, 0xFF000000).dataType(PrefDefault.PD_TYPE_COLOR)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_bg_image_selector_private_file);
		// The String constructor gives a plain string entry with normal display and no title, so
		// its summary is the raw stored text.
		entry(k, new PrefDefault(k, "noentry"));

		k = context.getString(R.string.key_b00_bg_image_selector);
		entry(k, new PrefDefault(k, "noentry"));
		k = context.getString(R.string.key_b00_bg_image_quality);
		// Default 1 becomes "1", stored as a string for the list preference.
		entry(k, new PrefDefault(k, 1).dataType(PrefDefault.PD_TYPE_STRING)
			.prefType(PrefDefault.PD_PTYPE_LIST)
			.title(R.string.pref_curr_settings_title)
			.listPrefEntries(R.array.ent_b00_bg_image_quality));
		k = context.getString(R.string.key_b00_bg_image_slide_type);
		entry(k, new PrefDefault(k, 1).dataType(PrefDefault.PD_TYPE_STRING)
			.prefType(PrefDefault.PD_PTYPE_LIST)
			.title(R.string.pref_curr_settings_title)
			.listPrefEntries(R.array.ent_b00_bg_image_slide_type));
		k = context.getString(R.string.key_b00_bg_subcolor);
		entry(k, new PrefDefault(k, 0xFF000000).dataType(PrefDefault.PD_TYPE_COLOR)
			.title(R.string.pref_curr_settings_title));

		k = context.getString(R.string.key_b00_behavior_speed);
		entry(k, new PrefDefault(k, 10).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_behavior_motion_speed);
		entry(k, new PrefDefault(k, 8).dataType(PrefDefault.PD_TYPE_INT)
		.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_behavior_hovering_rate);
		entry(k, new PrefDefault(k, 5).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		k = context.getString(R.string.key_b00_behavior_move_range);
		entry(k, new PrefDefault(k, 7).dataType(PrefDefault.PD_TYPE_INT)
			.title(R.string.pref_curr_settings_title));
		// Runs last so every registered key is present before missing ones are written.
		checkAndInitPreferenceData(context);
	}
	private void checkAndInitPreferenceData(Context context) {
		Log.d(TAG + "checkAndInitPreferenceData", "****START Check and Init Preference Data.");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Each entry commits its own edit, in HashMap order.
		for(PrefDefault e: values()){
			e.checkAndInitPreference(pref);
		}
	}
	/**
	 * put replaces any earlier entry for the same key; the entry is logged after insertion.
	 */
	private void entry(String key, PrefDefault entry){
		this.put(key, entry);
		Log.d(TAG + "Entry", entry.toString());
	}
}
